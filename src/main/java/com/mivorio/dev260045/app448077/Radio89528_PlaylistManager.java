package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading a playlist from a store, expanding a
 * playlist and saving a playlist to a store. This service should always be called
 * using the corresponding action.
 */
public class Radio89528_PlaylistManager extends IntentService {

    /**
     * Constants
     */
    private static final String SHARED_PREFS_NAME =
            "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager";

    /**
     * Key under SHARED_PREFS_NAME; its value is the name of a PlaylistStatus constant.
     */
    private static final String PREF_STATUS = "STATUS";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, the max age used when the load intent has no max-age
     * extra.
     */
    private static final long MSECS_24_HRS = 24L * 60L * 60L * 1000L;

    /**
     * The service method to load a playlist.
     */
    private static final String ACTION_LOAD =
            "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.action.LOAD";

    /**
     * The name of the file to load the playlist from.
     */
    private static final String EXTRA_FILENAME =
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";

    /**
     * The maximum age of the persisted playlist in milliseconds.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * The service method to expand a playlist values from R.java.
     * The files extra specifies the resource ID for a string-array of file
     * names.
     * The titles extra specifies the resource ID for a string-array of titles.
     * The descriptions extra specifies the resource ID for a string-array of descriptions.
     */
    private static final String ACTION_EXPAND =
            "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.action.EXPAND";

    /**
     * A resource ID for an array of files for corresponding tracks.
     */
    private static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";

    /**
     * A resource ID for an array of titles for corresponding tracks.
     */
    private static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";

    /**
     * A resource ID for an array of descriptions for corresponding tracks.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

    /**
     * Resource ID for a string-array of track types, passed with the other three arrays to
     * addTracks.
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * A boolean option that if TRUE causes the playlist to be saved after expanding.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * The service method to save a playlist.
     */
    private static final String ACTION_SAVE =
            "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.action.SAVE";

    /**
     * Handled in onStartCommand rather than waiting in the queue behind the current job.
     */
    private static final String ACTION_CANCEL =
            "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.action.CANCEL";

