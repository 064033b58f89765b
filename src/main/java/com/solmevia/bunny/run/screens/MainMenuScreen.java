/*
 * Main menu screen. Its constructor loads level progress, restores the saved sound flag and starts
 * music. It then builds the logo, sound and start buttons and an icon ad bar, and may open a house
 * ad or a full-screen ad before counting the visit in preferences. Finally it publishes itself in
 * the static instance, which other screens use to return here. Each show reinstalls input and
 * refreshes the sound icon; unless the house ad is up, it also drops the logo in and only then
 * adds the start button. Dismissing the house ad calls show again, so that sequence runs once the
 * ad is gone.
 */
package com.solmevia.bunny.run.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.mivinia.core.AppInfo;
import com.mivinia.ads.GameView;
import com.mivinia.ads.AdLoader;
import com.mivinia.ads.AdType;
import com.mivinia.ads.ui.ActorTouchListener;
import com.mivinia.ads.ui.AdClickListener;
import com.mivinia.ads.ui.AdIcon;
import com.mivinia.ads.ui.AdTarget;
import com.mivinia.ads.ui.BaseScreen;
import com.mivinia.ads.ui.DismissListener;
import com.mivinia.ads.ui.HouseAd;
import com.mivinia.ads.ui.IconAdBar;
import com.mivinia.ads.ui.ScalingStage;
import com.solmevia.bunny.run.actors.LogoActor;
import com.solmevia.bunny.run.core.SoundManager;
import com.solmevia.bunny.run.core.TextureCache;
import com.solmevia.bunny.run.levels.LevelManager;

import java.util.Random;

public final class MainMenuScreen extends BaseScreen implements AdClickListener,DismissListener {
	private Stage stage;
	private TextureCache assets;
	private Preferences prefs = Gdx.app.getPreferences("setting");
	private LogoActor bunny;
	public static MainMenuScreen instance;
	private TextureRegion background;
	private TextureRegion soundOnRegion;
	private TextureRegion soundOffRegion;
	private AdIcon soundButton;
	private AdIcon startButton;
	private IconAdBar iconAdBar;

	HouseAd houseAd;

	public MainMenuScreen() {
		
		
		// Progress is loaded first, because the level select screen opened from here reads stars
		// and locks from LevelManager.
		LevelManager.getInstance().loadProgress();
		// The saved flag defaults to true when it has never been stored. It is written to the
		// static before the first getInstance call and before playMusic runs.
		SoundManager.enabled = prefs.getBoolean("SoundOn", true);
		SoundManager.getInstance();
		assets = TextureCache.getInstance();
		stage = new ScalingStage() {
			@Override
			public boolean keyDown(int keycode) {
				if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
					// While the house ad is visible, back only closes it. Otherwise the app
					// releases sound and textures and exits.
					if (houseAd != null && houseAd.isVisible()) {
						houseAd.hide();
					} else {
						SoundManager.getInstance().dispose();
						TextureCache.reset();
						Gdx.app.exit();
					}
					return true;
				} else {
					return super.keyDown(keycode);
				}
			}
		};
		SoundManager.getInstance().playMusic();
		
		bunny = new LogoActor();
		stage.addActor(bunny);

		background = assets.getRegion("mainbg");

		soundOnRegion = assets.getRegion("soundon");
		soundOffRegion = assets.getRegion("soundoff");
		
		if(SoundManager.getInstance().isEnabled()){
        	soundButton = new AdIcon(soundOffRegion, "btnSound");
        }else{
        	soundButton = new AdIcon(soundOnRegion, "btnSound");
        }

		soundButton.setListener(this);
		soundButton.setPosition(728, 416);
		stage.addActor(soundButton);


		startButton = new AdIcon(assets.getRegion("startbtn"), "start");
		startButton.setListener(this);
		// The start button is centred horizontally but not added to the stage here. show adds it
		// at the end of the logo animation.
		startButton.setPosition((stage.getWidth() - startButton.getWidth()) / 2, 180);

		iconAdBar = new IconAdBar(30);
		iconAdBar.setPosition((AppInfo.screenWidth - iconAdBar.getWidth()) / 2, 30);
		stage.addActor(iconAdBar);

