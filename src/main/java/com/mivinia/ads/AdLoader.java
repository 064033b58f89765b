/*
 * Manages the ad lists and their cached images. The lists come either from saved preferences or
 * built-in defaults (loadLocalAdLists) or from the server (startConfigLoad); each parse stores the
 * entries in the "setting" preferences and then either copies bundled images or downloads newer
 * ones into a hidden folder on storage. The static iconAds and fullAds arrays are the shared state
 * that the selection methods read: they pick cached, non-excluded ads, ordered by how often each
 * was shown, and count each full-ad show. Small helpers cover HTTP fetches, string splitting,
 * lenient parsing, deflate compression, bit flags, letter-only object serialization and package
 * lookups.
 */
package com.mivinia.ads;

import a.a.af;
import a.a.ak;
import a.a.ao;

import com.mivinia.core.AdExclusions;
import com.mivinia.core.AdShowRecord;
import com.mivinia.core.AppInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;

@Deprecated
public class AdLoader {
	/**
	 * Ids of the current icon ads in list order. loadLocalAdLists writes this array, and the
	 * network config threads replace it only when their parse succeeds.
	 */
	public static String[] iconAds;
	public static String[] fullAds;
	
	/**
	 * Builds the absolute cache path inside a hidden ".marblelabdata" folder, under external
	 * storage when it is available and under local storage otherwise.
	 */
	private static String getAdFilePath(String id, AdType type) {
		String local = "";
		if (Gdx.files.isExternalStorageAvailable()) {
			local = Gdx.files.getExternalStoragePath() + "/.marblelabdata/";
		} else {
			local = Gdx.files.getLocalStoragePath() + "/.marblelabdata/";
		}
		local += getAdFileName(id, type);
		return local;
	}
	
	/**
	 * Replaces dots with underscores. Full-screen ads add "_full_" and AppInfo.fullAdVariant, so
	 * id a.b with variant 2 gives a_b_full_2, while the icon name is a_b. A null id gives an empty
	 * name.
	 */
	public static String getAdFileName(String id, AdType type) {
		if (id == null) {
			return "";
		}
		String fileName = "";
		if (type == AdType.fullAd) {
			fileName = id.replace(".", "_") + "_full_" + AppInfo.fullAdVariant;
		} else {
			fileName = id.replace(".", "_");
		}
		return fileName;
	}
	
