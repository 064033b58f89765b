/*
 * Callback fired whenever a house ad is hidden.
 */
package com.mivinia.ads.ui;

public interface DismissListener {
	public void onDismiss();
}
