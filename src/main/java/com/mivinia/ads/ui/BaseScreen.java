/*
 * Base for every screen: each lifecycle hook is left empty to override, and render clears the
 * colour buffer to opaque black, so a subclass that draws after super.render starts from a blank
 * frame.
 */
package com.mivinia.ads.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

/**
 * The screen that every screen extends; render clears the frame.
 */
public class BaseScreen implements Screen {

	@Override
	public void show() {
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
	}
}
