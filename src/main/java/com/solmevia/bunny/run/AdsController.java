/*
 * Picks and shows an interstitial ad from four provider wrappers, each of which puts one ad SDK
 * behind a shared init and show pair. The constructor reads the per-provider enable flags and the
 * try order from the activity's "setting" preferences. It then creates and initializes every
 * provider, and each init starts loading a first ad. Each showAd call reads those settings again
 * and walks the order, stopping at the first provider whose show reports success. Providers ask
 * for a fresh ad after an attempt (Chartboost on a miss or when its ad is dismissed), and each
 * success is reported through the activity's logEvent.
 */
package com.solmevia.bunny.run;

import android.content.SharedPreferences;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mivinia.ads.AdLoader;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.uxatxw.adojsd293722.AdConfig;
import com.uxatxw.adojsd293722.Main;

public final class AdsController {

    private String tag = "AdsController";

    /// Settings
    private boolean showInter[]     = {true, true, true, true};
    /**
     * showInter is indexed by provider position in providerPool (0 AdMob, 1 Airpush, 2 Chartboost,
     * 3 StartApp). sequence is indexed by try slot and holds those positions. Any entry that
     * loadSettings does not overwrite keeps the value it already had.
     */
    private int sequence[]          = {0, 1, 2, 3};


    private MainActivity activity;
    private AdProvider providers[];
    /**
     * providers holds the same objects as providerPool. showAd reads providers, while
     * getStartAppAd reads providerPool.
     */
    private AdProvider providerPool[];

    public AdsController(MainActivity activity) {
        this.activity = activity;
        this.providers = new AdProvider[4];
        this.providerPool = new AdProvider[4];

        // Must run after activity is assigned, because it reads that activity's preferences.
        loadSettings();

        providerPool[0] = new AdMobProvider();
        providerPool[1] = new AirpushProvider();
        providerPool[2] = new ChartboostProvider();
        providerPool[3] = new StartAppProvider();

        // Each init can start a network load right away, so all four SDKs begin fetching as soon
        // as this controller is built.
        for(int i = 0; i < providers.length; i++) {
            providerPool[i].init();
            providers[i] = providerPool[i];
        }
    }

    private void loadSettings() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = activity.getSharedPreferences("setting", 0);
        String showAds  = prefs.getString("showInter4Ad", "true;true;true;true");
        String seqAds   = prefs.getString("showInter4AdSeq", "0;1;2;3");

        String ads[] = AdLoader.splitString(showAds, ";");
        String seq[] = AdLoader.splitString(seqAds, ";");


