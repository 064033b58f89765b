/*
 * Fetches the ad configuration from the server in the background and applies its three
 * "****"-separated parts. The icon list and the full list are each parsed on a further thread that
 * replaces AdLoader's array only when the parse succeeds. The third part holds name:value lines
 * that are written straight into the "setting" preferences.
 */
package com.mivinia.ads;

import com.mivinia.core.AppInfo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

final class ConfigLoadThread extends Thread {

	@Override
	public final void run() {
		try {
			Preferences prefs = Gdx.app.getPreferences("setting");
			String httpContent = AdLoader.getHttpContent("https://api.adserver.example/showad2.jsp?plat=" + AppInfo.platform
					+"&imei=" + AppInfo.imei + "&fx=" + AppInfo.fullAdVariant, "UTF-8");
			
			// An empty or failed response splits into fewer than three parts, so the missing part
			// throws either in a worker thread, where it is ignored, or below, where it is logged.
			final String[] parts = AdLoader.splitString(httpContent, "****");
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String[] icon = AdLoader.parseIconAdList(parts[0], true);
						if (icon != null) {
							AdLoader.iconAds = icon;
						}
					} catch (Exception e) {
					}
				}
			}).start();
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String[] full = AdLoader.parseFullAdList(parts[1], true);
						if (full != null) {
							AdLoader.fullAds = full;
						}
					} catch (Exception e) {
					}
				}
			}).start();
			
			String[] tmp = AdLoader.splitString(parts[2], "\n");
			for (String line : tmp) {
				String[] nva = AdLoader.splitString(line, ":");
				prefs.putString(nva[0], nva[1]);
				Gdx.app.log("AdLoader - loadConifg - ", nva[0] + " " + nva[1]);
			}
			prefs.flush();
		} catch (Exception e) {
			Gdx.app.error("AdLoader-loadConifg", "", e);
		}
	}
}
