/*
 * Walking enemy that patrols tiles and falls under gravity. All movement is stepped inside draw,
 * once per draw call. In the walking and falling states, each draw probes the tile grid ahead for
 * drops and hazards and turns around when needed. It then applies a fall step or walks sideways,
 * and refreshes the hit box that contains tests against. States 3 and 4 only draw the current
 * frame. Turning mirrors the walk frames in place, so facingRight and frame orientation must
 * always change together through turnAround.
 */
package com.solmevia.bunny.run.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solmevia.bunny.run.core.TextureCache;
import com.solmevia.bunny.run.core.TileCollision;
import com.solmevia.bunny.run.core.TileHitTest;

public final class Enemy {

    private int width = 80;
    private int height = 80;
    private float posX = 0;
    private float posY = 0;
    /**
     * insetX trims both sides of the hit box and insetY trims its top, while the bottom stays at
     * posY.
     */
    private int insetX = 12;
    private int insetY = 30;
    /**
     * Order is left, right, bottom, top. For example, posX 100 and posY 200 give 112, 168, 200,
     * 250.
     */
    private float[] bounds = new float[4];
    private boolean facingRight = false;
    private TextureRegion[] walkFrames = new TextureRegion[6];
    private TextureRegion currentFrame;
    private Animation<TextureRegion> walkAnimation;
    private float animTime = 0;
    /**
     * State 1 walks and state 2 falls. States 3 and 4 stop all movement and only draw.
     */
    private int state = 1;

    private void turnAround() {
        this.facingRight = !this.facingRight;

        for(int i = 0; i < walkFrames.length; i++)
            walkFrames[i].flip(true, false);
    }

    public Enemy(boolean walksOffLedges) {
        this.walksOffLedges = walksOffLedges;

        for(int i = 0; i < walkFrames.length; i++)
            walkFrames[i] = new TextureRegion(TextureCache.getInstance().getRegion("feind" + (i+1)));

        // 0.1 s per frame over six frames gives a 0.6 s walk cycle.
        walkAnimation = new Animation<TextureRegion>(0.1f, walkFrames);
    }

    public void setPosition(float x, float y) {
        posX = x;
        posY = y;
        updateBounds();
    }

    private void updateBounds() {
        bounds[0] = posX + insetX;
        bounds[1] = posX + width - insetX;
        bounds[2] = posY;
        bounds[3] = posY + height - insetY;
    }

    public boolean contains(float x, float y) {
        return (x >= bounds[0] && x <= bounds[1] && y >= bounds[2] && y <= bounds[3]);
    }

    /**
     * The constructor overwrites this default. lookahead is both the ledge probe depth and the
     * fall step, so the ledge probe in each draw uses the last fall distance.
     */
    private boolean walksOffLedges = true;
    private float lookahead = 4;
    private float stepOffset = 0.0f;

    public void draw(Batch spriteBatch) {
        if(state == 4) {
            spriteBatch.draw(currentFrame, posX, posY - 2f, width, height);
        } else if(state == 3) {
            // State 3 refreshes the hit box before drawing, while state 4 keeps the old one.
            updateBounds();
            spriteBatch.draw(currentFrame, posX, posY - 2f, width, height);
        } else {
            // Ledge check
            float localY = posY;
            // Probes down from a point ahead of the enemy (+55 when facing right, -35 otherwise) in
            // 20-unit steps to find a drop or a wall.
            boolean clear = TileHitTest.isClearBelow(posX + (facingRight ? 55 : -35), localY, width - 20, lookahead);
            boolean dangerAhead = false;

            // Moves the probe down 20 units at a time while the column ahead is clear. It stops at
            // a solid tile or a hazard below, and reaching y ≤ 0 also counts as danger.
            while (!dangerAhead && clear && localY >= 0) {
                localY -= 20;
                clear = TileHitTest.isClearBelow(posX + (facingRight ? 55 : -35), localY, width - 20, lookahead);
                dangerAhead = TileHitTest.hasHazardInDirection(false, false, true, posX + (facingRight ? 55 : -35), localY, width - 20, height);
                if(localY <= 0) dangerAhead = true;
            }

            // Adds a hazard check to the side the enemy faces, at its own position.
            dangerAhead |= TileHitTest.hasHazardInDirection(!facingRight, facingRight, false, posX, posY, width - 20, height);

            // Enemies with walksOffLedges false turn whenever the probe found a drop ahead, and any
            // enemy turns at a wall.
            if ((!walksOffLedges && localY != posY) || dangerAhead) {
                // Turn around or collide
                turnAround();
            } else {
                // Not Turn around

                stepOffset = verticalVelocity * timeStep + gravity * timeStep * timeStep / 2;

                verticalVelocity += gravity * timeStep;
                lookahead = stepOffset;

                boolean clearBelow = TileHitTest.isClearBelow(posX, posY, width - 20, lookahead);

                // Shrink the fall step until it fits
                while(!clearBelow && lookahead > 1) {
                    lookahead -= 1;
                    clearBelow = TileCollision.isClearBelow(posX, posY, width - 20, lookahead);
                }

                if (clearBelow) {
                    posY -= lookahead;
                    state = 2;

                    currentFrame = walkFrames[0];

                } else {
                    // Landing clears the velocity. The walk animation restarts only when coming
                    // from another state.
                    verticalVelocity = 0;

                    if (state != 1) {
                        state = 1;
                        animTime = 0;
                    }
                }
            }

            // Walks 1.5 units per draw call regardless of frame time, while the animation advances
            // by delta time.
            if (state == 1) {
                if (facingRight) {
                    if (TileHitTest.isRightClear(posX, posY, width - insetX * 2, height - insetY, 2)) {
                        posX += 1.5;
                    } else {
                        turnAround();
                    }
                } else {

                    if (TileHitTest.isLeftClear(posX + 15, posY, width - insetX * 2, height - insetY)) {
                        posX -= 1.5;
                    } else {
                        turnAround();
                    }
                }

                animTime += Gdx.graphics.getDeltaTime();
                currentFrame = walkAnimation.getKeyFrame(animTime, true);
            }

            updateBounds();
            spriteBatch.draw(currentFrame, posX, posY - 2f, width, height);

        }
    }

    /**
     * timeStep is a fixed physics step, not the frame time. Velocity grows by 1.96 for each
     * falling draw and returns to 0 on landing.
     */
    private float verticalVelocity = 0.0f;
    private float timeStep = 0.2f;
    private float gravity = 9.8f;
}
