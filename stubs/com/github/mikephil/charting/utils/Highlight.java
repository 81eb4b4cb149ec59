// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.utils.Highlight (the library is not served by the
// reachable registries): the x index a LineChart highlights.
package com.github.mikephil.charting.utils;

public class Highlight {
    private int mXIndex;

    public Highlight(int _xIndex) {
        mXIndex = _xIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
