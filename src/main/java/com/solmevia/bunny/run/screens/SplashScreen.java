/*
 * Shows a full-screen loading image that fades in over 0.5 seconds, stays for 1.5 seconds, and
 * then hands over to a new MainMenuScreen. The screen's stage and texture are released one frame
 * after it is hidden.
 */
package com.solmevia.bunny.run.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.mivinia.ads.GameView;
import com.mivinia.ads.ui.BaseScreen;
import com.mivinia.ads.ui.ScalingStage;
import com.mivinia.core.AppInfo;

public final class SplashScreen extends BaseScreen {
    private Stage stage;
    private Image logoImage;
    private Texture texture;

    public SplashScreen() {
        stage = new ScalingStage();

        texture = new Texture(Gdx.files.internal("images/gameload.png"));
        // The region is a design-sized rectangle taken from the texture's top-left corner, so the
        // image fills the design area.
        logoImage = new Image(new TextureRegion(texture,AppInfo.designWidth,AppInfo.designHeight));
        logoImage.setPosition(0, 0);

        stage.addActor(logoImage);
    }

    @Override
    public void show() {
        super.show();
        
        
       
        // Alpha is set to 0 on every show, so the fade-in always starts from fully transparent.
        logoImage.getColor().a = 0;
        
        logoImage.addAction(Actions.sequence(Actions.fadeIn(0.5f), Actions.delay(1.5f), new Action(){
            @Override
            public boolean act(float delta) {
                GameView.game.setScreen(new MainMenuScreen());
                return true;
            }
        }));
        GameView.game.onScreenShown();
    }

    /**
     * The splash is not shown again, so its stage and texture are released. The fade's last action
     * hides it while the stage still has this frame to draw, so that waits for the next frame.
     */
    @Override
    public void hide() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                stage.dispose();
                texture.dispose();
            }
        });
    }

    @Override
    public void render(float delta) {
        // The final action calls setScreen inside act, so hide can run before this frame's draw.
        stage.act();
        super.render(delta);
        stage.draw();
    }
}
