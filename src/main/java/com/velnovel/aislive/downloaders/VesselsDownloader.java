package com.velnovel.aislive.downloaders;

/**
 * Downloads the vessels shown on the map; FILTER is the map filter loaded from the preferences.
 */
public class VesselsDownloader {
	public static int FILTER;
}
