/*
 * Acts as the Parcelable.Creator for AvatarPart. createFromParcel runs the Parcel constructor and
 * newArray returns an AvatarPart array, so the untyped Object signatures still yield parts.
 */
package ru.valdabex.avatars.parts;

import android.os.Parcel;
import android.os.Parcelable;

final class AvatarPartCreator implements Parcelable.Creator {

    public AvatarPart readPart(Parcel in) {
        return new AvatarPart(in);
    }

    public AvatarPart[] newPartArray(int size) {
        return new AvatarPart[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return readPart(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newPartArray(size);
    }
}
