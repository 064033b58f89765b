/*
 * Checks AdLoader's pure helpers directly, then runs under Robolectric with MainActivity set up to
 * check how icon ads are chosen from cached images, exclusions and stored show counts.
 */
package com.mivinia.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.mivinia.core.AdExclusions;
import com.mivinia.core.AdShowRecord;
import com.solmevia.bunny.run.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

	@Test
	public void splitStringDropsOnlyTrailingEmptyParts() {
		// Split keeps leading and inner empty parts but drops trailing ones: ";a;;b;;" gives "",
		// "a", "", "b". Empty input gives an empty array; null input or an empty separator gives
		// null.
		assertArrayEquals(new String[] {"", "a", "", "b"}, AdLoader.splitString(";a;;b;;", ";"));
		assertArrayEquals(new String[] {"ad1", "com.x", "13"}, AdLoader.splitString("ad1:com.x:13", ":"));
		assertArrayEquals(new String[0], AdLoader.splitString("", "\n"));
		assertNull(AdLoader.splitString(null, ";"));
		assertNull(AdLoader.splitString("a;b", ""));
	}

	@Test
	public void parseFallsBackToTheDefault() {
		assertEquals(12, AdLoader.parseIntOrDefault("12", 7));
		// The default is used for unparsable or null numbers and for a null boolean, while
		// unrecognised boolean text such as "yes" gives false rather than the default.
		assertEquals(7, AdLoader.parseIntOrDefault("x", 7));
		assertEquals(7, AdLoader.parseIntOrDefault(null, 7));
		assertFalse(AdLoader.parseBooleanOrDefault("false", true));
		assertFalse(AdLoader.parseBooleanOrDefault("yes", true));
		assertTrue(AdLoader.parseBooleanOrDefault(null, true));
	}

	@Test
	public void encodedBytesAndSerializedObjectsComeBack() {
		// The bytes cover zero, both signed extremes and -1, so the round trip must handle
		// negatives; the expected text pins the exact encoding.
		byte[] bytes = {0, 31, 127, -128, -1};
		String encoded = AdLoader.encodeBytes(bytes);
		assertEquals("aabphpiapp", encoded);
		assertArrayEquals(bytes, AdLoader.decodeBytes(encoded));

		ArrayList<String> list = new ArrayList<String>(Arrays.asList("ad1", "ad2"));
		assertEquals(list, AdLoader.deserializeFromString(AdLoader.serializeToString(list)));
		// Null serializes to an empty string, and an empty string deserializes to null.
		assertEquals("", AdLoader.serializeToString(null));
		assertNull(AdLoader.deserializeFromString(""));
	}

	private static void cacheIconImage(String ad) throws Exception {
		String dir = Gdx.files.isExternalStorageAvailable() ? Gdx.files.getExternalStoragePath()
				: Gdx.files.getLocalStoragePath();
		// A one-byte file under .marblelabdata, named by getAdFileName, is enough for the test to
		// count the ad as cached.
		File file = new File(dir + "/.marblelabdata/" + AdLoader.getAdFileName(ad, AdType.iconAd));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(1);
		out.close();
	}

	private static int[] indexes(Array<AdShowRecord> records) {
		int[] indexes = new int[records.size];
		for (int i = 0; i < records.size; i++) {
			indexes[i] = records.get(i).index;
		}
		return indexes;
	}

	@Test
	public void iconAdsToShowSkipExcludedAndUncachedAndSortByShowCount() throws Exception {
		// Setting up MainActivity starts the libGDX Android backend, so Gdx.files and Gdx.app
		// preferences exist.
		Robolectric.buildActivity(MainActivity.class).setup();
		AdLoader.iconAds = new String[] {"com.a", "com.b", "com.c", "com.d"};
		cacheIconImage("com.a");
		cacheIconImage("com.b");
		cacheIconImage("com.d");
		Preferences prefs = Gdx.app.getPreferences("setting");
		prefs.putInteger("com.a_showTimes_iconad", 5);
		prefs.putInteger("com.b_showTimes_iconad", 1);
		prefs.flush();
		AdExclusions exclusions = new AdExclusions();
		exclusions.getExcludedAds().put("com.d", true);

		// com.c has no cached image and com.d is excluded, leaving com.a (index 0, shown 5 times)
		// and com.b (index 1, shown once); sorted by fewest shows that is {1, 0}. With iconAdSort
		// "false" the list order {0, 1} stays.
		assertArrayEquals(new int[] {1, 0}, indexes(AdLoader.getIconAdsToShow(exclusions)));
		prefs.putString("iconAdSort", "false");
		prefs.flush();
		assertArrayEquals(new int[] {0, 1}, indexes(AdLoader.getIconAdsToShow(exclusions)));
	}
}
