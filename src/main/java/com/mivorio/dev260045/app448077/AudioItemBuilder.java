package com.mivorio.dev260045.app448077;

public final class AudioItemBuilder
{
    String url;

    String title;

    String artist;

    AudioSourceType sourceType;

    String album;

    String imageUrl;

    String description;

    int index;

    String year;

    TrackType trackType;

    /**
     * Defaults are empty strings, the URI source type, the FILE track type and index 0, so build
     * never receives a null field.
     */
    public AudioItemBuilder()
    {
        url = "";
        title = "";
        artist = "";
        sourceType = AudioSourceType.URI;
        album = "";
        imageUrl = "";
        description = "";
        index = 0;
        year = "";
        trackType = TrackType.FILE;
    }

    /**
     * Copies every field from item. A null item leaves the defaults.
     */
    public AudioItemBuilder(AudioItem item)
    {
        this();
        if (item == null)
        {
            return;
        }
        url = item.url;
        title = item.title;
        artist = item.artist;
        sourceType = item.sourceType;
        album = item.album;
        imageUrl = item.imageUrl;
        description = item.description;
        index = item.index;
        year = item.year;
        trackType = item.trackType;
    }

    public final AudioItem build()
    {
        return new AudioItem(this, (byte) 0);
    }
}
