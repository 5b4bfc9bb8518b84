package ru.valdabex.avatars.pony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app the way Android does (the Application from the manifest, then MainActivity
 * through its lifecycle) and lets the background tasks finish, drawing frames as a screen would.
 */
final class AppHost {
    private static PausedExecutorService tasks;

    private AppHost() {
    }

    static ActivityController<MainActivity> start() {
        return start(null);
    }

    /** Starts again from the saved state, passed through a parcel as the system hands it back. */
    static ActivityController<MainActivity> start(Bundle savedState) {
        // A fresh executor each start keeps tasks from an earlier activity from running;
        // AsyncTasks queue here until settle runs them.
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        if (savedState == null) {
            controller.setup();
        } else {
            // The bundle goes through a parcel, so anything that cannot be parcelled fails here as
            // on a real restart.
            Parcel parcel = Parcel.obtain();
            parcel.writeBundle(savedState);
            parcel.setDataPosition(0);
            // The app's class loader is needed to read its Parcelables back.
            controller.setup(parcel.readBundle(MainActivity.class.getClassLoader()));
        }
        settle(controller.get());
        return controller;
    }

    /** Runs the queued tasks and draws frames until drawing starts no more tasks; returns the screen. */
    static Bitmap settle(Activity activity) {
        Bitmap screen;
        // Drawing can queue new tasks, such as previews, so it repeats until a pass runs none.
        do {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            View decor = activity.getWindow().getDecorView();
            // createBitmap throws on a zero size, so the decor must already be laid out.
            screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screen));
        } while (tasks.runAll() > 0);
        return screen;
    }

    /** Taps tab i of the strip and lets the page settle. */
    static void tab(MainActivity activity, int i) {
        ((ViewGroup) activity.tabLayout.getChildAt(0)).getChildAt(i).performClick();
        settle(activity);
    }

    /** The avatar's pixel at (x, y) of its 512-pixel artwork, drawn as on screen. */
    static int avatarPixel(MainActivity activity, int x, int y) {
        View view = activity.getAvatarView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return pixel(bitmap, x, y);
    }

    /** The pixel at (x, y) of 512-pixel artwork scaled to the bitmap's width. */
    static int pixel(Bitmap bitmap, int x, int y) {
        // On a 720-pixel bitmap the scale is 1.40625, so (256, 420) reads pixel (360, 590).
        float scale = bitmap.getWidth() / 512f;
        return bitmap.getPixel((int) (x * scale), (int) (y * scale));
    }
}
