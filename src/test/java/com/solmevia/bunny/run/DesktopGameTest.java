/*
 * Plays the desktop game through its real screens and checks what a player sees: splash to menu,
 * sound toggle and icon ads, levels played to the end, the two-page level select, death and retry,
 * and what a restart keeps. Each test builds a GameRun over a temporary preferences folder and
 * chains Steps; a step's done is asked again on later frames while it returns false, and the run
 * moves on once it returns true. Actors are found by name with target or by class with findAll,
 * and input goes through click, key and input.
 */
package com.solmevia.bunny.run;

import static com.solmevia.bunny.run.GameRun.click;
import static com.solmevia.bunny.run.GameRun.findAll;
import static com.solmevia.bunny.run.GameRun.key;
import static com.solmevia.bunny.run.GameRun.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.mivinia.ads.AdLoader;
import com.mivinia.ads.GameView;
import com.mivinia.ads.ui.AdIcon;
import com.mivinia.ads.ui.HouseAd;
import com.mivinia.ads.ui.IconAdBar;
import com.mivinia.ads.ui.SnapScrollPane;
import com.solmevia.bunny.run.actors.LevelCompleteScreen;
import com.solmevia.bunny.run.actors.LevelIcon;
import com.solmevia.bunny.run.actors.LogoActor;
import com.solmevia.bunny.run.actors.ResultScreen;
import com.solmevia.bunny.run.actors.Runner;
import com.solmevia.bunny.run.core.SoundManager;
import com.solmevia.bunny.run.core.TileCollision;
import com.solmevia.bunny.run.levels.LevelManager;
import com.solmevia.bunny.run.screens.GameScreen;
import com.solmevia.bunny.run.screens.LevelSelectScreen;
import com.solmevia.bunny.run.screens.MainMenuScreen;
import com.solmevia.bunny.run.screens.SplashScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's jobs, run through the real screens in a desktop window.
 */
public class DesktopGameTest {

    @Rule
    public TemporaryFolder prefsDir = new TemporaryFolder();

    private static Preferences prefs() {
        return Gdx.app.getPreferences("setting");
    }

    /**
     * The first step sees the splash before any frame moves it on; the last step fails only if the
     * game still runs after escape, so escape must end the run.
     */
    @Test
    public void splashThenMenuWithLogoStartSoundToggleAndIconAds() throws Throwable {
        new GameRun(prefsDir.getRoot())
                .then(new GameRun.Step() {
                    public boolean done() {
                        assertTrue(GameView.game.getScreen() instanceof SplashScreen);
                        return true;
                    }
                })
                .then(new GameRun.Step() {
                    public boolean done() {
                        return GameView.game.getScreen() instanceof MainMenuScreen && target("start") != null;
                    }
                })
                .then(new GameRun.Step() {
                    public boolean done() {
                        // The logo's resting height in the 800x480 design layout.
                        assertEquals(340, findAll(LogoActor.class).get(0).getY(), 0.01);
                        // Building the menu counted the first three ads as shown; showing it
                        // refreshed the bar with the three least shown after them.
                        List<AdIcon> icons = findAll(findAll(IconAdBar.class).get(0), AdIcon.class, new ArrayList<AdIcon>());
                        assertEquals(3, icons.size());
                        for (int i = 0; i < 3; i++) {
                            assertEquals(AdLoader.iconAds[3 + i], icons.get(i).getPackageName());
                            // Each of the three shown ads has been counted once.
                            assertEquals(1, prefs().getInteger(AdLoader.iconAds[3 + i] + "_showTimes_iconad", 0));
                        }
                        assertTrue(SoundManager.isEnabled());
                        // The toggle changes the sound state at once and stores SoundOn false in
                        // the setting preferences.
                        click(target("btnSound"));
                        assertFalse(SoundManager.isEnabled());
                        assertFalse(prefs().getBoolean("SoundOn", true));
                        key(Keys.ESCAPE);
                        return true;
                    }
                })
                .then(new GameRun.Step() {
                    public boolean done() {
                        // Reached only if the run went on after escape.
                        throw new AssertionError("escape did not quit");
                    }
                })
                .run();
    }

