/*
 * Plays real levels in GameRun and checks what follows a level's end: stars from the share of
 * coins collected, the rate dialog or interstitial after a level, the menu after the last level,
 * and LevelManager's saved progress. Each test queues steps on one GameRun and then calls run();
 * the steps run one at a time on the render thread. An assertion that fails inside a step stops
 * the game, and run() rethrows it, failing the test.
 */
package com.solmevia.bunny.run;

import static com.solmevia.bunny.run.GameRun.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.mivinia.ads.GameView;
import com.solmevia.bunny.run.actors.LevelCompleteScreen;
import com.solmevia.bunny.run.actors.Runner;
import com.solmevia.bunny.run.actors.ScoreActor;
import com.solmevia.bunny.run.levels.LevelManager;
import com.solmevia.bunny.run.screens.GameScreen;
import com.solmevia.bunny.run.screens.GameStage;
import com.solmevia.bunny.run.screens.MainMenuScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.Collections;
import java.util.List;

/**
 * The rules a level's end rests on, in the real GameStage, and LevelManager's progress.
 */
public class PlayRulesTest {

    @Rule
    public TemporaryFolder prefsDir = new TemporaryFolder();

    /**
     * Every test begins here, so that no step touches a screen before the main menu is up.
     */
    private static GameRun.Step menu() {
        return new GameRun.Step() {
            public boolean done() {
                return GameView.game.getScreen() instanceof MainMenuScreen;
            }
        };
    }

    /**
     * Plays the level with all but uncollected of its coins put in the runner's way, then puts the
     * runner at the map's right edge.
     */
    private static void finishLevel(GameRun run, final int levelIndex, final int uncollected) {
        run.then(new GameRun.Step() {
            public boolean done() {
                // Runs once: it returns true at once, so the next step waits on the new screen.
                GameView.game.setScreen(new GameScreen(levelIndex));
                return true;
            }
        }).then(new GameRun.Step() {
            public boolean done() {
                // The runner and coins are placed only after the countdown, once play has begun.
                if (((GameStage) GameRun.stage()).waitingToStart) {
                    return false;
                }
                Runner runner = findAll(Runner.class).get(0);
                List<ScoreActor> coins = findAll(ScoreActor.class);
                for (int i = 0; i < coins.size(); i++) {
                    if (i < uncollected) {
                        // The first uncollected coins are moved far above the level, out of the
                        // runner's reach; every other coin is put 20 px from the runner so that it
                        // is picked up.
                        coins.get(i).setPosition(0, 5000);
                    } else {
                        coins.get(i).setPosition(runner.getX() + 20, runner.getY() + 20);
                    }
                }
                return true;
            }
        }).then(GameRun.runnerToMapEnd()).then(new GameRun.Step() {
            public boolean done() {
                // The last level goes straight to the menu instead of showing the complete screen,
                // so either one ends the wait.
                return LevelCompleteScreen.instance.isVisible()
                        || GameView.game.getScreen() instanceof MainMenuScreen;
            }
        });
    }

    private static GameRun.Step starsAre(final int levelIndex, final int stars) {
        return new GameRun.Step() {
            public boolean done() {
                // Called after finishLevel has ended, so it checks the stars this latest play left
                // on the level.
                assertEquals(stars, LevelManager.getLevel(levelIndex).getStars());
                return true;
            }
        };
    }

    @Test
    public void starsFollowTheShareOfCoinsCollected() throws Throwable {
        // Level 1 has 22 coins: 1 left is 96%, 2 left 91%, 5 left 78%.
        GameRun run = new GameRun(prefsDir.getRoot()).then(menu());
        finishLevel(run, 0, 1);
        run.then(starsAre(0, 3));
        finishLevel(run, 0, 2);
        run.then(starsAre(0, 2));
        finishLevel(run, 0, 5);
        run.then(starsAre(0, 1)).run();
    }

    @Test
    public void everyThirdLevelAsksForARatingUntilRatedAndTheLastGoesToTheMenu() throws Throwable {
        // Final so that the steps below can read run.events.
        final GameRun run = new GameRun(prefsDir.getRoot()).then(menu());
        finishLevel(run, 2, 0);
        run.then(new GameRun.Step() {
            public boolean done() {
                // The count covers every event since the run began, so a second finish can be
                // checked against the same totals.
                assertEquals(1, Collections.frequency(run.events, "showRateDialog"));
                assertFalse(run.events.contains("showInterstitialAd"));
                Preferences prefs = Gdx.app.getPreferences("setting");
                // Flushed before the next finish, so the game reads the level as rated and logs an
                // interstitial in place of a second rate dialog.
                prefs.putBoolean("isRate", true);
                prefs.flush();
                return true;
            }
        });
        finishLevel(run, 2, 0);
        run.then(new GameRun.Step() {
            public boolean done() {
                assertEquals(1, Collections.frequency(run.events, "showRateDialog"));
                assertEquals(1, Collections.frequency(run.events, "showInterstitialAd"));
                return true;
            }
        });
        finishLevel(run, 17, 0);
        run.then(new GameRun.Step() {
            public boolean done() {
                assertTrue(GameView.game.getScreen() == MainMenuScreen.instance);
                // With no coins left behind, the last level gets 3 stars.
                assertEquals(3, LevelManager.getLevel(17).getStars());
                return true;
            }
        }).run();
    }

    @Test
    public void levelManagerUnlocksSavesAndLoadsProgress() throws Throwable {
        new GameRun(prefsDir.getRoot()).then(menu()).then(new GameRun.Step() {
            public boolean done() {
                assertFalse(LevelManager.isLevelLocked(0));
                assertTrue(LevelManager.isLevelLocked(5));
                LevelManager.unlockLevel(5);
                LevelManager.unlockLevel(18);
                LevelManager.getLevel(5).setStars(2);
                LevelManager.getLevel(5).setBestScore(40);
                LevelManager.saveProgress();

                // The in-memory level is reset by hand, so only loadProgress can bring back the
                // saved values checked below.
                LevelManager.getLevel(5).setLocked(true);
                LevelManager.getLevel(5).setStars(0);
                LevelManager.getLevel(5).setBestScore(0);
                LevelManager.loadProgress();
                assertFalse(LevelManager.isLevelLocked(5));
                assertEquals(2, LevelManager.getLevel(5).getStars());
                assertEquals(40, LevelManager.getLevel(5).getBestScore());

                // Nothing saved: only the first level is open.
                Gdx.app.getPreferences("setting").clear();
                LevelManager.loadProgress();
                assertFalse(LevelManager.isLevelLocked(0));
                assertTrue(LevelManager.isLevelLocked(5));
                return true;
            }
        }).run();
    }
}
