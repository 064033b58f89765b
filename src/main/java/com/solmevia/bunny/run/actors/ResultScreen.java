/*
 * Level-failed overlay with a main-menu button, a retry button and an icon ad bar. show refreshes
 * the ad bar and asks GameView.game for an ad, and hide removes the ad before hiding. Clicks
 * return through onTargetClicked, which hides the overlay and then retries through
 * GameScreen.instance or switches to MainMenuScreen.instance. Runner opens this overlay through
 * the static instance set in the constructor.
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

public final class ResultScreen extends HideableGroup implements AdClickListener {

    private TextureCache assets = TextureCache.getInstance();
    private TextureRegion shadowBackground = assets.getRegion("shadowbg");
    private TextureRegion failedTitle = assets.getRegion("failed");

    private AdIcon mainButton;
    private AdIcon tryButton;
    private IconAdBar iconAdBar;

    public ResultScreen() {
        mainButton = new AdIcon(assets.getRegion("mainbtn"), "mainbtn");
        mainButton.setListener(this);
        mainButton.setPosition(95, 190);
        this.addActor(mainButton);

        tryButton = new AdIcon(assets.getRegion("trybtn"), "trybtn");
        tryButton.setListener(this);
        tryButton.setPosition(245, 190);
        this.addActor(tryButton);

        iconAdBar = new IconAdBar(30);
        iconAdBar.setPosition(60, 80);
        this.addActor(iconAdBar);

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
        batch.draw(failedTitle, this.getX() + 10, this.getY() + 300);
    }

    @Override
    public void onTargetClicked(AdTarget target) {
        // Hiding first removes the ad and overlay before the level is retried.
        if(target == tryButton) {
            this.hide();
            GameScreen.instance.retryLevel();
        }

        if(target == mainButton) {
            this.hide();
            GameView.game.setScreen(MainMenuScreen.instance);
        }
    }

    public static ResultScreen instance;
}
