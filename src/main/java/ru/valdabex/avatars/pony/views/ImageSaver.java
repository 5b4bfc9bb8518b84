/*
 * Saves the current avatar as a PNG in external storage and adds it to the gallery, as an
 * AsyncTask whose three steps run in a fixed order. onPreExecute runs on the UI thread, calls the
 * activity's showInterstitialAd and shows a start toast. doInBackground then draws the view into a
 * square bitmap, writes it to a folder named after the English app name and registers the file
 * with MediaStore. onPostExecute reads the shared failed and fileName fields to pick the toast,
 * then clears avatarView.pendingTask. ImageSharer and WallpaperSetter extend it and override all
 * three steps.
 */
package ru.valdabex.avatars.pony.views;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

import ru.valdabex.avatars.pony.MainActivity;
import ru.valdabex.avatars.pony.R;

/**
 * Рисует аватар в bitmap, сохраняет его как PNG в папку Pictures/&lt;название приложения&gt;
 * и добавляет файл в галерею.
 */
class ImageSaver extends AsyncTask<Void, Void, Void> {
    /**
     * Supplies the snapshot size, the parts drawn, the resources and context, and holds the
     * pendingTask field cleared when the task ends.
     */
    final AvatarView avatarView;
    /**
     * Set in the background step and read in onPostExecute; AsyncTask runs the two in that order,
     * so the result reaches the UI thread.
     */
    private boolean failed = false;
    /**
     * Folder name appended to the success toast; it stays "" if loading the name throws before it
     * is assigned.
     */
    private String fileName;

    ImageSaver(AvatarView avatarView) {
        this.avatarView = avatarView;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The bitmap is measuredSize pixels on each side, and ARGB_8888 keeps transparent areas
        // transparent in the PNG.
        Bitmap snapshot = Bitmap.createBitmap(avatarView.measuredSize, avatarView.measuredSize, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(snapshot);
        avatarView.drawParts(c);
        fileName = "";
        try {
            Resources resources = avatarView.getResources();
            Configuration conf = new Configuration(resources.getConfiguration());
            // имя папки берётся из английского названия приложения
            conf.locale = Locale.ENGLISH;
            // Replacing ": " before ":" turns "A: B" into "A-B" rather than "A- B", and any
            // remaining colon also becomes a dash.
            fileName = new Resources(resources.getAssets(), resources.getDisplayMetrics(), conf)
                    .getString(R.string.app_name)
                    .replace(": ", "-")
                    .replace(":", "-");
            // Those Resources set the locale on the shared assets; the app's own configuration
            // goes back on them, so its strings keep the user's language.
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + fileName + "/");
            // The mkdirs result is ignored; if the folder cannot be made, opening the stream
            // throws and failed is set.
            dir.mkdirs();
            // The millisecond clock plus the parts hash keep repeated saves of the same avatar
            // from overwriting each other.
            File file = new File(dir, "Avatar-" + System.currentTimeMillis() + "-" + avatarView.parts.hashCode() + ".png");
            try (OutputStream fOut = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality of 100; try-with-resources
                // closes the stream even if compress throws.
                snapshot.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            }
            if (file.exists()) {
                // insertImage throws FileNotFoundException, an IOException, so a failed gallery
                // insert also ends in the error toast.
                MediaStore.Images.Media.insertImage(avatarView.getContext().getContentResolver(), file.getAbsolutePath(), file.getName(), file.getName());
            } else {
                failed = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (failed) {
            avatarView.showToast(avatarView.getContext().getString(R.string.saved_error));
        } else {
            avatarView.showToast(avatarView.getContext().getString(R.string.saved_in) + fileName);
        }
        // Cleared after either outcome.
        avatarView.pendingTask = null;
        super.onPostExecute(aVoid);
    }

    @Override
    protected void onPreExecute() {
        ((MainActivity) avatarView.getContext()).showInterstitialAd();
        avatarView.showToast(avatarView.getContext().getString(R.string.saving_started));
    }
}