    /** Taps UP when a gap, a hazard or a wall is just ahead of the runner on the ground. */
    private static final GameRun.Step AUTOPILOT_TO_LEVEL_END = new GameRun.Step() {
        public boolean done() {
            // Finishes once the level-complete panel is up; until then it returns false every
            // frame.
            if (LevelCompleteScreen.instance.isVisible()) {
                return true;
            }
            Runner runner = findAll(Runner.class).get(0);
            float x = runner.getX();
            float y = runner.getY();
            // All three probes start 60 px ahead of the runner's x; any one of them is enough to
            // jump.
            boolean danger = TileCollision.isClearBelow(x + 60, y, 70, 1)
                    || TileCollision.hasHazardInDirection(false, false, true, x + 60, y - 1, 70, 60)
                    || !TileCollision.isSideClear(false, true, x + 60, y, 70, 60, 3);
            // Only a runner on the ground jumps, so a danger still ahead does not press UP again
            // in mid-air.
            if (danger && !runner.isJumping() && !runner.isFalling()) {
                key(Keys.UP);
            }
            // Fails at once with the x where the runner died, instead of waiting forever for a
            // level end.
            assertFalse("the runner died at x " + x, ResultScreen.instance.isVisible());
            return false;
        }
    };

    /**
     * shown and clicked belong to each returned step, so every call gives a fresh sequence; the
     * step ends only after the click and once the game screen is up.
     */
    private static GameRun.Step startLevelFromLevelSelect(final int index) {
        final GameRun.Step levelSelect = startLevelSelect();
        return new GameRun.Step() {
            boolean shown = false;
            boolean clicked = false;
            public boolean done() throws Exception {
                // The icon is clicked a frame after the level select came up, once it is laid out.
                if (!shown) {
                    shown = levelSelect.done();
                } else if (!clicked) {
                    click(target("" + index));
                    clicked = true;
                }
                return clicked && GameView.game.getScreen() instanceof GameScreen;
            }
        };
    }

    @Test
    public void levelOnePlaysToItsEndThenNextPlaysLevelTwo() throws Throwable {
        final GameRun run = new GameRun(prefsDir.getRoot());
        run.then(startLevelFromLevelSelect(0))
                .then(AUTOPILOT_TO_LEVEL_END)
                .then(new GameRun.Step() {
                    public boolean done() {
                        // Finishing level one stores its 1 to 3 stars under star_0, unlocks level
                        // two under lock_1, and logs passlevel1 and an interstitial request.
                        int stars = LevelManager.getLevel(0).getStars();
                        assertTrue(stars >= 1 && stars <= 3);
                        assertEquals(stars, LevelCompleteScreen.instance.stars);
                        assertEquals(stars, prefs().getInteger("star_0", 0));
                        assertFalse(LevelManager.isLevelLocked(1));
                        assertFalse(prefs().getBoolean("lock_1", true));
                        assertTrue(run.events.contains("passlevel1"));
                        assertTrue(run.events.contains("showInterstitialAd"));
                        // Next hides the panel, and the autopilot then plays level two.
                        click(target("nextbtn"));
                        assertFalse(LevelCompleteScreen.instance.isVisible());
                        return true;
                    }
                })
                .then(AUTOPILOT_TO_LEVEL_END)
                .then(new GameRun.Step() {
                    public boolean done() {
                        assertTrue(run.events.contains("passlevel2"));
                        assertTrue(LevelManager.getLevel(1).getStars() > 0);
                        assertFalse(LevelManager.isLevelLocked(2));
                        // Main menu ends the test once the menu instance is the current screen.
                        click(target("mainbtn"));
                        return GameView.game.getScreen() == MainMenuScreen.instance;
                    }
                })
                .run();
    }

