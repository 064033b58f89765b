/*
 * Touchable ad element: pressed on touch down, released on the matching touch up.
 */
package com.mivinia.ads.ui;

public interface AdTarget {
	public boolean press();

	public boolean release();

	public String getPackageName();

}
