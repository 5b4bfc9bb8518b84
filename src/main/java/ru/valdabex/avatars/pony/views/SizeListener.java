package ru.valdabex.avatars.pony.views;

/**
 * Receives the tile count and tile size as they change.
 */
public interface SizeListener {
    void onTileCountChanged(int tileCount);

    void onTileSizeChanged(int tileSize);
}
