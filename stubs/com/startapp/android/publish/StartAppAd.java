package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for StartApp's interstitial (StartApp can't be had here). There is no network: a load
 * makes an ad ready, and showing uses it up.
 */
public class StartAppAd {
	private boolean ready = false;

	public StartAppAd(Context context) {
	}

	public void loadAd() {
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}

	public boolean showAd() {
		boolean shown = ready;
		ready = false;
		return shown;
	}
}
