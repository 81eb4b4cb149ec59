// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.data.Entry (the library is not served by the
// reachable registries): one value at one x index.
package com.github.mikephil.charting.data;

public class Entry {
    private float mVal;
    private int mXIndex;

    public Entry(float _val, int _xIndex) {
        mVal = _val;
        mXIndex = _xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
