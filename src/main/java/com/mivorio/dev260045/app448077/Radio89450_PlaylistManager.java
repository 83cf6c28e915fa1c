/*
 * Runs playlist load, expand and save requests, sent as intents, one at a time on the
 * IntentService worker thread, and reports each outcome by broadcast. The working playlist lives
 * in a static field: LOAD fills it from a file, EXPAND reads it, appends tracks taken from
 * string-array resources and replaces it, and SAVE writes it back to a file. Every state change
 * goes through setStatus, which keeps a volatile copy for this instance and commits the name to
 * private shared preferences so the static readStatus helpers can answer from any context. A
 * CANCEL intent is acted on in onStartCommand, before the queue, by flagging the store or expander
 * in use.
 */
package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p/>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio89450_PlaylistManager extends IntentService {
    
    /**
     * Name of the private preferences file that holds the last status; readStatus and setStatus
     * must use the same name, or the static helpers would never see what the service writes.
     */
    private static final String OBFUSCATE_PREFS_KEY =
            "com.mivorio.dev260045.app448077.Radio89450.PlaylistManager";
    /**
     * Key under which the PlaylistStatus enum name is stored in that file.
     */
    private static final String OBFUSCATE_PREFS_STATUS_KEY = "STATUS";
    
    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy, which
     * run on the main thread, read them to cancel the current task.
     */
    private volatile PlaylistStore fileStore;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * Starts as UNKNOWN; only setStatus changes it, and broadcastError copies its name into the
     * error intent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Static, so the playlist outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist; EXPAND and SAVE work on whatever is here.
     */
    private static Playlist currentPlaylist;
    
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    public Radio89450_PlaylistManager() {
        super("Radio89450_PlaylistManager");
    }
    
    /**
     * Returns the stored playlist only when the load finished and the file is fresh enough.
     * Otherwise it returns null and leaves the reason in status (STALE, NOT_FOUND or
     * ERROR_LOADING), or leaves the caller's LOADING untouched when the store ended cancelled or
     * failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        fileStore = new PlaylistStore();
        
        if (fileStore != null) {
            try {
                // The clock is read before loading, so the age is measured from when the request
                // started rather than after a slow read.
                long currentTimeMillis = System.currentTimeMillis();
                fileStore.load(this, filename);
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    // Check if the playlist is too old (ie: stale)
                    long playlistAgeMillis = currentTimeMillis - fileStore.timestamp;
                    // A non-positive maxAgeMillis turns the age check off. Otherwise the age must
                    // lie in 0..maxAgeMillis: with the default 86400000 and a file stamped 3600000
                    // ms ago the age is 3600000, so it is FRESH; a timestamp later than now gives
                    // a negative age and counts as STALE.
                    if (maxAgeMillis <= 0L || (playlistAgeMillis >= 0L &&
                                                      playlistAgeMillis <= maxAgeMillis)){
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so this catch must come
                // first to tell a missing file apart from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    /**
     * Static so other components can query the state without binding; returns UNKNOWN until a
     * status has been written, and otherwise the last value committed by setStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        SharedPreferences sharedPreferences = context.getSharedPreferences(OBFUSCATE_PREFS_KEY,
                                                                           MODE_PRIVATE);
        
        if (sharedPreferences != null && sharedPreferences.contains(OBFUSCATE_PREFS_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(OBFUSCATE_PREFS_STATUS_KEY,
                                                                        PlaylistStatus.UNKNOWN.name()));
        }
        
        return status;
    }
    
    /**
     * Lets callers install a playlist, for instance before sending EXPAND or SAVE, without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio89450_PlaylistManager.currentPlaylist = playlist;
    }
    
    /**
     * Needs a playlist and a non-empty filename; if either is missing it reports ERROR_SAVING by
     * error broadcast without touching any file. On success it sets SAVED and broadcasts
     * PLAYLIST_SAVED with the filename; an IOException from the store gives ERROR_SAVING and an
     * error broadcast instead.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is recorded before writing so onDestroy, which checks it, leaves this store
        // running instead of marking a half-written save cancelled.
        setStatus(PlaylistStatus.SAVING);
        // Replacing fileStore means a CANCEL arriving now flags this save task rather than an
        // earlier load.
        fileStore = new PlaylistStore(playlist);
        if (fileStore != null) {
            try {
                fileStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * commit writes synchronously, so once this returns a readStatus call from another component
     * sees the new value; the field is set first because broadcastError reads it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences(OBFUSCATE_PREFS_KEY,
                                                                   MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(OBFUSCATE_PREFS_STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is the current field value, so callers set the failure status before
     * calling this; filename and playlistId are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.ERROR");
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
     * These helpers read the persisted value, so they reflect the last setStatus call even from
     * another instance or after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    /**
     * <p/>
     * Cancel loading or expanding if still in progress.
     */
    @Override
    public void onDestroy() {
        
        // A save in progress is left to finish; a pending or running load is marked CANCELLED
        // through the store's state field.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }

        // The expander is cancelled through its own cancel method whenever it is still pending or
        // running.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }


    /**
     * <p/>
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns,
     * IntentService stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is recorded before the filename is checked, so readStatus reports
                // LOADING while the file is read.
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist;
                String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                // Without the extra the maximum age is 86400000 ms, that is 24 hours.
                long maxAgeMillis = intent.getLongExtra(
                        "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation wins over the result: even if a playlist came back, a cancel
                    // flag on the service, store or expander gives CANCELLED_LOADING and the
                    // playlist is dropped. Since cancelled is never reset, every later LOAD
                    // handled by the same instance also ends here.
                    if (cancelled ||
                                (fileStore != null && fileStore.isCancelled()) ||
                                (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist == null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                    else if (playlist != null){
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is set before broadcasting so a receiver that calls
                        // getCurrentPlaylist sees the new one.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if ("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on the playlist left by an earlier LOAD or setCurrentPlaylist; with
                // none it fails at once with ERROR_EXPANDING and an error broadcast carrying no
                // ids.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist;
                Playlist partialPlaylist = currentPlaylist;
                if (partialPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    String partialPlaylistId = partialPlaylist.getId();
                    // The four resource ids name string arrays; each defaults to 0 when its extra
                    // is absent.
                    int filesResId = intent.getIntExtra(
                            "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                    // Saving afterwards needs both the flag and a filename other than the empty
                    // string.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(
                            "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // A cancel received before expansion starts ends the request here, reporting
                    // CANCELLED_EXPANDING with the partial playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, partialPlaylist.getId());
                        playlist = null;
                        return;
                    }
                    else if (partialPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The new playlist keeps the id and title of the partial one, copies
                            // its tracks, current index, playlist mode and repeat mode, then
                            // appends tracks built from the four arrays read from resources.
                            expander = new PlaylistExpander(partialPlaylist.getId(),
                                                            partialPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.withTracks(partialPlaylist.getTracks())
                                                   .with(partialPlaylist.getCurrentIndex())
                                                   .with(partialPlaylist.getPlaylistMode())
                                                   .with(partialPlaylist.getRepeatMode())
                                                   .addTracks(files, titles, descriptions, trackTypes)
                                                   .build();
                            }
                            else
                                playlist = null;
                        }
                        else
                            playlist = null;
                    }
                    else
                        playlist = null;
                    
                    // A cancelled expander takes priority over its result, as in LOAD.
                    if ((expander != null && expander.isCancelled()))   {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, partialPlaylistId);
                    }
                    else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast so receivers
                            // reading it see the expanded version.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID",
                                                     playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // When requested, the expanded playlist is saved straight away, so status
                        // moves from EXPANDED to SAVING and then SAVED or ERROR_SAVING, with a
                        // second broadcast.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    }
                    else {
                        // A null result without cancellation is reported as ERROR_EXPANDING with
                        // the original playlist id.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, partialPlaylistId);
                    }
                    
                }
            } 
            else if ("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.action.SAVE".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                // SAVE saves whatever the static current playlist holds; savePlaylist sets SAVING
                // again after its own checks.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }
    
    /**
     * Runs on the main thread when the intent arrives, before it is queued, so CANCEL can reach a
     * task the worker thread is still running. It sets the service-wide flag, marks the store
     * cancelled, cancels the expander and asks the service to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The CANCEL intent is still handed to super, which queues it for onHandleIntent, where
        // that action does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

}
