package com.mivinia.core;

/**
 * The 800x480 layout that every stage and the camera use, and the device facts sent to the ad
 * server.
 */
public final class AppInfo {
	/**
	 * The design size stays 800x480; width, height and screenWidth start equal to it.
	 */
	public static int designWidth = 800;
	public static int designHeight = 480;
	public static int width = 800;
	public static int height = 480;
	public static int screenWidth = 800;

	/** App tag (package, version code and channel), set at start on Android. */
	public static String platform = "";
	/**
	 * Empty unless MainActivity sets it, so click reports sent from the desktop carry an empty
	 * imei.
	 */
	public static String imei = "";
	/** Variant of the full-screen ad images, part of their file names. */
	public static int fullAdVariant = 1;
}
