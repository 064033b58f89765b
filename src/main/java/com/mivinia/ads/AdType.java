/*
 * Tells the loaders whether an ad image is an icon or a full-screen ad.
 */
package com.mivinia.ads;

public enum AdType {
	fullAd, iconAd
}
