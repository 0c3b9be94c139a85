package com.lorrovio.calltoolboxpro.utils;

/**
 * Static string helpers for SQL, text display and file names.
 */
public final class StringUtils
{
	/**
	 * Create placeholders for SQL '?' parameters.
	 * @param amount How many placeholders to create.
	 * Must be greater than 0, otherwise a RuntimeException is thrown.
	 * @return For amount=1 returned String is "?".
	 * For amount=2 returned String is "?,?".
	 * And so on.
	 */
	public static String createPlaceholders(int amount) {
		if (amount < 1) {
			throw new RuntimeException("No placeholders");
		}
		// Exact capacity: amount=3 gives 5 chars, "?,?,?".
		StringBuilder result = new StringBuilder(amount * 2 - 1);
		result.append("?");
		for (int i = 1; i < amount; i++) {
			result.append(",?");
		}
		return result.toString();
	}
	
	/**
	 * Determines if a string is empty.
	 * @param s the string.
	 * @return true if 's' is either null or its value is an empty string.
	 */
	public static boolean isEmpty(String s) { return s == null || s.length() <= 0; }
	
	/**
	 * Determines if a string is empty after normalization, that is if
	 * its value is either null, an empty string, or a string holding
	 * blank characters.
	 * @param s the string.
	 * @return true if 's' is either null, its value is an empty string,
	 * or its value is a string composed solely of blank characters.
	 */
	public static boolean isBlank(String s) { return s == null || s.trim().length() <= 0; }
	
	/**
	 * Determines if a string is not empty after normalization, that is if
	 * it contains characters that are not blanks after normalization.
	 * @param s the string.
	 * @return true if 's' contains characters that are not blanks after
	 * normalization.
	 */
	public static boolean isNotBlank(String s) { return !isBlank(s); }
	
	/**
	 * Ellipsize a String
	 * @param s The text to ellipsize; it is trimmed first.
	 * @param ellipsis Suffix appended when the text is truncated; null appends nothing.
	 * @param maxLength The suggested maximum length for the text. A longer text
	 * is truncated at the next blank space after 'maxLength'. If there is none and the
	 * text is longer than 'maxLength' + 10, it is truncated at exactly 'maxLength' characters.
	 * @param multiLine when true the text is cut at the first newline.
	 * @return the trimmed and possibly truncated text.
	 */
	public static String ellipsize(String s, String ellipsis, int maxLength, boolean multiLine) {
		// s must not be null.
		String text = s.trim();
		if (text.isEmpty()) return text;
		int idx = -1;
		if (multiLine) {
			// Falls back to '\n' when the platform separator is absent.
			idx = text.indexOf(System.getProperty("line.separator"));
			if (idx < 0) { // also try the '\n'
				idx = text.indexOf("\n");
			}
		}
		// A trimmed text cannot start with a newline, so any newline found qualifies. Cutting at a
		// line skips the length check and adds no ellipsis.
		if (idx > 0) {
			text = text.substring(0, idx);
		} else if (null != text && text.length() > maxLength) {
    		// indexOf returns either -1 or a position >= maxLength, so the test below means a
    		// space was found.
    		idx = text.indexOf(" ", maxLength);
    		if (idx >= maxLength) {
    			text = text.substring(0, idx) + (null == ellipsis ? "" : ellipsis);
    		} else if (text.length() > maxLength + 10) {
    			text = text.substring(0, maxLength) + (null == ellipsis ? "" : ellipsis);
    		}
		}
		return text;
	}

	/**
	 * Removes characters that are unsafe in file names.
	 * @param filename Filename to be sanitized.
	 * @param stripSlash If set to 'true' the slash character ('/') in 'filename' is removed,
	 * otherwise it's preserved.
	 * @return the sanitized and trimmed filename.
	 */
	public static final String sanitizeFileName(String filename, boolean stripSlash) {
        // filename must not be null. '/' is kept unless stripSlash is set, so relative paths
        // survive.
        String[] corruptChars = new String[] { "?", ":", "*", "\"", "\\", ";", "&", "<", ">", "\r", "\n" };
        String result = filename;
        for(String cc : corruptChars) {
            result = result.replace(cc, "");
        }
        if (stripSlash) {
        	result = result.replace("/", "");
        }
        // Trimming last also drops spaces left at the edges by removed characters.
        return result.trim();
	}
}
