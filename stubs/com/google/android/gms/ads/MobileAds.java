package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service, which is not rebuilt here: it only lets the app start.
 */
public class MobileAds {
	public static void initialize(Context context, String appId) {
	}
}
