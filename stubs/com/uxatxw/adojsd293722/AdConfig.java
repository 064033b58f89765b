package com.uxatxw.adojsd293722;

/**
 * Stand-in for Airpush's settings (Airpush can't be had here).
 */
public final class AdConfig {
	public enum AdType {
		smartwall
	}

	public static void setAppId(int appId) {
	}

	public static void setApiKey(String apiKey) {
	}

	public static void setCachingEnabled(boolean enabled) {
	}

	public static void setPlacementId(int placementId) {
	}
}
