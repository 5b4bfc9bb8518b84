/*
 * Stand-in for the bitmap cache library that no registry serves: one cached bitmap.
 */
package com.tile.cache;

import android.graphics.Bitmap;

public class CachedBitmap {
    private final Bitmap bitmap;

    public CachedBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
