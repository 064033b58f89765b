package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad listener (AdMob can't be had here).
 */
public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
