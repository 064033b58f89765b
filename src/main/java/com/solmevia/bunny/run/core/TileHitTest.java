/*
 * Checks pixel rectangles against the visible "main" layer of a Tiled map: hazard detection on the
 * left, right or bottom side, and passability below, left and right. init stores the map and tile
 * sizes in static fields that every check reads, so it must be called before any of them. Probe
 * points become cell indices by integer division. Hazards are tile id 18, and passability goes
 * through isAreaFree and isCellClearAt, where tiles 25 to 28 block only a band of heights and
 * other non-hazard tiles block fully.
 */
package com.solmevia.bunny.run.core;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;

/**
 * 地图分块碰撞检测
 */
public final class TileHitTest {
	public static void init(TiledMap map) {
		TileHitTest.map = map;

		MapProperties properties = map.getProperties();
		// These integer casts require the map to define tilewidth and tileheight.
		tileWidth = (Integer) properties.get("tilewidth");
		tileHeight = (Integer) properties.get("tileheight");

	}

	/**
	 * 左右下方向的陷阱检测
	 */
	public static boolean hasHazardInDirection(boolean left, boolean right,
			boolean bottom, float frameX, float frameY, float frameWidth,
			float frameHeight) {
		// Left is checked before right, and right before bottom; with no flag set the answer is
		// false.
		int startI, startJ, endI, endJ, midI, midJ;
		// 左右检测只测三点坐标，上下检测也只测三点坐标
		if (left) {
			// The left column probe sits 20 pixels inside the frame's left edge.
			startI = (int) (frameX + 20.0f) / tileWidth;
			startJ = (int) frameY / tileHeight;
			endI = startI;
			endJ = (int) (frameY + frameHeight / 2.0f) / tileHeight;
			midI = startI;
			midJ = (int) (frameY + frameHeight) / tileHeight;
		} else if (right) {
			startI = (int) (frameX + frameWidth) / tileWidth;
			startJ = (int) frameY / tileHeight;
			endI = startI;
			endJ = (int) (frameY + frameHeight / 2.0f) / tileHeight;
			midI = startI;
			midJ = (int) (frameY + frameHeight) / tileHeight;
		} else if (bottom) {
			// 检测左、中、右三点
			startI = (int) frameX / tileWidth;
			startJ = (int) frameY / tileHeight;
			// Despite the names, end is the centre column and mid the right edge. For example,
			// frameX = 100 and frameWidth = 60 with 40-pixel tiles give columns 2, 3 and 4.
			endI = (int) (frameX + frameWidth / 2.f) / tileWidth;
			endJ = startJ;
			midI = (int) (frameX + frameWidth) / tileWidth;
			midJ = startJ;
		} else {
			return false;
		}

		return hasHazardAtPoints(startI, startJ, endI, endJ, midI, midJ);

	}

	/**
	 * 给定三个点坐标，是否有一个点碰撞了陷阱
	 */
	private static boolean hasHazardAtPoints(int startI, int startJ, int endI,
			int endJ, int midI, int midJ) {
		boolean hasHazard = false;
		// Any visible layer is cast to a tile layer, so a visible non-tile layer would throw;
		// cells outside the layer come back null and count as free of hazards.
		for (MapLayer layer : map.getLayers()) {
			if (layer.isVisible()) {
				TiledMapTileLayer tLayer = (TiledMapTileLayer) layer;
				if (tLayer.getName().equals("main")) {
					Cell start = tLayer.getCell(startI, startJ);
					Cell mid = tLayer.getCell(midI, midJ);
					Cell end = tLayer.getCell(endI, endJ);
					if ((start != null && start.getTile().getId() == 18)
							|| (end != null && end.getTile().getId() == 18)
							|| (mid != null && mid.getTile().getId() == 18)) {
						hasHazard = true;
						break;
					}
				}
			}
		}
		return hasHazard;
	}

	/**
	 * 检测下方是否可以通行
	 */
	public static boolean isClearBelow(float frameX, float frameY,
			float frameWidth, float frameHeight) {

		// No inward offset here, unlike the 40 pixels in the other check below.
		int startI = (int) (frameX + 00.0f) / tileWidth;
		// Probes the row a whole frame height below frameY.
		int startJ = (int) (frameY - frameHeight) / tileHeight;
		int endI = (int) ((frameX + frameWidth) / tileWidth);
		int endJ = (int) (frameY - frameHeight) / tileHeight;
		int midI = (startI + endI) / 2;
		int midJ = endJ;

		int startX = (int) frameX;
		int startY = (int) (frameY - frameHeight);
		int endX = (int) (frameX + frameWidth);
		int endY = (int) (frameY - frameHeight);
		int midX = (startX + endX) / 2;
		int midY = startY;

		return isAreaFree(startI, startJ, endI, endJ, midI, midJ, startX,
				startY, endX, endY, midX, midY);

	}