    /**
     *  Broadcast action: Playlist loaded.
     *
     * An extra string {@link #EXTRA_FILENAME} provides the filename.
     */
    public static final String PLAYLIST_LOADED_BROADCAST =
            "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast action: Playlist not loaded.
     *
     * An extra string {@link #EXTRA_STATUS} provides the status value.
     * An extra string {@link #EXTRA_FILENAME} provides the filename.
     */
    public static final String PLAYLIST_NOT_LOADED_BROADCAST =
            "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast action: Playlist expanded.
     *
     * An extra string {@link #EXTRA_PLAYLIST_ID} provides the playlist identifier.
     */
    public static final String PLAYLIST_EXPANDED_BROADCAST =
            "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action: Playlist saved.
     *
     * An extra string {@link #EXTRA_FILENAME} provides the filename.
     */
    public static final String PLAYLIST_SAVED_BROADCAST =
            "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast action: Error loading, expanding or saving a playlist
     *
     * An extra string {@link #EXTRA_FILENAME} or string {@link #EXTRA_PLAYLIST_ID}
     * may optionally be provided.
     */
    public static final String PLAYLIST_ERROR_BROADCAST =
            "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.ERROR";

    /**
     * An extra string broadcast parameter to give the status on error.
     *
     * This will always be provided.
     */
    public static final String EXTRA_STATUS =
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";

    /**
     * Extra carried by the expanded broadcast and by expand error broadcasts.
     */
    public static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * In-memory copy of the last status set; the error and not-loaded broadcasts report this
     * value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Volatile because the worker thread assigns these and the main thread reads them in
     * onStartCommand and onDestroy.
     */
    private volatile PlaylistStore playlistStore;

    private volatile PlaylistExpander playlistExpander;

    /**
     * Static, so it is shared by every instance of this class and outlives any one service run.
     */
    private static Playlist currentPlaylist;

    /**
     * Test if playlist is being expanded
     *
     * @return True if playlist is currently being expanded
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // Reads the persisted status, not a running job. If the process ends mid-job, this can
        // still report EXPANDING until the next status is written.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * Test if playlist is being loaded or expanded
     *
     * @return True if playlist is currently being loaded or expanded
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status;

        status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Test if playlist is being saved or expanded
     *
     * @return True if playlist is currently being saved or expanded
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status;

        status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Get the current playlist, if one was successfully loaded.
     *
     * Note: This may not have been written to the persistence store so if a processing error occurs,
     * it may be lost.
     *
     * @return A reference to the currently loaded or expanded playlist, or NULL if there is no
     * current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    private volatile boolean cancelled;

    public Radio89528_PlaylistManager() {
        super("Radio89528_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    };

    @Override
    public void onDestroy()
    {
        // While the status is SAVING the store is left untouched, so destroying the service does
        // not mark a running save as cancelled.
        if(status != PlaylistStatus.SAVING && playlistStore != null) {
            if(playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }

        if(playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancel is handled here, on the main thread, because onHandleIntent runs queued intents
        // one at a time on a worker thread. A queued cancel would only be seen after the job it
        // should stop had finished.
        if(intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Once set, this flag stays true for the life of this service instance, so later
                // queued loads and expands in the same instance report as cancelled.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }

        // The cancel intent is passed on as well; if onHandleIntent receives it, the ACTION_CANCEL
        // branch there does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Processes the following service calls:
     *
     * {@link #ACTION_LOAD}
     *     {@link #EXTRA_FILENAME} A file name.
     *     {@link #EXTRA_MAX_AGE_MILLISECS} A limit on the age of the saved playlist.
     *
     * {@link #ACTION_EXPAND}
     *     {@link #EXTRA_FILES_RES_ID} A resource ID to auto-generated string array in R.java
     *     {@link #EXTRA_TITLES_RES_ID} A resource ID to auto-generated string array in R.java
     *     {@link #EXTRA_DESCRIPTIONS_RES_ID} A resource ID to auto-generated string array in R.java
     *     {@link #EXTRA_TRACK_TYPES_RES_ID} A resource ID to auto-generated string array in R.java
     *     {@link #EXTRA_SAVE_AFTER_EXPANDING} Boolean to control auto-saving
     *     {@link #EXTRA_FILENAME} The filename to use to save the playlist (will be ignored if
     *     {@link #EXTRA_SAVE_AFTER_EXPANDING} is FALSE)
     *
     * {@link #ACTION_SAVE}
     *     {@link #EXTRA_FILENAME} The filename to use to save the playlist
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Playlist playlist;

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MSECS_24_HRS);
                playlist = null;
                // A null or empty filename skips the store and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMSecs);
                    // Any of these three signals counts as a cancel. This check wins over the load
                    // result, so a playlist that did load is dropped and CANCELLED_LOADING is
                    // broadcast instead.
                    if (cancelled ||
                            (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(PLAYLIST_LOADED_BROADCAST);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending so a receiver that calls getCurrentPlaylist
                                // sees the new playlist.
                                setCurrentPlaylist(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Reached for STALE, NOT_FOUND and ERROR_LOADING. It is also reached
                            // when the store stopped without an exception, and then the status
                            // extra still reads LOADING.
                            Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_NOT_LOADED_BROADCAST);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                playlist = getCurrentPlaylist();
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    // Each ID defaults to 0 when its extra is absent. getStringArray throws
                    // Resources.NotFoundException for an ID that names no string-array, and
                    // nothing here catches it.
                    final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test, so the save flag is still read;
                    // savePlaylist then refuses the null name and reports ERROR_SAVING.
                    if(!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    Playlist expandedPlaylist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building so onStartCommand and onDestroy
                            // can cancel it from the main thread while build runs.
                            playlistExpander = new PlaylistExpander(playlist.getId(),
                                    playlist.getTitle());
                            if(playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);

                                expandedPlaylist = playlistExpander
                                        .withTracks(playlist.getTracks())
                                        .with(playlist.getCurrentIndex())
                                        .with(playlist.getPlaylistMode())
                                        .with(playlist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Checked before the result, so a cancelled build reports CANCELLED_EXPANDING
                    // even if it returned a playlist.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(PLAYLIST_EXPANDED_BROADCAST);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so a receiver that calls getCurrentPlaylist sees
                            // the expanded playlist.
                            setCurrentPlaylist(expandedPlaylist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        // Runs after the EXPANDED broadcast, so the status then moves on to SAVED
                        // or ERROR_SAVING.
                        if(saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well as in savePlaylist so that a request rejected for a null
                // playlist or filename still passes through SAVING before ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAgeMSecs) {
        Playlist playlist;

        playlist = null;

        // Assigned to the field before loading so a cancel from the main thread can reach it.
        playlistStore = new PlaylistStore();
        if(playlistStore != null) {
            try {
                // Taken before load so the time spent reading the file does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled or failed load that throws no exception leaves the status at LOADING
                // and returns null.
                if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long age;

                    age = now - playlistStore.timestamp;
                    // A non-positive max age turns the age check off. A negative age means the
                    // saved timestamp lies in the future, and it is treated as stale. Example:
                    // with the default 86,400,000 ms, a playlist saved 90,000,000 ms ago is STALE
                    // and null is returned.
                    if(maxAgeMSecs > 0 && (age < 0 || age > maxAgeMSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if(playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if(playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction(PLAYLIST_SAVED_BROADCAST);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Single failure exit: a null playlist, a null or empty filename and an IOException from
        // save all end here with ERROR_SAVING.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns UNKNOWN when no status has ever been written.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        SharedPreferences sharedPreferences;
        PlaylistStatus status;

        status = PlaylistStatus.UNKNOWN;

        sharedPreferences = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if(sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored name matches no PlaylistStatus
            // constant, for example after a constant is renamed.
            status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Keeps two copies in step: the field, which broadcasts report, and the persisted value, which
     * the static checks read.
     */
    private void setStatus(PlaylistStatus status) {
        SharedPreferences sharedPreferences;
        SharedPreferences.Editor editor;

        this.status = status;

        sharedPreferences = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if(sharedPreferences != null) {
            editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString(PREF_STATUS, status.name());
                // commit writes synchronously, so the new status is stored before any broadcast
                // that follows is sent.
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS is taken from the status field, so every caller must call setStatus before
     * this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(PLAYLIST_ERROR_BROADCAST);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }
}
