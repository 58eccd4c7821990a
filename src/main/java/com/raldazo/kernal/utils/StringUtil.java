/*
 * Turns null into an empty string and anything else into its toString text.
 */
package com.raldazo.kernal.utils;

public class StringUtil
{
	public static String nullToString(Object value)
	{
		return value == null ? "" : value.toString();
	}
}
