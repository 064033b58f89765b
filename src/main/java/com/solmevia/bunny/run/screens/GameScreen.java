/*
 * Wraps a GameStage for one level and drives it every frame. It clears the screen, calls
 * stage.update for game logic and map drawing, lets scene actors act and draw, and then paints a
 * 3-2-1 countdown. While stage.waitingToStart is true the countdown ticks down; at zero it calls
 * start(), which clears the flag and ends the overlay. The constructor publishes itself as the
 * static instance so other screens can call retryLevel and nextLevel. show installs an input
 * multiplexer so the touch listener sees events before the stage does.
 */
package com.solmevia.bunny.run.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mivinia.ads.GameView;
import com.mivinia.ads.ui.ActorTouchListener;
import com.mivinia.ads.ui.BaseScreen;
import com.solmevia.bunny.run.core.TextureCache;

public final class GameScreen extends BaseScreen {
	public static GameScreen instance = null;
	/**
	 * The main game interface
	 */
	private GameStage stage;
	/**
	 * Countdown
	 */
	private float countdown = 3.0F;
	private TextureCache assets;
	private TextureRegion threeTexture;
	private TextureRegion twoTexture;
	private TextureRegion oneTexture;

	/**
	 * Game interface
	 * @param levelIndex Level index
	 */
	public GameScreen(final int levelIndex) {
		// The anonymous subclass intercepts back and escape before GameStage's own key handling
		// and sends every other key on.
		stage = new GameStage(levelIndex) {
			@Override
			public final boolean keyDown(final int keyCode) {
				boolean handled;
				// Back or escape leaves for the main menu instead of passing to the stage.
				if (keyCode == Input.Keys.ESCAPE || keyCode == Input.Keys.BACK) {
					GameView.game.setScreen(MainMenuScreen.instance);
					handled = true;
				} else {
					handled = super.keyDown(keyCode);
				}
				return handled;
			}
		};

		// Load resources
		assets = TextureCache.getInstance();
		threeTexture = assets.getRegion("three");
		twoTexture = assets.getRegion("two");
		oneTexture = assets.getRegion("one");
		// Each new GameScreen replaces the shared instance, so it always points at the latest
		// level screen.
		instance = this;
	}

	public final void retryLevel() {
		stage.retryLevel();
	}

	public final void nextLevel() {
		stage.nextLevel();
	}

	@Override
	public final void show() {
		super.show();
		InputMultiplexer multiplexer = new InputMultiplexer();
		// InputMultiplexer stops at the first processor that returns true, so the touch listener
		// comes first and can consume an event before the stage's jump handling sees it.
		multiplexer.addProcessor(new ActorTouchListener(stage));
		multiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexer);
		// Catching the back key delivers Android back presses as key events to keyDown above
		// instead of letting the system handle them.
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public final void render(final float delta) {
		Gdx.gl.glClearColor(0.7f, 0.7f, 1.0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// Logic update
		stage.update();

		// Interface update
		stage.act();
		stage.draw();

		//Update countdown before game starts
		if (stage.waitingToStart) {
			// With the counter starting at 3.0, frames at 2.5, 1.5 and 0.5 seconds left draw
			// "three", "two" and "one" in turn.
			countdown -= Gdx.graphics.getDeltaTime();
			Batch batch = stage.getBatch();
			batch.begin();
			//Draw countdown
			if (countdown > 2.0F) {
				// The x position is fixed, while y adds the camera's vertical offset so the digit
				// stays on screen after the camera has moved up.
				batch.draw(threeTexture, 328.0F, stage.getCameraOffsetY() + 150.0F);
			}
			if (countdown > 1.0F && countdown <= 2.0F) {
				batch.draw(twoTexture, 328.0F, stage.getCameraOffsetY() + 150.0F);
			}
			if (countdown > 0.0F && countdown <= 1.0F) {
				batch.draw(oneTexture, 328.0F, stage.getCameraOffsetY() + 150.0F);
			}

			//start the game when the countdown is over
			if (countdown <= 0.0F) {
				// start clears waitingToStart, so this block does not run on later frames. The
				// frame that reaches zero draws no digit.
				stage.start();
			}
			batch.end();
		}

	}
}
