/*
 * Declares callbacks for the swipe, open and close, click, dismiss, selection and list-end events
 * on the rows of a swipeable list. Most of them receive the position of the row concerned.
 */
package com.jalnerio.frederic.flightrecorderproject.gui.generic.swipelistview;

/**
 * Callback interface on SwipeListView
 */
public interface SwipeListViewListener {
	void onOpened(int position, boolean toRight);
	void onClosed(int position, boolean fromRight);
	void onListChanged();
	void onMove(int position, float x);
	void onStartOpen(int position, int action, boolean right);
	void onStartClose(int position, boolean right);
	void onClickFrontView(int position);
	void onClickBackView(int position);
	void onDismiss(int[] reverseSortedPositions);
	/**
	 * This is the only callback that returns a value, an int computed for the given row position.
	 */
	int onChangeSwipeMode(int position);
	void onChoiceChanged(int position, boolean selected);
	void onChoiceStarted();
	void onChoiceEnded();
	void onFirstListItem();
	void onLastListItem();
	
}
