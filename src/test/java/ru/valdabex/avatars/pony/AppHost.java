package ru.valdabex.avatars.pony;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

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

    static ActivityController<MainActivity> start(android.os.Bundle savedState) {
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        if (savedState == null) {
            controller.setup();
        } else {
            controller.setup(savedState);
        }
        settle(controller.get());
        return controller;
    }

    /** Runs the queued tasks and draws frames until drawing starts no more tasks; returns the screen. */
    static Bitmap settle(Activity activity) {
        Bitmap screen;
        do {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            View decor = activity.getWindow().getDecorView();
            screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(screen));
        } while (tasks.runAll() > 0);
        return screen;
    }
}
