/*
 * Turns epoch milliseconds held as text into a local date-time string, returning the input as it
 * was when it is not a number.
 */
package com.miterex.com.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期转换: the service sends new Date(1419955200000), the client strips it down to 1419955200000.
 */
public class Date4String {

	/**
	 * @param millis epoch milliseconds as text
	 * @return yyyy-MM-dd HH:mm:ss in the local time zone, or millis unchanged when it is no number
	 */
	public String date4Str(String millis) {
		try {
			// A null input also throws NumberFormatException, so null comes back as null.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
					.format(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return millis;
		}
	}
}
