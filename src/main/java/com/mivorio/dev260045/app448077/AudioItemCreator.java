/*
 * Parcelable.Creator for AudioItem. It rebuilds an item from a parcel through its constructor that
 * takes a byte marker, and allocates typed arrays.
 */
package com.mivorio.dev260045.app448077;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator<AudioItem>
{
    @Override
    public final AudioItem createFromParcel(Parcel source)
    {
        return new AudioItem(source, (byte) 0);
    }

    @Override
    public final AudioItem[] newArray(int size)
    {
        return new AudioItem[size];
    }
}
