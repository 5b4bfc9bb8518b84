/*
 * Checks AvatarPart under Robolectric: a parcel round trip must keep variants, file names,
 * z-order, the colorize and nullable flags, and each layer's link back to its parent. It also
 * checks two setters whose effect spreads to other state.
 */
package ru.valdabex.avatars.parts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvatarPartTest {

    /**
     * The same Parcel is written, rewound and read, because createFromParcel reads from the
     * current data position, which sits at the end after writing.
     */
    static AvatarPart roundTrip(AvatarPart part) {
        Parcel parcel = Parcel.obtain();
        part.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return (AvatarPart) AvatarPart.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void parcelKeepsVariantsAndTheSelfSentinel() {
        AvatarPart parent = new AvatarPart();
        parent.setPrefix("mane");
        parent.setColorize(true);
        parent.addVariant(new AvatarPart("mane_back", 1, 0, "mane", false, false));
        parent.addVariant(new AvatarPart("mane_front", 1, 5, "mane_front", false, false));
        AvatarPart copy = roundTrip(parent);
        assertEquals("mane_back_1.png", copy.getVariants()[0].getFileName());
        assertEquals(5, copy.getVariants()[1].getZOrder());
        // Variants read back point to the new parent object, not to a separate copy of it.
        assertSame(copy, copy.getVariants()[1].parent);
        assertTrue(copy.isColorize());

        AvatarPart single = roundTrip(new AvatarPart("mark", 2, 3, "mark", false, true));
        // A part built from its own fields is its own single variant, and that self-reference
        // survives the parcel.
        assertSame(single, single.getVariants()[0]);
        assertEquals("mark_2.png", single.getFileName());
        assertTrue(single.isNullable());
    }

    @Test
    public void multiselectForcesNullable() {
        AvatarPart part = new AvatarPart();
        part.setMultiselect(true);
        // Clearing multiselect afterwards does not clear the nullable flag it set.
        part.setMultiselect(false);
        assertTrue(part.isNullable());
    }

    @Test
    public void hiddenReachesTheParent() {
        AvatarPart parent = new AvatarPart();
        AvatarPart layer = new AvatarPart("mane_back", 0, 0, "mane", false, false);
        parent.addVariant(layer);
        // Hiding one layer is enough for its parent to report hidden.
        layer.setHidden(true);
        assertTrue(parent.isHidden());
    }
}
