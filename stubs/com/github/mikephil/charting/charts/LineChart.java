// Stand-in for MPAndroidChart 2.1.0's com.github.mikephil.charting.charts.LineChart (the library is not served by
// the reachable registries). A View that keeps its data, axes, highlight and visible x window, and draws each data
// set as a line over that window (y range from the left axis min/max when both are set, else from the data), with
// the left axis labels, the x labels, the highlight line and the description. A tap selects the entry at that x index
// (highlight + onValueSelected), a drag does the same when highlight per drag is on, and a double tap, long press
// or fling goes to the OnChartGestureListener. It does not pinch-zoom, pan or animate.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    private LineData mData = null;
    private Legend mLegend = new Legend();
    private YAxis mAxisLeft = new YAxis();
    private YAxis mAxisRight = new YAxis();
    private XAxis mXAxis = new XAxis();
    private ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private Transformer mTransformer = new Transformer(this);
    private Highlight[] mHighlighted = null;
    private String mDescription = null;

    // Visible window: lowest x index and width in x indices (0: the whole data); both are fitted to the data
    // when read
    private int mLowX = 0;
    private int mRangeX = 0;

    private boolean mTouchEnabled = true;
    private boolean mHighlightEnabled = true;
    private boolean mHighlightPerDragEnabled = true;
    private boolean mHighlightIndicatorEnabled = true;
    private float mHighlightLineWidth = 1f;

    private OnChartGestureListener mGestureListener = null;
    private OnChartValueSelectedListener mSelectionListener = null;
    private GestureDetector mGestureDetector;

    private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mGridPaint = new Paint();
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDensity;

    public LineChart(Context _context) {
        this(_context, null);
    }

    public LineChart(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mGridPaint.setColor(Color.LTGRAY);
        mTextPaint.setColor(Color.DKGRAY);
        mTextPaint.setTextSize(10 * mDensity);

        mGestureDetector = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent _e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent _e) {
                selectValueAt(_e.getX());
                if (mGestureListener != null) {
                    mGestureListener.onChartSingleTapped(_e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent _e) {
                if (mGestureListener != null) {
                    mGestureListener.onChartDoubleTapped(_e);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent _e) {
                if (mGestureListener != null) {
                    mGestureListener.onChartLongPressed(_e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent _e1, MotionEvent _e2, float _dx, float _dy) {
                if (mHighlightPerDragEnabled) {
                    selectValueAt(_e2.getX());
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent _e1, MotionEvent _e2, float _vx, float _vy) {
                if (mGestureListener != null) {
                    mGestureListener.onChartFling(_e1, _e2, _vx, _vy);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent _event) {
        if (!mTouchEnabled) {
            return super.onTouchEvent(_event);
        }
        mGestureDetector.onTouchEvent(_event);
        return true;
    }

    // Highlights the entry of the first data set closest to the x index under the pixel and tells the listener
    private void selectValueAt(float _x) {
        if (!mHighlightEnabled) {
            return;
        }
        float[] pts = new float[]{_x, 0};
        mTransformer.pixelsToValue(pts);
        int xIndex = Math.round(pts[0]);

        Entry found = null;
        if ((mData != null) && (mData.getDataSets().size() > 0)) {
            // Only the first data set is searched, and 0 is always passed as its index.
            // MPAndroidChart picks among all sets by the touched y.
            for (Entry e : mData.getDataSets().get(0).getYVals()) {
                if ((found == null) || (Math.abs(e.getXIndex() - xIndex) < Math.abs(found.getXIndex() - xIndex))) {
                    found = e;
                }
            }
        }

        if (found == null) {
            mHighlighted = null;
            invalidate();
            if (mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
            return;
        }
        Highlight h = new Highlight(found.getXIndex());
        mHighlighted = new Highlight[]{h};
        invalidate();
        if (mSelectionListener != null) {
            mSelectionListener.onValueSelected(found, 0, h);
        }
    }

    @Override
    protected void onDraw(Canvas _canvas) {
        super.onDraw(_canvas);
        if (mData == null) {
            return;
        }
        int width = getWidth();
        int low = getLowestVisibleXIndex();
        int high = getHighestVisibleXIndex();
        float textSize = mTextPaint.getTextSize();
        boolean drawXLabels = mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled();
        float bottom = getHeight() - (drawXLabels ? textSize * 1.5f : 0);

        // Y range: the left axis limits when both are set, else the data's
        float yMin = mAxisLeft.getAxisMinValue();
        float yMax = mAxisLeft.getAxisMaxValue();
        if (Float.isNaN(yMin) || Float.isNaN(yMax)) {
            yMin = Float.MAX_VALUE;
            yMax = -Float.MAX_VALUE;
            for (LineDataSet set : mData.getDataSets()) {
                for (Entry e : set.getYVals()) {
                    yMin = Math.min(yMin, e.getVal());
                    yMax = Math.max(yMax, e.getVal());
                }
            }
        }
        if (!(yMax > yMin)) {
            yMin = (yMin == Float.MAX_VALUE) ? 0 : yMin - 1;
            yMax = yMin + 2;
        }
        float yScale = bottom / (yMax - yMin);

        // Left axis: four steps of grid lines and labels
        if (mAxisLeft.isEnabled()) {
            ValueFormatter formatter = mAxisLeft.getValueFormatter();
            for (int i = 0; i <= 4; i++) {
                float value = yMin + (yMax - yMin) * i / 4;
                float y = bottom - (value - yMin) * yScale;
                if (mAxisLeft.isDrawGridLinesEnabled()) {
                    _canvas.drawLine(0, y, width, y, mGridPaint);
                }
                String label = (formatter != null) ? formatter.getFormattedValue(value) : String.valueOf(value);
                _canvas.drawText(label, 2 * mDensity, Math.max(textSize, y - 2 * mDensity), mTextPaint);
            }
        }

        // X labels: one every labelsToSkip + 1 indices
        float[] pt = new float[2];
        if (drawXLabels) {
            int step = mXAxis.getLabelsToSkip() + 1;
            for (int i = (low + step - 1) / step * step; (i <= high) && (i < mData.getXValCount()); i += step) {
                pt[0] = i;
                mTransformer.pointValuesToPixel(pt);
                String label = mData.getXVals().get(i);
                float x = Math.max(0, Math.min(width - mTextPaint.measureText(label), pt[0] - mTextPaint.measureText(label) / 2));
                _canvas.drawText(label, x, getHeight() - textSize * 0.3f, mTextPaint);
            }
        }

        // The lines, kept inside the plot area
        _canvas.save();
        _canvas.clipRect(0, 0, width, bottom);
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                if ((e.getXIndex() < low - 1) || (e.getXIndex() > high + 1)) {
                    continue;
                }
                pt[0] = e.getXIndex();
                mTransformer.pointValuesToPixel(pt);
                float y = bottom - (e.getVal() - yMin) * yScale;
                if (first) {
                    path.moveTo(pt[0], y);
                    first = false;
                } else {
                    path.lineTo(pt[0], y);
                }
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(set.getLineWidth() * mDensity);
            _canvas.drawPath(path, mLinePaint);
        }

        // The highlight line, in the first data set's highlight colour
        if (mHighlightIndicatorEnabled && (mHighlighted != null) && (mData.getDataSets().size() > 0)) {
            pt[0] = mHighlighted[0].getXIndex();
            mTransformer.pointValuesToPixel(pt);
            mLinePaint.setColor(mData.getDataSets().get(0).getHighLightColor());
            mLinePaint.setStrokeWidth(mHighlightLineWidth * mDensity);
            _canvas.drawLine(pt[0], 0, pt[0], bottom, mLinePaint);
        }
        _canvas.restore();

        if ((mDescription != null) && (mDescription.length() > 0)) {
            _canvas.drawText(mDescription, width - mTextPaint.measureText(mDescription) - 4 * mDensity,
                    bottom - textSize * 0.5f, mTextPaint);
        }
    }

    // Last x index of the data (0 without data)
    private int lastXIndex() {
        return (mData == null) ? 0 : Math.max(0, mData.getXValCount() - 1);
    }

    // Width of the visible window in x indices, never more than the data
    private int visibleRange() {
        int last = lastXIndex();
        return ((mRangeX <= 0) || (mRangeX > last)) ? last : mRangeX;
    }

    public int getLowestVisibleXIndex() {
        return Math.max(0, Math.min(mLowX, lastXIndex() - visibleRange()));
    }

    public int getHighestVisibleXIndex() {
        return getLowestVisibleXIndex() + visibleRange();
    }

    // Shows that many x indices from the window's lowest one
    public void setVisibleXRange(float _xRange) {
        mRangeX = Math.round(_xRange);
        invalidate();
    }

    // Moves the window's lowest x index there
    public void moveViewToX(float _xIndex) {
        mLowX = Math.round(_xIndex);
        invalidate();
    }

    // Shows the whole data
    public void fitScreen() {
        mLowX = 0;
        mRangeX = 0;
        invalidate();
    }

    /**
     * The data set index is ignored and the highlight holds only the x index. MPAndroidChart keeps
     * the set index in the Highlight.
     */
    public void highlightValue(int _xIndex, int _dataSetIndex) {
        if ((mData == null) || (_xIndex < 0) || (_xIndex >= mData.getXValCount())) {
            mHighlighted = null;
        } else {
            mHighlighted = new Highlight[]{new Highlight(_xIndex)};
        }
        invalidate();
    }

    public Highlight[] getHighlighted() {
        return mHighlighted;
    }

    public void setData(LineData _data) {
        mData = _data;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        mHighlighted = null;
        invalidate();
    }

    // Drawing reads the data as it is, so there is nothing to recompute
    public void notifyDataSetChanged() {
    }

    // No animation: the data is drawn at once
    public void animateXY(int _durationMillisX, int _durationMillisY) {
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    // The right axis is never drawn
    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * The axis is ignored and both sides share one transformer. MPAndroidChart returns the left or
     * right axis's own transformer.
     */
    public Transformer getTransformer(YAxis.AxisDependency _which) {
        return mTransformer;
    }

    public void setDescription(String _desc) {
        mDescription = _desc;
    }

    public void setOnChartGestureListener(OnChartGestureListener _listener) {
        mGestureListener = _listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener _listener) {
        mSelectionListener = _listener;
    }

    public void setTouchEnabled(boolean _enabled) {
        mTouchEnabled = _enabled;
    }

    public void setHighlightEnabled(boolean _enabled) {
        mHighlightEnabled = _enabled;
    }

    public void setHighlightPerDragEnabled(boolean _enabled) {
        mHighlightPerDragEnabled = _enabled;
    }

    public void setHighlightIndicatorEnabled(boolean _enabled) {
        mHighlightIndicatorEnabled = _enabled;
    }

    // Width in dp
    public void setHighlightLineWidth(float _width) {
        mHighlightLineWidth = _width;
    }

    // The stand-in neither pans nor zooms by gesture, draws no border and leaves the layer type to the view
    public void setDragEnabled(boolean _enabled) {
    }

    public void setScaleEnabled(boolean _enabled) {
    }

    public void setScaleXEnabled(boolean _enabled) {
    }

    public void setScaleYEnabled(boolean _enabled) {
    }

    public void setDrawBorders(boolean _enabled) {
    }

    public void setHardwareAccelerationEnabled(boolean _enabled) {
    }
}
