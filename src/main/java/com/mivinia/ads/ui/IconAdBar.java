/*
 * Builds a horizontal row of icon ads. layoutIcons asks AdLoader which icons to show, skipping the
 * game's exclusions, and loads a texture for each of the first three. Each loaded icon is placed
 * left to right with a gap, and its show count is written under the package name in the setting
 * preferences. The preferences are flushed once at the end, and the group is sized to the row.
 * refresh removes the current icons and runs the whole layout again, so counts rise on every
 * refresh. Clicks on any of the three icons report the click and open that package's store page.
 */
package com.mivinia.ads.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.mivinia.core.AdShowRecord;
import com.mivinia.ads.GameView;
import com.mivinia.ads.AdLoader;
import com.mivinia.ads.AdType;

// horizontal row of up to three icon ads
public final class IconAdBar extends Group implements AdClickListener {

	private AdIcon firstIcon;
	private AdIcon secondIcon;
	private AdIcon thirdIcon;
	/**
	 * Gap in stage units between neighbouring icons; there is no gap after the last one.
	 */
	private int padding = 30;
	private Preferences preferences = Gdx.app.getPreferences("setting");
	

	public IconAdBar(final int padding) {
		this.padding = 30;
		layoutIcons();
	}

	/**
	 * Takes a 1-based position and returns an empty string when the list is null or shorter, so
	 * with two records position 3 gives an empty string.
	 */
	private static String packageNameAt(int i, Array<AdShowRecord> adsToShow) {
		if (adsToShow == null) {
			return "";
		} else if (adsToShow.size < i) {
			return "";
		}

		return AdLoader.iconAds[adsToShow.get(i - 1).index];
	}

	private void layoutIcons() {
		// Records carry an index into AdLoader.iconAds and a show count so far.
		Array<AdShowRecord> adsToShow = AdLoader
				.getIconAdsToShow(GameView.game.getAdExclusions());
		String firstIconPackage = packageNameAt(1, adsToShow);

		TextureRegion firstIconImg = AdLoader
				.loadIconAdTexture(firstIconPackage);

		float x = 0;
		float y = 0;

		if (firstIconImg != null) {
			firstIcon = new AdIcon(firstIconImg, firstIconPackage);
			firstIcon.setListener(this);
			firstIcon.setPosition(x, 0);

			addActor(firstIcon);
			// With 100-wide icons and a gap of 30, icons start at 0, 130 and 260, and the row is
			// 360 wide.
			x = x + firstIcon.getWidth() + padding;
			// The height becomes that of the last icon loaded, not the tallest.
			y = firstIcon.getHeight();

			// The count is keyed by the same record that packageNameAt(1) used, so it belongs to
			// the icon just shown.
			preferences.putInteger(
					AdLoader.iconAds[adsToShow.get(0).index]
							+ "_showTimes_iconad",
					adsToShow.get(0).showTimes + 1);
		}

		String secondIconPackage = packageNameAt(2, adsToShow);
		TextureRegion secondIconImg = AdLoader
				.loadIconAdTexture(secondIconPackage);
		if (secondIconImg != null) {
			secondIcon = new AdIcon(secondIconImg, secondIconPackage);
			secondIcon.setListener(this);
			secondIcon.setPosition(x, 0);

			addActor(secondIcon);
			x = x + secondIcon.getWidth() + padding;
			y = secondIcon.getHeight();

			preferences.putInteger(
					AdLoader.iconAds[adsToShow.get(1).index]
							+ "_showTimes_iconad",
					adsToShow.get(1).showTimes + 1);
		}

		String thirdIconPackage = packageNameAt(3, adsToShow);
		TextureRegion thirdIconImg = AdLoader
				.loadIconAdTexture(thirdIconPackage);
		if (thirdIconImg != null) {
			thirdIcon = new AdIcon(thirdIconImg, thirdIconPackage);
			thirdIcon.setListener(this);
			thirdIcon.setPosition(x, 0);

			addActor(thirdIcon);

			x = x + thirdIcon.getWidth();
			y = thirdIcon.getHeight();

			preferences.putInteger(
					AdLoader.iconAds[adsToShow.get(2).index]
							+ "_showTimes_iconad",
					adsToShow.get(2).showTimes + 1);
		}

		// One flush writes all counts together; if no icon loads, nothing changes and the group is
		// sized 0 by 0.
		preferences.flush();

		setSize(x, y);
	}

	public final void refresh() {
		removeActor(firstIcon);
		removeActor(secondIcon);
		removeActor(thirdIcon);
		layoutIcons();
	}

	@Override
	public final void onTargetClicked(final AdTarget target) {
		// Matching by identity ignores stale icons from before a refresh.
		if (target == firstIcon || target == secondIcon || target == thirdIcon) {
			AdLoader.reportAdClick(target.getPackageName(), AdType.iconAd);

			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				Gdx.net.openURI("market://details?id="
						+ target.getPackageName());
			} else {
				Gdx.net.openURI("https://play.google.com/store/apps/details?id="
						+ target.getPackageName());
			}
		}
	}
}
