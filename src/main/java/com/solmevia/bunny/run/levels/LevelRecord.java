/*
 * Mutable holder for one level's star count, best score and locked flag, read and written through
 * plain getters and setters by the level table and the game stage.
 */
package com.solmevia.bunny.run.levels;

public final class LevelRecord {
	private int stars = 0;
	private int bestScore = 0;
	private boolean locked = false;

	public LevelRecord(final int star, final int score,
	                   final int bestScore, final float time,
	                   final boolean lock) {

	}

	public final int getStars() {
		return stars;
	}

	public final void setStars(final int s) {
		stars = s;
	}

	public final int getBestScore() {
		return bestScore;
	}

	public final void setBestScore(final int s) {
		bestScore = s;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final void setLocked(final boolean lock) {
		locked = lock;
	}


}
