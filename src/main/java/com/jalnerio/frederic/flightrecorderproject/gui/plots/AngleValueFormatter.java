/*
 * Formats chart values as whole numbers with leading zeros added up to at least three digits.
 */
package com.jalnerio.frederic.flightrecorderproject.gui.plots;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class AngleValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public AngleValueFormatter() {
        // Pattern "000" rounds away the fraction and pads with zeros, so 7.6 gives "008" and 1234
        // stays "1234".
        mFormat = new DecimalFormat("000");
    }

    @Override
    public String getFormattedValue(float value) {

        return mFormat.format(value);
    }
}
