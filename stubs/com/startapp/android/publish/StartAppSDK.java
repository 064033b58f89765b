package com.startapp.android.publish;

import android.app.Activity;

/**
 * Stand-in for the StartApp SDK's set-up call (StartApp can't be had here).
 */
public final class StartAppSDK {
	/**
	 * Does nothing, unlike StartApp, which sets up its SDK here.
	 */
	public static void init(Activity activity, String developerId, String appId, boolean returnAds) {
	}
}
