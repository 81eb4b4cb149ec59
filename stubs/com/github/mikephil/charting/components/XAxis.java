// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.components.XAxis (the library is not served by
// the reachable registries): whether a LineChart draws its x labels, and how many it skips between two.
package com.github.mikephil.charting.components;

public class XAxis {
    public enum XAxisPosition {
        BOTTOM, BOTTOM_INSIDE
    }

    private boolean mEnabled = true;
    private boolean mDrawLabels = true;
    private int mLabelsToSkip = 0;

    public void setEnabled(boolean _enabled) {
        mEnabled = _enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setDrawLabels(boolean _enabled) {
        mDrawLabels = _enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return mDrawLabels;
    }

    public void setLabelsToSkip(int _count) {
        // A negative count is kept as given here; MPAndroidChart clamps it to 0.
        mLabelsToSkip = _count;
    }

    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }

    // The stand-in always puts the labels along the bottom and draws neither an axis line nor vertical grid lines
    public void setPosition(XAxisPosition _position) {
    }

    public void setDrawAxisLine(boolean _enabled) {
    }

    public void setDrawGridLines(boolean _enabled) {
    }
}
