/*
 * Runs one level of an auto-scrolling runner. It loads a Tiled map, spawns coins and enemies from
 * a hidden tile layer, and each frame update draws the background, scrolls the camera, moves the
 * player, applies jump and fall physics, checks enemies, coins and hazards, and decides death or
 * completion before rendering the map, enemies and HUD. The result and level-complete overlays are
 * actors moved with the camera so they stay in view. Input handlers only trigger jumps and set
 * touchHeld, which update reads. Completion writes stars and an unlock into LevelManager and saves
 * them.
 */
package com.solmevia.bunny.run.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.mivinia.core.AppInfo;
import com.mivinia.ads.GameView;
import com.mivinia.ads.ui.AdClickListener;
import com.mivinia.ads.ui.AdTarget;
import com.mivinia.ads.ui.ScalingStage;
import com.solmevia.bunny.run.actors.Enemy;
import com.solmevia.bunny.run.actors.LevelCompleteScreen;
import com.solmevia.bunny.run.actors.ResultScreen;
import com.solmevia.bunny.run.actors.Runner;
import com.solmevia.bunny.run.actors.ScoreActor;
import com.solmevia.bunny.run.core.Point;
import com.solmevia.bunny.run.core.SoundManager;
import com.solmevia.bunny.run.core.TextureCache;
import com.solmevia.bunny.run.core.TileCollision;
import com.solmevia.bunny.run.core.TileHitTest;
import com.solmevia.bunny.run.levels.LevelManager;
import com.solmevia.bunny.run.levels.LevelRecord;

import java.util.ArrayList;
import java.util.Iterator;

public class GameStage extends ScalingStage implements AdClickListener {
	/**
	 * Map rendering components
	 */
	private TiledMap tiledMap;
	private OrthogonalTiledMapRenderer mapRenderer;
	private OrthographicCamera camera;

	/**
	 * Size of the map
	 */
	private Vector2 mapSize = new Vector2(0, 0);
	/**
	 * Camera step per frame in pixels; update rewrites x to 2.7 or 3.0 depending on how far the
	 * player is from the camera.
	 */
	private Vector3 moveVector = new Vector3(3f, 0, 0);

	private ArrayList<ScoreActor> coinActors = new ArrayList<ScoreActor>();
	private ArrayList<Enemy> enemies = new ArrayList<Enemy>();
	/**
	 * Reset to 1 at every retry or next level; one enemy hit therefore leaves 0.
	 */
	private int lives = 1;
	private int score = 0;
	/**
	 * Zero-based; the map file name and the logged event names use levelIndex + 1.
	 */
	private int levelIndex = 0;
	/**
	 * True while the start countdown is running
	 */
	public boolean waitingToStart = true;
	private boolean levelCleared = false;
	/**
	 * Whether the current run has ended (death or level passed)
	 */
	private boolean ended = false;
	/**
	 * The same store LevelManager saves to; only the "isRate" flag is read here.
	 */
	private Preferences preferences = Gdx.app.getPreferences("setting");
	private TextureCache assets;
	private TextureRegion background;
	/**
	 * Main role
	 */
	private Runner player;
	/**
	 * map height
	 */
	private int mapHeight = 0;
	/**
	 * Enemy location array
	 */
	private ArrayList<Point> enemySpawns = new ArrayList<Point>();
	/**
	 * Coin location array
	 */
	private ArrayList<Point> coinSpawns = new ArrayList<Point>();
	/*
	* Background scrolling step and offsets
	*/
	private float scrollStep = 0.0F;
	/**
	 * Draw position of the background; update shifts it against the camera to give it its own
	 * scroll speed.
	 */
	private float scrollX = 0.0F;
	private float scrollY = 0.0F;

	private TextureRegion levelLabel;

	private TextureRegion[] scoreDigits = new TextureRegion[10];
	private TextureRegion[] levelDigits = new TextureRegion[10];

	private TextureRegion scoreLabel;
	/**
	 * Deaths counted toward showing an interstitial ad
	 */
	private int adCounter = 0;
	/**
	 * View of the left and bottom direction offset
	 */
	private float cameraOffsetX = 0.0F;
	/**
	 * Recomputed at the start of every update as the camera's distance from its rest centre (400,
	 * 240); the HUD and coin targets add these offsets to stay fixed on screen.
	 */
	private float cameraOffsetY = 0.0F;

