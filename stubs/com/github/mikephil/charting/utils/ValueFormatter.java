// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.utils.ValueFormatter (the library is not served
// by the reachable registries): turns an axis value into its label.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
