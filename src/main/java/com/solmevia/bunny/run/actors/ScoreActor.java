/*
 * Score icon actor with a fixed 40 by 40 size. draw paints the cached "score" region at the
 * actor's position at the region's own pixel size, so the actor size does not scale it.
 */
package com.solmevia.bunny.run.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.solmevia.bunny.run.core.TextureCache;

public final class ScoreActor extends Actor {

    private TextureRegion icon = TextureCache.getInstance().getRegion("score");

    public ScoreActor() {
        this.setSize(40, 40);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        batch.draw(icon, this.getX(), this.getY());
    }
}
