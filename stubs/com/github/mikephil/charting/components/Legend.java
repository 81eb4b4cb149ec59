// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.components.Legend (the library is not served by
// the reachable registries). The stand-in LineChart draws no legend (the app always turns it off).
package com.github.mikephil.charting.components;

public class Legend {
    public void setEnabled(boolean _enabled) {
    }
}
