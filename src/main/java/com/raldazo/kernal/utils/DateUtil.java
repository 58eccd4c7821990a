/*
 * Current time as a Date, read from the system clock on each call.
 */
package com.raldazo.kernal.utils;

import java.util.Date;

public class DateUtil
{
	public static Date getSystemDateTime()
	{
		return new Date();
	}
}
