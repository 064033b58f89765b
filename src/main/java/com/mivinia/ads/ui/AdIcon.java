/*
 * Draws a single texture region as a clickable ad actor. It darkens itself on press, restores its
 * colour on release and then tells its listener of the click. The actor colour tints the image
 * while drawing.
 */
package com.mivinia.ads.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public final class AdIcon extends Actor implements AdTarget {

	private AdClickListener listener;
	private TextureRegion image;
	private String packageName;

	/**
	 * The package name is stored as given and returned by getPackageName for the click handlers.
	 */
	public AdIcon(final TextureRegion image, final String packageName) {
		this.packageName = packageName;
		setImage(image);
	}

	public final void setImage(final TextureRegion image) {
		this.image = image;
		// Flipped regions report negative sizes, so the absolute value is used; a region 64 wide
		// and -32 high gives a 64 by 32 actor.
		setSize(image.getRegionWidth() < 0 ? -image.getRegionWidth()
				: image.getRegionWidth(),
				image.getRegionHeight() < 0 ? -image.getRegionHeight()
						: image.getRegionHeight());
	}

	@Override
	public final String getPackageName() {
		return packageName;
	}

	@Override
	public final boolean press() {
		Color color = getColor();
		color.r = 0.8f;
		color.g = 0.8f;
		color.b = 0.8f;
		return true;
	}

	@Override
	public final boolean release() {
		Color color = getColor();
		color.r = 1f;
		color.g = 1f;
		color.b = 1f;

		if (listener != null) {
			// The listener sees this icon and compares it by identity with its own icons.
			listener.onTargetClicked(this);
		}

		return true;
	}

	public final void setListener(final AdClickListener listener) {
		this.listener = listener;
	}

	@Override
	public final void draw(final Batch batch, final float parentAlpha) {
		Color color = getColor();
		// The batch colour is saved here and restored at the end, so the tint does not carry over
		// to the next thing the batch draws.
		final float spriteBatchColor = batch.getPackedColor();

		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		final float x = getX();
		final float y = getY();
		final float scaleX = getScaleX();
		final float scaleY = getScaleY();
		if (image != null) {
			final float rotation = getRotation();
			// Without scale or rotation the plain draw is used; otherwise the origin, scale and
			// rotation are passed through.
			if (scaleX == 1 && scaleY == 1 && rotation == 0) {
				batch.draw(image, x, y, getWidth(), getHeight());
			} else {
				batch.draw(image, x, y, getOriginX(), getOriginY(),
						getWidth(), getHeight(), scaleX, scaleY, rotation);
			}
		}

		batch.setPackedColor(spriteBatchColor);
	}

}
