/*
 * Sums values added with nanosecond timestamps over a sliding window measured in seconds, and
 * derives a per-second rate from that sum. getTotal drops entries older than the window and
 * records the first kept entry's timestamp. getRate reads that timestamp right after calling
 * getTotal, so the rate depends on this call order.
 */
package com.jalnerio.frederic.flightrecorderproject.utils;

import java.util.Vector;

public class TimeRollingValue {
	
    public class TimeValueCouple {
    	public long timestamp;
    	public double value;
    	
    	public TimeValueCouple(long _timestamp, double _value) {
    		timestamp = _timestamp;
    		value = _value;
    	}
    }
	
    private Vector<TimeValueCouple> items;
    private float 		windowTime;  
    private static final float NANO2S = 1.0E-9f;
    /**
     * Zero means the last getTotal kept no entry.
     */
    private long 		validTimestamp = 0;  
    private int			maxSize;
    
	public TimeRollingValue(int _maxSize, float _windowTime) {
		// maxSize only sets the initial capacity; add never caps the count.
		items = new Vector<TimeValueCouple>(_maxSize);
		windowTime = _windowTime;
		maxSize = _maxSize;
	}
	
	public void add(long _timestamp, double _x) {
		items.add(new TimeValueCouple(_timestamp,_x));
	}

	public float getTotal(long _timestamp) {
		// we are going to recreate the vector again
		float total = 0;
		validTimestamp = 0;

		Vector<TimeValueCouple> newItems = new Vector<TimeValueCouple>(maxSize);
		
		for ( int i=0; i < items.size(); i++ ) {
			TimeValueCouple item = items.elementAt(i);
			long itemTime = item.timestamp;
			// The nanosecond age becomes seconds: with a 2 s window, an entry 1.5e9 ns old gives
			// 1.5 and is kept.
			if ( (_timestamp-itemTime)*NANO2S <= windowTime ) {
				if ( validTimestamp == 0 ) validTimestamp = itemTime;  
				newItems.add(item);
				total += item.value; 
			}
		}

		items = new Vector<TimeValueCouple>(newItems);
				
		
		return total;
	}

	public float getRate(long _timestamp) {
		float rate = Float.NaN; 

		float total = getTotal(_timestamp);
		

		if ( validTimestamp != 0 ) {
			// The cast truncates to whole seconds: with a 10 s window, a first kept entry 7.9 s
			// old gives 7, which passes the half-window test, and a total of 14 yields 2.0. Spans
			// of 5 or less leave NaN.
			long deltaTime = (long) ((_timestamp-validTimestamp)*NANO2S);
			if ( deltaTime > (windowTime/2) ) {
				rate = total / deltaTime;
			}
		} 
		
		return rate;
	}
}