    @Test
    public void levelSelectHasTwoSnappingPagesAndLockedLevelsTakeNoTouch() throws Throwable {
        // One frame counter is shared by both swipes, and swipe resets it to 0 on lifting the
        // touch. The first swipe drags left from x 700 in 10 steps of 50 to x 200 and must settle
        // on page 1; the second drags right from x 100 in 16 steps to x 900, back to page 0.
        final int[] frame = {0};
        new GameRun(prefsDir.getRoot())
                .then(startLevelSelect())
                .then(new GameRun.Step() {
                    public boolean done() {
                        // Eighteen level icons across the two pages; on a fresh save icon 1 is
                        // locked and takes no touch, so clicking it leaves the level select up.
                        assertEquals(18, findAll(LevelIcon.class).size());
                        assertEquals(Touchable.disabled, target("1").getTouchable());
                        click(target("1"));
                        assertTrue(GameView.game.getScreen() instanceof LevelSelectScreen);
                        return true;
                    }
                })
                .then(swipe(700, 500, frame))
                .then(settledOnPage(1))
                .then(swipe(100, 800, frame))
                .then(settledOnPage(0))
                .then(new GameRun.Step() {
                    public boolean done() {
                        // The back button here and the BACK key further on each return to the same
                        // menu instance.
                        click(target("backBtn"));
                        assertTrue(GameView.game.getScreen() == MainMenuScreen.instance);
                        return true;
                    }
                })
                .then(startLevelSelect())
                .then(new GameRun.Step() {
                    public boolean done() {
                        key(Keys.BACK);
                        return GameView.game.getScreen() == MainMenuScreen.instance;
                    }
                })
                .run();
    }

    private static GameRun.Step startLevelSelect() {
        return new GameRun.Step() {
            public boolean done() {
                // start is clicked on every frame it is still there, until the level select
                // becomes the screen; once the menu is gone target gives null.
                if (target("start") != null) {
                    click(target("start"));
                }
                return GameView.game.getScreen() instanceof LevelSelectScreen;
            }
        };
    }

    /** Drags across an empty strip under the icons, 50 px a frame, from x to x + dx. */
    private static GameRun.Step swipe(final int fromX, final int dx, final int[] frame) {
        return new GameRun.Step() {
            public boolean done() {
                // Integer division: dx 500 gives 10 drag frames, dx 800 gives 16. Starting right
                // of the 400 px middle drags left, otherwise right.
                int steps = dx / 50;
                int sign = fromX > 400 ? -1 : 1;
                // Frame 0 presses, frames 1 to steps each drag 50 px further, and the next frame
                // lifts at the full distance and resets the shared counter, so the next swipe
                // starts with a press.
                if (frame[0] == 0) {
                    GameRun.input().touchDown(fromX, 460, 0, Buttons.LEFT);
                } else if (frame[0] <= steps) {
                    GameRun.input().touchDragged(fromX + sign * frame[0] * 50, 460, 0);
                } else {
                    GameRun.input().touchUp(fromX + sign * dx, 460, 0, Buttons.LEFT);
                    frame[0] = 0;
                    return true;
                }
                frame[0]++;
                return false;
            }
        };
    }

    /** Waits until the pane rests on the first or the second page. */
    private static GameRun.Step settledOnPage(final int page) {
        return new GameRun.Step() {
            public boolean done() {
                SnapScrollPane pane = findAll(SnapScrollPane.class).get(0);
                // Page 0 is scroll x 0 and page 1 the pane's maximum scroll x; the step waits
                // until it neither pans nor flings and both the scroll and the visual scroll sit
                // exactly there.
                float scrollX = page * pane.getMaxX();
                return !pane.isPanning() && !pane.isFlinging() && pane.getScrollX() == scrollX
                        && pane.getVisualScrollX() == scrollX;
            }
        };
    }