		// Full-screen ad on every visit after the first one
		Gdx.app.log("fullAd", "adCount:" + prefs.getInteger("adCount", 0));
		// The string comparisons are constant, so the test reduces to adCount above 0 and the
		// showingamead preference, which defaults to true. The showoutgamead preference plays no
		// part.
		if (prefs.getInteger("adCount", 0) > 0 
				&& ("ingame".equals("outgame") || ("ingame".equals("ingame") && prefs.getBoolean("showingamead", true)))
				&& ("outgame".equals("outgame") || ("outgame".equals("ingame") && prefs.getBoolean("showoutgamead", false)))
		) { 
			int showHouseAd =  AdLoader.parseIntOrDefault(prefs.getString("showHouseAd","0"), 0);
			// nextInt followed by modulo 2 yields 0 or 1, so on average half of the visits get
			// rand 0.
			int rand = new Random().nextInt(999999999)%2;
			String fullAdKey = AdLoader.getFullAdToShow(GameView.game.getAdExclusions(), true);
			boolean canShowHouseAd = AdLoader.isAdImageCached(fullAdKey, AdType.fullAd);	
		   
			Gdx.app.log("fullAd", "showHouseAd:" + showHouseAd + ",fullAd:" + fullAdKey 
			+ ",canShowHouseAd:" + canShowHouseAd 
			+ ",rand:" + rand);
			// With showHouseAd 0, the house ad is used whenever its image is cached. With 2, it is
			// used only when it is cached and rand is 0. Any other value, or an uncached image,
			// falls back to the platform full ad; for example, 2 with a cached image and rand 1
			// shows the full ad.
			if (
				(showHouseAd == 0 && canShowHouseAd) || 
				(showHouseAd == 2 && canShowHouseAd && rand==0)    
			) {
				houseAd = new HouseAd(stage,fullAdKey);
				houseAd.setDismissListener(this);
				stage.addActor(houseAd);
				houseAd.show();
				GameView.game.logEvent("ingame" + "housead");
			} else {
				GameView.game.showFullAd();
				GameView.game.logEvent("ingame" + "ad");
			}
		}

		 // The count is raised and persisted on every construction, whether or not an ad showed.
		 // The first construction after a fresh install therefore reads 0 and skips the ads.
		 prefs.putInteger("adCount", prefs.getInteger("adCount", 0) + 1);
		 prefs.flush();

		 // instance is set last, so it only ever refers to a fully built menu.
		 instance = this;
	}

	@Override
	public void show() {
		super.show();
		InputMultiplexer multiplexer = new InputMultiplexer();
		multiplexer.addProcessor(new ActorTouchListener(stage));
		multiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexer);
		Gdx.input.setCatchBackKey(true);
		GameView.game.onScreenShown();

		// The start button is removed so it appears only after the logo has landed.
		stage.getRoot().removeActor(startButton);
		// The icon bar is not refreshed while the house ad covers the screen. onDismiss runs show
		// again, which refreshes it then.
		if (houseAd == null || (houseAd != null && !houseAd.isVisible())) {
			iconAdBar.refresh();
		}

		if(SoundManager.getInstance().isEnabled()){
        	soundButton.setImage(soundOffRegion);
        }else{
        	soundButton.setImage(soundOnRegion);
        }
		
		
		// Drop the logo in, then show the start button
		if (houseAd == null || !houseAd.isVisible()) {
			// The logo starts at the top edge of the design area and falls to y 340 over 0.8
			// seconds with a three-bounce ease-out. The custom action then adds the start button
			// and returns true, so it finishes at once.
			bunny.setPosition((AppInfo.designWidth - bunny.getWidth()) / 2, AppInfo.designHeight);
			final MainMenuScreen screen = this;
			float animationTime = 0.8f;
			final Action addStartButton = new Action() {
				@Override
				public boolean act(float delta) {
					screen.stage.addActor(startButton);
					return true;
				}
			};
			bunny.addAction(Actions.sequence(
				Actions.moveTo(( AppInfo.designWidth - bunny.getWidth())/2, 340, animationTime, new Interpolation.BounceOut(3)),
				addStartButton));
		}
	}

	@Override
	public void render(float delta) {
		super.render(delta);

		Batch batch = stage.getBatch();
		batch.begin();

		// Here the background is stretched to the stage size.
		batch.draw(background, 0, 0, stage.getWidth(), stage.getHeight());
		
		batch.end();

		stage.draw();
		stage.act();
	}

	@Override
	public void onTargetClicked(AdTarget target) {

		if ("start".equals(target.getPackageName())) {
		    // A new LevelSelectScreen is built on each tap, so its icons reflect the current
		    // progress.
		    GameView.game.setScreen(new LevelSelectScreen());
		}

		if ("rate".equals(target.getPackageName())) {			
			GameView.game.openRating();
		}		
		
		// This toggle and save match the level select screen's. The SoundOn key is what this
		// constructor reads at startup.
		if(target==soundButton){        	
            if(SoundManager.getInstance().isEnabled()){
                SoundManager.getInstance().setEnabled(false);
            	soundButton.setImage(soundOnRegion);
            }else{
            	SoundManager.getInstance().setEnabled(true);
            	SoundManager.getInstance().playMusic();
            	soundButton.setImage(soundOffRegion);
            }	
			prefs.putBoolean("SoundOn", SoundManager.enabled);
			prefs.flush();
        }

	}
	@Override
	public void onDismiss() {		
		// Re-running show after the house ad closes refreshes the icon bar. It also plays the logo
		// drop that was skipped while the ad was visible.
		show();
    }	

}
