/*
 * Models one selectable avatar image piece whose asset name is built from prefix, index and
 * format, and whose zOrder decides layering through compareTo. The variants array holds
 * alternatives. A part with no real variants holds only itself, and addVariant, setVariants and
 * setVariant link each added variant back through parent. setHidden walks that parent chain
 * upward. Parceling writes the scalar fields in a fixed order and then the variants as a typed
 * list, nesting each variant's own fields recursively. The Parcel constructor must read them back
 * in exactly that order.
 */
package ru.valdabex.avatars.parts;

import android.os.Parcel;
import android.os.Parcelable;

import com.felipecsl.asymmetricgridview.library.model.AsymmetricItem;

import java.util.ArrayList;
import java.util.Arrays;

public class AvatarPart implements Parcelable, AsymmetricItem, Comparable {
    protected String prefix;
    /**
     * -1 marks an unset order. compareTo sorts parts by this value alone.
     */
    protected int zOrder = -1;
    protected int color = -1;
    protected int index;
    protected String tag;
    private boolean colorize;
    protected boolean multiselect = false;   // can select multiple
    protected boolean nullable = false;
    protected String format = "png";
    private boolean hidden;
    /**
     * When variants[0] is this object, the part has no real variants. addVariant and writeToParcel
     * test for that case.
     */
    protected AvatarPart [] variants = new AvatarPart[1];
    /**
     * Set only by a part that adopts this one as a variant. setHidden follows it upward.
     */
    protected AvatarPart parent = null;


    public AvatarPart(String prefix, int index, int zOrder, String tag, boolean multiselect, boolean nullable) {
        this.prefix = prefix;
        this.index = index;
        this.zOrder = zOrder;
        this.tag = tag;
        this.color = -1;
        this.multiselect = multiselect;
        this.nullable = nullable;
        this.format = "png";
        this.variants = new AvatarPart[1];
        this.variants[0] = this;
        hidden = false;
        parent = null;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Writes into the existing array without growing it, so i must already be in range.
     */
    public void setVariant(int i, AvatarPart variant) {
        variants[i] = variant;
        // Links back as addVariant does; a plain part is its own variant and gets no parent.
        if (variant != null && variant != this) {
            variant.setParent(this);
        }
    }

    /**
     * The tag falls back to the prefix only when no tag is set yet. Calling setTag afterwards
     * still overrides it, but setting the prefix after a tag leaves the tag alone.
     */
    public void setPrefix(String prefix) {
        if (this.tag == null) {
            this.tag = prefix;
        }
        this.prefix = prefix;
    }

    /**
     * The first call replaces the self entry, and later calls grow the array by one. For example
     * [this] becomes [a], then [a, b]. A null argument throws NullPointerException at setParent.
     */
    public void addVariant(AvatarPart variant) {
        variant.setParent(this);
        if (variants[0] == this) {
            this.variants[0] = variant;
        } else {
            this.variants = Arrays.copyOf(variants, variants.length + 1);
            this.variants[this.variants.length - 1] = variant;
        }
    }

    /**
     * Enabling multiselect also forces nullable on. Disabling it leaves nullable as it was.
     */
    public void setMultiselect(boolean multiselect) {
        this.multiselect = multiselect;
        if (this.multiselect) {
            this.nullable = true;
        }
    }

    /**
     * Keeps the given array itself, not a copy. Null entries are skipped when setting parents, and
     * an empty array leaves no self entry.
     */
    public void setVariants(AvatarPart[] variants) {
        this.variants = variants;
        for (AvatarPart variant : variants) {
            if (variant != null) {
                variant.setParent(this);
            }
        }
    }

    @Override
    public int getRowSpan() {
        return 1;
    }

    @Override
    public int getColumnSpan() {
        return 1;
    }

    public void setIndex(int index) {

        this.index = index;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setParent(AvatarPart parent) {
        this.parent = parent;
    }

    public void setColorize(boolean colorize) {
        this.colorize = colorize;
    }

    public String getPrefix() {
        return prefix;
    }


    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    /**
     * A null format is ignored, so the previous value (initially "png") stays.
     */
    public void setFormat(String format) {
        if (format != null) {
            this.format = format;
        }
    }

    public void setNullable(boolean nullable) {
        this.nullable = nullable;
    }



    public AvatarPart() {
        this.zOrder = -1;
        this.color = -1;
        this.multiselect = false;
        this.nullable = false;
        this.format = "png";
        this.variants = new AvatarPart[1];
        this.variants[0] = this;
        hidden = false;
        parent = null;
    }

    @Override
    public int compareTo(Object another) {
        AvatarPart other = (AvatarPart)another;
        return this.zOrder > other.getZOrder()? 10 : this.zOrder < other.getZOrder() ? -10 : 0;
    }

    public String getFileName() {
        // For example prefix "a", index 2 and format "png" give "a_2.png".
        return (prefix +"_"+ index + "." + format);
    }

    /**
     * Propagates upward to every ancestor, never down to variants.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;

        if (this.parent != null) {
            this.parent.setHidden(hidden);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getZOrder() {
        return zOrder;
    }

    public String getTag() {
        return tag;
    }

    public int getColor() {
        return color;
    }

    public int getIndex() {
        return index;
    }

    public AvatarPart[] getVariants() {
        return variants;
    }

    public boolean isMultiselect() {
        return multiselect;
    }

    public String getFormat() {
        return format;
    }

    public boolean isColorize() {
        return colorize;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isHidden() {
        return hidden;
    }



    @Override
    public String toString() {
        return getFileName();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the Parcel constructor one for one.
        out.writeString(prefix);
        out.writeInt(index);
        out.writeInt(zOrder);
        out.writeString(tag);
        out.writeInt(color);
        out.writeString(format);
        out.writeByte((byte) (multiselect ? 1 : 0));
        out.writeByte((byte) (nullable  ? 1 : 0));
        out.writeByte((byte) (hidden  ? 1 : 0));
        out.writeByte((byte) (colorize ? 1 : 0));
        ArrayList<AvatarPart> list = new ArrayList<AvatarPart>();
        // A part without real variants writes a one-element list holding null. The constructor
        // reads that back as [null] and restores the self entry.
        if (this.variants[0] != this) {
            for(AvatarPart variant : variants) {
                list.add(variant);
            }
            out.writeTypedList(list);
        } else {
            list.add(null);
            out.writeTypedList(list);
        }
    }

    /**
     * Looked up by Parcelable convention and passed to readTypedList so that nested variants
     * rebuild as AvatarPart.
     */
    public static final Parcelable.Creator CREATOR = new AvatarPartCreator();

    public AvatarPart(Parcel in) {
        this.prefix = in.readString();
        this.index = in.readInt();
        this.zOrder = in.readInt();
        this.tag = in.readString();
        this.color = in.readInt();
        this.format = in.readString();
        this.multiselect = in.readByte() != 0;
        this.nullable = in.readByte() != 0;
        this.hidden = in.readByte() != 0;
        this.colorize = in.readByte() != 0;
        parent = null;

        ArrayList<AvatarPart> list = new ArrayList<>();
        in.readTypedList(list, CREATOR);
        // setVariants relinks every read variant to this part. The check below rebuilds the self
        // entry for the null or empty case written by writeToParcel.
        this.setVariants(list.toArray(new AvatarPart[list.size()]));
        if (this.variants == null || this.variants.length == 0 || this.variants[0] == null) {
            this.variants = new AvatarPart[1];
            this.variants[0] = this;
        }
    }
}
