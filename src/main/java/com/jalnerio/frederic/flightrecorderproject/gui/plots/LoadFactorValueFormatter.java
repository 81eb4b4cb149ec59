/*
 * Formats load-factor chart values with at most one decimal, then hands the text to
 * FastStringTokenizer.padLeft with width 5.
 */
package com.jalnerio.frederic.flightrecorderproject.gui.plots;

import com.github.mikephil.charting.utils.ValueFormatter;
import com.jalnerio.frederic.flightrecorderproject.utils.FastStringTokenizer;

import java.text.DecimalFormat;

public class LoadFactorValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public LoadFactorValueFormatter() {
        // "##.#" keeps at most one decimal and drops a trailing zero, so 2.0 gives "2" and 1.25
        // gives "1.2" under half-even rounding.
        mFormat = new DecimalFormat("##.#");
    }

    @Override
    public String getFormattedValue(float value) {

        return FastStringTokenizer.padLeft(mFormat.format(value), 5);
    }
}
