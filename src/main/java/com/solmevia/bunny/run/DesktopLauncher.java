package com.solmevia.bunny.run;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.mivinia.ads.GameView;

/**
 * The desktop start: runs the game in an 800x480 window, as MainActivity does on a phone.
 */
public final class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Bunny Run");
        // Same size as the 800x480 design size in AppInfo.
        config.setWindowedMode(800, 480);
        // The GameView constructor sets GameView.game before the window starts the game.
        new Lwjgl3Application(new GameView(), config);
    }
}
