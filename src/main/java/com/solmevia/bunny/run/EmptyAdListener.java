package com.solmevia.bunny.run;

import com.uxatxw.adojsd293722.AdConfig;
import com.uxatxw.adojsd293722.AdListener;

/**
 * The Airpush listener; the game needs none of its callbacks.
 */
public final class EmptyAdListener implements AdListener {

    /**
     * Both callbacks are empty; the game reacts to neither.
     */
    @Override
    public void onAdCached(AdConfig.AdType type) {
    }

    @Override
    public void onAdClosed() {
    }
}
