package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for AdMob's banner view (AdMob can't be had here): a plain grey strip of the banner's
 * size.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdSize(AdSize size) {
		setMinimumWidth(size.width);
		setMinimumHeight(size.height);
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Loads nothing, unlike AdMob, which fetches an ad into the view.
	 */
	public void loadAd(AdRequest request) {
	}
}
