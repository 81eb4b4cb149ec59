package com.jalnerio.frederic.flightrecorderproject.utils;

/**
 * Builds a text one line at a time; each added string ends with a newline.
 */
public class EasyStringBuilder {

    private StringBuilder builder = new StringBuilder();

    public EasyStringBuilder addLine(String _line) {
        // The last line also ends with a newline: addLine("a").addLine("b") gives "a\nb\n".
        builder.append(_line).append('\n');
        return this;
    }

    // An empty builder gives ""
    @Override
    public String toString() {
        return builder.toString();
    }
}
