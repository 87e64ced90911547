package com.renvivex.eclass.client.utils;

public final class StringUtils {

	public static String defaultCharset = "UTF-8";

	/**
	 * <p>Checks if a String is whitespace, empty ("") or null.</p>
	 * <p>
	 * <pre>
	 * StringUtils.isBlank(null)      = true
	 * StringUtils.isBlank("")        = true
	 * StringUtils.isBlank(" ")       = true
	 * StringUtils.isBlank("bob")     = false
	 * StringUtils.isBlank("  bob  ") = false
	 * </pre>
	 *
	 * @param str the String to check, may be null
	 * @return <code>true</code> if the String is null, empty or whitespace
	 */
	public static boolean isBlank(String str) {
		// trim only strips characters up to U+0020, so control characters count as blank but other
		// Unicode spaces do not.
		return str == null || str.trim().length() == 0;
	}


}
