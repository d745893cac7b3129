package com.velnovel.aislive.constants;

/**
 * Holds app-wide settings read from the preferences at start, such as showing times in UTC.
 */
public class VFConstants {
	public static boolean UTC = false;

	public static void setUTC(boolean utc) {
		UTC = utc;
	}
}
