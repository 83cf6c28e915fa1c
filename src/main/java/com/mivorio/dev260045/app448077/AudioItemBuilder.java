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

    /**
     * Defaults are empty strings, the URI source type and index 0, so build never receives a null
     * text field.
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
    }

    /**
     * Copies every field from item. A null item throws NullPointerException.
     */
    public AudioItemBuilder(AudioItem item)
    {
        url = item.url;
        title = item.title;
        artist = item.artist;
        sourceType = item.sourceType;
        album = item.album;
        imageUrl = item.imageUrl;
        description = item.description;
        index = item.index;
    }

    public final AudioItem build()
    {
        return new AudioItem(this, (byte) 0);
    }
}
