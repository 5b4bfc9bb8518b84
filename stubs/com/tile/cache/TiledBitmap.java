/*
 * Stand-in for the bitmap cache library that no registry serves: an image kept as a grid of
 * square tiles of one size.
 */
package com.tile.cache;

import android.graphics.Bitmap;

public class TiledBitmap {
    private final String key;
    private final int columns;
    private final int rows;
    private final int tileSize;
    private final Bitmap[][] tiles;

    public TiledBitmap(String key, int columns, int rows, int tileSize) {
        this.key = key;
        this.columns = columns;
        this.rows = rows;
        this.tileSize = tileSize;
        this.tiles = new Bitmap[columns][rows];
    }

    public String getKey() {
        return key;
    }

    public int getColumnCount() {
        return columns;
    }

    public int getRowCount() {
        return rows;
    }

    public int getTileSize() {
        return tileSize;
    }

    public Bitmap getTile(int column, int row) {
        return tiles[column][row];
    }

    public void setTile(int column, int row, Bitmap tile) {
        tiles[column][row] = tile;
    }
}
