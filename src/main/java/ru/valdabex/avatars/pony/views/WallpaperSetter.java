/*
 * Sets the current avatar as the system wallpaper. It reuses only ImageSaver's constructor and
 * overrides all three steps, so no file is written. onPreExecute calls the activity's
 * showInterstitialAd. doInBackground draws the view into a measuredSize square bitmap and passes
 * it to WallpaperManager. onPostExecute shows the matching toast from this class's own failed flag
 * and clears pendingTask.
 */
package ru.valdabex.avatars.pony.views;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.io.IOException;

import ru.valdabex.avatars.pony.MainActivity;
import ru.valdabex.avatars.pony.R;

class WallpaperSetter extends ImageSaver {
    final AvatarView avatarView;
    private boolean failed = false;

    WallpaperSetter(AvatarView avatarView) {
        super(avatarView);
        this.avatarView = avatarView;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        Bitmap snapshot = Bitmap.createBitmap(avatarView.measuredSize, avatarView.measuredSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(snapshot);
        avatarView.drawParts(c);
        try {
            // setBitmap throws IOException when the wallpaper cannot be set, which marks the task
            // failed.
            WallpaperManager.getInstance(avatarView.getContext().getApplicationContext()).setBitmap(snapshot);
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (failed) {
            avatarView.showToast(avatarView.getContext().getString(R.string.wallpaper_error));
        } else {
            avatarView.showToast(avatarView.getContext().getString(R.string.wallpaper_updated));
        }
        avatarView.pendingTask = null;
    }

    @Override
    protected void onPreExecute() {
        ((MainActivity) avatarView.getContext()).showInterstitialAd();
    }
}