        // Only ads is null-checked. The loop runs over ads.length and reads seq at the same index.
        // Any exception, such as seq being shorter than ads or either holding more than four
        // entries, ends parsing. Entries already written stay, and later ones keep their earlier
        // values.
        if (ads != null) {
            try {
                for (int i = 0; i < ads.length; i++) {
                    showInter[i] = AdLoader.parseBooleanOrDefault(ads[i], true);
                    sequence[i] = AdLoader.parseIntOrDefault(seq[i], 0);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The static flag is shared by every instance and turns away a showAd call that arrives while
     * the loop below is running.
     */
    private static boolean updating = false;

    public final void showAd() {
        if(updating)
            return;

        // Settings are read again on every call, so a preference change takes effect without
        // rebuilding the controller.
        loadSettings();

        activity.logEvent("showAdTotal");
        updating = true;
        // Try the enabled providers in the configured order until one shows an ad
        for(int i = 0; i < providers.length; i++) {
            // Example: with sequence {2,0,1,3} and showInter {true,true,false,true}, slot 0 skips
            // Chartboost because showInter[2] is false. Slot 1 then tries AdMob, and if that
            // returns true, the loop stops there.
            if(showInter[sequence[i]])
                if(providers[sequence[i]].show()) {
                    break;
                }
        }
        updating = false;
    }

    /**
     * AdProvider class
     */
    abstract class AdProvider {
        /**
         * Initialize the Ad Provider
         */
        public void init() {

        }

        /**
         * Show an Ad
         * @return true when an ad was shown
         */
        public abstract boolean show();
    }

    /**
     * Airpush Ad Provider
     */
    final class AirpushProvider extends AdProvider {

        private EmptyAdListener adListener = new EmptyAdListener();
        private Main airpush;

        @Override
        public void init() {
            AdConfig.setAppId(262176);
            AdConfig.setApiKey("YOUR_AIRPUSH_API_KEY");
            AdConfig.setCachingEnabled(true);
            AdConfig.setPlacementId(0);
            airpush = new Main(activity, adListener);
            // Starts caching the first smartwall ad so that show has one ready.
            airpush.startInterstitialAd(AdConfig.AdType.smartwall, adListener);
        }

        @Override
        public boolean show() {
            boolean success = false;
            Log.e(tag, "Loading Airpush");
            try {
                // success only records that showCachedAd returned without throwing. An exception
                // leaves it false, so showAd moves on to the next provider.
                airpush.showCachedAd(AdConfig.AdType.smartwall, adListener);
                success = true;
                activity.logEvent("showAirpushOkay");
            } catch(Exception e) {

            }
            // Caching starts again after every attempt, whether or not an ad was shown.
            airpush.startInterstitialAd(AdConfig.AdType.smartwall, adListener);

            return success;
        }
    }

    /**
     * Google AdMob Ad Provider
     */
    final class AdMobProvider extends AdProvider {

        private InterstitialAd interstitial;

        @Override
        public void init() {
            super.init();
            interstitial=new InterstitialAd(activity);
            interstitial.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
            // Neither callback reloads anything, so new requests come only from init and show.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdClosed() {

                }
            });
            loadRequest();
        }

        @Override
        public boolean show() {
            boolean success = false;
            Log.e(tag, "Loading AdMob");
            // When nothing is loaded it returns false, and the next provider in the order gets its
            // turn.
            if(interstitial.isLoaded()) {
                interstitial.show();
                success = true;
                activity.logEvent("showAdmobOkay");
            }

            // Requests the next ad after every attempt.
            loadRequest();

            return success;
        }

        private void loadRequest() {
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();

            interstitial.loadAd(request);
        }
    }

    final class ChartboostProvider extends AdProvider {

        private ChartboostDelegate delegate = new ChartboostDelegate() {
            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                super.didFailToLoadInterstitial(location, error);
                Log.e(tag, "didFailToLoadInterstitial:" + error.name());
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                super.didFailToLoadRewardedVideo(location, error);
                Log.e(tag, "didFailToLoadRewardedVideo:" + error.name());
            }

            // Caches the location that was just dismissed, so the next show finds an ad ready.
            @Override
            public void didDismissInterstitial(String location) {
                try {
                    Chartboost.cacheInterstitial(location);
                } catch(Exception e) {
                }
            }
        };

        @Override
        public void init() {
            Chartboost.startWithAppId(activity, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.setDelegate(delegate);
            Chartboost.onCreate(activity);

            try {
                // Exceptions are ignored so that init completes even if caching fails.
                Chartboost.cacheInterstitial("Default");
            } catch(Exception e) {
            }
        }

        @Override
        public boolean show() {
            boolean success = false;
            Log.e(tag, "Loading Chartboost");

            // Shows only a cached ad. Otherwise it asks for caching and reports false. After a
            // successful show, the delegate caches the next ad when this one is dismissed.
            if(Chartboost.hasInterstitial("Default")) {
                Chartboost.showInterstitial("Default");
                success = true;
                activity.logEvent("showChartboostOkay");
            } else {
                try {
                    Chartboost.cacheInterstitial("Default");
                }catch(Exception e) {
                }
            }

            return success;
        }
    }

    public StartAppAd getStartAppAd() {
        // Relies on the constructor placing the StartAppProvider at providerPool[3].
        return ((StartAppProvider) providerPool[3]).getAd();
    }

    final class StartAppProvider extends AdProvider {

        private StartAppAd ad;

        @Override
        public void init() {
            super.init();
            // The SDK is initialized before the StartAppAd is created and begins loading.
            StartAppSDK.init(activity, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", false);
            ad = new StartAppAd(activity);
            ad.loadAd();
        }

        public StartAppAd getAd() {
            return ad;
        }

        @Override
        public boolean show() {
            boolean success = false;
            Log.e(tag, "Loading StartApp");

            if(ad.isReady()) {
                ad.showAd();
                success = true;
                activity.logEvent("showStartAppOkay");
            }

            // Loads the next ad after every attempt, shown or not.
            ad.loadAd();

            return success;
        }
    }
}
