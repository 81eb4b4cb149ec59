package com.univocity.parsers.common.input;

import java.io.Reader;

/**
 * A common contract for character input readers
 */
public interface CharInputReader {

	/**
	 * Initializes the CharInputReader with an input {@link Reader}
	 * @param reader the input source.
	 */
	void start(Reader reader);

	/**
	 * Returns the next character in the input.
	 * @return the next character available in the input.
	 */
	char nextChar();

	/**
	 * Stops the reading process.
	 */
	void stop();

	/**
	 * Tracks the input's line count so {@link #lineCount()} can return the correct line number.
	 * @param lineCount tells the component responsible for reading characters to keep track of {@code lineCount} number of lines.
	 */
	void skipLines(int lineCount);

	/**
	 * Returns the current line being read from the input.
	 *
	 * @return the current line number
	 */
	long lineCount();

	/**
	 * Returns the current characters' being read from the input.
	 *
	 * @return the current character number
	 */
	long charCount();

}
