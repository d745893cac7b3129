package com.androidnetworking;

import android.content.Context;

/**
 * Small replacement for the networking library, which no reachable registry serves: it keeps the
 * context and the user agent it is given.
 */
public class AndroidNetworking {
	private static Context context;
	private static String userAgent;

	public static void initialize(Context ctx) {
		context = ctx;
	}

	public static void setUserAgent(String agent) {
		userAgent = agent;
	}

	public static Context getContext() {
		return context;
	}

	public static String getUserAgent() {
		return userAgent;
	}
}
