/*
 * Answers pixel-space questions about a Tiled map: whether a rectangle touches hazard tiles,
 * whether the space above, below or beside it is passable, whether it has reached a right limit,
 * and which score actors overlap it. init must run first, since every check reads the static map
 * and tile sizes it stores. Each map check turns a few probe points into column and row indices by
 * integer division by the tile size. It then inspects the cells of the visible layer named "main",
 * looking for tile id 18 for hazards or using isCellClearAt for passability.
 */
package com.solmevia.bunny.run.core;

import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer.Cell;
import com.badlogic.gdx.utils.Array;
import com.solmevia.bunny.run.actors.ScoreActor;

import java.util.ArrayList;

/**
 * 地图分块碰撞检测
 */
public final class TileCollision {
	public static void init(TiledMap map, int rightEdgeX) {
		TileCollision.map = map;

		MapProperties properties = map.getProperties();
		// These casts fail if the map lacks integer tilewidth and tileheight properties.
		tileWidth = (Integer) properties.get("tilewidth");
		tileHeight = (Integer) properties.get("tileheight");

		TileCollision.rightEdgeX = rightEdgeX;
	}

	/**
	 * True once the right edge x + w reaches rightEdgeX, e.g. x = 380, w = 40, rightEdgeX = 420 gives
	 * true.
	 */
	public static boolean reachedRightEdge(float x, float w) {
		return x + w >= rightEdgeX;
	}