	/**
	 * Vertical movement per frame
	 */
	private float verticalStep = 4.0F;

	/**
	 * Displacement offset
	 */
	private float displacement = 0.0F;
	/**
	 * Movement time
	 */
	private float timeStep = 0.2F;
	/**
	 * Down force
	 */
	private float gravity = 9.8F;
	/**
	 * Timer
	 */
	private float frameTimer = 0.0F;
	/**
	 * Whether the jump input is held
	 */
	private boolean touchHeld = false;

	/**
	 * Build game interface
	 *
	 * @param levelIndex Level index
	 */
	public GameStage(final int levelIndex) {
		// The order below matters: both overlays must exist before loadObjects positions their
		// static instances, and loadMap must run before loadObjects reads the map layers and
		// mapHeight.
		this.levelIndex = levelIndex;
		//Initialize sprites
		assets = TextureCache.getInstance();
		background = assets.getRegion("gamebg");
		//Loaded but not used
		assets.getRegion("taptips");
		levelLabel = assets.getRegion("leveltx");
		scoreLabel = assets.getRegion("score");
		//Create sprite
		player = new Runner(this);
		addActor(player);
		addActor(new LevelCompleteScreen());
		addActor(new ResultScreen());
		loadMap();
		loadDigits();
		loadObjects();
	}

