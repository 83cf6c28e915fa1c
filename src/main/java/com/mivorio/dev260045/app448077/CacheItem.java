package com.mivorio.dev260045.app448077;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache. It is immutable: CacheItemBuilder makes a changed copy.
 */
public final class CacheItem implements Parcelable {

    @SuppressWarnings("rawtypes")
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder());

    final int priority;

    final CacheState state;

    /**
     * Set once the file is downloaded, cleared when it is deleted.
     */
    final boolean cached;

    /**
     * The name of the local file in the cache folder, "" before a download is queued.
     */
    final String name;

    CacheItem(CacheItemBuilder builder) {
        priority = builder.priority;
        state = builder.state != null ? builder.state : CacheState.NONE;
        cached = builder.cached;
        name = builder.name;
    }

    CacheItem(Parcel in) {
        priority = in.readInt();
        state = CacheState.valueOf(in.readString());
        cached = in.readInt() != 0;
        name = in.readString();
    }

    /**
     * The item of a url that is not in the cache.
     */
    static CacheItem empty() {
        return EMPTY;
    }

    CacheState getState() {
        return state;
    }

    boolean isCached() {
        return cached;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(priority);
        out.writeString(state.name());
        out.writeInt(cached ? 1 : 0);
        out.writeString(name);
    }
}
