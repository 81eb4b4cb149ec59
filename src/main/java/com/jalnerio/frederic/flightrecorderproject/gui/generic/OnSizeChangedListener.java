/*
 * Declares a callback that is handed a single integer value.
 */
package com.jalnerio.frederic.flightrecorderproject.gui.generic;

public interface OnSizeChangedListener {
    void onSizeChanged(int value);
}
