package com.mivorio.dev260045.app448077;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. It is immutable: AudioItemBuilder makes a changed copy. The URI is also
 * the item's key in the audio cache.
 */
public final class AudioItem implements Parcelable {

    public static final Parcelable.Creator<AudioItem> CREATOR = new AudioItemCreator();

    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String url;

    final String title;

    final String artist;

    final AudioSourceType sourceType;

    final String album;

    final String imageUrl;

    final String description;

    final int index;

    final String year;

    final TrackType trackType;

    AudioItem(AudioItemBuilder builder, byte marker) {
        url = builder.url;
        title = builder.title;
        artist = builder.artist;
        sourceType = builder.sourceType;
        album = builder.album;
        imageUrl = builder.imageUrl;
        description = builder.description;
        index = builder.index;
        year = builder.year;
        trackType = builder.trackType;
    }

    AudioItem(Parcel in, byte marker) {
        url = in.readString();
        title = in.readString();
        artist = in.readString();
        sourceType = AudioSourceType.valueOf(in.readString());
        album = in.readString();
        imageUrl = in.readString();
        description = in.readString();
        index = in.readInt();
        year = in.readString();
        trackType = TrackType.valueOf(in.readString());
    }

    /**
     * The one item with no URI; callers compare against it and use it where no item is playing.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * True when both are null or both name the same track.
     */
    static boolean isSame(AudioItem a, AudioItem b) {
        return a == b || (a != null && a.isSameAs(b));
    }

    String getUri() {
        return url;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    TrackType getTrackType() {
        return trackType;
    }

    /**
     * An asset's URI is a path under its playlist's folder.
     */
    boolean isAsset() {
        return sourceType == AudioSourceType.ASSET;
    }

    /**
     * Only items fetched over the network can go into the audio cache.
     */
    boolean isCacheable() {
        return sourceType == AudioSourceType.URI;
    }

    /**
     * Whether the now-playing and share texts add the URI: a network address means something to
     * others, an asset path does not.
     */
    boolean showsUri() {
        return sourceType == AudioSourceType.URI;
    }

    /**
     * The same track: same URI and source. The title may differ, because the audio service
     * renames its current item from stream metadata.
     */
    boolean isSameAs(AudioItem other) {
        return other != null && sourceType == other.sourceType && TextUtils.equals(url, other.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(sourceType.name());
        dest.writeString(album);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeInt(index);
        dest.writeString(year);
        dest.writeString(trackType.name());
    }
}
