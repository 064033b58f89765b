/*
 * Level-complete overlay with a star rating, a main-menu button, a next-level button and an icon
 * ad bar. stars is set from outside before it draws. show refreshes the ad bar and asks
 * GameView.game for an ad, and hide removes that ad before hiding the group. Button clicks come
 * back through onTargetClicked, which hides the overlay and then either advances the level through
 * GameScreen.instance or switches to MainMenuScreen.instance.
 */
package com.solmevia.bunny.run.actors;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.mivinia.ads.GameView;
import com.mivinia.ads.ui.AdClickListener;
import com.mivinia.ads.ui.AdIcon;
import com.mivinia.ads.ui.AdTarget;
import com.mivinia.ads.ui.HideableGroup;
import com.mivinia.ads.ui.IconAdBar;
import com.solmevia.bunny.run.core.TextureCache;
import com.solmevia.bunny.run.screens.GameScreen;
import com.solmevia.bunny.run.screens.MainMenuScreen;

public final class LevelCompleteScreen extends HideableGroup implements AdClickListener {

    private TextureCache assets = TextureCache.getInstance();

    private IconAdBar iconAdBar;
    public int stars = 0;
    private TextureRegion shadowBackground = assets.getRegion("shadowbg");
    private TextureRegion completedTitle = assets.getRegion("completed");

    private TextureRegion starFull = assets.getRegion("star1");
    private TextureRegion starEmpty = assets.getRegion("star2");

    private AdIcon menuButton;
    private AdIcon nextButton;

   public LevelCompleteScreen() {
        menuButton = new AdIcon(assets.getRegion("mainbtn"), "mainbtn");
        menuButton.setListener(this);
        menuButton.setPosition(95, 160);
        this.addActor(this.menuButton);

        nextButton = new AdIcon(assets.getRegion("nextbtn"), "nextbtn");
        nextButton.setListener(this);
        nextButton.setPosition(245, 160);
        this.addActor(nextButton);

        iconAdBar = new IconAdBar(30);
        iconAdBar.setPosition(60, 50);
        addActor(iconAdBar);


        // Each construction replaces the static instance, so it always points to the most recently
        // built overlay.
        instance = this;
    }

    @Override
    public void show() {
        super.show();
        iconAdBar.refresh();
        GameView.game.showAd();
    }

    @Override
    public void hide() {
        // The ad is hidden before the group, mirroring the order in show.
        GameView.game.hideAd();
        super.hide();
    }

    @Override
    protected void drawContent(Batch batch, float parentAlpha) {
        super.drawContent(batch, parentAlpha);

        batch.draw(shadowBackground, this.getX(), this.getY());
        batch.draw(completedTitle, this.getX() + 20, this.getY() + 320);

        // The three star slots sit 60 units apart. Any value other than 1 to 3, including 0, draws
        // no stars.
        if(stars == 1) {
            batch.draw(starFull, this.getX()+122, this.getY()+260);
            batch.draw(starEmpty, this.getX()+182, this.getY()+260);
            batch.draw(starEmpty, this.getX()+242, this.getY()+260);
        }

        if(stars == 2) {
            batch.draw(starFull, this.getX()+122, this.getY()+260);
            batch.draw(starFull, this.getX()+182, this.getY()+260);
            batch.draw(starEmpty, this.getX()+242, this.getY()+260);
        }

        if(stars == 3) {
            batch.draw(starFull, this.getX()+122, this.getY()+260);
            batch.draw(starFull, this.getX()+182, this.getY()+260);
            batch.draw(starFull, this.getX()+242, this.getY()+260);
        }
    }

    @Override
    public void onTargetClicked(AdTarget target) {
        if(target == nextButton) {
            // Hiding first removes the ad and overlay before the next level starts.
            this.hide();
            GameScreen.instance.nextLevel();
        }

        if(target == menuButton) {
            this.hide();
            GameView.game.setScreen(MainMenuScreen.instance);
        }
    }

    public static LevelCompleteScreen instance;
}
