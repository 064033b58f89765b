package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request (AdMob can't be had here).
 */
public final class AdRequest {

	public static final class Builder {
		/**
		 * Ignores the ID, unlike AdMob, which marks that device for test ads.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
