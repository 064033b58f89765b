package com.solmevia.bunny.run;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.mivinia.ads.GameView;
import com.mivinia.ads.ui.AdTarget;
import com.solmevia.bunny.run.actors.Runner;
import com.solmevia.bunny.run.core.SoundManager;
import com.solmevia.bunny.run.core.TextureCache;
import com.solmevia.bunny.run.screens.GameStage;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;

/**
 * Runs the real GameView in an 800x480 desktop window on a background thread (under Xvfb) and
 * does a test's steps in its render loop: each step is tried once a frame until it returns true.
 * The game exits when the steps are done.
 */
final class GameRun {

    /**
     * Tried once a frame on the game thread, after the game's own render, until it returns true.
     * Anything it throws ends the run, and run() throws it again.
     */
    interface Step {
        boolean done() throws Exception;
    }

    /** The events the game logged through GameView.logEvent. */
    final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final File prefsDir;
    private final Queue<Step> steps = new ArrayDeque<Step>();
    /**
     * Set on the game thread and read by run() on the test thread. The first failure stops all
     * later steps.
     */
    private volatile Throwable failure;
    /**
     * The 60-second step timeout counts from here. It is reset when create() runs and each time a
     * step finishes.
     */
    private long stepStart;

    GameRun(File prefsDir) {
        this.prefsDir = prefsDir;
    }

    GameRun then(Step step) {
        steps.add(step);
        return this;
    }

    GameRun waitSeconds(final float seconds) {
        // An array, so that the anonymous step can count down a captured value. It goes by frame
        // time, so 0.5 s at 16 ms frames takes about 32 frames.
        final float[] left = {seconds};
        return then(new Step() {
            public boolean done() {
                left[0] -= Gdx.graphics.getDeltaTime();
                return left[0] <= 0;
            }
        });
    }

    void run() throws Throwable {
        final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setWindowedMode(800, 480);
        config.setPreferencesConfig(prefsDir.getAbsolutePath(), Files.FileType.Absolute);
        // Play moves a fixed step a frame: frames as fast as they come keep the tests short.
        config.useVsync(false);
        final GameView game = new GameView() {
            @Override
            public void create() {
                // A new GL context and audio: drop what an earlier run in this JVM loaded.
                TextureCache.reset();
                SoundManager.getInstance().dispose();
                super.create();
                // The first step's timeout starts only once the game is set up, not when the run
                // was built.
                stepStart = System.currentTimeMillis();
            }

            @Override
            public void render() {
                // The game updates first, so a step sees the state after this frame.
                super.render();
                // After a failure the loop keeps rendering until the exit takes effect, but runs
                // no more steps.
                if (failure != null) {
                    return;
                }
                try {
                    if (steps.isEmpty()) {
                        // With no steps left the game exits, and that lets run() return.
                        Gdx.app.exit();
                    } else if (steps.peek().done()) {
                        steps.poll();
                        stepStart = System.currentTimeMillis();
                    } else if (System.currentTimeMillis() - stepStart > 60000) {
                        throw new AssertionError("step timed out with " + steps.size() + " steps left");
                    }
                } catch (Throwable t) {
                    failure = t;
                    Gdx.app.exit();
                }
            }

            @Override
            public void logEvent(String event) {
                super.logEvent(event);
                events.add(event);
            }
        };
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    // The constructor runs the game loop and returns only once the game has
                    // exited.
                    new Lwjgl3Application(game, config);
                } catch (Throwable t) {
                    failure = t;
                }
            }
        });
        thread.start();
        // A cap of five minutes on the whole run, whatever the per-step timeouts.
        thread.join(300000);
        if (thread.isAlive()) {
            throw new AssertionError("the game did not exit");
        }
        if (failure != null) {
            throw failure;
        }
    }

    static InputProcessor input() {
        return Gdx.input.getInputProcessor();
    }

    /** The stage of the current screen (after its ActorTouchListener), or null on the splash. */
    static Stage stage() {
        // Index 1 takes the stage to be the second processor, after the touch listener. A
        // multiplexer with another order fails the cast here.
        return input() instanceof InputMultiplexer ? (Stage) ((InputMultiplexer) input()).getProcessors().get(1) : null;
    }

    /**
     * Depth first, in child order. It adds to found and returns the same list.
     */
    static <T> List<T> findAll(Group group, Class<T> type, List<T> found) {
        for (Actor actor : group.getChildren()) {
            // A hidden actor and everything inside it are skipped.
            if (!actor.isVisible()) {
                continue;
            }
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                findAll((Group) actor, type, found);
            }
        }
        return found;
    }

    static <T> List<T> findAll(Class<T> type) {
        // The splash gives an empty list, not null.
        return stage() == null ? new ArrayList<T>() : findAll(stage().getRoot(), type, new ArrayList<T>());
    }

    /** The AdTarget on the current stage with that name, or null. */
    static Actor target(String name) {
        for (AdTarget target : findAll(AdTarget.class)) {
            if (target.getPackageName().equals(name)) {
                return (Actor) target;
            }
        }
        return null;
    }

    /** A press and release on the middle of the actor, in screen coordinates. */
    static void click(Actor actor) {
        // The actor's centre in stage coordinates. Screen coordinates run y downward, so the point
        // is turned into those before it is sent.
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(point);
        // Sent straight to the input processor with pointer 0, so the press and release both
        // happen within this step.
        input().touchDown((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
        input().touchUp((int) point.x, (int) point.y, 0, Input.Buttons.LEFT);
    }

    /** Once the countdown is over, puts the runner past the map's right edge: the level ends. */
    static Step runnerToMapEnd() {
        return new Step() {
            public boolean done() {
                // A cast error here means the current screen has no GameStage.
                if (((GameStage) stage()).waitingToStart) {
                    return false;
                }
                // Far past any right edge, so the game's own edge check ends the level. Only the
                // first runner found is moved.
                findAll(Runner.class).get(0).setX(100000);
                return true;
            }
        };
    }

    static void key(int keycode) {
        // A press and a release in the same frame.
        input().keyDown(keycode);
        input().keyUp(keycode);
    }
}
