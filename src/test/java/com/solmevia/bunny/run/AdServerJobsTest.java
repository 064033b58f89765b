/*
 * Runs the desktop game against a local HTTPS ad server and checks three jobs: the remote config
 * replacing the ad lists and settings, icon images downloaded by version, and a clicked icon
 * reported to the server. Before each test the server's config file and images are written into a
 * temporary folder, the server starts on a free port, HTTPS is routed through it as a proxy and
 * its certificate is trusted; afterwards the proxy and socket factory are restored. Each test
 * drives a GameRun whose steps wait on the game's state before asserting.
 */
package com.solmevia.bunny.run;

import static com.solmevia.bunny.run.GameRun.click;
import static com.solmevia.bunny.run.GameRun.findAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import adserver.AdServer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.mivinia.ads.AdLoader;
import com.mivinia.ads.AdType;
import com.mivinia.ads.GameView;
import com.mivinia.ads.ui.AdIcon;
import com.mivinia.ads.ui.IconAdBar;
import com.solmevia.bunny.run.screens.MainMenuScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * The remote ad config, image downloads and click reports, against the ad server stand-in on a
 * free loopback port, reached as the game's HTTPS proxy, with the stand-in's certificate trusted.
 */
public class AdServerJobsTest {

    /**
     * Lines are id:package:version; the versions 14 and 1 come back as the stored iconad1version
     * and iconad2version.
     */
    private static final String ICON_LIST = "ad1:com.mivinia.candy.frozen:14\n"
            + "ad2:com.example.fresh.game:1\nad3:com.sukame.penguin.adventure:13\n";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ServerSocket server;
    private File serverDir;
    private SSLSocketFactory defaultSockets;

    /**
     * Reads an image bundled under /adimages, the same bytes the game copies into its cache at
     * start.
     */
    private static byte[] bundled(String name) throws Exception {
        InputStream in = AdServerJobsTest.class.getResourceAsStream("/adimages/" + name);
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }

    /**
     * Where the game caches an icon image on desktop: .marblelabdata under the user's home folder.
     */
    private static File cached(String ad) {
        return new File(System.getProperty("user.home"), ".marblelabdata/" + AdLoader.getAdFileName(ad, AdType.iconAd));
    }

    /**
     * Puts an image on the server under adicons, named as the game names the cached file, plus
     * .png.
     */
    private void serve(String ad, String bundledImage) throws Exception {
        Files.write(new File(serverDir, "adicons/" + AdLoader.getAdFileName(ad, AdType.iconAd) + ".png").toPath(),
                bundled(bundledImage));
    }

    @Before
    public void startServer() throws Exception {
        serverDir = temp.newFolder("adserver");
        new File(serverDir, "adicons").mkdir();
        // The config has three parts split by lines starting with ****: the icon list, the full-ad
        // list and key:value settings, as the config test reads them back.
        Files.write(new File(serverDir, "showad2.txt").toPath(), (ICON_LIST
                + "****fullad1:com.mivinia.candy.frozen:1\n"
                + "****showHouseAd:2\niconAdSort:false\nshowInter4AdSeq:1;0;2;3\n").getBytes("UTF-8"));
        // Each served image differs from the one bundled for that package, so a test can tell a
        // download from the bundled copy; the penguin ad is served another image yet must keep its
        // bundled one.
        serve("com.mivinia.candy.frozen", "com_super_bunny_run");
        serve("com.example.fresh.game", "com_mongome_jungle_monkey2");
        serve("com.sukame.penguin.adventure", "com_mivinia_fruit_line_mania");
        // Port 0 lets the system pick a free port, read back with getLocalPort.
        server = AdServer.start(0, serverDir);
        // These properties send the game's HTTPS connections through the local server as their
        // proxy.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.getLocalPort());
        // Trusting the server's key store lets TLS to it succeed; the previous default factory is
        // kept so stopServer can restore it.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(AdServer.keyStore(serverDir));
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        defaultSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // A fresh install: the bundled images are copied again at start, with their versions.
        delete(new File(System.getProperty("user.home"), ".marblelabdata"));
    }

