/*
 * Holds the built-in icon and full-screen ad lists that AdLoader.loadLocalAdLists falls back to
 * when the "setting" preferences hold no saved list.
 */
package com.mivinia.ads;

public final class AdConfig2 {

	/**
	 * Entries are separated by '#' and each has the form key:id:version; loadLocalAdLists turns
	 * each '#' into a newline, and the parsers split each entry on ':' and use the first three
	 * parts.
	 */
	public static String iconAdConfig = "ad1:com.mivinia.jungle.marble.blast2:13#ad2:com.mongome.jungle.monkey2:13#ad3:com.mivinia.candy.frozen:13#ad4:com.mivinia.jungle.marble.blast:13#ad5:com.savgame.jungle.panda.run:13#ad6:com.gamerace.jungle.motorbike.racing:13#ad7:com.mivinia.fruit.line.mania:13#ad8:com.sukame.penguin.adventure:13#ad9:com.mongome.jungle.monkey.saga:13#ad10:com.savgame.candy.blast.legend:13#ad11:com.bikerace.motorbike.hill.climb:13#ad12:com.coolstudios.panda.bubble.pop:13#ad13:com.super.bunny.run:13#";
	public static String fullAdConfig = "fullad1:com.mivinia.jungle.marble.blast2:1#fullad2:com.super.bunny.run:1#fullad3:com.savgame.jungle.panda.run:1#fullad4:com.mivinia.candy.frozen:1#fullad5:com.mivinia.jungle.marble.blast:1#fullad6:com.sukame.penguin.adventure:1#fullad7:com.bikerace.motorbike.hill.climb:1#fullad8:com.mongome.jungle.monkey.saga:1#fullad9:com.coolstudios.panda.bubble.pop:1#";
	
}