	/**
	 * An image counts as cached only when its file exists and is non-empty, so a zero-length file
	 * is treated as missing.
	 */
	public static boolean isAdImageCached(String id, final AdType type) {
		final String filePath = getAdFilePath(id, type);
		final File file  = new File(filePath);
		if (file.exists() && file.length() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Deletes any old file, then downloads the PNG on a new thread. The version is written under
	 * versionConfigName only after the bytes are saved. After a failure the file is gone and the
	 * old version stays, so the next network parse fetches the image again because isAdImageCached
	 * reports false.
	 */
	public static void downloadAdImage(final String adId, final String versionConfigName, final int version, final AdType adType) {
		String filePath = getAdFilePath(adId, adType);
		final File preFile = new File(filePath);
		if (preFile.exists()) {
			preFile.delete();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String adImgAddr = "";
				InputStream inputStream = null;
				HttpURLConnection conn = null;
				try {
					
					// The server file name is the local cache name plus ".png", so full-screen
					// images carry the variant suffix here too.
					adImgAddr = "https://api.adserver.example/adicons/" + getAdFileName(adId, adType) + ".png";
			        URL url = new URL(adImgAddr);
			        conn = (HttpURLConnection) url.openConnection();
		            conn.setConnectTimeout(10000);
		            conn.setReadTimeout(10000);
		            int code = conn.getResponseCode();
		            if (code == 200) {
		            	inputStream  = conn.getInputStream();
		                // Save the downloaded image to local storage.
		            	Preferences prefs = Gdx.app.getPreferences("setting");
		            	File file  = new File(filePath);
		    			// If the file was created after the delete above, nothing is saved and no
		    			// version is recorded.
		    			if (!file.exists()) {
		    				File dir = file.getParentFile();
		    				if (!dir.exists()) {
		    					dir.mkdirs();
		    				}
		    				file.createNewFile();
		    				
		    				FileOutputStream outputStream = new FileOutputStream(filePath);
		    				try {
		    					byte[] content = readStream(inputStream);
		    					outputStream.write(content);
		    					outputStream.flush();
		    					outputStream.close();
		    					prefs.putInteger(versionConfigName, version);
		    					prefs.flush();
		    					Gdx.app.log("AdImageLoader", "save okay " + filePath);
		    				} catch (Exception ex) {
		    					// Removing the partial file keeps isAdImageCached from reporting a
		    					// broken image as cached.
		    					file.delete();
		    					Gdx.app.error("AdImageLoader", "save fail " + filePath, ex);
		    				} finally {
		    					outputStream.close();
		    				}
		    			}
		            } else {
		            	Gdx.app.log("AdImageLoader", "down fail " + adImgAddr + " " + code);
		            }
				} catch (Exception e) {
					preFile.delete();
					Gdx.app.error("AdImageLoader", "down fail " + adImgAddr + e.getMessage(), e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Reads the whole stream into memory in 1 KB chunks until end of stream; the caller still owns
	 * and closes the input stream.
	 */
	private static byte[] readStream(InputStream inputStream) throws Exception {
		  ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		  byte[] buffer = new byte[1024];
		  int len=-1;
		  while((len = inputStream.read(buffer)) != -1){
		   outStream.write(buffer, 0, len);
		  }
		  outStream.close();
		  return outStream.toByteArray();
    }
	
	/**
	 * Loads the cached icon as a texture and returns its 72 by 72 pixel region starting at the
	 * top-left corner. Any failure, including a missing file, is logged and yields null.
	 */
	public static TextureRegion loadIconAdTexture(String adKey) {
		TextureRegion region = null;
		try {
			String filePath = getAdFilePath(adKey, AdType.iconAd);
			FileHandle file = Gdx.files.absolute(filePath);
			region = new TextureRegion(new Texture(file), 72, 72);
		} catch (Throwable e) {
			region = null;
			Gdx.app.error("AdImageLoader", "getAdImageFromLocal error " + adKey, e);
		}
		return region;
	}
	
	/**
	 * Returns the whole cached full-screen image as one region; any failure, including a missing
	 * file, is logged and yields null.
	 */
	public static TextureRegion loadFullAdTexture(String adKey) {
		TextureRegion region = null;
		try {
			String filePath = getAdFilePath(adKey, AdType.fullAd);
			FileHandle file = Gdx.files.absolute(filePath);
			region = new TextureRegion(new Texture(file));
		} catch (Throwable e) {
			region = null;
			Gdx.app.error("AdImageLoader", "getFullAdImageFromLocal error " + adKey, e);
		}
		return region;
	}
	
	/**
	 * Copies the bundled image from the "adimages" assets only when no cached file exists, so a
	 * file already downloaded from the server is kept. The version is recorded only after the
	 * copy; errors such as a missing asset are logged and leave it unchanged.
	 */
	public static void copyAdImageFromAssets(String adKey, String versionConfigName, int version, AdType type) {
		Preferences prefs = Gdx.app.getPreferences("setting");
		try {
			String destPath = getAdFilePath(adKey, type);
			File destFile = new File(destPath);
			if (!destFile.exists()) {
				FileHandle src = Gdx.files.internal("adimages/" + getAdFileName(adKey, type));
				File dir = destFile.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();
				}
				destFile.createNewFile();

				src.copyTo(new FileHandle(destFile));
				prefs.putInteger(versionConfigName, version);
				prefs.flush();
			}
		} catch (Exception e) {
			Gdx.app.error("AdImageLoader", "copyAdImg error " + adKey + " " + type, e);
		}
	}

	public AdLoader(Date now, int cachedVersion, Set<String> set, boolean installAdsLoaded, Location lastKnownLocation) {
	}


	/**
	 * Returns the telephony device id, or a placeholder of dashes when the service lookup or the
	 * call throws.
	 */
	public static String getDeviceId2(Context context) {
		String imei = "---------------";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei =  telephonyManager.getDeviceId();
		} catch (Exception e) {
		}
		return imei;
	}
	
	/**
	 * Joins package name, version code and channel with underscores, for example pkg_12_no when no
	 * channel is set; a failed lookup gives an empty string.
	 */
	public static String getAppVersionTag(Context context) {
		try {
			String pkName = context.getPackageName();
			PackageInfo pi = context.getPackageManager().getPackageInfo(pkName, 0);
			return pi.packageName + "_" + pi.versionCode + "_" + getUmengChannel(context);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		} catch (NullPointerException e) {
			return "";
		}
	}

	/**
	 * Reads the UMENG_CHANNEL string from the manifest metadata. It falls back to "no" when the
	 * entry, the metadata bundle or the package info is missing.
	 */
	public static String getUmengChannel(Context context) {
		try {
			String channel = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
			if (channel == null) {
				channel = "no";
			}
			return channel;
		} catch (PackageManager.NameNotFoundException e) {
			return "no";
		} catch (NullPointerException e) {
			return "no";
		}
	}
	
	/**
	 * Performs a GET with 10-second connect and read timeouts, and decodes the body with the given
	 * charset only on status 200. Any other status or an exception yields an empty string.
	 */
	public static String getHttpContent(String url, String encode) {
		URL ur = null;
		HttpURLConnection conn = null;
		String rel = "";
		try {
			ur = new URL(url);
			conn = (HttpURLConnection) ur.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            if (code == 200) {
            	BufferedInputStream inputStream = new BufferedInputStream(conn.getInputStream());
    			rel = new String(readStream(inputStream), encode);
            }
            Gdx.app.log("HttpUtil - getXMLContent -", ur.toString() + ":" + code);
		} catch (Exception e) {
			Gdx.app.error("HttpUtil - getXMLContent -", ur.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return rel;
	}
	
	/**
	 * Splits on a literal separator, not a regex, keeping empty parts in the middle but dropping
	 * trailing ones: "a##b##" split on "#" gives [a, "", b]. Null input or an empty separator
	 * returns null, and an empty string gives an empty array.
	 */
	public static String[] splitString(String str, String separator) {
		if (str == null || separator.length() == 0) {
			return null;
		}
		List<String> tmp = new ArrayList<String>();
		int lastPos = 0;
		while (true) {
			int index = str.indexOf(separator, lastPos);
			if (index < 0) {
				tmp.add(str.substring(lastPos));
				break;
			} else {
				tmp.add(str.substring(lastPos, index));
				lastPos = index + separator.length();
			}
		}
		
		// Drop only the trailing empty parts.
		for (int i = tmp.size() - 1; i >= 0 && tmp.get(i).length() == 0; i--) {
			tmp.remove(i);
		}
		
		return tmp.toArray(new String[0]);
	}
	
	/**
	 * Null or non-numeric text gives the default: "13" gives 13, while "x" gives defaultValue.
	 */
	public static int parseIntOrDefault(String value, int defaultValue) {
		int result = defaultValue;
		if (value != null) {
			try {
				result = Integer.parseInt(value);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}
	
	/**
	 * Boolean.parseBoolean does not throw, so the default applies only to null; any other text
	 * except "true" in any case gives false.
	 */
	public static boolean parseBooleanOrDefault(String value, boolean defaultValue) {
		boolean result = defaultValue;
		if (value != null) {
			try {
				result = Boolean.parseBoolean(value);
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}
	
	/**
	 * Byte count produced by the latest deflate call; all callers share it, and it is reset at the
	 * start of each non-empty compression.
	 */
	public static int deflatedSize = 0;
	/**
	 * Returns null when ao.c(input) is true; otherwise encodes the string with the given charset
	 * and compresses it.
	 */
	public static byte[] deflateString(String input, String charset) throws IOException {
		byte[] deflated;
		if (ao.c(input)) {
			deflated = null;
		} else {
			deflated = deflate(input.getBytes(charset));
		}
		return deflated;
	}

	/**
	 * Compresses in zlib format at the default level, draining an 8 KB buffer until the deflater
	 * reports finished. Null or empty input returns null rather than an empty array.
	 */
	public static byte[] deflate(byte[] input) throws IOException {
		byte[] output = null;
		if (input != null) {
			if (input.length > 0) {
				Deflater deflater = new Deflater();
				deflater.setInput(input);
				deflater.finish();
	
				byte[] buffer = new byte[8192];
				deflatedSize = 0;
				ByteArrayOutputStream baos = null;
				try {
					baos = new ByteArrayOutputStream();
					while (!deflater.finished()) {
						int count = deflater.deflate(buffer);
						deflatedSize += count;
						baos.write(buffer, 0, count);
					}
					deflater.end();
				} finally {
					if (baos != null) {
						baos.close();
					}
				}
				output = baos.toByteArray();
			}
		}
		return output;
	}
	
	/**
	 * Tests one bit, counted from the lowest: src 0b0100 with pos 2 gives true.
	 */
	public static boolean isBitSet(byte src, int pos) {
		return (src & (1 << pos)) != 0;
	}
	
	/**
	 * Returns the byte with bit pos set or cleared: setting pos 0 on 0b0100 gives 0b0101, and
	 * clearing pos 2 gives 0.
	 */
	public static byte setBit(byte src, int pos, boolean value) {
		if (value) {
			src = (byte)(src | (1 << pos));
		} else {
			src = (byte)(src & ~(1 << pos));
		}
		return src;
	}
	
	/**
	 * Java-serializes the object and turns the bytes into letters with encodeBytes. A null object
	 * gives an empty string, and a serialization failure gives null.
	 */
	public static String serializeToString(Serializable obj) {
		String rel;
		if (obj == null) {
			rel = "";
		} else {
			try {
				ByteArrayOutputStream boutput = new ByteArrayOutputStream();
				ObjectOutputStream objectOutput = new ObjectOutputStream(boutput); 
				objectOutput.writeObject(obj);
				objectOutput.close();
				rel = encodeBytes(boutput.toByteArray());
			} catch (Exception e) {
				e.printStackTrace();
				rel = null;
			}
 		}
		return rel;
	}

	/**
	 * Reverses serializeToString; null, empty or undecodable text yields null.
	 */
	public static Object deserializeFromString(String data) {
		Object obj = null;
		byte[] bytes;
		if (data == null || data.length() == 0) {
			
		} else {
			try {
				bytes = decodeBytes(data);
				ByteArrayInputStream binput = new ByteArrayInputStream(bytes);
				ObjectInputStream objectInput = new ObjectInputStream(binput);
				obj = objectInput.readObject();
			} catch (Exception e) {
			}
		}
		return obj;
	}
	
	/**
	 * Writes each byte as two letters from 'a' to 'p', high nibble first: 0x3F becomes "dp" and
	 * 0x00 becomes "aa", so the output is twice the input length.
	 */
	public static String encodeBytes(byte[] data) {
		StringBuffer encoded = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			encoded.append((char)(97 + ((data[i] >> 4) & 0x0F)));
			encoded.append((char)(97 + (data[i] & 0x0F)));
		}
		return encoded.toString();
	}

	/**
	 * Reverses encodeBytes: "dp" gives 0x3F. Nibbles of 8 or more overflow into the sign bit, so
	 * "pp" gives 0xFF, that is -1.
	 */
	public static byte[] decodeBytes(String encode) {
		byte[] decoded = new byte[encode.length() / 2];
		for (int i = 0; i < encode.length(); i += 2) {
			char n = encode.charAt(i);
			decoded[i / 2] = (byte)((n - 97) << 4);
			n = encode.charAt(i + 1);
			decoded[i / 2] = (byte)(decoded[i / 2] + (n - 97));
		}
		return decoded;
	}
	
	/**
	 * Opens shared preferences of the given name in private mode, readable only by this app.
	 */
	public static SharedPreferences getPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Preferences where getTrafficStats keeps the last seen traffic totals.
	 */
	public static SharedPreferences getUmengPreferences(Context context) {
		return context.getSharedPreferences("umeng_general_config",
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Reads this app's received and sent byte totals by reflection, saves them as "dntr" and
	 * "uptr", and returns the growth since the previously saved totals. A result is built only
	 * when both current totals, both saved totals and both differences are positive; otherwise, or
	 * on a reflection failure, it returns null. For example, saved 1000 received and now 1500 puts
	 * 500 in b.
	 */
	public static af getTrafficStats(Context ctx) {
		af trafficStatsData = null;
		try {
			Class<?> trafficStatsClass = Class.forName("android.net.TrafficStats");
			Method  getUidRxBytesMethod = trafficStatsClass.getMethod("getUidRxBytes", new Class[]{Integer.TYPE});
			Method  getUidTxBytesMethod = trafficStatsClass.getMethod("getUidTxBytes", new Class[]{Integer.TYPE}); 
			int uid = ctx.getApplicationInfo().uid;
			long[] traffic = uid == -1 ? null : new long[]{((Long)getUidRxBytesMethod.invoke(null, new Object[]{Integer.valueOf(uid)})).longValue(), ((Long)getUidTxBytesMethod.invoke(null, new Object[]{Integer.valueOf(uid)})).longValue()};
			if (traffic[0] > 0L && traffic[1] > 0L) {
				SharedPreferences prefs = AdLoader.getUmengPreferences(ctx);
				long lastUptr = prefs.getLong("uptr", -1L);
				long lastDntr = prefs.getLong("dntr", -1L);
				// Totals are saved before the comparison, so each call measures traffic since the
				// previous call even when it returns null.
				prefs.edit().putLong("uptr", traffic[1]).putLong("dntr", traffic[0]).commit();
				if (lastUptr > 0L && lastDntr > 0L) {
					traffic[0] = traffic[0] - lastDntr;
					traffic[1] = traffic[1] - lastUptr;
					if (traffic[0] > 0L && traffic[1] > 0L) {
						trafficStatsData = new af();
							
						trafficStatsData.b = (int)traffic[0];
						trafficStatsData.b(true);
						trafficStatsData.a_4 = (int)traffic[1];
						trafficStatsData.a(true);
					}
				}
			}
		} catch (Exception e) {
			ak.d("MobclickAgent", "sdk less than 2.2 has get no traffic");
		}
		return trafficStatsData;
	}
	
	/**
	 * Network results replace iconAds and fullAds later, from other threads.
	 */
	public static void startConfigLoad() {
		new ConfigLoadThread().start();
	}
	
	/**
	 * Uses the saved lists, or the AdConfig2 defaults when none are saved, turning '#' back into
	 * newlines. A local parse copies bundled images instead of downloading, and a failed parse
	 * sets the array to null.
	 */
	public static void loadLocalAdLists() {
		Preferences prefs = Gdx.app.getPreferences("setting");
		String adList = prefs.getString("iconAdList", AdConfig2.iconAdConfig);
		if (adList != null && adList.length() > 0) {
			iconAds = parseIconAdList(adList.replace("#", "\n"), false);
		}
		
		adList = prefs.getString("fullAdList", AdConfig2.fullAdConfig);
		if (adList != null && adList.length() > 0) {
			fullAds = parseFullAdList(adList.replace("#", "\n"), false);
		}
	}
	
	/**
	 * Parses newline-separated key:id:version entries into the ids in list order, stores each key
	 * to id pair, and saves the whole list in '#' form for the next local load. Version
	 * preferences are kept per position ("iconad1version" and so on), not per id. Any entry with
	 * fewer than three parts makes the whole call log the error and return null.
	 */
	static String[] parseIconAdList(String list, boolean isNet) {
		String[] adarray = null;
		try {
			Preferences prefs = Gdx.app.getPreferences("setting");
			String[] ads = AdLoader.splitString(list, "\n");
			adarray = new String[ads.length];
			String[] paras;
			int[] curidVersion = new int[ads.length];
			int[] oldidVersion = new int[ads.length];
			for (int i = 0; i < ads.length; i++) {
				oldidVersion[i] = prefs.getInteger("iconad" + (i + 1) + "version", 0);
				paras = AdLoader.splitString(ads[i], ":");
				adarray[i] = paras[1];
				curidVersion[i] = AdLoader.parseIntOrDefault(paras[2], 0);
				prefs.putString(paras[0], paras[1]);
				Gdx.app.log("AdLoader - loadIconAd - " + (isNet ? "Net" : "Local"), "loadIconAd:" + paras[0] + " " + paras[1] + " " + paras[2]);
			}
			prefs.putString("iconAdList", list.replace("\n", "#"));
			prefs.flush();
			if (isNet) {
				for (int i = 0; i < ads.length; i++) {
					// An image is fetched when the served version is higher than the recorded one
					// or the file is not cached: recorded 12 and served 13 triggers a download
					// even when a file exists.
					if (curidVersion[i] > oldidVersion[i] || !isAdImageCached(adarray[i], AdType.iconAd)) {
						AdLoader.downloadAdImage(adarray[i], "iconad" + (i + 1) + "version", curidVersion[i], AdType.iconAd);
					}
				}
			} else {
				// Every entry goes to copyAdImageFromAssets, which skips ids that already have a
				// cached file.
				for (int i = 0; i < ads.length; i++) {
					AdLoader.copyAdImageFromAssets(adarray[i], "iconad" + (i + 1) + "version", curidVersion[i], AdType.iconAd);
				}
			}
		} catch (Exception e) {
			adarray = null;
			Gdx.app.error("AdLoader-loadIconAd", "loadIconAd Fail", e);
		}
		return adarray;
	}

	/**
	 * Same steps as parseIconAdList for full-screen ads, using "fullad<n>version" slot keys and
	 * image names with the variant suffix.
	 */
	static String[] parseFullAdList(String adList, boolean isNet) {
		String[] fulls = null;
		try {
			Preferences prefs = Gdx.app.getPreferences("setting");
			String[] ads = AdLoader.splitString(adList, "\n");
			fulls = new String[ads.length];
			String[] paras;
			int[] curidVersion = new int[ads.length];
			int[] oldidVersion = new int[ads.length];
			for (int i = 0; i < ads.length; i++) {
				oldidVersion[i] = prefs.getInteger("fullad" + (i + 1) + "version", 0);
				paras = AdLoader.splitString(ads[i], ":");
				fulls[i] = paras[1];
				curidVersion[i] = AdLoader.parseIntOrDefault(paras[2], 0);
				prefs.putString(paras[0], paras[1]);
				Gdx.app.log("AdLoader - loadFullAd - " + (isNet ? "Net" : "Local"), paras[0] + " " + paras[1] + " " + paras[2]);
			}
			prefs.putString("fullAdList", adList.replace("\n", "#"));
			prefs.flush();
			if (isNet) {
				for (int i = 0; i < ads.length; i++) {
					if (curidVersion[i] > oldidVersion[i] || !isAdImageCached(fulls[i], AdType.fullAd)) {
						downloadAdImage(fulls[i], "fullad" + (i + 1) + "version", curidVersion[i], AdType.fullAd);
					}
				}
			} else {
				for (int i = 0; i < ads.length; i++) {
					copyAdImageFromAssets(fulls[i], "fullad" + (i + 1) + "version", curidVersion[i], AdType.fullAd);
				}
			}
		} catch (Exception e) {
			fulls = null;
			Gdx.app.error("AdLoader", "loadFullAd Fail", e);
		}
		return fulls;
	}
	
	/**
	 * Collects each icon ad that is not excluded and has a cached image, as a record of its list
	 * position and its "_showTimes_iconad" count. The result is empty when no list is loaded. This
	 * method reads the counts but does not change them.
	 */
	public static Array<AdShowRecord> getIconAdsToShow(AdExclusions exclusions) {
		Preferences prefs = Gdx.app.getPreferences("setting");
		Map<String, Boolean> exSet = exclusions.getExcludedAds();
		String[] iconAds = AdLoader.iconAds;
		Array<AdShowRecord> allowed = new Array<AdShowRecord>();
		if (iconAds != null && iconAds.length > 0) {
			int showTimes;
			for (int i = 0; i < iconAds.length; i++) {
				showTimes = prefs.getInteger(iconAds[i] + "_showTimes_iconad", 0);
				if (!exSet.containsKey(iconAds[i])) {
					if (AdLoader.isAdImageCached(iconAds[i], AdType.iconAd)) {
						allowed.add(new AdShowRecord(i, showTimes));
					}
	    		}
			}
			// The preference defaults to "true" and parseBooleanOrDefault falls back only on null,
			// so any stored text other than true, in any case, disables sorting.
			String iconAdSort = prefs.getString("iconAdSort", "true");
			boolean sorted = AdLoader.parseBooleanOrDefault(iconAdSort, true);
			if (allowed.size > 0 && sorted) {
				allowed.sort(new IconShowTimesComparator());
			}
		}
		return allowed;
	}

	/**
	 * Picks the non-excluded, cached full-screen ad with the lowest show count, increments its
	 * stored count and returns its id; it returns an empty string when no ad qualifies.
	 */
	public static String getFullAdToShow(AdExclusions exclusions, boolean all) {
		Preferences prefs = Gdx.app.getPreferences("setting");
		Map<String, Boolean> exSet = exclusions.getExcludedAds();
		String rel = "";
		String[] fullAds = AdLoader.fullAds;
		Array<AdShowRecord> list = new Array<AdShowRecord>();
		if (fullAds != null && fullAds.length > 0) {
			int showTimes;
			for (int i = 0; i < fullAds.length; i++) {
				showTimes = prefs.getInteger(fullAds[i] + "_showTimes_fullad", 0);
				if (!exSet.containsKey(fullAds[i])) {
					if (AdLoader.isAdImageCached(fullAds[i], AdType.fullAd)) {
						list.add(new AdShowRecord(i, showTimes));
					}
				}
			}

			if (list.size > 0) {
				// libGDX Array.sort is stable, so ties keep list order: with counts [2, 0, 0] the
				// second ad wins and its count becomes 1.
				list.sort(new FullAdShowTimesComparator());
				rel = fullAds[list.get(0).index];
				prefs.putInteger(rel + "_showTimes_fullad", list.get(0).showTimes + 1);
				prefs.flush();
			}
		}
		return rel;
	}
	
	/**
	 * Sends the report on a background thread; a type that is neither iconAd nor fullAd, including
	 * null, sends nothing.
	 */
	public static void reportAdClick(String adKey, AdType type) {
		if (type == AdType.iconAd) {
			sendClickReport(adKey, "iconAd");
		}
		if (type == AdType.fullAd) {
			sendClickReport(adKey, "fullAd");
		}
	}
	
	private static void sendClickReport(final String name, final String type) {
		new AdClickReporter(name, type).start();
	}
}
