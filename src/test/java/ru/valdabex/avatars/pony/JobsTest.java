/*
 * Runs each user-facing job end to end through AppHost: start, browsing tabs, picking parts,
 * colouring, saving, sharing, the wallpaper, the fast-functions panel, turning the screen and ads.
 * The static helpers drive the UI as a user would, tapping a tab, a grid cell or a point on a
 * colour picker. Each helper calls settle afterwards so background rendering and drawing finish
 * before the checks. Results are read from the avatar's file-name list and from pixels of the
 * drawn avatar, the saved PNG, the shared stream or the wallpaper, compared with known artwork
 * colours.
 */
package ru.valdabex.avatars.pony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.valdabex.avatars.pony.AppHost.avatarPixel;
import static ru.valdabex.avatars.pony.AppHost.pixel;
import static ru.valdabex.avatars.pony.AppHost.settle;
import static ru.valdabex.avatars.pony.AppHost.tab;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.tile.cache.BitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.valdabex.avatars.parts.AvatarPart;
import ru.valdabex.avatars.pony.render.ServiceRegistry;
import ru.valdabex.avatars.pony.render.ValueIndex;

/** One test a job of ../shared/JOBS.md, each through the app as it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JobsTest {
    /**
     * This is body_0's colour at artwork point (256, 420). A tinted pixel is expected to be the
     * channel-wise AND with the tint, so pure blue keeps only the alpha and blue bytes of this
     * value.
     */
    static final int BODY_0 = 0xFFFFD6E8;

    /**
     * Each part's toString gives its file name, in the avatar list's order, which is mane_back,
     * body, eyes, mane_front on start.
     */
    static List<String> avatar(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (Object part : activity.getAvatarView().getCurrentAvatarList()) {
            names.add(part.toString());
        }
        return names;
    }

    static View page(MainActivity activity, int position) {
        return activity.pagerAdapter.getItem(position).getView();
    }

    /**
     * The tab is opened first so its fragment's view is built and laid out. The position is then
     * passed as both position and id of the click.
     */
    static void tapPart(MainActivity activity, int tab, int position) {
        tab(activity, tab);
        GridView grid = (GridView) page(activity, tab).findViewById(R.id.gridListView);
        grid.performItemClick(null, position, position);
        settle(activity);
    }

    static void touchColor(MainActivity activity, int tab, float hue) {
        tab(activity, tab);
        View picker = page(activity, tab).findViewById(R.id.colorView);
        // Maps the hue onto the picker's width the way ColorPickerView reads it back: hue 240 on a
        // 300-pixel picker touches x = 200, and y = 5 lies inside the band.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() * hue / 360, 5, 0));
        settle(activity);
    }

    @Test
    public void startBuildsTabsFromTheCatalogueAndTheDefaultAvatar() {
        MainActivity activity = AppHost.start().get();
        String[] tabs = new String[activity.pagerAdapter.getCount()];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = activity.getTabTitle(i);
        }
        assertArrayEquals(new String[]{"body", "body_fill", "eyes", "mane", "mane_fill", "mark", "extras"}, tabs);
        assertEquals(R.drawable.mane_fill, activity.pagerAdapter.getTabId(4));
        assertEquals(List.of("mane_back_0.png", "body_0.png", "eyes_0.png", "mane_front_0.png"), avatar(activity));
        assertNotNull(ServiceRegistry.get(ValueIndex.class));
        assertTrue(activity.adContainer.getChildAt(0) instanceof AdView);
        assertTrue(activity.interstitialAd.isLoaded());
        // The body's colour at (256, 420) shows the default avatar was rendered into the view, not
        // just listed.
        assertEquals(BODY_0, avatarPixel(activity, 256, 420));
    }

    @Test
    public void browsingATabShowsARenderedPreviewOfEveryPart() {
        MainActivity activity = AppHost.start().get();
        tab(activity, 3);
        assertEquals(3, activity.viewPager.getCurrentItem());
        GridView grid = (GridView) page(activity, 3).findViewById(R.id.gridListView);
        // Mane has two previews, and both cells hold a bitmap once settle has let the background
        // renders finish.
        assertEquals(2, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNotNull(((BitmapDrawable) ((ImageView) grid.getChildAt(i)).getDrawable()).getBitmap());
        }
        Bitmap layered = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap();
        // Preview 0 stacks both mane layers, so the back colour and the front colour must both
        // appear.
        assertTrue("back layer", span(layered, 0xFFFFF3B0) > 0);
        assertTrue("front layer", span(layered, 0xFF8E24AA) > 0);
        Bitmap cut = ((BitmapDrawable) ((ImageView) grid.getChildAt(1)).getDrawable()).getBitmap();
        // The front colour of preview 1 must span 256 * 100 / 149 = 171 columns by integer
        // division, give or take 2, so that layer is not cut off.
        assertEquals("whole front layer", 256 * 100 / 149, span(cut, 0xFFD84315), 2);
        assertNotNull(((BitmapCache) ServiceRegistry.get(BitmapCache.class)).get("body_1.png_little"));
    }

    /** Columns from the leftmost to the rightmost pixel of the colour. */
    static int span(Bitmap bitmap, int color) {
        // With no matching pixel, left stays at the width and right at -1, so the result is minus
        // the width rather than 0; a span > 0 check therefore means the colour was found. Gaps
        // between the extremes still count as columns.
        int left = bitmap.getWidth();
        int right = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return right - left + 1;
    }

    @Test
    public void pickingAPartReplacesTheOldOneOnTheAvatar() {
        MainActivity activity = AppHost.start().get();
        tapPart(activity, 0, 1);
        // Tapping body cell 1 puts body_1 in body_0's place and leaves the order of the other
        // parts unchanged.
        assertEquals(List.of("mane_back_0.png", "body_1.png", "eyes_0.png", "mane_front_0.png"), avatar(activity));
        assertEquals(0xFFD6ECFF, avatarPixel(activity, 100, 170));
    }

    @Test
    public void colouringTintsTheTaggedPartsAndListsTheColour() {
        MainActivity activity = AppHost.start().get();
        // Hue 240 on the mane_fill tab tints the mane pure blue, so a mane pixel of 0xFFFFF3B0
        // becomes its AND with 0xFF0000FF.
        touchColor(activity, 4, 240);
        assertEquals(0xFF0000FF & 0xFFFFF3B0, avatarPixel(activity, 100, 100));
        tab(activity, 1);
        ListView colors = (ListView) page(activity, 1).findViewById(R.id.colorsListView);
        // The body_fill colour list now holds two entries: no colour first, then the blue just
        // used.
        assertEquals(2, colors.getAdapter().getCount());
        // Position 1 applies the listed blue to the body. Position 0 below removes it again,
        // bringing back BODY_0, while blue stays listed at position 1.
        colors.performItemClick(null, 1, 2);
        settle(activity);
        assertEquals(0xFF0000FF & BODY_0, avatarPixel(activity, 256, 420));
        colors.performItemClick(null, 0, 1);
        settle(activity);
        assertEquals(BODY_0, avatarPixel(activity, 256, 420));
        assertEquals(0xFF0000FF, colors.getAdapter().getItem(1));
    }

    @Test
    @Config(qualifiers = "+ru")
    public void saveWritesThePngIntoPicturesAndSaysWhere() {
        MainActivity activity = AppHost.start().get();
        String cancel = activity.getString(android.R.string.cancel);
        // The test runs under the ru qualifier. The cancel string must read the same before and
        // after saving, and the toast is compared with the English text.
        activity.findViewById(R.id.saveButton).performClick();
        settle(activity);
        assertEquals("the user's language stays", cancel, activity.getString(android.R.string.cancel));
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Avatars");
        File[] saved = dir.listFiles();
        // One save leaves exactly one PNG in Pictures/Avatars; it is decoded and sampled at
        // artwork scale.
        assertEquals(1, saved.length);
        assertEquals(BODY_0, pixel(BitmapFactory.decodeFile(saved[0].getPath()), 256, 420));
        assertEquals("Saved in Pictures/Avatars", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensAChooserWithTheWrittenPng() throws Exception {
        MainActivity activity = AppHost.start().get();
        activity.findViewById(R.id.shareButton).performClick();
        settle(activity);
        // Share starts a chooser that wraps the real intent in EXTRA_INTENT. Its stream is a
        // content Uri from the app's file provider, which is read back through the content
        // resolver to check the picture.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ru.valdabex.avatars.pony.fileprovider", stream.getAuthority());
        Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream));
        assertEquals(BODY_0, pixel(shared, 256, 420));
    }

    @Test
    public void wallpaperIsTheAvatar() {
        MainActivity activity = AppHost.start().get();
        activity.findViewById(R.id.wallpaperButton).performClick();
        settle(activity);
        // Robolectric's WallpaperManager shadow keeps the bitmap set for the system wallpaper, so
        // it is sampled like the saved file.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(BODY_0, pixel(wallpaper, 256, 420));
        assertEquals("Wallpaper updated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyOneSaveShareOrWallpaperRunsAtATime() {
        MainActivity activity = AppHost.start().get();
        activity.findViewById(R.id.saveButton).performClick();
        // The share tap comes before settle lets the save run, so it is refused with a toast and
        // starts no activity. After settling, only the save has completed.
        activity.findViewById(R.id.shareButton).performClick();
        assertEquals("Already saving, please wait", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        settle(activity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved in"));
    }

    @Test
    public void fastFunctionsSlideInThenOut() {
        MainActivity activity = AppHost.start().get();
        View panel = activity.findViewById(R.id.fastFunctionsView);
        View button = activity.findViewById(R.id.fastFunctionsButton);
        // The panel starts laid out wholly left of the screen. The first tap translates it until
        // its left edge reaches 0, and the second brings the translation back to 0, off screen
        // again.
        assertTrue(panel.getRight() <= 0);
        button.performClick();
        settle(activity);
        assertEquals(0, panel.getLeft() + panel.getTranslationX(), 0);
        button.performClick();
        settle(activity);
        assertEquals(0, panel.getTranslationX(), 0);
    }

    @Test
    public void turningTheScreenKeepsPartsLayersAndColours() {
        ActivityController<MainActivity> controller = AppHost.start();
        // Picks mark 0 and colours the body red at hue 0. The activity then saves its state, is
        // destroyed and restarts in landscape from the parcelled bundle.
        tapPart(controller.get(), 5, 0);
        touchColor(controller.get(), 1, 0);
        List<String> before = avatar(controller.get());
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        RuntimeEnvironment.setQualifiers("w640dp-h360dp-land-xhdpi");
        MainActivity activity = AppHost.start(state).get();
        assertEquals(before, avatar(activity));
        assertEquals(0xFFFF0000 & BODY_0, avatarPixel(activity, 256, 420));
        // A second artwork point checks that the red body is drawn at the landscape size.
        assertEquals("drawn at the new size", 0xFFFF0000 & BODY_0, avatarPixel(activity, 440, 310));
        tab(activity, 0);
        GridView grid = activity.findViewById(R.id.gridListView);
        // After the restart, tapping body 1 must set hidden on it and clear hidden on body 0, the
        // part it replaced.
        grid.performItemClick(null, 1, 1);
        settle(activity);
        assertFalse("old part unmarked", ((AvatarPart) grid.getAdapter().getItem(0)).isHidden());
        assertTrue(((AvatarPart) grid.getAdapter().getItem(1)).isHidden());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void landscapeBannerTakesTheFrameWidthAndTheInterstitialReloads() {
        MainActivity activity = AppHost.start().get();
        // In landscape the banner must be as wide as its container rather than the portrait BANNER
        // size. After a save, the interstitial must be loaded again.
        assertEquals(activity.adContainer.getWidth(), activity.adView.getWidth());
        activity.findViewById(R.id.saveButton).performClick();
        settle(activity);
        assertTrue(activity.interstitialAd.isLoaded());
    }
}
