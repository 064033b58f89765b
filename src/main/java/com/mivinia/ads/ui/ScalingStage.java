package com.mivinia.ads.ui;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.ScalingViewport;
import com.mivinia.core.AppInfo;

/**
 * Stage whose viewport stretches a fixed design size to fill the screen, so stage units never
 * change with screen size.
 */
public class ScalingStage extends Stage {

	public ScalingStage() {
		super(new ScalingViewport(Scaling.stretch, AppInfo.designWidth,
				AppInfo.designHeight));
	}

}
