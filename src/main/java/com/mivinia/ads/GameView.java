package com.mivinia.ads;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.mivinia.core.AdExclusions;
import com.solmevia.bunny.run.screens.SplashScreen;

/**
 * The game. The desktop bodies of the platform calls log or do nothing; MainActivity overrides
 * them with the Android work.
 */
public class GameView extends Game {
	/** The one running GameView. */
	public static GameView game;

	/**
	 * Stores each new GameView as GameView.game, so the last one built is the one the screens
	 * reach; on Android that is MainActivity's subclass.
	 */
	public GameView() {
		game = this;
	}

	@Override
	public void create() {
		// Loads the bundled ad lists first, so lists exist before the remote config load started
		// next replaces them.
		AdLoader.loadLocalAdLists();
		AdLoader.startConfigLoad();
		setScreen(new SplashScreen());
	}

	public void logEvent(String event) {
		Gdx.app.log("GameView", "event " + event);
	}

	/** A menu screen came up, so the banner goes. */
	public void onScreenShown() {
		hideAd();
	}

	public void showInterstitialAd() {
		logEvent("showInterstitialAd");
	}

	public void showFullAd() {
		logEvent("showFullAd");
	}

	/** Shows the banner. */
	public void showAd() {
	}

	/** Hides the banner. */
	public void hideAd() {
	}

	public void showRateDialog() {
		logEvent("showRateDialog");
	}

	public void openRating() {
		Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.solmevia.bunny.run");
	}

	/** The ads not to show; the desktop excludes none. */
	public AdExclusions getAdExclusions() {
		// Returns a new, empty instance on every call.
		return new AdExclusions();
	}
}