	/**
	 * Load map initialization some data
	 */
	private void loadMap() {
		TmxMapLoader loader = new TmxMapLoader();
		// The previous level's map and its renderer are released before the next one loads.
		if (tiledMap != null) {
			tiledMap.dispose();
			mapRenderer.dispose();
		}
		// Level index 0 loads "map/level1.tmx".
		tiledMap = loader.load("map/level" + (levelIndex + 1) + ".tmx");
		camera = (OrthographicCamera) this.getCamera();
		mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);
		MapProperties properties = tiledMap.getProperties();
		// The width property is in tiles, so a map 200 tiles wide with 40-pixel tiles gives 8000
		// pixels.
		int mapWidthInPixels = (Integer) properties.get("width") * (Integer) properties.get("tilewidth");
		mapSize.set(mapWidthInPixels, (Integer) properties.get("height") * (Integer) properties.get("tileheight"));
		// Kept in tiles; it converts the flipped rows stored in Point back to pixel heights.
		mapHeight = (Integer) tiledMap.getProperties().get("height");
		// Both tile helpers receive the new map here, so their queries in update see this level's
		// tiles.
		TileCollision.init(tiledMap, mapWidthInPixels);
		TileHitTest.init(tiledMap);
		// The background's extra width beyond the design width is spread over a third of the map
		// width. For example, a 1600-pixel background, an 800 design width and a 6000-pixel map
		// give (1600 - 800) / 2000 = 0.4 pixels per frame.
		scrollStep = (background.getRegionWidth() - AppInfo.designWidth) / (mapWidthInPixels / 3.0F);
	}

	/**
	 * Load stage game objects
	 */
	private void loadObjects() {
		int i;
		// Coins left uncollected from the previous run are removed from the stage before the lists
		// are rebuilt; coins already collected were removed from this list during play.
		for (i = 0; i < coinActors.size(); i++) {
			this.getRoot().removeActor(coinActors.get(i));
		}

		coinActors.clear();
		coinSpawns.clear();
		enemySpawns.clear();

		for (MapLayer layer : tiledMap.getLayers()) {
			// Only hidden layers are scanned. Each hidden layer must be a tile layer, or the cast
			// throws.
			if (!layer.isVisible()) {
				TiledMapTileLayer tiledLayer = (TiledMapTileLayer) layer;
				if (tiledLayer.getName().equals("coins")) {
					int width = tiledLayer.getWidth();
					int height = tiledLayer.getHeight();
					// Tile ids: 9 coin, 10 and 11 enemy, 12 player start
					for (int y = 0; y < height; y++) {
						for (int x = 0; x < width; x++) {
							TiledMapTileLayer.Cell cell = tiledLayer.getCell(x, y);
							if ((cell != null) && (cell.getTile().getId() == 9)) {
								coinSpawns.add(new Point(x, height - y - 1));
							} else if ((cell != null) && (cell.getTile().getId() == 10)) {
								enemySpawns.add(new Point(x, height - y - 1, false));
							} else if ((cell != null) && (cell.getTile().getId() == 11)) {
								enemySpawns.add(new Point(x, height - y - 1, true));
							} else if ((cell != null) && (cell.getTile().getId() == 12)) {
								// The player tile sets the start position unflipped and resets the
								// camera to rest at (400, 240). A start at y = 400 lifts the
								// camera to 360, and the background and both overlays then move up
								// by the resulting 120.
								this.player.setPosition(x * 40, y * 40);
								this.camera.position.x = 400.0F;
								this.camera.position.y = 240.0F;
								if (this.player.getY() >= 280.0F) {
									this.camera.position.set(400.0F, this.player.getY() - 40.0F, 0.0F);
								}

								float offsetY = this.camera.position.y - 240.0F;
								this.scrollY = offsetY;
								ResultScreen.instance.setPosition(0.0F, offsetY);
								LevelCompleteScreen.instance.setPosition(0.0F, offsetY);
							}
						}
					}
				}
			}
		}

		for (i = 0; i < this.coinSpawns.size(); i++) {
			Point spawn = this.coinSpawns.get(i);
			ScoreActor coin = new ScoreActor();
			coin.setPosition(spawn.x * 40, (this.mapHeight - spawn.y - 1) * 40);
			this.addActor(coin);
			this.coinActors.add(coin);
		}

	}

	/**
	 * How far the camera has risen above its rest height; GameScreen uses it to place the
	 * countdown.
	 */
	public final float getCameraOffsetY() {
		return this.camera.position.y - 240.0F;
	}

	/**
	 * Retry Level
	 */
	public final void retryLevel() {
		// The map is kept; only objects, score and run flags are rebuilt. waitingToStart is not
		// touched, so the retried run starts without the countdown.
		lives = 1;
		resetLevel();
		GameView.game.logEvent("retry" + (levelIndex + 1));
	}

	/**
	 * Initialize the game and play the next round
	 */
	public final void nextLevel() {
		// The index is raised before loadMap so the next level's file is loaded.
		levelIndex++;
		lives = 1;
		loadMap();
		resetLevel();
	}

	private void resetLevel() {
		score = 0;
		scrollX = 0.0F;
		// loadObjects also resets the camera when it reaches the player start tile and refills the
		// enemy spawn points.
		loadObjects();
		// Enemies already spawned from the old run are dropped; the refreshed spawn points create
		// new ones as the camera reaches them.
		enemies.clear();
		levelCleared = false;
		ended = false;
		touchHeld = false;
	}

	private void loadDigits() {
		for (int i = 0; i < scoreDigits.length; i++) {
			scoreDigits[i] = assets.getRegion("l" + i);
			levelDigits[i] = assets.getRegion("l" + i);
		}
	}

	/**
	 * Like drawLevelNumber, this opens and closes its own batch, so it must be called while the
	 * batch is not already drawing.
	 */
	private void drawScore() {
		Batch batch = getBatch();
		batch.begin();
		// Math.abs keeps a minus sign out of the text so every character parses as a digit. A
		// score of 27 draws region 2 and then region 7, each one advanced by the previous region's
		// width.
		String text = "" + Math.abs(score);
		batch.draw(scoreLabel, 40.0F + cameraOffsetX, cameraOffsetY + 434.0F);
		float startX = 85.0F + cameraOffsetX;
		for (int i = 0; i < text.length(); i++) {
			TextureRegion digit = levelDigits[Integer.parseInt(text.charAt(i) + "")];
			batch.draw(digit, startX, cameraOffsetY + 434.0F);
			startX += digit.getRegionWidth();
		}
		batch.end();
	}

	private void drawLevelNumber() {
		Batch batch = getBatch();
		batch.begin();
		String levelText = "" + Math.abs(levelIndex + 1);
		batch.draw(levelLabel, 340.0F + cameraOffsetX, cameraOffsetY + 438.0F);
		float startX = 440.0F + cameraOffsetX;
		for (int i = 0; i < levelText.length(); i++) {
			TextureRegion digit = levelDigits[Integer.parseInt(levelText.charAt(i) + "")];
			batch.draw(digit, startX, cameraOffsetY + 438.0F);
			startX += digit.getRegionWidth();
		}
		batch.end();
	}

	/**
	 * Player death, display results
	 */
	private void onPlayerDeath() {
		lives = 0;
		// Every fifth death shows an interstitial: deaths one to four only count, and the fifth
		// resets the counter to 0. The counter lives as long as this stage, so it carries across
		// retries.
		adCounter++;
		if (adCounter >= 5) {
			adCounter = 0;
			GameView.game.showInterstitialAd();
		}
		// Setting ended stops the movement and collision block on later frames, so death is not
		// processed again.
		ended = true;
		// Bringing the overlay to the front draws it above the player and the coins.
		ResultScreen.instance.toFront();
		ResultScreen.instance.show();
		SoundManager.getInstance().playEffect(3);
	}

	/**
	 * Game update
	 */
	public final void update() {
		// The background is drawn before the map render further down, and GameScreen draws stage
		// actors after update, so the map, enemies and actors all appear over it.
		Batch batch = getBatch();
		batch.begin();
		batch.draw(background, scrollX, scrollY);
		batch.end();
		cameraOffsetX = camera.position.x - 400.0F;
		cameraOffsetY = camera.position.y - 240.0F;

		//Judging fall
		if (!waitingToStart && !ended) {
			float y = player.getY();
			// Dropping to or below the map's bottom ends the run.
			if (y <= 0.0F) {
				onPlayerDeath();
			}
		}

		frameTimer += Gdx.graphics.getDeltaTime();
		// While the jump input is held, a new jump is tried every 0.2 seconds, and it only starts
		// when the player is neither jumping nor falling.
		if (!(frameTimer < 0.2F)) {
			frameTimer = 0.0F;
			if (touchHeld && !player.isJumping() && !player.isFalling()) {
				player.jump();
			}
		}

		//Only while the run is active and the countdown is over
		if (!ended && !waitingToStart) {
			// A copy keeps this frame's spawn and scroll tests on the position from before
			// moveCamera changes it.
			Vector3 cameraPosition = camera.position.cpy();

			Iterator<Point> spawnIterator = enemySpawns.iterator();
			while (spawnIterator.hasNext()) {
				Point point = spawnIterator.next();
				// An enemy spawns once its column is within 400 pixels of the camera centre. With
				// the camera at x = 1200, columns 20 to 40 qualify. Removing the point makes each
				// spawn happen once per load.
				if (point.x * 40 >= cameraPosition.x - 400.0F && point.x * 40 <= cameraPosition.x + 400.0F) {
					Enemy enemy = new Enemy(point.walksOffLedges);
					enemy.setPosition(point.x * 40, (mapHeight - point.y - 1) * 40);
					enemies.add(enemy);
					spawnIterator.remove();
				}
			}

			// Checked before the camera moves, so the player's advance below uses the position
			// from the start of the frame.
			boolean clearAhead = TileCollision.isSideClear(player.isAirborne(), player.isOnGround(), player.getX(), player.getY(), player.getWidth(), player.getHeight(), 3.0F);
			// The label lets a death from falling behind the camera skip scrolling and moving for
			// this frame.
			cameraMove:
			{
				boolean canScroll = true;
				if (player.isOnGround()) {
					// On the ground, scrolling continues only while the camera's right edge, its
					// centre plus half the width, is inside the map. With an 8000-pixel map and an
					// 800 width, scrolling stops once the centre reaches 7600.
					canScroll = mapSize.x > new Vector3(AppInfo.width / 2, AppInfo.height / 2, 0.0F).add(cameraPosition).x;
					// A player more than 410 pixels behind the camera centre has been left off the
					// view and dies.
					if (cameraPosition.x - player.getX() > 410.0F) {
						onPlayerDeath();
						break cameraMove;
					}
				}

				if (canScroll && player.isAirborne()) {
					// In the air, scrolling also needs the camera's left edge to be above 0.
					canScroll = 0.0F < new Vector3(-AppInfo.width / 2, -AppInfo.height / 2, 0.0F).add(cameraPosition).x;
				}

				if (canScroll) {
					moveCamera(moveVector);
					if (moveVector.x != 0.0F) {
						if (player.isOnGround()) {
							// With a step of 3 and a scroll step of 0.4, the background moves 2.6
							// per frame on the ground and 3.4 in the air, so it drifts against the
							// camera in opposite directions.
							scrollX = moveVector.x + scrollX - scrollStep;
						} else {
							scrollX = moveVector.x + scrollX + scrollStep;
						}
					}
				}

				if (clearAhead) {
					// The player always moves 3.0 pixels, but the 2.7 stored for the camera's next
					// step lets the gap between them change by 0.3 pixels per frame while they are
					// more than half a player width apart. When the way is blocked, neither value
					// changes.
					if (Math.abs(cameraPosition.x - player.getX()) > player.getWidth() / 2.0F) {
						moveVector.x = 2.7F;
						player.moveBy(moveVector.x + 0.3F, moveVector.y);
					} else {
						moveVector.x = 3.0F;
						player.moveBy(moveVector.x, moveVector.y);
					}
				}
			}

			// Enemy checks run only while hitState is 0. A hit sets it to 1 if lives remain, or to
			// 2 otherwise; with one starting life the first hit gives 2. A hit enemy is not
			// removed.
			if (player.hitState == 0) {
				Iterator<Enemy> enemyIterator = enemies.iterator();

				while (enemyIterator.hasNext()) {
					Enemy enemy = enemyIterator.next();
					// Checks points 40 px in from each side and half a width ahead; falling
					// onto an enemy removes it instead of costing a life.
					float leftX = player.getX() + 40.0F;
					float bottomY = player.getY();
					boolean hitLeftBottom = enemy.contains(leftX, bottomY);
					boolean hitLeftMiddle = enemy.contains(leftX, player.getHeight() / 2.0F + bottomY);
					boolean hitLeftTop = enemy.contains(leftX, player.getHeight() + bottomY);
					float rightX = player.getX() + player.getWidth() - 40.0F;
					boolean hitRightBottom = enemy.contains(rightX, bottomY);
					boolean hitRightMiddle = enemy.contains(rightX, player.getHeight() / 2.0F + bottomY);
					boolean hitRightTop = enemy.contains(rightX, player.getHeight() + bottomY);
					boolean hitAheadBottom = enemy.contains(player.getWidth() / 2.0F + rightX, bottomY);
					boolean hitAheadTop = enemy.contains(rightX + player.getWidth() / 2.0F, bottomY + player.getHeight());
					if (hitLeftBottom || hitLeftMiddle || hitLeftTop || hitRightBottom || hitRightMiddle || hitRightTop || hitAheadBottom || hitAheadTop) {
						// Removing through the iterator avoids a ConcurrentModificationException
						// from changing the list while looping over it.
						if (player.isFalling()) {
							enemyIterator.remove();
						} else {
							lives--;
							if (lives < 0) {
								lives = 0;
							}

							if (lives > 0) {
								player.hitState = 1;
							} else {
								player.hitState = 2;
							}
						}
					}
				}
			}

			player.updateAnimation();
			Iterator<ScoreActor> coinIterator = TileCollision.getCollidingObjects(player.getX(), player.getY(), player.getWidth(), player.getHeight(), coinActors).iterator();

			while (coinIterator.hasNext()) {
				ScoreActor coin = coinIterator.next();
				score++;
				SoundManager.getInstance().playEffect(2);
				// The coin flies to the score label over 0.5 seconds, then the custom action
				// removes it from the stage. It returns true so the sequence finishes.
				coin.addAction(Actions.sequence(Actions.moveTo(cameraOffsetX + 40.0F, cameraOffsetY + 434.0F, 0.5F), new Action() {
					@Override
					public final boolean act(final float delta) {
						GameStage.this.getRoot().removeActor(actor);
						return true;
					}
				}));

				coinIterator.remove();
				// Shrinking coinActors is what later lets the completion rate count collected
				// coins.
				coinActors.remove(coin);
			}

			if (TileCollision.reachedRightEdge(this.player.getX(), this.player.getWidth())) {
				this.ended = true;
				// Every third level, at indexes 2, 5, 8 and so on, shows the rating dialog until
				// "isRate" is set; all other completions show an interstitial.
				if ((this.levelIndex + 1) % 3 == 0) {
					if (!this.preferences.getBoolean("isRate", false)) {
						GameView.game.showRateDialog();
					} else {
						GameView.game.showInterstitialAd();
					}
				} else {
					GameView.game.showInterstitialAd();
				}

				SoundManager.getInstance().playEffect(4);
				GameView.game.logEvent("passlevel" + (this.levelIndex + 1));
				// The rate is the percentage of coins collected, rounded in the player's favour.
				// With 50 coins and 3 left, 3/50 = 6% remain, giving 94 and three stars; with 5
				// left it gives 90 and two stars. Any earlier star count is overwritten.
				int completionRate = 100 - MathUtils.floor((float) this.coinActors.size() / this.coinSpawns.size() * 100.0F);
				LevelManager.getInstance();
				LevelRecord currentLevel = LevelManager.getLevel(this.levelIndex);
				if (completionRate >= 93) {
					currentLevel.setStars(3);
				}

				if (completionRate >= 80 && completionRate < 93) {
					currentLevel.setStars(2);
				}

				if (completionRate < 80) {
					currentLevel.setStars(1);
				}

				// For the last level this passes 18, which unlockLevel skips.
				LevelManager.unlockLevel(this.levelIndex + 1);
				LevelManager.saveProgress();
				// The last level returns to the main menu instead of showing the level-complete
				// overlay.
				if (this.levelIndex >= LevelManager.getLevels().length - 1) {
					GameView.game.setScreen(MainMenuScreen.instance);
				} else {
					LevelCompleteScreen.instance.stars = currentLevel.getStars();
					LevelCompleteScreen.instance.toFront();
					LevelCompleteScreen.instance.show();
				}
			} else if (TileCollision.hasHazardInDirection(this.player.isAirborne(), this.player.isOnGround(), false, this.player.getX(), this.player.getY(), this.player.getWidth(), this.player.getHeight())) {
				this.onPlayerDeath();
			} else if (!TileCollision.hasHazardInDirection(this.player.isAirborne(), this.player.isOnGround(), false, this.player.getX(), this.player.getY(), this.player.getWidth(), this.player.getHeight())) {
				// Probes one pixel below the player with the third flag set; a hazard there ends
				// the run through the else branch.
				if (!TileCollision.hasHazardInDirection(false, false, true, this.player.getX(), this.player.getY() - 1.0F, this.player.getWidth(), this.player.getHeight())) {
					if (this.player.isJumping()) {
						this.player.airTime = Gdx.graphics.getDeltaTime() + this.player.airTime;
						// Jump step: v·t − g·t²/2. With v = 20, t = 0.2 and g = 9.8, that gives 4
						// − 0.196 = 3.804, and v drops to 18.04. Once the step is no longer
						// positive or a ceiling blocks it, velocity is zeroed and jumping ends, so
						// the fall branch below runs in the same frame.
						this.displacement = this.player.jumpVelocity * this.timeStep - this.gravity * this.timeStep * this.timeStep / 2.0F;
						this.player.jumpVelocity = this.player.jumpVelocity - this.gravity * this.timeStep;
						this.verticalStep = this.displacement;
						if (this.verticalStep > 0.0F && TileCollision.isClearAbove(this.player.getX(), this.player.getY(), this.player.getWidth(), this.player.getHeight(), this.verticalStep)) {
							this.player.setJumping(true);
							// The camera follows upward only once the player is at or above 280.
							if (this.player.getY() >= 280.0F) {
								this.moveCamera(new Vector3(0.0F, this.verticalStep, 0.0F));
								this.scrollY += this.verticalStep;
							}

							this.player.setY(this.player.getY() + this.verticalStep);
						} else {
							this.player.jumpVelocity = 0.0F;
							this.player.setJumping(false);
						}
					}

					if (!this.player.isJumping()) {
						// Fall step: v·t + g·t²/2. Starting from rest it is 0.196 with v becoming
						// 1.96, then 0.392 + 0.196 = 0.588 the next frame.
						this.displacement = this.player.jumpVelocity * this.timeStep + this.gravity * this.timeStep * this.timeStep / 2.0F;
						this.player.jumpVelocity = this.player.jumpVelocity + this.gravity * this.timeStep;
						this.verticalStep = this.displacement;
						boolean clearBelow = TileCollision.isClearBelow(this.player.getX(), this.player.getY(), this.player.getWidth(), this.verticalStep);

						// Shrink the step until it fits
						while (!clearBelow && this.verticalStep > 1.0F) {
							--this.verticalStep;
							clearBelow = TileCollision.isClearBelow(this.player.getX(), this.player.getY(), this.player.getWidth(), this.verticalStep);
						}

						if (clearBelow) {
							this.player.setFalling(true);
							if (this.player.getY() > 280.0F) {
								// The camera follows downward but never below its rest height of
								// 240. When one more step would pass it, the camera snaps back to
								// 240 and the background's vertical offset resets.
								if (this.camera.position.y - this.verticalStep >= 240.0F) {
									this.moveCamera(new Vector3(0.0F, -this.verticalStep, 0.0F));
									this.scrollY -= this.verticalStep;
								} else if (this.camera.position.y != 240.0F) {
									this.scrollY = 0.0F;
									this.moveCamera(new Vector3(0.0F, 240.0F - this.camera.position.y, 0.0F));
								}
							}

							this.player.setY(this.player.getY() - this.verticalStep);
						} else {
							// Landing clears the jump and fall state so the next jump starts from
							// zero velocity.
							this.displacement = 0.0F;
							this.player.jumpVelocity = 0.0F;
							this.player.jumpCount = 0;
							this.player.airTime = 0.0F;
							this.player.setFalling(false);
							this.player.startRunning();
						}
					}
				} else {
					this.onPlayerDeath();
				}
			} else {
				this.onPlayerDeath();
			}
		}

		//Update map view
		mapRenderer.setView(camera);
		mapRenderer.render();

		batch.begin();
		// Enemies are not stage actors, so they are drawn here, after the map.
		for (int i = 0; i < enemies.size(); i++) {
			Enemy enemy = enemies.get(i);
			enemy.draw(batch);
		}
		batch.end();

		//Draw the score and level
		drawScore();
		drawLevelNumber();

	}

	/**
	 * Move the camera
	 *
	 * @param move Move vector
	 */
	private void moveCamera(final Vector3 move) {
		camera.position.add(move);
		ResultScreen.instance.moveBy(move.x, move.y);
		LevelCompleteScreen.instance.moveBy(move.x, move.y);
	}

	private boolean canPlay() {
		//True when the countdown is over and neither overlay is visible
		return !waitingToStart && !LevelCompleteScreen.instance.isVisible() && !ResultScreen.instance.isVisible();
	}

	@Override
	public boolean touchDown(final int x, final int y, final int pointer, final int button) {
		// A touch jumps once and sets touchHeld so update repeats jumps while the touch is held.
		// It returns true even when ignored.
		if (canPlay() && lives > 0) {
			player.jump();
			touchHeld = true;
		}
		return true;
	}

	@Override
	public boolean touchUp(final int x, final int y, final int pointer, final int button) {
		if (canPlay()) {
			touchHeld = false;
			player.stopRunning();
		}
		return true;
	}

	@Override
	public boolean keyDown(final int keyCode) {
		// The stage's own key handling runs first. Returning false leaves the key unconsumed.
		super.keyDown(keyCode);
		if (canPlay() && lives > 0 && keyCode == Keys.UP) {
			player.jump();
			touchHeld = true;
		}
		return false;
	}

	@Override
	public boolean keyUp(final int keyCode) {
		if (canPlay()) {
			if (keyCode == Keys.UP) {
				touchHeld = false;
			}
			// Any key release stops running, but only UP clears the held-jump flag.
			player.stopRunning();
		}
		return false;
	}

	/**
	 * After the end of the countdown, start the game
	 */
	public final boolean start() {
		//Only starts while still waiting
		boolean started = false;
		// Only the first call while waiting returns true; later calls change nothing.
		if (waitingToStart) {
			waitingToStart = false;
			ended = false;
			// The player was already added in the constructor; scene2d removes an actor from its
			// old parent before adding it, so this moves the player to the top of the draw order,
			// above the coins.
			addActor(player);
			started = true;
		}
		return started;
	}

	@Override
	public final void onTargetClicked(final AdTarget target) {}
}
