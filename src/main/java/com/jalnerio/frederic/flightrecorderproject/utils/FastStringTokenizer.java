package com.jalnerio.frederic.flightrecorderproject.utils;

/**
 * Splits a CSV line on one separator character. Unlike java.util.StringTokenizer, empty fields are
 * kept, because the readers find each value by its column index.
 */
public class FastStringTokenizer {

    /**
     * @param _line the line, may be null
     * @param _separator the field separator
     * @return the fields, "a;;b;" gives {"a", "", "b", ""}; null for a null line
     */
    public static String[] tokenize(String _line, char _separator) {
        if (_line == null) {
            return null;
        }

        // first pass: count the fields, so the array is allocated once
        int count = 1;
        int length = _line.length();
        for (int i = 0; i < length; i++) {
            if (_line.charAt(i) == _separator) {
                count++;
            }
        }

        // n separators give n + 1 fields, so "" gives {""}.
        String[] fields = new String[count];
        int field = 0;
        int start = 0;
        for (int i = 0; i < length; i++) {
            if (_line.charAt(i) == _separator) {
                fields[field++] = _line.substring(start, i);
                start = i + 1;
            }
        }
        // Text after the last separator; it is empty when the line ends with one.
        fields[field] = _line.substring(start);

        return fields;
    }

    /**
     * Pads a string with spaces on the left up to the width; a longer string is returned as is.
     */
    public static String padLeft(String _text, int _width) {
        StringBuilder padded = new StringBuilder();
        // Example: "42" at width 5 gives "   42"; a width not above the length adds nothing.
        for (int i = _text.length(); i < _width; i++) {
            padded.append(' ');
        }
        return padded.append(_text).toString();
    }
}
