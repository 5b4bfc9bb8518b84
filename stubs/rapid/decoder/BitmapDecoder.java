/*
 * Stand-in for the fallback image decoder library that no registry serves, written from this
 * app's callers: opens an image by its file:///android_asset/ address, decodes it with
 * BitmapFactory and cuts a region at an output size.
 */
package rapid.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private final Context context;
    private final String asset;
    private Rect region;
    private int width;
    private int height;

    private BitmapDecoder(Context context, String asset) {
        this.context = context;
        this.asset = asset;
    }

    public static BitmapDecoder from(Context context, String uri) throws IOException {
        String asset = uri.substring(ASSET_PREFIX.length());
        context.getAssets().open(asset).close();
        return new BitmapDecoder(context, asset);
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        InputStream in = context.getAssets().open(asset);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** The source's width. */
    public int width() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        return options.outWidth;
    }

    /** A flag that the app sets before each cut; its use isn't shown, and nothing here needs it. */
    public BitmapDecoder e(boolean flag) {
        return this;
    }

    public BitmapDecoder region(int left, int top, int right, int bottom) {
        region = new Rect(left, top, right, bottom);
        return this;
    }

    /** The output size. */
    public BitmapDecoder scale(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Decodes the region at the output size. */
    public Bitmap decode() throws IOException {
        Bitmap cut = Bitmap.createBitmap(decode(null), region.left, region.top, region.width(), region.height());
        return Bitmap.createScaledBitmap(cut, width, height, true);
    }

    /** Clears region and size for the next cut. */
    public void reset() {
        region = null;
        width = 0;
        height = 0;
    }
}
