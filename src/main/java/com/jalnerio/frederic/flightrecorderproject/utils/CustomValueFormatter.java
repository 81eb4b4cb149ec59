/*
 * Formats chart values as text with one DecimalFormat pattern set at construction, so every value
 * the chart shows follows that pattern.
 */
package com.jalnerio.frederic.flightrecorderproject.utils;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class CustomValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public CustomValueFormatter(String myFormat) {
        mFormat = new DecimalFormat(myFormat); 
    }

    @Override
    public String getFormattedValue(float value) {
    	return mFormat.format(value); 
    	
    }

}
