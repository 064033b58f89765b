/*
 * Draws the cached "logo" region at the actor's position at its own pixel size, with the actor
 * sized to that region so layout can use its bounds.
 */
package com.solmevia.bunny.run.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.solmevia.bunny.run.core.TextureCache;

public final class LogoActor extends Actor {

    private TextureRegion logo = TextureCache.getInstance().getRegion("logo");

    public LogoActor() {
        this.setSize(logo.getRegionWidth(), logo.getRegionHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(logo, this.getX(), this.getY());
    }
}
