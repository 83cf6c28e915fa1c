package com.mivorio.dev260045.app448077;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: url to CacheItem. The sections' sync tasks read and change it from their
 * background threads while the service's receivers change it on the main thread, so every access
 * holds the map's lock. The listener hears of every state change, outside the lock.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new AudioCacheMapCreator();

    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * The folder the cached files go to; AudioCacheService sets it when it is created.
     */
    static volatile String cachePath = "";

    private final Map<String, CacheItem> items = new LinkedHashMap<>();

    private CacheListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel in, byte marker) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String url = in.readString();
            items.put(url, new CacheItem(in));
        }
    }

    /**
     * Reads what write wrote.
     */
    AudioCacheMap(DataInput in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String url = in.readUTF();
            CacheItemBuilder builder = new CacheItemBuilder();
            builder.priority = in.readInt();
            builder.state = CacheState.valueOf(in.readUTF());
            builder.cached = in.readBoolean();
            builder.name = in.readUTF();
            items.put(url, builder.build());
        }
    }

    /**
     * The form AudioCacheSaver stores and AudioCacheLoader reads: the count, then for each entry
     * its url, priority, state name, flag and file name.
     */
    synchronized void write(DataOutput out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeInt(item.priority);
            out.writeUTF(item.state.name());
            out.writeBoolean(item.cached);
            out.writeUTF(item.name);
        }
    }

    @Override
    public String getCachePath() {
        return cachePath;
    }

    @Override
    public synchronized CacheItem getCacheItem(String url) {
        CacheItem item = items.get(url);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized void addListener(CacheListener l) {
        listener = l;
    }

    @Override
    public synchronized void setPriority(String url, int priority) {
        CacheItem item = items.get(url);
        if (item != null) {
            CacheItemBuilder builder = new CacheItemBuilder(item);
            builder.priority = priority;
            items.put(url, builder.build());
        }
    }

    @Override
    public void putItem(String url, int priority, CacheState state) {
        CacheListener l;
        synchronized (this) {
            CacheItemBuilder builder = new CacheItemBuilder();
            builder.priority = priority;
            builder.state = state;
            items.put(url, builder.build());
            l = listener;
        }
        if (l != null) l.onStateChanged(url, state);
    }

    /**
     * A url not in the cache yet gets an entry in that state.
     */
    @Override
    public void setState(String url, CacheState state) {
        CacheListener l;
        synchronized (this) {
            CacheItem item = items.get(url);
            CacheItemBuilder builder = item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
            builder.state = state;
            items.put(url, builder.build());
            l = listener;
        }
        if (l != null) l.onStateChanged(url, state);
    }

    /**
     * Sets the name of the url's local file.
     */
    @Override
    public synchronized void setFileName(String url, String fileName) {
        CacheItem item = items.get(url);
        if (item != null) {
            CacheItemBuilder builder = new CacheItemBuilder(item);
            builder.name = fileName;
            items.put(url, builder.build());
        }
    }

    @Override
    public synchronized void setFlag(String url, boolean flag) {
        CacheItem item = items.get(url);
        if (item != null) {
            CacheItemBuilder builder = new CacheItemBuilder(item);
            builder.cached = flag;
            items.put(url, builder.build());
        }
    }

    /**
     * Whether the url has an entry.
     */
    @Override
    public synchronized boolean isPending(String url) {
        return items.containsKey(url);
    }

    @Override
    public synchronized boolean isCached(String url) {
        CacheItem item = items.get(url);
        return item != null && item.cached;
    }

    @Override
    public synchronized CacheState getState(String url) {
        CacheItem item = items.get(url);
        return item != null ? item.state : CacheState.NONE;
    }

    /**
     * The path of the url's file in the cache folder (there or not yet), "" when no download was
     * ever queued for it.
     */
    @Override
    public synchronized String getFilePath(String url) {
        CacheItem item = items.get(url);
        return item != null && item.name.length() > 0 ? cachePath + "/" + item.name : "";
    }

    /**
     * The path of the url's file once it is downloaded, else "".
     */
    @Override
    public synchronized String getLocalPath(String url) {
        return isCached(url) ? getFilePath(url) : "";
    }

    /**
     * The name the key's file gets in the cache folder: the name the url gives, after the url's
     * hash so that two urls with the same file name do not share a file.
     */
    @Override
    public String getFileName(String key) {
        return Integer.toHexString(key.hashCode()) + "_" + URLUtil.guessFileName(key, null, null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
    }
}
