package com.uxatxw.adojsd293722;

/**
 * Stand-in for Airpush's ad callbacks (Airpush can't be had here).
 */
public interface AdListener {
	void onAdCached(AdConfig.AdType type);

	void onAdClosed();
}
