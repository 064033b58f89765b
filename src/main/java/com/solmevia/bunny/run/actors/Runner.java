/*
 * Player sprite whose state is driven through jump, startRunning, stopRunning, setFalling and
 * updateAnimation, with public jump and hit fields shared with callers. jump sets an upward
 * jumpVelocity of 55 and counts jumps. draw renders the current frame at 80 by 105, larger than
 * the 70 by 60 actor size. draw also plays the hit effects: hitState 1 blinks and then clears
 * itself, and hitState 2 sinks the sprite off screen and then shows ResultScreen.
 */
package com.solmevia.bunny.run.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.solmevia.bunny.run.core.SoundManager;
import com.solmevia.bunny.run.core.TextureCache;
import com.solmevia.bunny.run.screens.GameStage;

/**
 * Player actor with run and jump frames and a two-stage hit animation driven by hitState.
 */
public final class Runner extends Actor {

    public int jumpCount = 0;
    public float jumpVelocity;
    public float airTime = 0;
    public int hitState = 0;
    public boolean hit = false;

    private boolean onGround = true;
    private TextureRegion[] runFrames = new TextureRegion[15];
    private boolean jumping = false;
    private boolean falling = false;
    private float animTime = 0;
    private boolean idle = true;
    private int frameCounter = 0;
    private int blinkCount = 0;

    private TextureRegion jumpFrame = TextureCache.getInstance().getRegion("jump");
    private TextureRegion currentFrame;
    private Animation<TextureRegion> runAnimation;
    private float width, height;

    public Runner(GameStage stage) {
        for(int i = 0; i < runFrames.length; i++) {
            runFrames[i] = TextureCache.getInstance().getRegion("run" + i);
        }

        currentFrame = runFrames[0];
        // 0.03 s per frame over 15 frames gives a 0.45 s loop.
        runAnimation = new Animation<TextureRegion>(0.03f, runFrames);
        this.width = 70;
        this.height = 60;
        // The origin is the center of the 70 by 60 actor.
        this.setOrigin(35 ,30);
        this.setSize(width, height);

    }

    public boolean isOnGround() {
        return onGround;
    }

    public boolean isAirborne() {
        return !onGround;
    }

    public void stopRunning() {
        idle = true;
    }

    public void updateAnimation() {
        float delta = Gdx.graphics.getDeltaTime();
        // Advances only while running. jump and stopRunning freeze the frame until startRunning is
        // called.
        if(!idle) {
            animTime += delta;
            currentFrame = runAnimation.getKeyFrame(animTime, true);
        }
    }

    public boolean isJumping() {
        return jumping;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public boolean isFalling() {
        return falling;
    }

    public void setFalling(boolean falling) {
        this.falling = falling;
        // setFalling(false) keeps the jump frame until startRunning switches back.
        if(this.falling)
            this.currentFrame = jumpFrame;
    }

    public void jump() {
        idle = true;
        currentFrame = jumpFrame;
        // At most two jumps, since jumpCount 0 and 1 pass and 2 stops. Jumps are also refused once
        // airTime passes 0.3. The jump frame is set even when the jump is refused.
        if(jumpCount > 1 || airTime > .3) return;
        jumpCount++;
        // Each accepted jump sets the velocity back to 55 rather than adding to it.
        jumpVelocity = 55;
        jumping = true;
        SoundManager.getInstance().playEffect(1);
    }

    public void startRunning() {
        if(idle) {
            currentFrame = runFrames[0];

            // While jumping or falling, the runner stays idle on frame 0 and the animation does
            // not restart.
            if(jumping || falling)
                return;

            idle = false;

            animTime = 0;
            currentFrame = runFrames[0];
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        if(hitState == 1) {
            frameCounter++;
            // Each blink cycle draws frames 1 to 7 opaque and 8 to 14 at half alpha. The counter
            // resets at 14, so the next draw starts a new cycle.
            if(frameCounter <= 7) {
                // The eighth increment arrives on draw 7·14+7 = 105, which ends the effect.
                if(frameCounter == 7)
                    blinkCount++;
                batch.draw(currentFrame, this.getX(), this.getY()-20, 80, 105);
            }
            if(frameCounter > 7) {
                if(frameCounter == 14)
                    frameCounter = 0;

                Color color = batch.getColor();
                color.a = 0.5f;
                // Alpha is lowered only for this draw and set back to 1 right after.
                batch.setColor(color);
                batch.draw(currentFrame, this.getX(), this.getY()-20, 80, 105);
                color.a = 1.0f;
                batch.setColor(color);
            }
            if(blinkCount == 8) {
                hitState = 0;
                frameCounter = 0;
                blinkCount = 0;
            }
        } else if(hitState == 2) {
            frameCounter++;
            // Sinks 6 units per draw call. From y 200, it takes 51 draws to pass −100.
            setY(getY() - 6);
            batch.draw(currentFrame, this.getX(), this.getY(), 80, 105);
            if(getY() < -100) {
                hitState = 0;
                frameCounter = 0;
                // Brought to the front first so the overlay draws above the other actors.
                ResultScreen.instance.toFront();
                ResultScreen.instance.show();
            }
        } else {
            // Normal and blinking draws sit 20 units below the actor's y, while the sinking draw
            // uses no offset.
            batch.draw(currentFrame, this.getX(), this.getY() - 20, 80, 105);
        }
    }
}
