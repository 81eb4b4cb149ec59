// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.listener.OnChartValueSelectedListener (the
// library is not served by the reachable registries): told by a LineChart when a tap or drag selects an entry.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Highlight;

public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    void onNothingSelected();
}
