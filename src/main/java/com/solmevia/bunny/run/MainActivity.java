/*
 * Runs the game on Android inside a RelativeLayout, with a banner ad view over the bottom of the
 * game view, and gives the game an inner GameView subclass whose platform calls do the Android
 * work. onCreate fills the device facts in AppInfo and builds the AdsController before the game
 * view is made, because the game's ad calls use both. The game makes these calls from its render
 * thread, so the banner, the interstitial and the rate dialog are each posted with runOnUiThread,
 * while getAdExclusions asks the package manager on the calling thread.
 */
package com.solmevia.bunny.run;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mivinia.ads.AdLoader;
import com.mivinia.ads.GameView;
import com.mivinia.core.AdExclusions;
import com.mivinia.core.AppInfo;

/**
 * The Android start: runs the game with a banner under it and the interstitial waterfall.
 */
public class MainActivity extends AndroidApplication {

    private AdsController adsController;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.imei = AdLoader.getDeviceId2(this);
        AppInfo.platform = AdLoader.getAppVersionTag(this);
        adsController = new AdsController(this);

        RelativeLayout layout = new RelativeLayout(this);
        // Making AndroidGameView runs the GameView constructor, which sets GameView.game to it, so
        // calls made through GameView.game reach these Android overrides.
        layout.addView(initializeForView(new AndroidGameView(), new AndroidApplicationConfiguration()));

        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_ID");
        adView.loadAd(new AdRequest.Builder().build());
        // The banner starts loading at once but stays GONE until the game calls showAd; GONE also
        // takes it out of the layout.
        adView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Later children of a RelativeLayout draw above earlier ones, so the banner sits over the
        // bottom centre of the game view.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layout.addView(adView, params);

        setContentView(layout);
    }

    public void logEvent(String event) {
        Log.i("MainActivity", event);
    }

    /**
     * Views may only be changed on the UI thread; the flag is final so the posted Runnable can
     * read it.
     */
    private void setBannerVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * exception is the false case.
     */
    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The game with its platform calls done on Android.
     */
    private final class AndroidGameView extends GameView {

        @Override
        public void logEvent(String event) {
            MainActivity.this.logEvent(event);
        }

        @Override
        public void showInterstitialAd() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adsController.showAd();
                }
            });
        }

        @Override
        public void showFullAd() {
            // Full-screen ads take the same interstitial path on Android.
            showInterstitialAd();
        }

        @Override
        public void showAd() {
            setBannerVisible(true);
        }

        @Override
        public void hideAd() {
            setBannerVisible(false);
        }

        @Override
        public void showRateDialog() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage("Do you like the game? Rate it!")
                            .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // commit writes the flag synchronously, before the store page
                                    // opens.
                                    getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                                            .putBoolean("isRate", true).commit();
                                    openRating();
                                }
                            })
                            .setNegativeButton("Later", null)
                            .show();
                }
            });
        }

        @Override
        public void openRating() {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        }

        /**
         * Excludes each ad from the icon list and the full-ad list whose package is installed on
         * this device; a list that is still null is skipped. For example, with iconAds {com.a,
         * com.b} and only com.b installed, the map holds com.b -> true, and a package in both
         * lists is put only once.
         */
        @Override
        public AdExclusions getAdExclusions() {
            AdExclusions exclusions = new AdExclusions();
            for (String[] ads : new String[][] {AdLoader.iconAds, AdLoader.fullAds}) {
                if (ads != null) {
                    for (String ad : ads) {
                        if (isInstalled(ad)) {
                            exclusions.getExcludedAds().put(ad, true);
                        }
                    }
                }
            }
            return exclusions;
        }
    }
}
