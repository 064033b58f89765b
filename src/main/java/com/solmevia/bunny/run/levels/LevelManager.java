/*
 * Holds a fixed table of 18 level records in a static array and mirrors it to the "setting"
 * preferences store. The singleton constructor only fills the array with fresh records. Every
 * accessor is static, so getInstance must run before getLevel, unlockLevel or isLevelLocked touch
 * an element; loadProgress and saveProgress call it first for that reason. Each preference key is
 * a prefix plus the zero-based index, so the fifth level uses "star_4", "bs_4" and "lock_4".
 */
package com.solmevia.bunny.run.levels;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

/**
 * Level info initialization
 */
public final class LevelManager {
	private static LevelManager instance = null;
	/**
	 * All levels array
	 */
	private static LevelRecord[] levels = new LevelRecord[18];

	private LevelManager() {
		//initialize all levels
		for (int i = 0; i < levels.length; i++) {
			levels[i] = new LevelRecord(i, 0, 0, 0f, false);
		}
		//Unlock the first level
		levels[0].setLocked(false);
	}

	public static LevelManager getInstance() {
		if (null == instance) {
			instance = new LevelManager();
		}
		return instance;
	}

	public static LevelRecord[] getLevels() {
		return levels;
	}

	public static LevelRecord getLevel(final int index) {
		return levels[index];
	}

	/**
	 * An index equal to the length, such as 18 after clearing the last level, is skipped without
	 * error; a negative index still throws.
	 */
	public static void unlockLevel(final int index) {
		if (index < levels.length) {
			levels[index].setLocked(false);
		}
	}

	public static boolean isLevelLocked(final int index) {
		return levels[index].isLocked();
	}

	/**
	 * Load previous state
	 */
	public static void loadProgress() {
		Preferences prefs = Gdx.app.getPreferences("setting");
		getInstance();
		for (int i = 0; i < levels.length; i++) {
			int stars = prefs.getInteger("star_" + i, 0);
			int bestScore = prefs.getInteger("bs_" + i, 0);
			// A level with no stored lock key loads as locked.
			boolean locked = prefs.getBoolean("lock_" + i, true);

			if (i == 0) {
				// Level 0 falls back to unlocked when its key is absent, but a stored value still
				// wins.
				locked = prefs.getBoolean("lock_" + i, false);
			}

			levels[i].setBestScore(bestScore);
			levels[i].setLocked(locked);
			levels[i].setStars(stars);
		}

	}

	/**
	 * Save game stats
	 */
	public static void saveProgress() {
		Preferences prefs = Gdx.app.getPreferences("setting");
		getInstance();
		for (int i = 0; i < levels.length; i++) {
			prefs.putInteger("star_" + i, levels[i].getStars());
			prefs.putInteger("bs_" + i, levels[i].getBestScore());
			prefs.putBoolean("lock_" + i, levels[i].isLocked());
		}
		// The put calls are not written to storage until this flush.
		prefs.flush();
	}
}
