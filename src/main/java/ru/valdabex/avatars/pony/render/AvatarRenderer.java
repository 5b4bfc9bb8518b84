package ru.valdabex.avatars.pony.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.tile.cache.BitmapCache;
import com.tile.cache.CachedBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import ru.valdabex.avatars.parts.AvatarPart;

public class AvatarRenderer {
    /**
     * Side length in pixels of every rendered part; crop bounds and scaled bitmaps are expressed
     * in this space.
     */
    private static int targetSize = 256;
    private static BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        decodeOptions.inSampleSize = 1;
    }


    /**
     * Computes inSampleSize values
     *
     * @param options   image info
     * @param reqWidth  Requested width
     * @param reqHeight Requested height
     * @return inSampleSize value
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images already within the requested size keep a sample size of 1 and are never upscaled
        // here.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            // Takes the smaller rounded ratio so neither side drops below the request by much;
            // 1000x600 into 256x256 gives round(3.9)=4 and round(2.3)=2, so 2.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        return inSampleSize;
    }

    /**
     * Draw one bitmap over another
     *
     * @param bmp1   background Bitmap
     * @param bmp2   top Bitmap
     * @return Resulting bitmap
     */
    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        // Draws onto bmp1 itself, so bmp1 must be mutable and is changed in place; the returned
        // bitmap is bmp1.
        Canvas canvas = new Canvas(bmp1);
        canvas.drawBitmap(bmp2, 0f, 0f, null);
        return bmp1;
    }

    /**
     * Safely loads a Bitmap from asset with resize
     *
     * @param is        Input stream
     * @param context   Application context
     * @param filename  Filename for assets
     * @param reqWidth  Requested width
     * @param reqHeight Requested height
     * @return Loaded and scaled bitmap
     */
    public static Bitmap decodeSampled(InputStream is, Context context, String filename, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the dimensions so the sample size can be chosen before any pixels
        // are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is,null,options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap res = null;
        try {
            // The bounds pass consumed the stream; it is rewound when possible, otherwise the
            // asset is opened again.
            if (is.markSupported()) { // rewind, if possible
                is.reset();
                res = BitmapFactory.decodeStream(is, null, options);
            } else {
                is = context.getAssets().open(filename);
                res = BitmapFactory.decodeStream(is, null, options);
            }
        } catch (IOException e) {
            // On failure the result stays null, and callers pass it on to createScaledBitmap.
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Loads and scales image from asset
     *
     * @param filename asset filename
     * @param context  App context
     * @return Loaded and scaled bitmap
     */
    private static Bitmap loadScaledBitmap( String filename, Context context) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(filename);
            bitmap = decodeSampled(is, context, filename, targetSize, targetSize);
            System.out.println("Loaded: " + bitmap);
            // Forces exactly targetSize square regardless of the sampled size, so
            // computeCropBounds works in targetSize coordinates.
            bitmap = Bitmap.createScaledBitmap(bitmap, targetSize, targetSize, false);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {

                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Cuts the specified rectangle from image assets
     *
     * @param filenameLarge big image filename from assets
     * @param crop          array of ints [x, y, size]
     * @param context       Application Context
     * @return cropped Bitmap
     */
    private static Bitmap loadCroppedBitmap(String filenameLarge, int[] crop, Context context) {
        System.out.println(filenameLarge);
        int inSampleSize = 1;
        InputStream is = null;
        try {
            is = context.getAssets().open(filenameLarge);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            // Ratio between the full asset width and targetSize, used to map crop coordinates back
            // to the full image; a 1024 wide asset gives 4.
            inSampleSize = options.outWidth / targetSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        try {
            // A zero size means no opaque area was bounded, so the whole image is scaled instead
            // of cropping.
            if (crop[2] == 0) {
                bitmap = Bitmap.createScaledBitmap(decodeSampled(is, context, filenameLarge, targetSize, targetSize), targetSize, targetSize, false);
            } else {
                InputStream regionStream = context.getAssets().open(filenameLarge);
                BitmapRegionDecoder bitmapRegionDecoder = BitmapRegionDecoder.newInstance(regionStream, false);
                // Crop values are in targetSize space and are multiplied out to full-resolution
                // pixels; [10, 20, 100] with factor 4 becomes Rect(40, 80, 440, 480).
                bitmap = bitmapRegionDecoder.decodeRegion(
                        new Rect(
                                crop[0] * inSampleSize,
                                crop[1] * inSampleSize,
                                (crop[0] + crop[2]) * inSampleSize,
                                (crop[1] + crop[2]) * inSampleSize),
                        decodeOptions);
                bitmapRegionDecoder.recycle();
                regionStream.close();
                bitmap = Bitmap.createScaledBitmap(bitmap, targetSize, targetSize, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Renders component (with all substitutes)
     *
     * @param part    part description
     * @param context application context
     */
    public static Bitmap renderPart(AvatarPart part, Context context) {
        final String assetFilename = part.getFileName();
        // Prefix keeps these small renders separate from other entries sharing the same asset name
        // in the cache.
        final String cacheKey = "little_" + assetFilename;
        Bitmap bitmap;
        BitmapCache pool = ((BitmapCache) ServiceRegistry.get(BitmapCache.class));
        CachedBitmap cachedBitmap = (CachedBitmap) pool.get(cacheKey);
        // A recycled cached bitmap cannot be drawn, so it is rendered again.
        if (cachedBitmap != null && !cachedBitmap.getBitmap().isRecycled()) {
            bitmap =  cachedBitmap.getBitmap();
        } else if (part.getVariants().length > 1) {
            // Starts at x=y=targetSize and size 0 so the first variant's bounds replace it via
            // min/max merging.
            int[] crop = new int[]{targetSize, targetSize, 0};
            for (AvatarPart variant : part.getVariants()) {
                Bitmap temp = loadScaledBitmap(variant.getFileName(), context);
                // Accumulates one crop square covering the opaque area of every variant, so all
                // layers line up after cropping.
                crop = computeCropBounds(temp, crop[0], crop[1], crop[2]);
                temp.recycle();
            }
            bitmap = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
            AvatarPart[] variants = part.getVariants();
            // Sorts in place to fix the layering order; later variants are drawn over earlier
            // ones.
            Arrays.sort(variants);
            for (AvatarPart variant : variants) {
                Bitmap temp = loadCroppedBitmap(variant.getFileName(), crop, context);
                bitmap = overlay(bitmap, temp);
                temp.recycle();
            }
        } else {
            int[] crop = new int[]{targetSize, targetSize, 0};
            Bitmap temp = loadScaledBitmap(assetFilename, context);
            System.out.println(assetFilename + " bitmap loaded");
            crop = computeCropBounds(temp, crop[0], crop[1], crop[2]);
            bitmap = loadCroppedBitmap(assetFilename, crop, context);
            // Only the single-variant result is cached; multi-variant composites are rebuilt each
            // time.
            pool.put(cacheKey, new CachedBitmap(bitmap));
        }
        return bitmap;
    }

    /**
     * Search non-transparent parts of the bitmap
     * @param bmp    bitmap to scan
     * @param inx    x of the bounds found so far
     * @param iny    y of the bounds found so far
     * @param insize size of the bounds found so far
     * @return [x, y, size] of a square covering both bounds, or null for a null bitmap
     */
    public static int[] computeCropBounds(Bitmap bmp, int inx, int iny, int insize) {
        int x;
        int y;
        int size;
        {
            if (bmp == null) {
                return null;
            }
            int max_x = -1;
            int max_y = -1;
            x = bmp.getWidth();
            y = bmp.getHeight();
            for (int i = 0; i < bmp.getHeight(); i++) {
                for (int j = 0; j < bmp.getWidth(); j++) {
                    // Alpha is the top byte of the ARGB pixel; any non-zero alpha counts as
                    // content.
                    int alpha = (bmp.getPixel(j, i) >> 24) & 0xff;
                    if (alpha > 0) {
                        x = (j < x) ? j : x;
                        max_x = (j > max_x) ? j : max_x;
                        y = (i < y) ? i : y;
                        max_y = (i > max_y) ? i : max_y;
                    }
                }

            }
            // Uses the larger span so the result is a square; a fully transparent bitmap leaves
            // max at -1 and a negative size.
            size = (max_x - x > max_y - y) ? max_x - x : max_y - y;
            // Small content is padded on every side; size 0 at 256 gets shift 16, giving size 32
            // starting 16 earlier.
            if (size < targetSize / 16) {
                int shift = (targetSize - size) / 16;
                size += shift * 2;
                x -= shift;
                y -= shift;
            }
            // A negative origin is pulled back to 0 and the size grows to keep the far edge; y
            // moves by the same amount to stay square.
            if (x < 0) {
                size -= x;
                y -= x;
                x = 0;
            }
            if (y < 0) {
                size -= y;
                x -= y;
                y = 0;
            }

            // Slides the square back inside the bitmap instead of shrinking it.
            if (x + size >= bmp.getWidth()) {
                x -= (x + size - bmp.getWidth());
            }
            if (y + size >= bmp.getHeight()) {
                y -= (y + size - bmp.getHeight());
            }

            x = (x < 0) ? 0 : x;
            y = (y < 0) ? 0 : y;
        }
        // Merges with the previous bounds (size 0: none yet): from the smaller origin to the far
        // edge of both, the larger span as the size, slid back inside the bitmap.
        if (insize > 0) {
            size = Math.max(Math.max(x + size, inx + insize) - Math.min(x, inx),
                    Math.max(y + size, iny + insize) - Math.min(y, iny));
            x = Math.max(0, Math.min(Math.min(x, inx), bmp.getWidth() - size));
            y = Math.max(0, Math.min(Math.min(y, iny), bmp.getHeight() - size));
        }
        return new int[]{x < inx ? x : inx, y < iny ? y : iny, size > insize ? size : insize};
    }
}
