/*
 * Group that starts hidden and on top of its siblings, draws an optional backdrop before its
 * children, and catches touches that miss its children.
 */
package com.mivinia.ads.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class HideableGroup extends Group {

	public HideableGroup() {
		this.setZIndex(Integer.MAX_VALUE);
		hide();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// drawContent runs first, so whatever a subclass draws there lies under the children.
		drawContent(batch, parentAlpha);
		super.draw(batch, parentAlpha);
	}

	protected void drawContent(Batch batch, float parentAlpha) {

	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor hit = super.hit(x, y, touchable);
		// When no child is hit, the group reports itself, so actors beneath it get no touch.
		return hit != null ? hit : this;
	}

	public void show() {
		this.setZIndex(Integer.MAX_VALUE);
		this.setVisible(true);
	}

	public void hide() {
		this.setVisible(false);
	}

}