	/**
	 * Left wins over right, and right over bottom; with no flag set the answer is false. The side
	 * cases probe one column at the rows of the frame's bottom, middle and top, and the bottom
	 * case probes one row at three columns. For example, with 40-pixel tiles, frameX = 100,
	 * frameWidth = 60 and right set, the column is (100 + 60) / 40 = 4.
	 */
	public static boolean hasHazardInDirection(boolean left, boolean right,
			boolean bottom, float frameX, float frameY, float frameWidth,
			float frameHeight) {
		int startI, startJ, endI, endJ, midI, midJ;
		// 左右检测同一竖线上的三点，上下检测同一横线上的三点
		if (left) {
			// The left probe sits 40 pixels inside the frame's left edge, not on it.
			startI = (int) (frameX + 40.0f) / tileWidth;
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
			startI = (int) (frameX + 40.0f) / tileWidth;
			// 顶部只许检测中顶部和右顶部两点
			startJ = (int) frameY / tileHeight;
			// Despite the names, end is the horizontal centre and mid is the right edge.
			endI = (int) ((frameX + frameX + frameWidth) / 2.f) / tileWidth;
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
		// Every visible layer is cast to a tile layer, so a visible layer of any other kind would
		// throw here.
		for (MapLayer layer : map.getLayers()) {
			if (layer.isVisible()) {
				TiledMapTileLayer tLayer = (TiledMapTileLayer) layer;
				if (tLayer.getName().equals("main")) {
					// getCell gives null outside the layer bounds, which counts as no hazard.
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

	private static boolean isPointInside(float x, float y, ScoreActor actor) {
		// Points on the actor's edges count as inside.
		if (x >= actor.getX() && x <= actor.getX() + actor.getWidth()
				&& y >= actor.getY() && y <= actor.getY() + actor.getHeight()) {
			return true;
		} else {
			return false;
		}
	}

	public static Array<ScoreActor> getCollidingObjects(float frameX,
			float frameY, float frameWidth, float frameHeight,
			ArrayList<ScoreActor> objects) {
		Array<ScoreActor> actors = new Array<ScoreActor>();
		if (objects == null || objects.size() == 0) {
			return actors;
		}
		boolean leftBottom, leftMiddle, leftTop, topCenter, rightTop, rightMiddle, rightBottom, bottomCenter;
		// Each actor is tested against the frame's four corners and four edge midpoints, so an
		// actor small enough to fit between them without containing any of the eight points is not
		// reported.
		for (int i = 0; i < objects.size(); i++) {
			ScoreActor actor = objects.get(i);
			leftBottom = isPointInside(frameX, frameY, actor);
			leftMiddle = isPointInside(frameX, frameY + frameHeight / 2, actor);
			leftTop = isPointInside(frameX, frameY + frameHeight, actor);
			topCenter = isPointInside(frameX + frameWidth / 2, frameY
					+ frameHeight, actor);
			rightTop = isPointInside(frameX + frameWidth, frameY + frameHeight,
					actor);
			rightMiddle = isPointInside(frameX + frameWidth, frameY
					+ frameHeight / 2, actor);
			rightBottom = isPointInside(frameX + frameWidth, frameY, actor);
			bottomCenter = isPointInside(frameX + frameWidth / 2, frameY, actor);
			if (leftBottom || leftMiddle || leftTop || topCenter
					|| rightTop || rightMiddle || rightBottom || bottomCenter) {
				actors.add(actor);
			}
		}
		return actors;
	}

	public static boolean isClearAbove(float frameX, float frameY,
			float frameWidth, float frameHeight, float yInc) {
		int startI = (int) (frameX + 40.0f) / tileWidth;
		// The probed row is the frame's top moved up by yInc, so the check looks ahead of the next
		// upward step.
		int startJ = (int) ((frameY + frameHeight + yInc) / tileHeight);
		int endI = (int) ((frameX + frameWidth) / tileWidth);
		int endJ = (int) ((frameY + frameHeight + yInc) / tileHeight);
		// Integer midpoint of the two columns; for example, columns 3 and 6 give 4.
		int midI = (startI + endI) / 2;
		int midJ = endJ;

		int startX = (int) frameX;
		int startY = (int) (frameY + frameHeight + yInc);
		int endX = (int) (frameX + frameWidth);
		int endY = (int) (frameY + frameHeight + yInc);
		int midX = (startX + endX) / 2;
		int midY = startY;

		return isAreaFree(startI, startJ, endI, endJ, midI, midJ, startX,
				startY, endX, endY, midX, midY);
	}

	public static boolean isClearBelow(float frameX, float frameY,
			float frameWidth, float frameHeight) {
		int startI = (int) (frameX + 40.0f) / tileWidth;
		// The row probed is a whole frame height below frameY, not the frame's bottom edge itself.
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

	public static boolean isSideClear(boolean goingLeft, boolean goingRight,
			float frameX, float frameY, float frameWidth, float frameHeight,
			float xInc) {
		int startI, startJ, endI, endJ, midI, midJ;
		if (goingLeft) {
			// Probes sit 3 pixels outside the leading edge, at the rows of the frame's top, bottom
			// and middle.
			startI = (int) (frameX - 3.0f) / tileWidth;
			startJ = (int) ((frameY + frameHeight) / tileHeight);
			endI = (int) (frameX - 3.0f) / tileWidth;
			endJ = (int) frameY / tileHeight;
			midI = startI;
			midJ = (startJ + endJ) / 2;
		} else if (goingRight) {
			startI = (int) ((frameX + frameWidth + 3.0f) / tileWidth);
			startJ = (int) ((frameY + frameHeight) / tileHeight);
			endI = (int) ((frameX + frameWidth + 3.0f) / tileWidth);
			endJ = (int) frameY / tileHeight;
			midI = startI;
			midJ = (startJ + endJ) / 2;
		} else {
			// Giving neither direction counts as blocked.
			return false;
		}

		int startY = (int) (frameY + frameHeight);
		int endY = (int) frameY;

		int startX, endX, midX, midY;
		if (goingLeft) {
			startX = (int) (frameX - 3.0f);
			endX = (int) (frameX - 3.0f);
			midX = startX;
			midY = (startY + endY) / 2;
		} else if (goingRight) {
			startX = (int) (frameX + frameWidth + 3.0f);
			endX = (int) (3.0f + (frameX + frameWidth));
			midX = startX;
			midY = (startY + endY) / 2;
		} else {
			return false;
		}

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

		// Only the first visible "main" layer with a non-null probe cell decides; if all three of
		// its cells are empty, the loop moves on and ends in true. Each cell is checked at all
		// three probe heights, and the && chain stops at the first blocked one.
		for (MapLayer layer : map.getLayers()) {
			if (layer.isVisible()) {
				TiledMapTileLayer tLayer = (TiledMapTileLayer) layer;
				if (tLayer.getName().equals("main")) {
					s = tLayer.getCell(startI, startJ);
					m = tLayer.getCell(midI, midJ);
					e = tLayer.getCell(endI, endJ);

					if (s != null || m != null || e != null) {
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
		boolean result = true;
		if (cell != null) {
			// cellY is the pixel y where row j starts.
			int cellY = j * tileHeight;
			switch (cell.getTile().getId()) {
			case 25: // 部分障碍块
			case 26: // 部分障碍块
			case 27: // 部分障碍块
			case 28: // 部分障碍块
				// Tiles 25 to 28 block only a band from 30 to 40 pixels above the row start, ends
				// included. With 40-pixel tiles and j = 2, cellY = 80, so miny from 110 to 120 is
				// blocked and 100 passes.
				if (miny >= cellY + 30 && miny <= cellY + 40) {
					result = false;
				}
				break;
			case 18: // hazard，由 hasHazardAtPoints 单独检测
				break;
			// Any tile id not listed is solid.
			default:
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * These fields are set by init and shared by every check, so reinitialising with another map
	 * changes the result for all callers.
	 */
	private static TiledMap map;
	private static int tileWidth;
	private static int tileHeight;
	/**
	 * The pixel x that reachedRightEdge compares against.
	 */
	private static int rightEdgeX;
}
