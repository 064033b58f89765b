/*
 * Builds a level picker: a scene2d stage holding a full-screen table with a snapping scroll pane
 * of two pages of level icons, plus back and sound buttons laid over it. Each icon's star region
 * or lock is read from LevelManager when the screen is constructed, so a new instance is needed to
 * show newer progress. Every button reports to onTargetClicked, which returns to the main menu,
 * toggles and saves sound, or opens a GameScreen for the tapped level index. Each time the screen
 * becomes current, show installs input routing and refreshes the sound icon.
 */
package com.solmevia.bunny.run.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.mivinia.ads.GameView;
import com.mivinia.ads.ui.ActorTouchListener;
import com.mivinia.ads.ui.AdClickListener;
import com.mivinia.ads.ui.AdIcon;
import com.mivinia.ads.ui.AdTarget;
import com.mivinia.ads.ui.BaseScreen;
import com.mivinia.ads.ui.ScalingStage;
import com.mivinia.ads.ui.ScrollListener;
import com.mivinia.ads.ui.SnapScrollPane;
import com.solmevia.bunny.run.actors.LevelIcon;
import com.solmevia.bunny.run.core.SoundManager;
import com.solmevia.bunny.run.core.TextureCache;
import com.solmevia.bunny.run.levels.LevelManager;
import com.solmevia.bunny.run.levels.LevelRecord;

public final class LevelSelectScreen extends BaseScreen implements AdClickListener, ScrollListener {
    private Stage stage;
    private Preferences prefs = Gdx.app.getPreferences("setting");
    private TextureRegion background,soundOnRegion,soundOffRegion;
    private AdIcon soundButton,backButton;
    private Table table;
    private TextureCache assets;

    public LevelSelectScreen() {
        assets = TextureCache.getInstance();
        // The back and escape keys return to MainMenuScreen.instance, the shared menu that
        // MainMenuScreen's constructor sets. Other keys fall through to the stage's normal
        // handling.
        stage = new ScalingStage() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
                    GameView.game.setScreen(MainMenuScreen.instance);
                    return true;
                } else {
                    return super.keyDown(keycode);
                }
            }
        };

        background = assets.getRegion("mainbg");
        soundOnRegion = assets.getRegion("soundon");
		soundOffRegion =assets.getRegion("soundoff");
        // The icon shows the soundoff region while sound is enabled and soundon while it is
        // disabled. show and onTargetClicked keep this same mapping.
        if(SoundManager.getInstance().isEnabled()){
            soundButton = new AdIcon(soundOffRegion, "btnSound");
        }else{
            soundButton = new AdIcon(soundOnRegion, "btnSound");
        }
        soundButton.setListener(this);
        soundButton.setPosition(728, 416);

        backButton = new AdIcon(assets.getRegion("backbtn"), "backBtn");
        backButton.setPosition(30, 40);
        backButton.setListener(this);

        table = new Table();
        stage.addActor(table);
        table.setFillParent(true);
        table.setBackground(new TextureRegionDrawable(background));

        SnapScrollPane scrollPane = new SnapScrollPane(this);
        scrollPane.setFlingTime(0.1f);
        scrollPane.resetSpacing(0);
        scrollPane.setScrollbarsOnTop(true);

        // Two pages of 3x3 level icons
        int levelIndex = 0;
        // levelIndex keeps counting across pages and cells, so the two pages give 18 icons with
        // indices 0 to 17 in row order. For example, the second page, second row, first column
        // gets 9 + 3 + 0 = 12.
        for (int p=0; p<2; p++) {
            // The page is padded 15 at the top, 180 on the left, 0 at the bottom and 120 on the
            // right. Each cell also gets 30 below it and 90 to its right.
            Table page = new Table().pad(15, 180, 0, 120);
            page.defaults().pad(0, 0, 30, 90);
            for (int r=0; r<3; r++) {
                page.row();
                for (int c=0; c<3; c++) {
                    LevelRecord level =  LevelManager.getInstance().getLevel(levelIndex);
                    // An unlocked level with 2 stars uses the region xing2. A locked level uses
                    // suo, whatever its star count.
                    String display = "xing" + level.getStars();
                    if (level.isLocked()) {
                        display = "suo";
                    }
                    LevelIcon btn = new LevelIcon(assets.getRegion(display), levelIndex++);
                    page.add(btn);
                    if (level.isLocked()) {
                        // Locked icons are made untouchable, so scene2d hit testing skips them.
                        btn.setTouchable(Touchable.disabled);
                    }
                    btn.setListener(this);
                }
            }
            scrollPane.addItem(page);
        }

        table.add(scrollPane).expand().fill();

        // The two buttons are added to the table as plain children rather than as cells. They
        // therefore keep their fixed positions over the scroll pane instead of being laid out.
        table.addActor(backButton);
        table.addActor(soundButton);
    }


    @Override
    public void show() {
        super.show();
        // ActorTouchListener is added before the stage, so each input event is offered to it
        // first.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(new ActorTouchListener(stage));
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);
        // Catching the back key makes Android deliver it to keyDown above instead of leaving the
        // app.
        Gdx.input.setCatchBackKey(true);
        GameView.game.onScreenShown();

        // Sound may have been toggled on another screen since this one was built, so the icon is
        // reset on every show.
        if(SoundManager.getInstance().isEnabled()){
        	soundButton.setImage(soundOffRegion);
        }else{
        	soundButton.setImage(soundOnRegion);
        }

    }

    @Override
    public void render(float delta) {
        super.render(delta);

        Batch batch = stage.getBatch();
        batch.begin();
        // The background is drawn at the origin, at its natural size, in a batch pass that ends
        // before the stage draws.
        batch.draw(background, 0, 0);
        batch.end();

        stage.act();
        stage.draw();
    }

    @Override
    public void onTargetClicked(AdTarget target) {
        // The back button is matched by its name and the sound button by identity. Every other
        // target is taken to be a level icon.
        if ("backBtn".equals(target.getPackageName())) {
            GameView.game.setScreen(MainMenuScreen.instance);
        }else if(target==soundButton){     	
            if(SoundManager.getInstance().isEnabled()){
                SoundManager.getInstance().setEnabled(false);
            	soundButton.setImage(soundOnRegion);
            }else{
            	// Turning sound back on also restarts the music.
            	SoundManager.getInstance().setEnabled(true);
            	SoundManager.getInstance().playMusic();
            	soundButton.setImage(soundOffRegion);
            }
			// This saved SoundOn flag is what MainMenuScreen's constructor reads back into
			// SoundManager.enabled, with true as the default.
			prefs.putBoolean("SoundOn", SoundManager.enabled);
			prefs.flush();
        } else {
            // Level icons carry their index as the name
            int levelIndex = Integer.parseInt(target.getPackageName());
            GameView.game.setScreen(new GameScreen(levelIndex));
        }
    }
}
