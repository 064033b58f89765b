package com.mivinia.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad package names not to show, such as apps already installed.
 */
public final class AdExclusions {
	/**
	 * Keyed by package name; only presence matters, and MainActivity puts true.
	 */
	private Map<String, Boolean> excludedAds = new HashMap<String, Boolean>();

	public Map<String, Boolean> getExcludedAds() {
		return excludedAds;
	}
}
