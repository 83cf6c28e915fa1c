/*
 * Keeps a playlist in a private JSON file. To save, a store is built with the playlist and save
 * turns it into JSON text, then writes the file. To load, load reads the file into json and
 * timestamp, and getPlaylist then turns that JSON into a Playlist, so it must come after load.
 * start moves state from PENDING to RUNNING and finish to FINISHED or FAILED, and both leave a
 * CANCELLED set by another thread in place.
 */
package com.mivorio.dev260045.app448077;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads or writes a playlist as a JSON file in the app's private files, on the playlist manager's
 * thread. Another thread cancels it by setting state to CANCELLED; it checks between tracks.
 */
final class PlaylistStore {

    /**
     * Volatile so that a CANCELLED written by another thread is seen at the next check inside the
     * loops.
     */
    volatile TaskState state = TaskState.PENDING;

    /**
     * When the file was saved, in milliseconds since 1970.
     */
    volatile long timestamp;

    private Playlist playlist;

    /**
     * The parsed file, held between load and getPlaylist; it stays null until load has parsed one.
     */
    private JSONObject json;

    /**
     * A store that loads.
     */
    PlaylistStore() {
    }

    /**
     * A store that saves playlist.
     */
    PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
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

    boolean isFailed() {
        return state == TaskState.FAILED;
    }

    /**
     * Reads the file and its save time. A missing file throws FileNotFoundException, an unreadable
     * one IOException.
     */
    void load(Context context, String filename) throws IOException {
        // A store cancelled before it starts reads nothing, so json stays null and getPlaylist
        // returns null.
        if (!start()) {
            return;
        }
        try {
            FileInputStream in = context.openFileInput(filename);
            try {
                json = new JSONObject(readText(in));
                // A file without a timestamp key fails here as a JSONException and is reported as
                // an IOException below.
                timestamp = json.getLong("timestamp");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            finish(TaskState.FAILED);
            throw e;
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            // JSON errors surface as IOException with the cause kept, so callers catch a single
            // exception type.
            throw new IOException("not a playlist file: " + filename, e);
        }
        finish(TaskState.FINISHED);
    }

    /**
     * The playlist read by load; null if load did not read one or was cancelled meanwhile.
     */
    Playlist getPlaylist(Context context) {
        if (json == null || isCancelled()) {
            return null;
        }
        try {
            JSONArray array = json.getJSONArray("tracks");
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                if (isCancelled()) {
                    return null;
                }
                JSONObject track = array.getJSONObject(i);
                AudioItemBuilder builder = new AudioItemBuilder();
                // uri, sourceType and trackType are required, and a missing one throws
                // JSONException; the opt fields fall back to an empty string or 0.
                builder.url = track.getString("uri");
                builder.title = track.optString("title");
                builder.artist = track.optString("artist");
                // valueOf throws IllegalArgumentException for an unknown name, which is caught
                // below just like a JSON error.
                builder.sourceType = AudioSourceType.valueOf(track.getString("sourceType"));
                builder.album = track.optString("album");
                builder.imageUrl = track.optString("imageUrl");
                builder.description = track.optString("description");
                builder.index = track.optInt("index");
                builder.year = track.optString("year");
                builder.trackType = TrackType.valueOf(track.getString("trackType"));
                tracks.add(builder.build());
            }
            // A missing owner stays null instead of becoming an empty string, and a missing
            // currentIndex becomes -1; Playlist also turns an index outside the list into -1.
            return new Playlist(json.getString("id"), json.optString("title"),
                    json.optString("folder"),
                    PlaylistLoadMode.valueOf(json.getString("loadMode")),
                    PlaylistMode.valueOf(json.getString("playlistMode")),
                    RepeatMode.valueOf(json.getString("repeatMode")),
                    json.optString("owner", null), tracks, json.optInt("currentIndex", -1));
        } catch (JSONException e) {
            // A malformed header or track gives no playlist and marks the store FAILED.
            state = TaskState.FAILED;
            return null;
        } catch (IllegalArgumentException e) {
            state = TaskState.FAILED;
            return null;
        }
    }

    /**
     * Writes the playlist with the current time. A cancel before the file is written leaves any
     * old file as it was and throws InterruptedIOException.
     */
    void save(Context context, String filename) throws IOException {
        // Unlike load, a cancel before the start is reported as an exception.
        if (!start()) {
            throw new InterruptedIOException("cancelled");
        }
        byte[] data;
        try {
            // The same time is written to the file and to timestamp, so both show the same save
            // time.
            long now = System.currentTimeMillis();
            JSONObject object = new JSONObject();
            object.put("timestamp", now);
            object.put("id", playlist.getId());
            object.put("title", playlist.getTitle());
            object.put("folder", playlist.getFolder());
            object.put("loadMode", playlist.loadMode.name());
            object.put("playlistMode", playlist.getPlaylistMode().name());
            object.put("repeatMode", playlist.getRepeatMode().name());
            // org.json drops a key whose value is put as null, so a null owner is left out and
            // load reads it back as null.
            object.put("owner", playlist.getOwner());
            object.put("currentIndex", playlist.getCurrentIndex());
            JSONArray array = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                if (isCancelled()) {
                    throw new InterruptedIOException("cancelled");
                }
                JSONObject track = new JSONObject();
                track.put("uri", item.url);
                track.put("title", item.title);
                track.put("artist", item.artist);
                track.put("sourceType", item.sourceType.name());
                track.put("album", item.album);
                track.put("imageUrl", item.imageUrl);
                track.put("description", item.description);
                track.put("index", item.index);
                track.put("year", item.year);
                track.put("trackType", item.trackType.name());
                array.put(track);
            }
            object.put("tracks", array);
            data = object.toString().getBytes("UTF-8");
            timestamp = now;
        } catch (JSONException e) {
            finish(TaskState.FAILED);
            throw new IOException("cannot write the playlist", e);
        }
        // MODE_PRIVATE replaces the file's content, so the old playlist is gone from here on.
        FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(data);
        } catch (IOException e) {
            finish(TaskState.FAILED);
            throw e;
        } finally {
            // The stream is closed on every path, including after a failed write.
            out.close();
        }
        finish(TaskState.FINISHED);
    }

    /**
     * Moves from PENDING to RUNNING unless cancelled already.
     */
    private synchronized boolean start() {
        if (state == TaskState.CANCELLED) {
            return false;
        }
        state = TaskState.RUNNING;
        return true;
    }

    /**
     * A cancel that came in while running stays.
     */
    private synchronized void finish(TaskState end) {
        if (state != TaskState.CANCELLED) {
            state = end;
        }
    }

    /**
     * Reads to the end in 8192-byte chunks and decodes UTF-8 only once at the end, so a multi-byte
     * character split across two chunks still decodes correctly.
     */
    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
