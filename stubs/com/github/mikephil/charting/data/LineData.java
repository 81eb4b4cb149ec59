// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.data.LineData (the library is not served by the
// reachable registries): the x labels (one per x index) and the data sets of a LineChart; it can grow by appending.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private List<String> mXVals;
    private List<LineDataSet> mDataSets;

    public LineData() {
        this(new ArrayList<String>(), new ArrayList<LineDataSet>());
    }

    public LineData(List<String> _xVals, List<LineDataSet> _dataSets) {
        mXVals = _xVals;
        mDataSets = _dataSets;
    }

    public void addXValue(String _xVal) {
        mXVals.add(_xVal);
    }

    // Appends the entry to the data set at that index
    public void addEntry(Entry _e, int _dataSetIndex) {
        // A bad index throws here; the library logs and ignores it.
        mDataSets.get(_dataSetIndex).getYVals().add(_e);
    }

    public int getXValCount() {
        return mXVals.size();
    }

    public void addDataSet(LineDataSet _dataSet) {
        mDataSets.add(_dataSet);
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<LineDataSet> getDataSets() {
        return mDataSets;
    }
}
