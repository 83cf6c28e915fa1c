/*
 * Runs playlist jobs on the IntentService worker thread. LOAD reads a stored playlist and checks
 * its age, EXPAND appends tracks from string-array resources to the shared playlist, and SAVE
 * writes that playlist to a file. Every step records a PlaylistStatus through setStatus, which
 * keeps it in a field and in a private SharedPreferences file, so the static status helpers can
 * report progress from any ContextWrapper. Results go out as default-category broadcasts. CANCEL
 * is handled in onStartCommand on the main thread, which sets the cancelled flag and cancels the
 * store or expander the worker is using.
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
public class Radio89426_PlaylistManager extends IntentService {
    /**
     * Written by the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; it keeps the last expander created, so it may refer to a finished task.
     */
    private volatile PlaylistExpander playlistExpander;
    private volatile PlaylistStore playlistStore;
    /**
     * Set to true by a CANCEL intent in onStartCommand and checked by the LOAD and EXPAND branches
     * on the worker thread.
     */
    private volatile boolean cancelled;

    // do not set this directly! Use setStatus instead.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it is shared by every instance of the service and outlives a single run; LOAD and
     * EXPAND replace it on success, while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    public Radio89426_PlaylistManager() {
        super("Radio89426_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when it loaded and is fresh enough, otherwise null. Status
     * becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING; when the store reports cancelled or failed
     * without throwing, the status is left as the caller set it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;
        // A new store for each load, kept in the field so a CANCEL arriving on the main thread can
        // mark it cancelled mid-load.
        playlistStore = new PlaylistStore();

        if (playlistStore != null) {

            try {
                // load playlist
                long now = System.currentTimeMillis();
                // The time is taken before the load, so the load's own duration does not add to
                // the computed age.
                playlistStore.load(this, filename);

                if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                    // no? no playlist...
                } else {
                    long age = now - playlistStore.timestamp;
                    // A non-positive maximum accepts any age, and a negative age (timestamp later
                    // than now) counts as stale. Example: with the default 86400000 ms and a
                    // timestamp 3600000 ms old, the playlist is returned as FRESH; a timestamp
                    // 90000000 ms old gives STALE and null.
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
     * Reads the status that setStatus persisted, so code outside the service can see progress.
     * Returns UNKNOWN when nothing has been written; a stored string that matches no enum constant
     * makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager",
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
     * A null playlist, a null or empty filename, or an IOException from the store all end in
     * ERROR_SAVING plus an ERROR broadcast, which carries the filename only when it is non-null.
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

                    // setStatus commits synchronously, so SAVED is stored before the broadcast
                    // goes out and a receiver calling readStatus sees it.
                    setStatus(PlaylistStatus.SAVED);
                    saved = true;

                    // Notify interested parties that the playlist has been saved.
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * Updates the in-memory status and persists its enum name under the STATUS key, which
     * readStatus later parses back with valueOf.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = this.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager",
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
     * Puts the current status name into the ERROR broadcast, so callers set the failure status
     * first; the filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Notify interested parties that there was an error
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.ERROR");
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
     * Reads the persisted value rather than the instance field, so it works from a static context
     * and reports whatever status the last run left.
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
     * A pending or running store is marked cancelled by writing its state directly, except while
     * SAVING; a pending or running expander is cancelled in every case.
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
     * Called on the worker thread, one intent at a time in arrival order. The action string
     * selects LOAD, EXPAND or SAVE, and CANCEL does nothing here because onStartCommand has
     * already acted on it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                // A missing max-age extra defaults to 86400000 ms, one day; zero or a negative
                // value turns off the age check in loadPlaylist.
                final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS",86400000);

                if (filename == null || "".equals(filename)) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);

                } else {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);

                    // Checked after loading because CANCEL can arrive during the load. The flag, a
                    // cancelled store, or a cancelled expander left from an earlier expand all
                    // lead to CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {

                        // Notify listeners whether the playlist was loaded...
                        if (playlist == null) {
                            // A null result covers not found, stale, IO error and failed loads;
                            // the STATUS extra tells receivers which, and a failed load that did
                            // not throw leaves it at LOADING.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        } else {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before sending, so receivers of
                                // PLAYLIST_LOADED can fetch it through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }

                    }
                }

            } else if ("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;

                // A snapshot of the shared playlist; this branch uses the local copy of the
                // reference, so a concurrent setCurrentPlaylist does not change what is expanded.
                Playlist currentPlaylist = Radio89426_PlaylistManager.currentPlaylist;

                // load the track data from the string-array resources named in the intent.

                if (currentPlaylist == null) {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);

                } else {

                    String playlistId = currentPlaylist.getId();
                    // Each resource id defaults to 0 when its extra is missing and is passed to
                    // getStringArray below.
                    int filesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                    // An empty filename turns off saving. A null filename still takes the extra's
                    // value, and savePlaylist then fails with ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // build new playlist expanding the old one with the new merged tracks
                    // but only if the task has not been cancelled.
                    if (!cancelled) {

                        if (currentPlaylist != null) {

                            Resources resources = this.getResources();
                            if (resources != null) {
                                // Created with the current id and title and kept in the field, so
                                // onStartCommand or onDestroy can cancel it during the build.
                                playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                                if (playlistExpander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);

                                    // Carries over the existing tracks, current index, playlist
                                    // mode and repeat mode, then appends the four resource arrays
                                    // before build.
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
                        // A cancel seen before building reports CANCELLED_EXPANDING and returns
                        // without touching the shared playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }

                    // A CANCEL that arrived during the build is detected through the expander, and
                    // the built result is discarded.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {

                        // Now store the merged copy as current playlist
                        if (playlist == null) {
                            // A null build result, for example when no Resources object was
                            // available, reports ERROR_EXPANDING.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        } else {

                            setStatus(PlaylistStatus.EXPANDED);

                            // Notify listeners
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast, so receivers read the expanded
                                // playlist through getCurrentPlaylist.
                                Radio89426_PlaylistManager.currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // Saving happens after the EXPANDED broadcast, so listeners get
                            // PLAYLIST_EXPANDED first, then PLAYLIST_SAVED or ERROR.
                            if (saveAfterExpanding) {
                                savePlaylist(playlist, filename);
                            }

                        }

                    }

                }

            } else if ("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.action.SAVE".equals(action)) {

                // SAVING is recorded before savePlaylist checks its inputs, so a rejected save
                // shows SAVING briefly before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist currentPlaylist = Radio89426_PlaylistManager.currentPlaylist;

                String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);

            } else if ("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.action.CANCEL".equals(action)) {
                // will be handled by onStartCommand
            }

        }

    }

    /**
     * Runs on the main thread before the intent is queued, so CANCEL can stop work the worker
     * already has in hand instead of waiting its turn.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Asks the system to stop the service, which leads to the cleanup in onDestroy.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued and reaches onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
