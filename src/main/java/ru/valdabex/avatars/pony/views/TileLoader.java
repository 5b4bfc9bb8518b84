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

/**
 * Loads each named asset as a grid of 256-pixel tiles, caches it, and attaches it to its avatar
 * part; the view is redrawn once every image has been handled.
 */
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
                        // The grid is square, so only the width is read and the height is taken to
                        // match it.
                        BitmapRegionDecoder pngDecoder = BitmapRegionDecoder.newInstance(assetStream, false);
                        // Tiles per side; integer division drops any remainder, so a width that is
                        // not a multiple of 256 loses its right and bottom strips.
                        int tii = pngDecoder.getWidth() / 256;
                        // Scale factor for one tile: a 1024-pixel image in a 512-pixel view gives
                        // 512 / 1024 * 256 = 128 pixels per tile side.
                        int sizeAdjusted = (int) (((float) avatarView.measuredSize) / pngDecoder.getWidth() * 256.0F);
                        bitmap = new TiledBitmap(image, tii, tii, sizeAdjusted);
                        for (int tileX = 0; tileX < tii; tileX++) {
                            for (int tileY = 0; tileY < tii; tileY++) {
                                Rect region = new Rect(tileX * 256, tileY * 256, (tileX + 1) * 256, (tileY + 1) * 256);
                                Bitmap rs = pngDecoder.decodeRegion(region, avatarView.sampleOptions);
                                rs = Bitmap.createScaledBitmap(rs, sizeAdjusted, sizeAdjusted, true);
                                bitmap.setTile(tileX, tileY, rs);
                            }
                        }
                        pngDecoder.recycle();
                        ((BitmapCache) ServiceRegistry.get(BitmapCache.class)).putTile(cacheKey, bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // запасной вариант: нарезка тем же способом через rapid.decoder
                        try {
                            // Reached only when the first decoder throws an IOException; it cuts
                            // the same 256-pixel regions from the asset URL.
                            BitmapDecoder regionDecoder = BitmapDecoder.from(avatarView.getContext(), "file:///android_asset/" + image);
                            int tii = regionDecoder.width() / 256;
                            int sizeAdjusted = (int) (((float) avatarView.measuredSize) / regionDecoder.width() * 256.0F);
                            bitmap = new TiledBitmap(image, tii, tii, sizeAdjusted);
                            for (int tileX = 0; tileX < tii; tileX++) {
                                for (int tileY = 0; tileY < tii; tileY++) {
                                    Bitmap rs = regionDecoder.e(true)
                                            .region(tileX * 256, tileY * 256, (tileX + 1) * 256, (tileY + 1) * 256)
                                            .scale(sizeAdjusted, sizeAdjusted).decode();
                                    // Called after every tile, before the next region is taken
                                    // from the same decoder.
                                    regionDecoder.reset();
                                    bitmap.setTile(tileX, tileY, rs);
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
                    // Cleared even when both decoders fail, so the key never stays marked as
                    // loading.
                    avatarView.loadingKeys.remove(image);
                }
            }
            AvatarPart part = avatarView.findPart(image);
            // The bitmap is attached only if the view still holds this part; a part removed while
            // loading is cached but not shown.
            if (part != null && avatarView.hasPart(part.getPrefix(), part.getFileName())) {
                if (bitmap != null) {
                    avatarView.bitmapsByPart.put(part.toString(), bitmap);
                }
            }
            // Also covers the cache-hit path, where the finally block above never runs.
            avatarView.loadingKeys.remove(image);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        // Runs on the UI thread, so redrawing here is safe after the background loop finishes.
        avatarView.invalidate();
    }
}
