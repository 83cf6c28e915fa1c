/*
 * Parcelable creator that rebuilds a CacheItem from a Parcel and allocates CacheItem arrays for
 * unparceling.
 */
package com.mivorio.dev260045.app448077;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new CacheItem(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CacheItem[size];
    }
}
