package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a section's playlist on the activity's thread: with setResources a complete list from the
 * section's four string arrays, without it the empty list that its playlist manager expands.
 */
final class PlaylistBuilder {

    private String name;

    private PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;

    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;

    private RepeatMode repeatMode = RepeatMode.OFF;

    private String owner;

    private final List<AudioItem> tracks = new ArrayList<AudioItem>();

    PlaylistBuilder(Context context) {
    }

    /**
     * The list's id, which is also its title and the asset folder of its asset items.
     */
    PlaylistBuilder setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Adds one track per entry of the files array, with the entry of the same index in the
     * others.
     */
    PlaylistBuilder setResources(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int trackTypesResId) {
        Resources resources = context.getResources();
        String[] files = resources.getStringArray(filesResId);
        String[] titles = resources.getStringArray(titlesResId);
        String[] descriptions = resources.getStringArray(descriptionsResId);
        String[] trackTypes = resources.getStringArray(trackTypesResId);
        for (int i = 0; i < files.length; i++) {
            tracks.add(createItem(files, titles, descriptions, trackTypes, i, tracks.size()));
        }
        return this;
    }

    PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
        this.loadMode = loadMode;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * The class name of the activity the list belongs to.
     */
    PlaylistBuilder setOwner(String owner) {
        this.owner = owner;
        return this;
    }

    Playlist build() {
        return new Playlist(name, name, name, loadMode, playlistMode, repeatMode, owner, tracks,
                -1);
    }

    /**
     * The track for entry i of a section's arrays, at position index of its list. A file with a
     * scheme ("http://...") is a network address, any other a path in the list's asset folder.
     * A missing title, description or type is empty.
     */
    static AudioItem createItem(String[] files, String[] titles, String[] descriptions,
            String[] trackTypes, int i, int index) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.url = files[i];
        builder.sourceType = files[i].contains("://") ? AudioSourceType.URI : AudioSourceType.ASSET;
        builder.title = i < titles.length ? titles[i] : "";
        builder.description = i < descriptions.length ? descriptions[i] : "";
        builder.trackType = TrackType.fromName(i < trackTypes.length ? trackTypes[i] : null);
        builder.index = index;
        return builder.build();
    }
}
