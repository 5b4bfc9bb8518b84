/*
 * Checks the rules for picking parts on the started app by calling AvatarView.setNewPart directly
 * with the parts the pager's fragments receive. The avatar is then read back as file names through
 * JobsTest.avatar. The class also checks how the catalogue groups layered parts, the colour index
 * behind ColorAdapter, and that a failed save reports itself without blocking the next task. A new
 * activity is started before each test.
 */
package ru.valdabex.avatars.pony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.valdabex.avatars.pony.AppHost.settle;
import static ru.valdabex.avatars.pony.JobsTest.avatar;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import ru.valdabex.avatars.parts.AvatarPart;
import ru.valdabex.avatars.pony.adapters.ColorAdapter;
import ru.valdabex.avatars.pony.render.ServiceRegistry;
import ru.valdabex.avatars.pony.render.ValueIndex;
import ru.valdabex.avatars.pony.views.AvatarView;

/** The rules the jobs rest on, through the started app: picking, the catalogue, colours, saving. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRulesTest {
    MainActivity activity;
    AvatarView view;

    @Before
    public void start() {
        activity = AppHost.start().get();
        view = activity.getAvatarView();
    }

    /**
     * Returns the parts a tab's grid shows, read from the fragment's arguments under
     * currentPreviews. Tab indexes follow the titles JobsTest checks: 0 body, 3 mane, 4 mane_fill,
     * 5 mark, 6 extras.
     */
    List<AvatarPart> previews(int tab) {
        return activity.pagerAdapter.getItem(tab).getArguments().<AvatarPart>getParcelableArrayList("currentPreviews");
    }

    @Test
    public void aNullablePartTappedTwiceIsRemoved() {
        view.setNewPart(previews(5).get(0));
        assertTrue(avatar(activity).contains("mark_0.png"));
        view.setNewPart(previews(5).get(0));
        assertFalse(avatar(activity).contains("mark_0.png"));
    }

    @Test
    public void aMultiselectPartTogglesWithoutTouchingItsSiblings() {
        view.setNewPart(previews(6).get(0));
        view.setNewPart(previews(6).get(1));
        assertTrue(avatar(activity).containsAll(List.of("extras_0.png", "extras_1.png")));
        view.setNewPart(previews(6).get(0));
        assertFalse(avatar(activity).contains("extras_0.png"));
        assertTrue(avatar(activity).contains("extras_1.png"));
    }

    @Test
    public void aShownPartThatCannotBeRemovedChangesNothing() {
        List<String> before = avatar(activity);
        // The default avatar already shows body 0, so tapping it again must leave the list exactly
        // as it was.
        view.setNewPart(previews(0).get(0));
        assertEquals(before, avatar(activity));
    }

    @Test
    public void aLayeredPartSwapsItsOtherLayersWhenOneIsAlreadyShown() {
        // As the catalogue builds part 1 when mane_front has one file fewer than mane_back.
        AvatarPart backOnly = new AvatarPart();
        backOnly.setPrefix("mane");
        backOnly.addVariant(new AvatarPart("mane_back", 1, 0, "mane", false, false));
        // Puts mane_back_1 alone in the mane slot. Picking mane 0 must then replace that back
        // layer and still bring in mane_front_0, ending with the same list as the default avatar.
        view.setNewPart(backOnly);
        view.setNewPart(previews(3).get(0));
        assertEquals(List.of("mane_back_0.png", "body_0.png", "eyes_0.png", "mane_front_0.png"), avatar(activity));
    }

    @Test
    public void aNewPartKeepsTheColourOfThePartWithItsTag() {
        // Colours the body tag before the pick; body_2 shares the tag, so it arrives already
        // green.
        view.setPartColor("body", 0xFF00FF00);
        view.setNewPart(previews(0).get(2));
        assertEquals(0xFF00FF00, view.findPart("body_2.png").getColor());
    }

    @Test
    public void layeredGroupsShareParentsByIndexAndAssetsEndAtTheFirstMissing() {
        List<AvatarPart> mane = previews(3);
        // Mane is grouped by index into two previews, each holding back_i as layer 0 and front_i
        // as layer 1. Body has three previews, and the mane_fill tab carries the tag mane.
        assertEquals(2, mane.size());
        for (int i = 0; i < mane.size(); i++) {
            AvatarPart[] layers = mane.get(i).getVariants();
            assertEquals("mane_back_" + i + ".png", layers[0].getFileName());
            assertEquals("mane_front_" + i + ".png", layers[1].getFileName());
        }
        assertEquals(3, previews(0).size());
        assertEquals("mane", activity.pagerAdapter.getItem(4).getArguments().getString("partTag"));
    }

    @Test
    public void colourListStartsWithNoColourThenTheDistinctColours() {
        ValueIndex colours = (ValueIndex) ServiceRegistry.get(ValueIndex.class);
        // Three tags hold 5, 5 and 7, and then eyes is overwritten with -1. The adapter counts two
        // items: the no-colour -1 first, then 5 once, although body and mane both hold it. After
        // the overwrite, eyes' -1 adds no further entry.
        colours.put("body", 5);
        colours.put("mane", 5);
        colours.put("eyes", 7);
        colours.put("eyes", -1);
        assertEquals(-1, colours.get(1));
        ColorAdapter adapter = new ColorAdapter(activity);
        assertEquals(2, adapter.getCount());
        assertEquals(-1, adapter.getItem(0));
        assertEquals(5, adapter.getItem(1));
    }

    @Test
    public void aFailedSaveSaysSoAndFreesTheNextTask() throws Exception {
        // A plain file is created where the Avatars folder should be, so the save fails and the
        // error toast shows. The wallpaper job that follows must still run, which shows the failed
        // save freed the one-job-at-a-time slot.
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures/Avatars");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        activity.findViewById(R.id.saveButton).performClick();
        settle(activity);
        assertEquals("Could not save the avatar", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.wallpaperButton).performClick();
        settle(activity);
        assertEquals("Wallpaper updated", ShadowToast.getTextOfLatestToast());
    }
}
