/*
 * Turns left-button touches into press and release calls on ad actors. Each handler maps the
 * screen point into stage units and asks the stage for the topmost touchable actor there.
 * touchDown remembers a hit AdTarget, and touchUp clicks it only if the release lands on that same
 * target; otherwise it just clears the pressed tint. Touches that miss every AdTarget go to
 * InputAdapter, which reports them as unhandled.
 */
package com.mivinia.ads.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public final class ActorTouchListener extends InputAdapter {

	private Stage stage;
	private Vector2 touchPoint = new Vector2();
	/**
	 * Set by a left touchDown on an ad and cleared by every left touchUp, so a click needs its
	 * press and release on one actor.
	 */
	private AdTarget pressedTarget = null;

	public ActorTouchListener(final Stage stage) {
		this.stage = stage;
	}

	@Override
	public final boolean touchDown(final int screenX, final int screenY,
			final int pointer, final int button) {
		if (button == Input.Buttons.LEFT) {
			// screenToStageCoordinates converts the vector in place, so touchPoint ends up in
			// stage units with y pointing up.
			touchPoint.set(stage.screenToStageCoordinates(touchPoint.set(screenX, screenY)));
			final Actor hitActor = stage.hit(touchPoint.x, touchPoint.y, true);

			if (hitActor instanceof AdTarget) {
				pressedTarget = (AdTarget) hitActor;
				return pressedTarget.press();
			}
		}

		return super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public final boolean touchDragged(final int screenX, final int screenY,
			final int pointer) {

		touchPoint.set(stage.screenToStageCoordinates(touchPoint.set(screenX, screenY)));
		final Actor hitActor = stage.hit(touchPoint.x, touchPoint.y, true);
		if (hitActor instanceof AdTarget) {
			// Drags over an ad are reported as handled, whether or not a press began there.
			return true;
		}

		return super.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public final boolean touchUp(final int screenX, final int screenY,
			final int pointer, final int button) {
		if (button == Input.Buttons.LEFT) {
			touchPoint.set(stage.screenToStageCoordinates(touchPoint.set(screenX, screenY)));
			final Actor hitActor = stage.hit(touchPoint.x, touchPoint.y, true);
			if (hitActor instanceof AdTarget) {
				final AdTarget hitTarget = (AdTarget) hitActor;

				if (hitTarget == pressedTarget) {
					pressedTarget = null;
					return hitTarget.release();
				}
			}
			// A release anywhere else lifts only the pressed target's tint, with no click.
			if (pressedTarget != null) {
				// The cast holds because the target came from stage.hit; like release, this resets
				// only the RGB tint and keeps alpha.
				Color color = ((Actor) pressedTarget).getColor();
				color.r = 1f;
				color.g = 1f;
				color.b = 1f;
				pressedTarget = null;
			}
		}

		return super.touchUp(screenX, screenY, pointer, button);
	}

}
