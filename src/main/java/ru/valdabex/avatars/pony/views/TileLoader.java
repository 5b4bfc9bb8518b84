/*
 * Loads avatar part images from assets as grids of tiles and hands them to the view. For each
 * image path it marks the path in loadingKeys, asks the shared BitmapCache from ServiceRegistry
 * for a TiledBitmap, and on a miss cuts the asset into bitmapSize squares and caches the result.
 * BitmapRegionDecoder is tried first, and rapid.decoder is used if that throws an IOException. The
 * grid is stored in bitmapsByPart only while the view still has that part. onPostExecute
 * invalidates the view so it redraws with the new tiles.
 */
package ru.valdabex.avatars.pony.views;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

import com.tile.cache.BitmapCache;
import com.tile.cache.TiledBitmap;

import rapid.decoder.BitmapDecoder;

import ru.valdabex.avatars.parts.AvatarPart;
import ru.valdabex.avatars.pony.render.ServiceRegistry;

class TileLoader extends AsyncTask<String, Void, Void> {
    final AvatarView avatarView;

    TileLoader(AvatarView avatarView) {
        this.avatarView = avatarView;
    }

    @Override
    protected Void doInBackground(String... images) {
        for (String image : images) {
            // отмечаем, что изображение сейчас загружается
            avatarView.loadingKeys.add(image);
            String cacheKey = avatarView.tileKey(image);
            TiledBitmap bitmap = ((BitmapCache) ServiceRegistry.get(BitmapCache.class)).getTile(cacheKey);
            if (bitmap == null) {
                try {
                    // сначала нарезаем изображение на тайлы 256x256 через декодер регионов
                    try (InputStream assetStream = avatarView.getContext().getAssets().open(image)) {
                        BitmapRegionDecoder pngDecoder = BitmapRegionDecoder.newInstance(assetStream, false);
                        // Only the width is read, so the grid is tilesPerSide by tilesPerSide;
                        // integer division drops leftover pixels, e.g. width 1100 with bitmapSize
                        // 256 gives 4 and skips the last 76 columns.
                        int tilesPerSide = pngDecoder.getWidth() / avatarView.bitmapSize;
                        // Screen size of one tile: with measuredSize 600, width 1024 and
                        // bitmapSize 256 this is 600 / 1024 * 256 = 150, so 4 tiles span 600
                        // pixels.
                        int sizeAdjusted = (int) (((float) avatarView.measuredSize) / pngDecoder.getWidth() * avatarView.bitmapSize);
                        bitmap = new TiledBitmap(image, tilesPerSide, tilesPerSide, sizeAdjusted);
                        for (int tileX = 0; tileX < tilesPerSide; tileX++) {
                            for (int tileY = 0; tileY < tilesPerSide; tileY++) {
                                // Rect takes left, top, right and bottom, so tile (1, 2) reads x
                                // 256 to 512 and y 512 to 768 when bitmapSize is 256.
                                Rect region = new Rect(tileX * avatarView.bitmapSize, tileY * avatarView.bitmapSize,
                                        (tileX + 1) * avatarView.bitmapSize, (tileY + 1) * avatarView.bitmapSize);
                                Bitmap tile = pngDecoder.decodeRegion(region, avatarView.sampleOptions);
                                // Filtered scaling to sizeAdjusted, so the tiles are drawn at view
                                // size.
                                tile = Bitmap.createScaledBitmap(tile, sizeAdjusted, sizeAdjusted, true);
                                bitmap.setTile(tileX, tileY, tile);
                            }
                        }
                        // Frees the decoder's native memory, since the grid is fully cut here.
                        pngDecoder.recycle();
                        ((BitmapCache) ServiceRegistry.get(BitmapCache.class)).putTile(cacheKey, bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // запасной вариант: нарезка тем же способом через rapid.decoder
                        try {
                            // Same cut in asset-URI form, reached if opening or decoding the asset
                            // threw an IOException.
                            BitmapDecoder regionDecoder = BitmapDecoder.from(avatarView.getContext(), "file:///android_asset/" + image);
                            int tilesPerSide = regionDecoder.width() / avatarView.bitmapSize;
                            int sizeAdjusted = (int) (((float) avatarView.measuredSize) / regionDecoder.width() * avatarView.bitmapSize);
                            bitmap = new TiledBitmap(image, tilesPerSide, tilesPerSide, sizeAdjusted);
                            for (int tileX = 0; tileX < tilesPerSide; tileX++) {
                                for (int tileY = 0; tileY < tilesPerSide; tileY++) {
                                    Bitmap tile = regionDecoder.e(true)
                                            .region(tileX * avatarView.bitmapSize, tileY * avatarView.bitmapSize,
                                                    (tileX + 1) * avatarView.bitmapSize, (tileY + 1) * avatarView.bitmapSize)
                                            .scale(sizeAdjusted, sizeAdjusted).decode();
                                    // reset is called after each decode, before the next region is
                                    // set on the same decoder.
                                    regionDecoder.reset();
                                    bitmap.setTile(tileX, tileY, tile);
                                }
                            }
                            ((BitmapCache) ServiceRegistry.get(BitmapCache.class)).putTile(cacheKey, bitmap);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            // A grid cut off midway is not shown; the next draw asks for it again.
                            bitmap = null;
                        }
                    }
                } finally {
                    // Runs only on a cache miss and removes the loading mark whether the grid was
                    // built or failed.
                    avatarView.loadingKeys.remove(image);
                }
            }
            AvatarPart part = avatarView.findPart(image);
            // The grid is kept only if the view still has this part's prefix and file name, so a
            // part changed during loading is not shown.
            if (part != null && avatarView.hasPart(part.getPrefix(), part.getFileName())) {
                if (bitmap != null) {
                    avatarView.bitmapsByPart.put(part.toString(), bitmap);
                }
            }
            // Also clears the mark on the cache-hit path, which has no finally.
            avatarView.loadingKeys.remove(image);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // Runs on the UI thread after every image in the batch is done, so one redraw covers them
        // all.
        avatarView.invalidate();
    }
}
