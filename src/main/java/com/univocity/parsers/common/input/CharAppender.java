/*
 * Declares a contract for accumulating characters one at a time and reading them back as an array
 * or String, optionally resetting afterwards.
 */
package com.univocity.parsers.common.input;

public interface CharAppender {

	void append(char b);

	char[] getChars();

	char[] getCharsAndReset();

	String getAndReset();

	void reset();

	int length();

	void appendIgnoringWhitespace(char ch);
	void appendIgnoringPadding(char ch);
	void appendIgnoringWhitespaceAndPadding(char ch);

	int whitespaceCount();

	void resetWhitespaceCount();
}
