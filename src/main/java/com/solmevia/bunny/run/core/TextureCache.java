/*
 * Hands out named regions from one atlas file, which is loaded on the first lookup. Every result
 * is memoised by name, so later calls skip the atlas search. reset disposes the atlas and drops
 * the instance, so regions handed out earlier must not be drawn afterwards.
 */
package com.solmevia.bunny.run.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.HashMap;
import java.util.Iterator;

public final class TextureCache {

	public static TextureCache getInstance() {
		if (instance == null) {
			instance = new TextureCache();
		}
		return instance;
	}

	public final TextureRegion getRegion(String name) {
		TextureRegion region = null;
		if (regions.containsKey(name)) {
			region = regions.get(name);
		} else {
			if (atlas == null) {
				atlas = new TextureAtlas(Gdx.files.internal("images/game.atlas"));
				Iterator<Texture> it = atlas.getTextures().iterator();
				Texture first = it.next();
				// Only the atlas's first page gets nearest-neighbour filtering.
				first.setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
			}
			region = atlas.findRegion(name);
			// A name the atlas lacks is stored as null, so later calls return null straight from
			// the map.
			regions.put(name, region);
		}
		return region;
	}
	
	/**
	 * Disposes the atlas's textures and drops the instance.
	 */
	public static void reset(){
		if (instance != null && instance.atlas != null) {
			instance.atlas.dispose();
		}
		instance = null;
	}
	
	private HashMap<String, TextureRegion> regions = new HashMap<String, TextureRegion>();
	
	private TextureAtlas atlas;
	
	private static TextureCache instance = null;

	private TextureCache() {
	}

}
