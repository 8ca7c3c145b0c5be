/*
 * Tests strings for content: null, "" and "  " fail, " a " passes.
 */
package com.belroria.source.common.util;

public class StringUtils {

	/** True for a non-null string that is not blank. */
	public static boolean isValid(String s) {
		return s != null && s.trim().length() > 0;
	}
}
