package com.mivinia.core;

/**
 * An ad's position in its list and how often it has been shown.
 */
public final class AdShowRecord {
	/**
	 * Position in the ad list this record came from, such as AdLoader.iconAds.
	 */
	public int index;
	public int showTimes;

	public AdShowRecord(int index, int showTimes) {
		this.index = index;
		this.showTimes = showTimes;
	}
}
