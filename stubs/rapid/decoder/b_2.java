/*
 * Stand-in for the fallback image decoder library that no registry serves, written from this
 * app's callers: opens an image by its file:///android_asset/ address.
 */
package rapid.decoder;

import android.content.Context;

import java.io.IOException;

public class b_2 {
    private static final String ASSET_PREFIX = "file:///android_asset/";

    public static l a(Context context, String uri) throws IOException {
        String asset = uri.substring(ASSET_PREFIX.length());
        context.getAssets().open(asset).close();
        return new l(context, asset);
    }
}