    @Test
    public void deathShowsTheResultAndRetryRestartsEveryFifthAsksForAnInterstitial() throws Throwable {
        final GameRun run = new GameRun(prefsDir.getRoot());
        run.then(startLevelFromLevelSelect(0));
        // Five deaths in a row: the interstitial is requested only on the fifth, and the four
        // retries before it each log retry1.
        for (int i = 1; i <= 5; i++) {
            final int deaths = i;
            // No jump: the runner falls into the first gap.
            run.then(new GameRun.Step() {
                public boolean done() {
                    return ResultScreen.instance.isVisible();
                }
            }).then(new GameRun.Step() {
                public boolean done() {
                    assertEquals(deaths == 5 ? 1 : 0, Collections.frequency(run.events, "showInterstitialAd"));
                    if (deaths < 5) {
                        click(target("trybtn"));
                        assertFalse(ResultScreen.instance.isVisible());
                        Runner runner = findAll(Runner.class).get(0);
                        // Retry puts the runner back at its start, 80, 80.
                        assertEquals(80, runner.getX(), 0);
                        assertEquals(80, runner.getY(), 0);
                    }
                    return true;
                }
            });
        }
        run.then(new GameRun.Step() {
            public boolean done() {
                // One retry1 per retry, four in all, since the fifth death was not retried.
                assertEquals(4, Collections.frequency(run.events, "retry1"));
                click(target("mainbtn"));
                assertTrue(GameView.game.getScreen() == MainMenuScreen.instance);
                return true;
            }
        }).then(startLevelFromLevelSelect(0)).then(new GameRun.Step() {
            public boolean done() {
                // Escape in a level returns to the menu instead of quitting as it does on the
                // menu.
                key(Keys.ESCAPE);
                return GameView.game.getScreen() == MainMenuScreen.instance;
            }
        }).run();
    }

    @Test
    public void houseAdOnTheSecondStartAndProgressAndSoundSurviveARestart() throws Throwable {
        // The first run sees no house ad on the first start, turns sound off and finishes level
        // one with GameRun.runnerToMapEnd, all saved to the preferences folder reused below.
        new GameRun(prefsDir.getRoot())
                .then(new GameRun.Step() {
                    public boolean done() {
                        if (target("start") == null) {
                            return false;
                        }
                        assertTrue(findAll(HouseAd.class).isEmpty());
                        click(target("btnSound"));
                        return true;
                    }
                })
                .then(startLevelFromLevelSelect(0))
                .then(GameRun.runnerToMapEnd())
                .then(new GameRun.Step() {
                    public boolean done() {
                        return LevelCompleteScreen.instance.isVisible();
                    }
                })
                .run();
        // A new process starts from nothing but what was saved.
        LevelManager.getLevel(1).setLocked(true);
        // Level 1 locked, no stars on level 0 and sound on are the fresh values, the opposite of
        // what was saved.
        LevelManager.getLevel(0).setStars(0);
        SoundManager.enabled = true;

        final GameRun second = new GameRun(prefsDir.getRoot());
        second.then(new GameRun.Step() {
            public boolean done() {
                if (!(GameView.game.getScreen() instanceof MainMenuScreen)) {
                    return false;
                }
                // On the second start one house ad covers the menu and logs ingamehousead; sound
                // is still off from the saved SoundOn, and adclose removes the ad.
                assertEquals(1, findAll(HouseAd.class).size());
                assertTrue(second.events.contains("ingamehousead"));
                assertFalse(SoundManager.isEnabled());
                click(target("adclose"));
                assertTrue(findAll(HouseAd.class).isEmpty());
                return true;
            }
        }).then(startLevelSelect()).then(new GameRun.Step() {
            public boolean done() {
                // The saved progress came back: one star on level 0, level 1 open and level 2
                // still locked.
                assertEquals(1, LevelManager.getLevel(0).getStars());
                assertEquals(Touchable.enabled, target("1").getTouchable());
                assertEquals(Touchable.disabled, target("2").getTouchable());
                return true;
            }
        }).run();
    }
}
