/*
 * Sends one ad-click report on its own thread by requesting a URL built from the platform, device
 * id, ad name and ad type; the response is ignored and failures are only logged.
 */
package com.mivinia.ads;

import com.mivinia.core.AppInfo;

import com.badlogic.gdx.Gdx;

final class AdClickReporter extends Thread {
	private String adName;
	private String adType;

	AdClickReporter(String name, String type) {
		adName = name;
		adType = type;
	}

	@Override
	public final void run() {
		try {
			AdLoader.getHttpContent("https://api.adserver.example/adclick.jsp?plat=" + AppInfo.platform
					+ "&imei=" + AppInfo.imei + "&ad=" + adName + "&adType=" + adType, "UTF-8");
		} catch (Exception e) {
			Gdx.app.log("", e.getMessage());
		}
	}
}
