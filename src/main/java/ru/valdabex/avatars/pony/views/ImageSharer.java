/*
 * Renders the avatar to a PNG in the app cache and offers it to other apps through a share
 * chooser. onPreExecute on the UI thread picks the file name, turns the not-yet-written file into
 * a FileProvider content URI and builds the chooser intent. doInBackground writes the PNG under
 * that same name, and onPostExecute starts the chooser or shows an error toast. The cache path
 * must match in both steps, or the shared URI points at no file.
 */
package ru.valdabex.avatars.pony.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import ru.valdabex.avatars.pony.MainActivity;
import ru.valdabex.avatars.pony.R;

class ImageSharer extends ImageSaver {
    /**
     * This class keeps its own avatarView, fileName and failed fields, set and read only by its
     * own overrides.
     */
    final AvatarView avatarView;
    String fileName;
    private boolean failed = false;
    /**
     * Built in onPreExecute and started in onPostExecute, so the intent exists before the file
     * does.
     */
    private Intent chooser;

    ImageSharer(AvatarView avatarView) {
        super(avatarView);
        this.avatarView = avatarView;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // The bitmap is created inside the try, but only IOException is caught there.
            Bitmap snapshot = Bitmap.createBitmap(avatarView.measuredSize, avatarView.measuredSize, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(snapshot);
            avatarView.drawParts(c);
            // Same "images" folder under getCacheDir as in onPreExecute, so the written file is
            // the one the URI names.
            File imagesDir = new File(avatarView.getContext().getCacheDir(), "images");
            imagesDir.mkdirs();
            // fileName was set in onPreExecute, which AsyncTask always runs before this step.
            File imageFile = new File(imagesDir, fileName);
            try (OutputStream fOut = new FileOutputStream(imageFile)) {
                snapshot.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            failed = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Only failure is reported; a successful share opens the chooser, now that the file is
        // written.
        if (failed) {
            avatarView.showToast(avatarView.getContext().getString(R.string.share_error));
        } else {
            avatarView.getContext().startActivity(chooser);
        }
        avatarView.pendingTask = null;
    }

    @Override
    protected void onPreExecute() {
        // Uses the parts hash, then the millisecond clock, so two shares of the same avatar get
        // different files.
        fileName = "Temp-Avatar-" + avatarView.parts.hashCode() + "-" + System.currentTimeMillis() + ".png";
        File imagesDir = new File(avatarView.getContext().getCacheDir(), "images");
        File imageFile = new File(imagesDir, fileName);
        // getUriForFile only maps the path into a content URI, so the file need not exist yet.
        Uri photoUri = FileProvider.getUriForFile(avatarView.getContext(), "ru.valdabex.avatars.pony.fileprovider", imageFile);
        Intent shareIntent = ShareCompat.IntentBuilder.from(avatarView.mainActivity)
                .setType("image/png")
                .setStream(photoUri)
                .getIntent();
        // The chooser starts in onPostExecute, once the file has been written in the background.
        chooser = Intent.createChooser(shareIntent, "Choose an app");
        ((MainActivity) avatarView.getContext()).showInterstitialAd();
    }
}