    /**
     * Children go first because File.delete does not remove a non-empty folder; a missing folder
     * gives null children and a delete that does nothing.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    @After
    public void stopServer() throws Exception {
        // Restores the JVM-wide proxy and TLS defaults so later tests connect normally.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSockets);
        server.close();
    }

    private static Preferences prefs() {
        return Gdx.app.getPreferences("setting");
    }

    @Test
    public void configLoadReplacesTheListsAndStoresTheSettings() throws Throwable {
        new GameRun(temp.newFolder("prefs")).then(new GameRun.Step() {
            public boolean done() {
                // Waits until the menu is up and showHouseAd reads "2", the value from the served
                // config.
                if (!(GameView.game.getScreen() instanceof MainMenuScreen) || !"2".equals(prefs().getString("showHouseAd"))) {
                    return false;
                }
                assertArrayEquals(new String[] {"com.mivinia.candy.frozen", "com.example.fresh.game",
                        "com.sukame.penguin.adventure"}, AdLoader.iconAds);
                assertArrayEquals(new String[] {"com.mivinia.candy.frozen"}, AdLoader.fullAds);
                // Stored lists keep the served text with each newline turned into #.
                assertEquals(ICON_LIST.replace("\n", "#"), prefs().getString("iconAdList"));
                assertEquals("fullad1:com.mivinia.candy.frozen:1#", prefs().getString("fullAdList"));
                assertEquals("false", prefs().getString("iconAdSort"));
                assertEquals("1;0;2;3", prefs().getString("showInter4AdSeq"));
                return true;
            }
        }).run();
    }

    @Test
    public void raisedVersionsAndMissingImagesAreDownloaded() throws Throwable {
        new GameRun(temp.newFolder("prefs")).then(new GameRun.Step() {
            public boolean done() throws Exception {
                // Waits until both versions are stored; 14 and 1 come from the served list.
                if (prefs().getInteger("iconad1version", 0) != 14 || prefs().getInteger("iconad2version", 0) != 1) {
                    return false;
                }
                // Both were downloaded: one with a raised version, the other not bundled at all.
                assertArrayEquals(bundled("com_super_bunny_run"), Files.readAllBytes(cached("com.mivinia.candy.frozen").toPath()));
                assertArrayEquals(bundled("com_mongome_jungle_monkey2"), Files.readAllBytes(cached("com.example.fresh.game").toPath()));
                // Same version and cached: the bundled image stays.
                assertArrayEquals(bundled("com_sukame_penguin_adventure"), Files.readAllBytes(cached("com.sukame.penguin.adventure").toPath()));
                return true;
            }
        }).run();
    }

    @Test
    public void anIconAdClickReachesTheServerWithItsParameters() throws Throwable {
        final File log = new File(serverDir, "clicks.log");
        final String[] clicked = new String[1];
        new GameRun(temp.newFolder("prefs")).then(new GameRun.Step() {
            public boolean done() {
                // Waits for the menu's icon bar, records the first icon's package, then clicks it.
                if (!(GameView.game.getScreen() instanceof MainMenuScreen) || findAll(IconAdBar.class).isEmpty()) {
                    return false;
                }
                List<AdIcon> icons = findAll(findAll(IconAdBar.class).get(0), AdIcon.class, new ArrayList<AdIcon>());
                clicked[0] = icons.get(0).getPackageName();
                click(icons.get(0));
                return true;
            }
        }).then(new GameRun.Step() {
            public boolean done() throws Exception {
                // The server writes clicks.log when a click arrives, so its existence ends the
                // wait.
                if (!log.exists()) {
                    return false;
                }
                // plat and imei come from AppInfo.platform and imei, which only MainActivity fills
                // in, so on desktop they carry the field defaults.
                assertEquals("plat=&imei=&ad=" + clicked[0] + "&adType=iconAd\n",
                        new String(Files.readAllBytes(log.toPath()), "UTF-8"));
                return true;
            }
        }).run();
    }
}
