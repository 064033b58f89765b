package com.chartboost.sdk.Model;

/**
 * Stand-in for Chartboost's errors (Chartboost can't be had here).
 */
public final class CBError {
	public enum CBImpressionError {
		/**
		 * Holds only NO_AD_FOUND, unlike Chartboost, which defines many more errors.
		 */
		NO_AD_FOUND
	}
}
