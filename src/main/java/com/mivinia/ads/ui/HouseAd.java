/*
 * Full-screen house ad promoting one package, plus a close button in the top-left corner. The
 * constructor loads the ad image, sizes it to the stage and logs a show event. Both icons report
 * clicks here: the close button hides and removes the ad, while the ad image reports the click,
 * logs it, opens the package's store page and then closes the same way. Hiding notifies the
 * dismiss listener.
 */
package com.mivinia.ads.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.mivinia.ads.GameView;
import com.mivinia.ads.AdLoader;
import com.mivinia.ads.AdType;
import com.solmevia.bunny.run.core.TextureCache;

public final class HouseAd extends HideableGroup implements AdClickListener {

	private AdIcon closeButton;
	private AdIcon adImage;
	private TextureRegion adRegion;
	private String packageName = "";
	private DismissListener dismissListener;

	public HouseAd(final Stage stage, final String packageName) {
		this.packageName = packageName;

		final TextureCache resCache = TextureCache.getInstance();
		// If no texture loads, only the close button is added and the ad cannot be clicked.
		adRegion = AdLoader.loadFullAdTexture(packageName);

		if (adRegion != null) {
			adImage = new AdIcon(adRegion, packageName);
			adImage.setPosition(0, 0);
			adImage.setListener(this);
			adImage.setSize(stage.getWidth(), stage.getHeight());
			addActor(adImage);
		}

		closeButton = new AdIcon(resCache.getRegion("adclose"), "adclose");
		// Stage y points up, so this puts the button's top edge at the top of the stage.
		closeButton.setPosition(0,
				stage.getHeight() - closeButton.getHeight());
		closeButton.setListener(this);

		addActor(closeButton);

		// Dots become underscores in the event name; a package a.b gives showHouseAda_b.
		GameView.game.logEvent("showHouseAd"
				+ packageName.replace(".", "_"));
	}

	public final void setDismissListener(final DismissListener listener) {
		dismissListener = listener;
	}

	@Override
	public final void show() {
		this.setZIndex(Integer.MAX_VALUE);
		this.setVisible(true);
	}

	@Override
	public final void hide() {
		// Runs on both close paths, so the dismiss listener fires once per closing click.
		this.setVisible(false);

		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	@Override
	protected final void drawContent(final Batch batch, final float parentAlpha) {
		super.drawContent(batch, parentAlpha);

	}

	@Override
	public final void onTargetClicked(final AdTarget target) {
		// Hiding runs before remove, while the ad is still attached to its parent.
		if (target == closeButton) {
			this.hide();
			remove();
		}

		if (target == adImage) {
			AdLoader.reportAdClick(packageName, AdType.fullAd);
			GameView.game.logEvent("clickHouseAd"
					+ packageName.replace(".", "_"));

			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				// Android opens the market scheme for the store app; other platforms open the web
				// store page.
				Gdx.net.openURI("market://details?id="
						+ target.getPackageName());
			} else {
				Gdx.net.openURI("https://play.google.com/store/apps/details?id="
						+ target.getPackageName());
			}

			this.hide();
			remove();
		}
	}

}
