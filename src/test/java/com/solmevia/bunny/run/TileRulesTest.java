package com.solmevia.bunny.run;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;
import com.solmevia.bunny.run.core.TileCollision;
import com.solmevia.bunny.run.core.TileHitTest;

import org.junit.Before;
import org.junit.Test;

/**
 * TileCollision and TileHitTest on a small map of 40 px tiles: a solid floor (row 0) with a
 * hazard at column 3, a wall block at column 6 row 1, and a partial block at column 1 row 2.
 */
public class TileRulesTest {

    private static void put(TiledMapTileLayer layer, int x, int y, int id) {
        // The rules go by the tile id. The texture region is left empty.
        StaticTiledMapTile tile = new StaticTiledMapTile(new TextureRegion());
        tile.setId(id);
        TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
        cell.setTile(tile);
        layer.setCell(x, y, cell);
    }

    @Before
    public void setUp() {
        TiledMap map = new TiledMap();
        map.getProperties().put("tilewidth", 40);
        map.getProperties().put("tileheight", 40);
        // 8 by 6 cells of 40 px make the map 320 by 240 px. 320 is the width given to
        // TileCollision.init.
        TiledMapTileLayer main = new TiledMapTileLayer(8, 6, 40, 40);
        main.setName("main");
        for (int x = 0; x < 8; x++) {
            // Id 18 is the hazard at column 3 and id 1 is the floor. 2 and 25 below are the wall
            // and the partial block.
            put(main, x, 0, x == 3 ? 18 : 1);
        }
        put(main, 6, 1, 2);
        put(main, 1, 2, 25);
        map.getLayers().add(main);
        TileCollision.init(map, 320);
        TileHitTest.init(map);
    }

    @Test
    public void solidTilesBlockAndEmptyOnesDoNot() {
        // Standing on the floor: the row under the feet is solid.
        assertFalse(TileCollision.isClearBelow(0, 40, 70, 1));
        assertFalse(TileHitTest.isClearBelow(0, 40, 70, 1));
        // High up nothing is under or over the frame.
        assertTrue(TileCollision.isClearBelow(120, 200, 70, 1));
        assertTrue(TileCollision.isClearAbove(120, 40, 70, 60, 1));
        // The wall block at column 6 stops a frame whose right side nears it, not one further off.
        assertFalse(TileCollision.isSideClear(false, true, 170, 40, 70, 60, 3));
        assertTrue(TileCollision.isSideClear(false, true, 80, 40, 70, 60, 3));
        assertFalse(TileHitTest.isRightClear(190, 40, 56, 50, 2));
        assertFalse(TileHitTest.isLeftClear(270, 40, 50, 2));
        assertTrue(TileHitTest.isLeftClear(202, 40, 50, 2));
        // A frame taller than it is wide is stopped by the partial block beside its upper body.
        assertFalse(TileHitTest.isLeftClear(60, 45, 30, 70));
        // With no direction nothing is probed.
        assertFalse(TileCollision.isSideClear(false, false, 170, 40, 70, 60, 3));
    }

    @Test
    public void partialBlocksStopOnlyTheirTopRows() {
        // The partial block at row 2 (80..120 px) blocks pixel rows 110 to 120 only.
        assertFalse(TileCollision.isClearBelow(0, 120, 70, 5));
        assertTrue(TileCollision.isClearBelow(0, 100, 70, 5));
        assertFalse(TileCollision.isClearAbove(0, 40, 70, 60, 15));
        assertTrue(TileCollision.isClearAbove(0, 20, 70, 60, 5));
        assertFalse(TileHitTest.isClearBelow(40, 120, 30, 5));
        assertTrue(TileHitTest.isClearBelow(40, 100, 30, 5));
    }

    @Test
    public void hazardTilesKillButDoNotBlock() {
        assertTrue(TileCollision.hasHazardInDirection(false, false, true, 80, 39, 70, 60));
        assertFalse(TileCollision.hasHazardInDirection(false, false, true, 160, 39, 70, 60));
        assertTrue(TileCollision.hasHazardInDirection(false, true, false, 50, 0, 70, 60));
        assertTrue(TileHitTest.hasHazardInDirection(false, false, true, 120, 39, 70, 60));
        assertTrue(TileHitTest.hasHazardInDirection(true, false, false, 100, 0, 70, 60));
        assertFalse(TileHitTest.hasHazardInDirection(false, false, false, 120, 39, 70, 60));
        // The hazard cell itself is passable: the runner sinks into it and is killed there.
        assertTrue(TileCollision.isClearBelow(85, 40, 40, 1));
    }

    @Test
    public void theLevelEndsAtTheMapsRightEdge() {
        // 250 + 70 = 320, exactly the map width. 249 + 70 = 319 falls one pixel short.
        assertTrue(TileCollision.reachedRightEdge(250, 70));
        assertFalse(TileCollision.reachedRightEdge(249, 70));
    }
}
