/*
 * Handles playlist work on the IntentService worker thread. A LOAD intent reads a saved playlist
 * and accepts it only if it is young enough, EXPAND builds a larger playlist from the shared one
 * plus string-array resources, and SAVE writes the shared playlist to a named file. Progress is
 * tracked as a PlaylistStatus held in a field and mirrored in private SharedPreferences, where the
 * static helpers read it. Outcomes go out as broadcasts. Cancellation arrives through
 * onStartCommand, which runs on the main thread and signals the active store or expander.
 */
package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

// Background service that loads, expands and saves playlists.
public class Radio89429_PlaylistManager extends IntentService {
    /**
     * Volatile because the worker assigns it while onStartCommand and onDestroy read it on the
     * main thread; it keeps pointing at the last expander, even after that expander finishes.
     */
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStore playlistStore;
    /**
     * Becomes true when a CANCEL intent reaches onStartCommand, and is read by the LOAD and EXPAND
     * branches on the worker thread.
     */
    private volatile boolean cancelled;

    // do not set this directly! Use setStatus instead.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Shared across all instances and kept between runs because it is static; successful LOAD and
     * EXPAND runs overwrite it, and SAVE and EXPAND take it as input.
     */
    private static Playlist currentPlaylist;

    public Radio89429_PlaylistManager() {
        super("Radio89429_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only if loading succeeded and the age check passes, and null in every
     * other case. Sets FRESH, STALE, NOT_FOUND or ERROR_LOADING; a store that ends cancelled or
     * failed without an exception leaves the caller's status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;
        // Each load gets its own store, kept in the field so onStartCommand can mark it cancelled
        // while the load runs.
        playlistStore = new PlaylistStore();

        if (playlistStore != null) {

            try {
                // load playlist
                long now = System.currentTimeMillis();
                // The timestamp is captured before loading, so slow disk reads do not make the
                // playlist look older.
                playlistStore.load(this, filename);

                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    // no? no playlist...
                } else {
                    long age = now - playlistStore.timestamp;
                    // A maxAgeMillis of zero or less skips the check, and a timestamp in the
                    // future gives a negative age, which fails. Example: with a limit of 86400000
                    // ms, a 3600000 ms age passes and gives FRESH, while a 90000000 ms age gives
                    // STALE and null.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        // got recent playlist
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // stale playlist (too old)
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                // Caught ahead of IOException so a missing file is reported as NOT_FOUND rather
                // than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                // no playlist
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;

    }

    /**
     * Returns the status stored under STATUS, or UNKNOWN if none was stored, so other components
     * can check progress through a ContextWrapper; an unrecognised stored name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager",
            Context.MODE_PRIVATE);
        if (settings != null && settings.contains("STATUS")) {
            String value = settings.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(value);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves only when the playlist is non-null and the filename is non-empty; every other outcome,
     * including an IOException, sets ERROR_SAVING and sends an ERROR broadcast with the filename
     * when one exists.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean saved = false;

        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistStore(playlist);

            if (playlistStore != null) {

                try {
                    // save playlist
                    playlistStore.save(this, filename);

                    // Because commit writes synchronously, the SAVED status is already stored when
                    // PLAYLIST_SAVED is received.
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;

                    // Notify interested parties that the playlist has been saved.
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        if (!saved) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }

    }

    /**
     * Stores the status both in the field, for broadcasts, and as its enum name in private
     * preferences, for readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = this.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager",
            Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // synchronous write ok (we are in background thread)
                editor.commit();
            }
        }
    }

    /**
     * Builds the ERROR broadcast from whatever status is current, which is why each caller sets a
     * failure status just before calling; null filename or id extras are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        // Notify interested parties that there was an error
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Works from the persisted status, not the field, so it can be called statically and returns
     * the last value any run stored.
     */
    static boolean isExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;

    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

    }

    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a pending or running store by setting its state unless the status is SAVING, and
     * cancels a pending or running expander whatever the status.
     */
    @Override
    public void onDestroy() {
        // cleanup if necessary
        if (status != PlaylistStatus.SAVING) {
            // a save in progress is never interrupted
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Processes queued intents one by one on the worker thread, picking LOAD, EXPAND or SAVE by
     * action string; CANCEL is left to onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                // Without the extra the age limit is 86400000 ms, one day; a non-positive value
                // accepts any saved playlist.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS",86400000);

                // A null or empty filename is rejected before any file access, with ERROR_LOADING
                // and an error broadcast.
                if (filename == null || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is re-checked after the load, since CANCEL may arrive during
                    // it; an expander still cancelled from a previous expand also produces
                    // CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {

                        // Notify listeners whether the playlist was loaded...
                        if (playlist == null) {
                            // Sent when the load gave null for any reason; the STATUS extra tells
                            // the reasons apart, and a failed load without an exception leaves it
                            // at LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        } else {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before the broadcast, so PLAYLIST_LOADED receivers can read
                                // the new playlist through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }

                    }
                }

            } else if ("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                // Copies the static reference once, so the rest of the branch works on one
                // playlist even if setCurrentPlaylist runs meanwhile.
                Playlist currentPlaylist = Radio89429_PlaylistManager.currentPlaylist;

                // load the track data from the string-array resources named in the intent.

                if (currentPlaylist == null) {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                } else {

                    String playlistId = currentPlaylist.getId();
                    // Missing resource-id extras become 0 before being passed to getStringArray.
                    int filesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                    // An empty filename disables saving after the expand. A null filename keeps
                    // the extra's value, and the later savePlaylist call then ends in
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // build new playlist expanding the old one with the new merged tracks
                    // but only if the task has not been cancelled.
                    if (!cancelled) {

                        if (currentPlaylist != null) {

                            Resources resources = this.getResources();
                            if (resources != null) {
                                // Stored in the field, so a CANCEL or onDestroy on the main thread
                                // can cancel it during the build.
                                playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                                if (playlistExpander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // The built playlist starts from the old tracks, index,
                                    // playlist mode and repeat mode, with the files, titles,
                                    // descriptions and track types from resources appended.
                                    playlist = playlistExpander
                                            .withTracks(currentPlaylist.getTracks())
                                            .with(currentPlaylist.getCurrentIndex())
                                            .with(currentPlaylist.getPlaylistMode())
                                            .with(currentPlaylist.getRepeatMode())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }

                        }

                    } else {
                        // Cancelled before the build started: the shared playlist is left as it
                        // was and the handler returns early.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }

                    // Catches a CANCEL that reached the expander during the build; the result is
                    // then dropped.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {

                        // Now store the merged copy as current playlist
                        if (playlist == null) {
                            // build returned nothing, or no expander ran because getResources gave
                            // null, so ERROR_EXPANDING is reported.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        } else {

                            setStatus(PlaylistStatus.EXPANDED);

                            // Notify listeners
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Swapped in before the broadcast, so receivers see the expanded
                                // playlist through getCurrentPlaylist.
                                Radio89429_PlaylistManager.currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // The save follows the expanded broadcast, so receivers get
                            // PLAYLIST_EXPANDED and then PLAYLIST_SAVED or ERROR.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }

                        }

                    }

                }

            } else if ("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.action.SAVE".equals(action)) {

                // Set before savePlaylist validates its inputs, so a missing playlist or filename
                // passes through SAVING on its way to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist currentPlaylist = Radio89429_PlaylistManager.currentPlaylist;

                String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);

            } else if ("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.action.CANCEL".equals(action)) {
                // will be handled by onStartCommand
            }

        }

    }

    /**
     * Called on the main thread as each intent arrives, before it is queued, so a cancel takes
     * effect while the worker is still busy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Requests that the service stop, which runs onDestroy's cancellation of any
                // remaining task.
                stopSelf();
            }
        }
        // The intent is still queued as usual, and a CANCEL one does nothing when it reaches
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

}
