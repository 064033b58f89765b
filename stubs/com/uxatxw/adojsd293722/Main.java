package com.uxatxw.adojsd293722;

import android.app.Activity;

/**
 * Stand-in for Airpush's ad loader (Airpush can't be had here). There is no network: starting an
 * ad caches one, showing uses it up, and showing with nothing cached throws.
 */
public class Main {
	private boolean cached = false;

	public Main(Activity activity, AdListener listener) {
	}

	public void startInterstitialAd(AdConfig.AdType type, AdListener listener) {
		cached = true;
		listener.onAdCached(type);
	}

	public void showCachedAd(AdConfig.AdType type, AdListener listener) {
		if (!cached) {
			throw new IllegalStateException("no " + type + " ad cached");
		}
		cached = false;
		listener.onAdClosed();
	}
}
