/*
 * Lazily builds one shared player that loads four effect sounds and a looping background track
 * from internal files. All playback is gated on a static enabled flag, and turning it off also
 * stops whatever is playing. Playback and cleanup errors are swallowed, so a failed sound stays
 * silent rather than crashing. dispose frees the audio and clears the instance, so the next
 * getInstance loads the files again.
 */
package com.solmevia.bunny.run.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

/**
 * 声音管理
 * <p>
 * 1:跳跃音效
 * <p>
 * 2:金币音效
 * <p>
 * 3:游戏结束音效
 * <p>
 * 4:过关音效
 * 
 */
public final class SoundManager {

	public static boolean enabled = true;

	/**
	 * Not synchronized; the first call runs the field initializers below, so Gdx.audio must
	 * already be set up.
	 */
	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public static boolean isEnabled() {
		return enabled;
	}
	
	// 单例实例
	private static SoundManager instance;

	private SoundManager() {
	}

	private Sound jumpSound = Gdx.audio.newSound(Gdx.files
			.internal("sound/jump2.mp3"));
	private Sound coinSound = Gdx.audio.newSound(Gdx.files
			.internal("sound/coin.mp3"));
	private Sound gameOverSound = Gdx.audio.newSound(Gdx.files
			.internal("sound/gameover.mp3"));
	private Sound gamePassSound = Gdx.audio.newSound(Gdx.files
			.internal("sound/gamepass.mp3"));
	private Music bgMusic = Gdx.audio.newMusic(Gdx.files
			.internal("sound/gamebg.mp3"));

	/**
	 * 播放音效
	 * 
	 * @param effectType
	 *            1:跳跃音效，2:金币音效，3:游戏结束音效，4:过关音效
	 */
	public final void playEffect(int effectType) {
		if (!isEnabled()) {
			return;
		}
		switch (effectType) {
		case 1:
			try {
				jumpSound.play();
			} catch (Exception e) {
			}

			break;
		case 2:
			try {
				coinSound.play();
			} catch (Exception e) {
			}

			break;
		case 3:

			try {
				gameOverSound.play();
			} catch (Exception e) {
			}
			break;
		case 4:
			try {
				gamePassSound.play();
			} catch (Exception e) {
			}
			break;
		// Effect numbers outside 1 to 4 play nothing.
		default:
			break;
		}
	}

	/**
	 * 循环播放背景音乐
	 */
	public final void playMusic() {
		if (!isEnabled()) {
			return;
		}
		try {
			bgMusic.setVolume(0.5f);
			bgMusic.play();
			// Plays at half volume, and looping is switched on after playback starts.
			bgMusic.setLooping(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Re-enabling does not restart the music; playMusic must be called again.
	 */
	public final void setEnabled(boolean isEnabled) {
		SoundManager.enabled = isEnabled;
		if (!isEnabled) {
			try {
				jumpSound.stop();
				coinSound.stop();
				bgMusic.stop();
				gameOverSound.stop();
				gamePassSound.stop();
			} catch (Exception e) {
			}

		}
	}

	public final void dispose() {
		try {
			jumpSound.dispose();
			coinSound.dispose();
			bgMusic.dispose();
			gameOverSound.dispose();
			gamePassSound.dispose();
			// The instance is cleared only if every dispose call above succeeds, because an
			// exception skips this line.
			instance = null;
		} catch (Exception e) {
		}

	}

}
