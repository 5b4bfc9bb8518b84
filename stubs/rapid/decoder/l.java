/*
 * Stand-in for the fallback image decoder library that no registry serves, written from this
 * app's callers: decodes the source with BitmapFactory and cuts a region at an output size.
 */
package rapid.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

public class l {
    private final Context context;
    private final String asset;
    private Rect region;
    private int width;
    private int height;

    l(Context context, String asset) {
        this.context = context;
        this.asset = asset;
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
    public int c() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(options);
        return options.outWidth;
    }

    public l e(boolean flag) {
        return this;
    }

    /** The region to cut. */
    public l a(int left, int top, int right, int bottom) {
        region = new Rect(left, top, right, bottom);
        return this;
    }

    /** The output size. */
    public l a(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Decodes the region at the output size. */
    public Bitmap g() throws IOException {
        Bitmap cut = Bitmap.createBitmap(decode(null), region.left, region.top, region.width(), region.height());
        return Bitmap.createScaledBitmap(cut, width, height, true);
    }

    /** Clears region and size for the next cut. */
    public void t() {
        region = null;
        width = 0;
        height = 0;
    }
}
