/*
 * Stand-in for the bitmap cache library that no registry serves: the members this app calls,
 * written from its callers. android.util.LruCache does the work.
 */
package com.tile.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Least-recently-used store of previews (CachedBitmap) and avatar tiles (TiledBitmap) by key,
 * holding at most the given share of the VM's memory, counted in bitmap bytes.
 */
public class BitmapCache {
    private final LruCache<String, Object> store;

    public BitmapCache(float share) {
        store = new LruCache<String, Object>((int) (Runtime.getRuntime().maxMemory() * share)) {
            @Override
            protected int sizeOf(String key, Object value) {
                if (value instanceof CachedBitmap) {
                    return ((CachedBitmap) value).getBitmap().getByteCount();
                }
                TiledBitmap tiles = (TiledBitmap) value;
                int bytes = 0;
                for (int column = 0; column < tiles.getColumnCount(); column++) {
                    for (int row = 0; row < tiles.getRowCount(); row++) {
                        Bitmap tile = tiles.getTile(column, row);
                        bytes += tile == null ? 0 : tile.getByteCount();
                    }
                }
                return bytes;
            }
        };
    }

    public Object get(String key) {
        return store.get(key);
    }

    public void put(String key, Object value) {
        store.put(key, value);
    }

    public TiledBitmap getTile(String key) {
        return (TiledBitmap) store.get(key);
    }

    public void putTile(String key, TiledBitmap value) {
        store.put(key, value);
    }
}
