package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (Chartboost can't be had here). There is no network: caching a
 * location makes an interstitial ready there, and showing uses it up and dismisses it at once.
 */
public final class Chartboost {
	private static ChartboostDelegate delegate;
	private static Set<String> cached = new HashSet<String>();

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void onCreate(Activity activity) {
	}

	public static void cacheInterstitial(String location) {
		// Ready at once, unlike Chartboost, which first loads the ad over the network.
		cached.add(location);
	}

	public static boolean hasInterstitial(String location) {
		return cached.contains(location);
	}

	public static void showInterstitial(String location) {
		if (delegate == null) {
			cached.remove(location);
		} else if (cached.remove(location)) {
			delegate.didDismissInterstitial(location);
		} else {
			delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
		}
	}
}
