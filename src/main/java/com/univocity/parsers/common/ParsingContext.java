package com.univocity.parsers.common;

/**
 * Keeps the state of parsed values and allows direct access to contextual information relevant to the execution of a parsing process
 */
public interface ParsingContext {

	/**
	 * Provides access to the headers of the input, if available.
	 *
	 * @return the headers of the input, or null if not defined
	 */
	String[] headers();

	/**
	 * Returns the indexes of fields selected by the parser when the input has headers. This method should be used to return the actual column indexes of the extracted headers.
	 *
	 * @return the indexes of fields selected by the parser
	 */
	int[] extractedFieldIndexes();

	/**
	 * Reports if columns were reordered by the parser so they match order of headers (when it's known in advance). Will return {@code false} otherwise.
	 *
	 * @return {@code true} if the parser reordered the columns of each record to match the position of the headers found when parsing the input, {@code false} otherwise.
	 */
	boolean columnsReordered();


	/**
	 * Returns The content, from the begining of the current column, to the parser's current reading position<br>
	 * Note the column may not be known (i.e. result is {@code null}).
	 *
	 * @return current column content, or null (depending on the parser settings). If the parser's reading position is in a quoted value, everything until the current reading position is returned
	 */
	String currentParsedContent();

	/**
	 * Returns the index of the current column, starting from 0.
	 *
	 * @return the index of the currently processed column, or -1
	 */
	int currentColumn();

	/**
	 * Returns the index of the current record, starting from zero. The value returned includes all record that have been observed by the parser,
	 * regardless of being rejected, among others
	 *
	 * @return the number of records processed so far, including empty lines and whitespace-only lines that were either rejected or resolved as empty records
	 */
	long currentRecord();


	/**
	 * Reports the current line observed by the parser, starting from 1. Not to be confused with {@link #currentRecord()}.
	 *
	 * The value returned includes all observed lines, regardless of being rejected, and lines that represent comments
	 *
	 * @return the number of lines observed in the input, including empty lines and whitespace-only lines that were either rejected or resolved as empty records
	 */
	long currentLine();

	/**
	 * Returns the number of characters observed in the entire input, including all line separators and comments.
	 *
	 * @return Number of characters processed so far.
	 */
	long currentChar();

	/**
	 * Tells the parser to stop execution, ignoring any unparsed data from the input.
	 */
	void stop();

	/**
	 * Reports if the parser is stopped.
	 *
	 * @return {@code true} if the parsing process is stopped, {@code false} otherwise.
	 */
	boolean isStopped();

	/**
	 * Allows the parser to skip a given number of lines of input.
	 *
	 * @param lines number of lines beyond the current input location which will be skipped by the parser
	 */
	void skipLines(int lines);

}
