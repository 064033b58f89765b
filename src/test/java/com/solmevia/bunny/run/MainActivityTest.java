/*
 * Drives the real MainActivity under Robolectric and checks the Android side of the ad and rating
 * calls the game makes through the static GameView.game: banner visibility, the order in which
 * interstitial providers are tried, the rate dialog's store link, which ad packages are excluded,
 * and the ids sent to the ad server. Provider attempts are read back from the activity's log
 * rather than from the providers.
 */
package com.solmevia.bunny.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.mivinia.ads.AdLoader;
import com.mivinia.ads.GameView;
import com.mivinia.core.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so GameView.game is in place
        // before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private List<String> events() {
        List<String> events = new ArrayList<String>();
        // Each message logged under the MainActivity tag is one event, such as showAdTotal.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
            events.add(item.msg);
        }
        // Clearing the log means the next call returns only the events logged after this one.
        ShadowLog.clear();
        return events;
    }

    @Test
    public void bannerShowsOnShowAdAndGoesOnHideAd() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is taken as the second child of the activity's root layout.
        View banner = ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        assertEquals(View.GONE, banner.getVisibility());
        GameView.game.showAd();
        assertEquals(View.VISIBLE, banner.getVisibility());
        GameView.game.hideAd();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interstitialTriesEnabledProvidersInStoredOrderUntilOneShows() {
        SharedPreferences prefs = activity.getSharedPreferences("setting", 0);
        // The stored order lists provider indexes; the first one whose ad shows ends the attempt.
        prefs.edit().putString("showInter4AdSeq", "2;1;0;3").commit();
        // Drains the events logged during setup so the assertion below sees only this
        // interstitial's.
        events();
        GameView.game.showInterstitialAd();
        assertEquals(Arrays.asList("showAdTotal", "showChartboostOkay"), events());

        // With index 2 switched off, the test expects the next index in the order, 1, to be tried
        // and shown.
        prefs.edit().putString("showInter4Ad", "true;true;false;true").commit();
        GameView.game.showInterstitialAd();
        assertEquals(Arrays.asList("showAdTotal", "showAirpushOkay"), events());
    }

    @Test
    public void rateDialogRateSetsIsRateAndOpensTheStore() {
        GameView.game.showRateDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, including the store launch.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Gdx.app.getPreferences("setting").getBoolean("isRate", false));
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installedAdPackageIsExcluded() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.mivinia.candy.frozen";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        // Only the full-screen package is installed, so only it is expected among the exclusions;
        // the icon package is not.
        AdLoader.iconAds = new String[] {"com.sukame.penguin.adventure"};
        AdLoader.fullAds = new String[] {"com.mivinia.candy.frozen"};
        assertEquals(Collections.singleton("com.mivinia.candy.frozen"),
                GameView.game.getAdExclusions().getExcludedAds().keySet());
    }

    @Test
    public void deviceIdAndAppTagAreSetForTheAdServer() {
        assertEquals(AdLoader.getDeviceId2(activity), AppInfo.imei);
        assertEquals(activity.getPackageName() + "_0_no", AppInfo.platform);
    }
}
