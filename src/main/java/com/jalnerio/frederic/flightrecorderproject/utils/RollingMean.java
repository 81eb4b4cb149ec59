package com.jalnerio.frederic.flightrecorderproject.utils;

/**
 * Mean of the last n values added (of all of them while fewer than n were added).
 */
public class RollingMean {

    /**
     * Ring buffer of the last window.length values; next is the slot the next value overwrites.
     */
    private double[] window;
    private int next = 0;
    private int count = 0;
    private double sum = 0;

    public RollingMean(int _size) {
        // The size may come from an integer division (a window time over a sampling period), so
        // 0 or less is taken as 1.
        if (_size <= 0) {
            _size = 1;
        }
        window = new double[_size];
    }

    public void add(double _value) {
        // A NaN is no value: it is skipped, otherwise it would stay in the running sum for ever.
        if (Double.isNaN(_value)) {
            return;
        }
        // When the window is full, the oldest value sits at next and leaves the sum before it is
        // overwritten. Example with size 2: adding 1, 2 and 3 gives sum 5, count 2 and mean 2.5.
        if (count == window.length) {
            sum -= window[next];
        } else {
            count++;
        }
        window[next] = _value;
        sum += _value;
        // The index wraps around: with size 3 it runs 0, 1, 2, 0, …
        next = (next + 1) % window.length;
    }

    /**
     * @return the mean of the values in the window, NaN before the first value
     */
    public double getAverage() {
        if (count == 0) {
            return Double.NaN;
        }
        return sum / count;
    }
}
