/*
 * Callback for a completed click on an ad target.
 */
package com.mivinia.ads.ui;

public interface AdClickListener {
	public void onTargetClicked(AdTarget target);
}
