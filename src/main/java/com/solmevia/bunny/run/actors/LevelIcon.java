/*
 * Level-select button that draws a background and, for unlocked levels, the one-based level number
 * made from the digit regions "l0" to "l9". As an AdTarget, press darkens its tint, and release
 * restores it and notifies the listener. Lock state is read from LevelManager once, when the icon
 * is built.
 */
package com.solmevia.bunny.run.actors;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.mivinia.ads.ui.AdClickListener;
import com.mivinia.ads.ui.AdTarget;
import com.solmevia.bunny.run.core.TextureCache;
import com.solmevia.bunny.run.levels.LevelManager;

public final class LevelIcon extends Actor implements AdTarget {

    private TextureRegion background;
    private TextureRegion[] digits = new TextureRegion[10];
    private boolean locked;
    private int level;
    private AdClickListener listener;

    public LevelIcon(TextureRegion background, int level) {
        this.level = level;
        this.locked = LevelManager.getInstance().isLevelLocked(level);
        this.background = background;

        float w = background.getRegionWidth();
        // A flipped region reports a negative size, so the absolute values are used for the actor
        // size.
        if(w < 0) w=-w;
        float h = background.getRegionHeight();
        if(h < 0) h=-h;
        this.setSize(w, h);

        for(int i = 0; i < digits.length; i++)
            digits[i] = TextureCache.getInstance().getRegion("l" + i);
    }

    @Override
    public final String getPackageName() {
        // Returns the zero-based index, so level 0 gives "0" while the icon shows 1.
        return "" + level;
    }

    @Override
    public final boolean press() {
        Color color = getColor();
        // An 80% grey tint is multiplied into the batch color in draw.
        color.r = 0.8f;
        color.g = 0.8f;
        color.b = 0.8f;

        return true;
    }

    @Override
    public final boolean release() {
        Color color = getColor();
        color.r = 1.0f;
        color.g = 1.0f;
        color.b = 1.0f;

        if(listener != null)
            listener.onTargetClicked(this);

        return true;
    }

    public void setListener(AdClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        // The batch color is saved here and restored at the end, so the tint does not reach later
        // draws.
        float prev = batch.getPackedColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

        float x = getX();
        float y = getY();
        float scaleX = getScaleX();
        float scaleY = getScaleY();

        if(background != null) {
            float rotation = getRotation();
            // With no scale or rotation, the simpler draw call is used.
            if (scaleX == 1 && scaleY == 1 && rotation == 0) {
                batch.draw(background, x, y, getWidth(), getHeight());
            } else {
                batch.draw(background, x, y, getOriginX(), getOriginY(), getWidth(), getHeight(), scaleX, scaleY, rotation);
            }
        }

        if(!locked)
            if(level>=9) {
                batch.draw(digits[(level+1)/10], this.getX() + 16, this.getY()+34);
                batch.draw(digits[(level+1)%10], this.getX() + 38, this.getY()+34);
            } else
                batch.draw(digits[(level+1)%10], this.getX() + 26, this.getY()+34);

        batch.setPackedColor(prev);
    }
}
