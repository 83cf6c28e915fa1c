package com.mivorio.dev260045.app448077;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the full playlist on the playlist manager's thread: the given tracks, then one track per
 * entry of the section's arrays, where a FEED entry is fetched and gives one track per episode.
 * Another thread may cancel it; it checks between entries and ends a running fetch.
 */
final class PlaylistExpander {

    private static final Pattern YEAR = Pattern.compile("\\b(\\d{4})\\b");

    private final String id;

    private final String title;

    private final List<AudioItem> tracks = new ArrayList<AudioItem>();

    private int currentIndex = -1;

    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;

    private RepeatMode repeatMode = RepeatMode.OFF;

    private String[] files = new String[0];

    private String[] titles = new String[0];

    private String[] descriptions = new String[0];

    private String[] trackTypes = new String[0];

    private volatile TaskState state = TaskState.PENDING;

    private volatile HttpURLConnection connection;

    PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    PlaylistExpander withTracks(List<AudioItem> tracks) {
        this.tracks.addAll(tracks);
        return this;
    }

    PlaylistExpander with(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    PlaylistExpander with(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    PlaylistExpander with(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
            String[] trackTypes) {
        this.files = files;
        this.titles = titles;
        this.descriptions = descriptions;
        this.trackTypes = trackTypes;
        return this;
    }

    /**
     * The expanded playlist, or null when cancelled or when a feed could not be read.
     */
    Playlist build() {
        synchronized (this) {
            if (state == TaskState.CANCELLED) {
                return null;
            }
            state = TaskState.RUNNING;
        }
        List<AudioItem> list = new ArrayList<AudioItem>(tracks);
        try {
            for (int i = 0; i < files.length; i++) {
                if (isCancelled()) {
                    return null;
                }
                AudioItem entry = PlaylistBuilder.createItem(files, titles, descriptions,
                        trackTypes, i, list.size());
                if (entry.getTrackType().isExpandable()) {
                    addEpisodes(entry, list);
                } else {
                    list.add(entry);
                }
            }
        } catch (IOException e) {
            // A cancel ends a running fetch with an IOException of its own.
            if (!isCancelled()) {
                e.printStackTrace();
            }
            finish(TaskState.FAILED);
            return null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            finish(TaskState.FAILED);
            return null;
        }
        if (!finish(TaskState.FINISHED)) {
            return null;
        }
        return new Playlist(id, title, id, PlaylistLoadMode.AUTOMATIC, playlistMode, repeatMode,
                null, list, currentIndex);
    }

    /**
     * Fetches the feed and adds a track for each episode with audio. The feed's title, else the
     * entry's, fills the artist slot, the year of the episode's date the year slot.
     */
    private void addEpisodes(AudioItem feed, List<AudioItem> list)
            throws IOException, XmlPullParserException {
        HttpURLConnection conn = (HttpURLConnection) new URL(feed.getUri()).openConnection();
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(60000);
        connection = conn;
        ItemBuilder channel;
        try {
            if (isCancelled()) {
                throw new InterruptedIOException("cancelled");
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + feed.getUri());
            }
            InputStream in = conn.getInputStream();
            try {
                channel = new ItemSource().read(in);
            } finally {
                in.close();
            }
        } finally {
            connection = null;
            conn.disconnect();
        }
        String artist = "".equals(channel.title) ? feed.getTitle() : channel.title;
        for (Object entry : channel.entries) {
            ItemBuilder episode = (ItemBuilder) entry;
            if ("".equals(episode.link)) {
                continue;
            }
            AudioItemBuilder builder = new AudioItemBuilder();
            builder.url = episode.link;
            builder.title = episode.title;
            builder.description = episode.description;
            builder.artist = artist;
            Matcher year = YEAR.matcher(episode.date);
            builder.year = year.find() ? year.group(1) : "";
            builder.index = list.size();
            list.add(builder.build());
        }
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    /**
     * Stops the expansion at its next check, and a fetch at once.
     */
    void cancel() {
        synchronized (this) {
            state = TaskState.CANCELLED;
        }
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * False when cancelled meanwhile, which stays.
     */
    private synchronized boolean finish(TaskState end) {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = end;
        return true;
    }
}
