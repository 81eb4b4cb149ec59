package com.jalnerio.frederic.flightrecorderproject.gui.generic.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView that reports its rows to a SwipeListViewListener: a tap on a row is onClickFrontView.
 */
public class SwipeListView extends ListView {

    /**
     * Until a listener is set, row clicks are ignored.
     */
    private SwipeListViewListener swipeListViewListener = null;

    public SwipeListView(Context context) {
        super(context);
        init();
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // This uses the ListView item click listener. A caller's own setOnItemClickListener would
        // replace it and stop onClickFrontView.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (swipeListViewListener != null) {
                    // The listener counts the rows of the adapter, headers excluded
                    swipeListViewListener.onClickFrontView(position - getHeaderViewsCount());
                }
            }
        });
    }

    public void setSwipeListViewListener(SwipeListViewListener _swipeListViewListener) {
        swipeListViewListener = _swipeListViewListener;
    }

    /**
     * Called by the adapter for each row it binds: a reused row starts back in place.
     *
     * @param _convertView the row
     * @param _position its position in the adapter
     */
    public void recycle(View _convertView, int _position) {
        // A row moved sideways would stay offset when reused, so it is put back at 0. The position
        // is not used.
        _convertView.setTranslationX(0);
    }
}
