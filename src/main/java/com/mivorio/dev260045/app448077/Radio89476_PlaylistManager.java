package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding, and saving
 * playlist files.
 */
public class Radio89476_PlaylistManager extends IntentService {
    
    /**
     * Static, so it outlives any one service instance and is shared with callers of
     * getCurrentPlaylist. onHandleIntent replaces it only after a successful load or expand.
     */
    private static Playlist currentPlaylist;

    // Playlist file and expansion tasks
    private volatile PlaylistStore store;
    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads them on the IntentService worker thread.
     */
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Creates a new service to manage playlist operations.
     */
    public Radio89476_PlaylistManager() {super("Radio89476_PlaylistManager");}

    /**
     * Gets the current playlist.
     *
     * @return The current playlist object.
     */
    static Playlist getCurrentPlaylist() {return currentPlaylist;}

    /**
     * Loads and returns the playlist file matching the given filename.
     * If a FileNotFoundException is thrown the appropriate status is set
     * and null is returned. If some other I/O error occurs the error is
     * logged via printStackTrace; the appropriate status is set and null
     * is returned.
     *
     * @param filename Name of playlist file to be loaded.
     * @param maxPlaylistAge Maximum age in milliseconds of a playlist file to
     * be considered valid. If a value of zero or less is given the playlist
     * file's age will not be checked against this limit.
     * @return The loaded playlist, or null if it was not loaded.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAge) {
        Playlist playlist = null;
        
        // Start loading the playlist from the data store
        store = new PlaylistStore();
        if (store == null) return null;
        // FileNotFoundException is a subclass of IOException, so its catch block must stay first.
        // Swapping the two catch blocks would not compile.
        try {
            // Taken before loading so that the time spent reading the file does not count toward
            // its age.
            long now = System.currentTimeMillis();
            store.load(this, filename);
            // No status is set on this path, so the status set by the caller remains (LOADING when
            // called from onHandleIntent).
            if (store.isCancelled() || store.isFailed()) return null;
            // Check the age of the playlist file
            long age = now - store.timestamp;
            // A timestamp in the future gives a negative age and is treated as stale. Example:
            // with the one-day default of 86400000 and a file written 90000000 ms ago, the age
            // exceeds the limit, so the playlist is not read and null is returned.
            if (maxPlaylistAge > 0 && (age < 0 || age > maxPlaylistAge)) {
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = store.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the last-set playlist status from the package preferences file.
     *
     * @param context The context in which this method is invoked.
     * @return The read status, or PlaylistStatus.UNKNOWN if it could not
     * be read (e.g., no status was set yet).
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preference file name and "STATUS" key must match those in setStatus. The stored
        // value is an enum name, so renaming a PlaylistStatus constant makes valueOf throw
        // IllegalArgumentException for values already stored.
        SharedPreferences prefs = context.getSharedPreferences(
                "com.mivorio.dev260045.app448077.Radio89476.PlaylistManager", MODE_PRIVATE);
        // If nothing was ever stored, the result stays UNKNOWN.
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(
                    prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the current active playlist for the managed playlist files.
     *
     * @param playlist The new active playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio89476_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes the given playlist to the file matching the given filename.
     *
     * @param playlist The playlist object to be saved.
     * @param filename The new playlist will be saved under this name.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A missing playlist or a null or empty filename fails without touching the store. The
        // error broadcast then leaves out a null filename.
        if (playlist == null || filename == null
                || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // SAVING is set before the store is created, so onDestroy, which skips cancelling while
        // SAVING, leaves this save running.
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlist);
        if (store == null) return;
        try {
            store.save(this, filename);
            // The status is committed before the broadcast so that receivers calling readStatus
            // already see SAVED.
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sets the current playlist status and stores it in the shared
     * preferences file, so that other parts of the app can read the current
     * status of the playlist.
     *
     * @param status The new PlaylistStatus to set.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is updated first because broadcastError reads it, so callers must call
        // setStatus before broadcastError. commit() writes synchronously, so the value is stored
        // before this method returns.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app448077.Radio89476.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends a broadcast with the ERROR action. If specified, the Intent extras
     * for the filename and the playlist id will be included.
     *
     * @param filename The name of the playlist file, if known and not null.
     * @param playlistId The id of the playlist in which the error occurred, if
     * known and not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status last set, which is how receivers tell one error from another.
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
     * Determines if the current constructed playlist is in the process of
     * being expanded.
     *
     * @param context Context within which this method is invoked.
     * @return False if the current playlist is not being expanded. Otherwise,
     * true.
     */
    static boolean isExpanding(ContextWrapper context) {
        // These checks read the stored status rather than the instance field, so they work from
        // any context without a service instance.
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) return true;
        return false;
    }

    /**
     * Tells whether the manager is loading or expanding a playlist.
     *
     * @param context Context within which this method is invoked.
     * @return True if a playlist is being loaded or expanded; otherwise, false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * Tells whether the manager is saving or expanding a playlist.
     *
     * @param context Context within which this method is invoked.
     * @return True if a playlist is being saved or expanded; otherwise, false.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    /**
     * Called once when this service is first created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called when a service needs to be stopped. Before allowing shutdown to
     * proceed any current operations are stopped.
     */
    @Override
    public void onDestroy() {
        // Cancel any file store operations being performed (but do not allow
        // cancelling a playlist save operation on destroy)
        if (status != PlaylistStatus.SAVING && store != null) {
            if (store.isPending() || store.isRunning()) store.state = TaskState.CANCELLED;
        }
        
        // Cancel playlist expansion operation
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) expander.cancel();
        }        
        
        super.onDestroy();
    }

    /**
     * Performs the playlist task given by the received Intent. Intents are
     * added to a work queue and executed in serial.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService calls this on one worker thread, one intent at a time. A null intent is
        // ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.action.LOAD".equals(action)) {
                // Set first so that isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                // Defaults to one day
                long maxPlaylistAge = intent.getLongExtra(
                        "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", 
                        86400000L);
                // A missing or empty filename ends with ERROR_LOADING before any file access.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxPlaylistAge);
                    // Cancellation is checked before the result, so a cancelled load reports
                    // CANCELLED_LOADING even if a playlist came back.
                    if (cancelled || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sending, so receivers calling getCurrentPlaylist get
                            // the new playlist.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING
                        // apart. After the early return in loadPlaylist it is still LOADING.
                        broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", status.name());
                        broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                }
            } else if ("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Check if currently loaded playlist is valid
                Playlist source = currentPlaylist;
                // source is a local copy of the static field, so a concurrent setCurrentPlaylist
                // cannot swap it during expansion. A null source means nothing was loaded.
                if (source != null) {
                    String playlistId = source.getId();
                    // Get arguments for the expansion
                    int filesId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", 0);
                    // Each missing resource extra here and above reads as 0, which is not a valid
                    // resource id, so getStringArray below throws Resources.NotFoundException. All
                    // four ids are required.
                    int titlesId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                    // An empty filename disables saving. A null filename still passes here and is
                    // then rejected by savePlaylist with ERROR_SAVING.
                    boolean shouldSave = !"".equals(filename) && intent.getBooleanExtra(
                            "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Now expand the playlist
                    Playlist playlist = null;
                    // Set by a CANCEL intent in onStartCommand, possibly while earlier intents
                    // were still queued.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
                        broadcastError(null, source.getId());
                        return;
                    } else if (source != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(source.getId(), 
                                    source.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] trackTypes = res.getStringArray(trackTypesId);
                                playlist = expander.withTracks(source.getTracks())
                                        .with(source.getCurrentIndex())
                                        .with(source.getPlaylistMode())
                                        .with(source.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();                            
                            }
                        }
                    }
                    // A cancel during the build takes priority over any playlist it returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING); 
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the source before the broadcast, so
                            // receivers read the expanded one.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);     
                        }
                        // Saving follows the EXPANDED broadcast, so the status moves on to SAVING
                        // and then to SAVED or ERROR_SAVING.
                        if (shouldSave) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Nothing is loaded, so the error carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING again, or sets ERROR_SAVING when no playlist is current
                // or the filename is null or empty.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, 
                        intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.action.CANCEL".equals(action)) {
                // Don't really need to do anything here
            }
        }
    }

    /**
     * Called every time a client starts the service using startService(Intent).
     * This allows the processing of "cancel" Intents while other playlist
     * tasks are being performed.
     *
     * @param intent The Intent supplied to the startService(Intent) call. As a
     * convenience, the Intent may be delivered null if the service is
     * explicitly being restarted by the system.
     * @param flags Additional data about this start request. Currently either
     * 0, START_FLAG_REDELIVERY, or START_FLAG_RETRY.
     * @param startId A unique integer representing this specific request to
     * start. Used with stopSelfResult(int).
     * @return The value returned by the superclass implementation.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so CANCEL
            // reaches a task that is already running instead of waiting behind it. Action strings
            // carry this class's prefix, while the extra keys are shared.
            if ("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // Unlike onDestroy, this cancels the store even during a save.
                if (store != null) store.state = TaskState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }            
        }
        // The superclass queues the intent, including CANCEL, for onHandleIntent. Skipping this
        // call would keep queued work from ever running.
        return super.onStartCommand(intent, flags, startId);
    }

}
