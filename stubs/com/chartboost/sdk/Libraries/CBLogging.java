package com.chartboost.sdk.Libraries;

/**
 * Stand-in for Chartboost's logging levels (Chartboost can't be had here).
 */
public final class CBLogging {
	public enum Level {
		/**
		 * Holds only ALL, unlike Chartboost, which defines more logging levels.
		 */
		ALL
	}
}
