package ru.valdabex.avatars.pony;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (README: mvn test -Pstart): runs the app in its host, writes the screen to
 * target/screen.png and prints the tabs and the avatar's parts. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppHost.start().get();
        // start has already settled, so this pass only draws and returns the screen.
        Bitmap screen = AppHost.settle(activity);
        // The path is relative to the working directory, and target must exist or FileOutputStream
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int i = 0; i < activity.pagerAdapter.getCount(); i++) {
            System.out.println("tab " + i + ": " + activity.getTabTitle(i));
        }
        System.out.println("avatar: " + activity.getAvatarView().getCurrentAvatarList());
        System.out.println("screen: target/screen.png");
    }
}
