package com.mivorio.dev260045.app448077;

/**
 * The tags read from a track: title, artist, album, year, duration and genre, each as the tag
 * reader gave it (null when the tag is missing). empty() stands for no tags.
 */
public final class TrackInfo {

    private static final TrackInfo EMPTY = new TrackInfo(null, null, null, null, null, null);

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    public static TrackInfo empty() {
        return EMPTY;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public String getGenre() {
        return genre;
    }
}