	/**
	 * 左碰撞检测
	 */
	public static boolean isLeftClear(float frameX, float frameY,
			float frameWidth, float frameHeight) {
		// The probe column is 2 pixels left of the frame, at the rows of its top, its bottom and
		// the average of those two rows.
		int startI = (int) (frameX - 2.0f) / tileWidth;
		int startJ = (int) ((frameY + frameHeight) / tileHeight);
		int endI = (int) (frameX - 2.0f) / tileWidth;
		int endJ = (int) frameY / tileHeight;
		int midI = startI;
		int midJ = (startJ + endJ) / 2;

		int startX = (int) (frameX - 2.0f);
		int startY = (int) (frameY + frameHeight);
		int endX = (int) (frameX - 2.0f);
		int endY = (int) frameY;
		int midX = startX;
		int midY = (startY + endY) / 2;

		return isAreaFree(startI, startJ, endI, endJ, midI, midJ, startX,
				startY, endX, endY, midX, midY);
	}

	/**
	 * 右碰撞检测
	 */
	public static boolean isRightClear(float frameX, float frameY,
			float frameWidth, float frameHeight, float xInc) {
		int startI = (int) ((frameX + frameWidth + 2.0f) / tileWidth);
		int startJ = (int) ((frameY + frameHeight) / tileHeight);
		int endI = (int) ((frameX + frameWidth + 2.0f) / tileWidth);
		int endJ = (int) frameY / tileHeight;
		int midI = startI;
		int midJ = (startJ + endJ) / 2;

		int startX = (int) (frameX + frameWidth + 2.0f);
		int startY = (int) (frameY + frameHeight);
		int endX = (int) (frameX + frameWidth + 2.0f);
		int endY = (int) frameY;
		int midX = startX;
		int midY = (startY + endY) / 2;

		return isAreaFree(startI, startJ, endI, endJ, midI, midJ, startX,
				startY, endX, endY, midX, midY);
	}

	/**
	 * 给定三个瓦块坐标，判断那块地图是否可以通行
	 * 
	 * @return true 说明可以通过（无碰撞），false表示不可以通过（有碰撞）
	 */
	private static boolean isAreaFree(int startI, int startJ, int endI,
			int endJ, int midI, int midJ, int startX, int startY, int endX,
			int endY, int midX, int midY) {
		Cell s, m, e;

		for (MapLayer layer : map.getLayers()) {
			if (layer.isVisible()) {
				TiledMapTileLayer tLayer = (TiledMapTileLayer) layer;
				if (tLayer.getName().equals("main")) {
					s = tLayer.getCell(startI, startJ);
					m = tLayer.getCell(midI, midJ);
					e = tLayer.getCell(endI, endJ);

					// A layer whose three cells are all empty is skipped; the first one with any
					// cell decides the result, and if no layer decides, the area counts as clear.
					if (s == null && m == null && e == null) {
						continue;
					} else {
						// Each probe cell is tested at all three heights, and the chain stops at
						// the first block.
						return isCellClearAt(startI, startJ, s, startY)
								&& isCellClearAt(startI, startJ, s, endY)
								&& isCellClearAt(startI, startJ, s, midY)
								&& isCellClearAt(endI, endJ, e, startY)
								&& isCellClearAt(endI, endJ, e, endY)
								&& isCellClearAt(endI, endJ, e, midY)
								&& isCellClearAt(midI, midJ, m, startY)
								&& isCellClearAt(midI, midJ, m, endY)
								&& isCellClearAt(midI, midJ, m, midY);
					}
				}
			}
		}

		return true;
	}

	/**
	 * 检测单独的一小块地图，是否可以被多边形碰撞
	 * 
	 * @return true 表示该点不被此块阻挡
	 */
	private static boolean isCellClearAt(int i, int j, Cell cell, int miny) {
		if (cell != null) {
			// Pixel y where row j starts; for example, j = 3 with 40-pixel tiles gives 120.
			int cellY = j * tileHeight;
			switch (cell.getTile().getId()) {
			case 25: // 部分障碍块
			case 26: // 部分障碍块
			case 27: // 部分障碍块
			case 28: // 部分障碍块
				// Blocks only when miny lies 30 to 40 pixels above cellY, ends included, so 150 to
				// 160 in that example.
				if (miny >= cellY + 30 && miny <= cellY + 40) {
					return false;
				}
				break;
			case 18: // hazard，由 hasHazardAtPoints 单独检测
				break;
			default:
				// Any tile id not listed is solid.
				return false;
			}
		}
		return true;
	}

	/**
	 * Shared static state, written only by init.
	 */
	private static TiledMap map;
	private static int tileWidth;
	private static int tileHeight;
}
