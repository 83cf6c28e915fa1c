/*
 * Runs playlist load, expand and save jobs as an Android IntentService, keeping the resulting
 * playlist in a static field that other components read through getCurrentPlaylist. onHandleIntent
 * dispatches on the intent action. LOAD reads a file through PlaylistStore and rejects it when it
 * is older than a maximum age, EXPAND appends tracks built from string-array resources through
 * PlaylistExpander, and SAVE writes the current playlist back to a file. Each step records a
 * PlaylistStatus both in a volatile field and in a private SharedPreferences file, so the static
 * status helpers can report progress without a service instance. Outcomes are announced by
 * broadcasts, and a CANCEL action handled in onStartCommand flags the running task and stops the
 * service.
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
 * Instance fields are written by the IntentService worker thread and read or flagged by
 * onStartCommand and onDestroy on the main thread, which is why the task references and flags are
 * volatile.
 */
public class Radio89456_PlaylistManager extends IntentService {

    /* Static members */

    // Playlist
    private static Playlist playlist  = null;

    /**
     * Returns whatever the last successful load or expansion, or setCurrentPlaylist, stored; it is
     * null until one of those has run in this process.
     */
    static Playlist getCurrentPlaylist() { return playlist; }

    // I/O
    private volatile PlaylistStore fileStore = null;

    // Expander
    private volatile PlaylistExpander expander = null;

    // State
    private volatile boolean cancelled = false;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast read it, and onDestroy checks it to avoid cancelling a save.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio89456_PlaylistManager() {
        super("Radio89456_PlaylistManager");
    }

    /**
     * Loads the file into a fresh PlaylistStore, kept in fileStore so a CANCEL or onDestroy can
     * flag it. The playlist is returned only when the load neither failed nor was cancelled and
     * the stored timestamp is within maxAgeMillisecs; every other path returns null and leaves the
     * reason in status for the caller to broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist newPlaylist = null;

        fileStore = new PlaylistStore();
        if (fileStore != null) {
            try {
                // The time is captured before the load, so the time spent reading the file does
                // not count toward the age.
                long now = System.currentTimeMillis();
                fileStore.load(this, filename);
                // A cancelled or failed load that throws no exception sets no status here, so
                // status stays at what the caller set, LOADING in onHandleIntent.
                if (!fileStore.isCancelled() && !fileStore.isFailed()) {
                    // A non-positive max age disables the staleness check
                    long age = (now - fileStore.timestamp);
                    // With the default max age of 86400000 ms, a file stamped 30 hours ago gives
                    // an age of 108000000, which exceeds it and marks the file STALE; a timestamp
                    // later than now gives a negative age and is treated as stale too.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        newPlaylist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException ex) {
                // A missing file is reported as NOT_FOUND rather than as an error; this catch must
                // come before the IOException one because FileNotFoundException is a subclass of
                // it.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }

        return newPlaylist;
    }

    // Note: returns UNKNOWN if no status has been stored in the SharedPreferences.
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Reads the persisted status, so it works from any component with a context, even when no
        // service instance exists.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Same preferences file and key that setStatus writes.
        SharedPreferences sp = context.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager", MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // setStatus stores status.name(), so the stored string maps back through valueOf; the
            // getString default is only a fallback, since contains was just checked.
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Replaces the shared playlist directly, without changing the status or sending a broadcast.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio89456_PlaylistManager.playlist = playlist;
    }

    /**
     * Writes the playlist through a new PlaylistStore. It reports SAVED with a PLAYLIST_SAVED
     * broadcast, or ERROR_SAVING with an ERROR broadcast when the inputs are missing or the write
     * throws.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist, a null filename or an empty filename is rejected before the file system
        // is touched; the ERROR broadcast carries the filename only when it is not null.
        if (playlist == null || filename == null || "".equals(filename) ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Save playlist
        setStatus(PlaylistStatus.SAVING);
        // The store is kept in fileStore so onStartCommand can flag it on CANCEL, while onDestroy
        // leaves it alone when status is SAVING.
        fileStore = new PlaylistStore(playlist);

        if (fileStore != null) {
            try {
                fileStore.save(this, filename);

                // Update status
                setStatus(PlaylistStatus.SAVED);

                // Send broadcast
                Intent bi = new Intent();
                // SAVED is recorded before this broadcast goes out, so a receiver calling
                // readStatus already sees SAVED.
                bi.setAction("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_SAVED");
                bi.addCategory(Intent.CATEGORY_DEFAULT);
                bi.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(bi);

            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Updates the in-memory status and persists it under the key STATUS. commit writes
     * synchronously, so once this returns, readStatus in another component returns the new value,
     * and a broadcast sent afterwards is not seen ahead of its status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Save status
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends an ERROR broadcast carrying the current status field, so callers set the failure
     * status first. The filename and playlist id extras are added only when they are not null.
     */
    private void broadcastError(String filename, String id) {
        // Send broadcast
        Intent bi = new Intent();
        bi.setAction("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.ERROR");
        bi.addCategory(Intent.CATEGORY_DEFAULT);
        bi.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)   bi.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
        if (id != null)         bi.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", id);
        sendBroadcast(bi);
    }

    /**
     * These checks read the persisted status rather than the instance field, since they are static
     * and may be called while the worker thread is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * True while a LOAD or an EXPAND is in progress, as recorded by setStatus.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * True while an EXPAND or a save is in progress, including the save that follows an expansion.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread when the service stops. A pending or running store task is flagged
     * cancelled unless status is SAVING, so a file write is left to finish; a pending or running
     * expander is cancelled.
     */
    @Override
    public void onDestroy() {
        // Save has file handling... If it's in progress, don't mess with it
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one queued intent at a time, so LOAD, EXPAND and
     * SAVE requests never overlap; CANCEL is acted on earlier, in onStartCommand.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) { return; }
        final String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.action.LOAD".equals(action)) {
            // LOADING is recorded before the filename check, so isLoadingOrExpanding reports the
            // request as soon as it starts.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
            // The default max age is 86400000 ms, which is 24 hours. A caller can pass zero or a
            // negative value to accept a file of any age.
            final long maxAge = intent.getLongExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist newPlaylist = loadPlaylist(filename, maxAge);

            // Cancellation is checked after the load, so a CANCEL received mid-load replaces
            // whatever status loadPlaylist set with CANCELLED_LOADING. A cancelled expander left
            // from an earlier EXPAND in this instance also counts.
            if (cancelled ||
                    (fileStore != null && fileStore.isCancelled()) ||
                    (expander != null && expander.isCancelled())
                    ) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);

            } else {

                // On success the shared playlist is replaced before PLAYLIST_LOADED goes out, so
                // receivers calling getCurrentPlaylist see the new one.
                if (newPlaylist != null) {
                    if (newPlaylist != null) {
                        // Set playlist
                        playlist = newPlaylist;
                        // Send broadcast
                        Intent bi = new Intent();
                        bi.setAction("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        bi.addCategory(Intent.CATEGORY_DEFAULT);
                        bi.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(bi);
                    }

                } else {
                    // Send broadcast
                    Intent bi = new Intent();
                    // The failure broadcast carries the status left by loadPlaylist, such as
                    // STALE, NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
                    // loaded.
                    bi.setAction("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    bi.addCategory(Intent.CATEGORY_DEFAULT);
                    bi.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", status.name());
                    bi.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(bi);
                }
            }

        } else  if ("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.action.EXPAND".equals(action)) {

            // Expansion needs a playlist already loaded or set; with none, the final else reports
            // ERROR_EXPANDING with no id.
            setStatus(PlaylistStatus.EXPANDING);
            // The local copy keeps this run working on one playlist even if setCurrentPlaylist
            // replaces the shared one meanwhile.
            Playlist playlist = Radio89456_PlaylistManager.playlist;
            if (playlist != null) {
                // Store echo values
                String id = playlist.getId();
                // Each extra names a string-array resource, and a missing extra defaults to
                // resource id 0.
                int filesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descsResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
                // A save follows only when SAVE_AFTER_EXPANDING is true and the filename is not
                // empty. A missing filename is null and passes this test, and savePlaylist then
                // reports ERROR_SAVING.
                boolean saveAfter = !("".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                Playlist newPlaylist = null;
                // A CANCEL that arrived before this point stops the expansion before any resources
                // are read.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.getId());
                    return;
                } else {
                    if (playlist != null) {
                        Resources r = getResources();
                        if (r != null){
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                // Build playlist
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);
                                // The builder starts from the current tracks, index, playlist mode
                                // and repeat mode, then appends tracks built from the four
                                // resource arrays before building the new playlist.
                                newPlaylist = expander
                                        .withTracks(playlist.getTracks())
                                        .with(playlist.getCurrentIndex())
                                        .with(playlist.getPlaylistMode())
                                        .with(playlist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                }

                // A CANCEL during the build is seen here through the expander and is reported with
                // the id captured before expansion.
                if ( (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);

                } else {

                    if (newPlaylist != null) {
                        // Update status
                        setStatus(PlaylistStatus.EXPANDED);

                        // Send broadcast
                        if (newPlaylist != null) {
                            // Set playlist
                            Radio89456_PlaylistManager.playlist = newPlaylist;
                            // Send broadcast
                            Intent bi = new Intent();
                            // The shared playlist is replaced before this broadcast, and EXPANDED
                            // is already recorded. When saveAfter is set, the status then moves on
                            // to SAVING and then SAVED or ERROR_SAVING.
                            bi.setAction("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            bi.addCategory(Intent.CATEGORY_DEFAULT);
                            bi.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(bi);
                        }

                        // Save new playlist
                        if (saveAfter) { savePlaylist(newPlaylist, filename); }

                    } else {
                        // A null result from the builder is reported as ERROR_EXPANDING with the
                        // id of the playlist that was being expanded.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }
                }

            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }


        } else if ("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.action.SAVE".equals(action)) {

            // SAVE writes the shared playlist, which is null if nothing was loaded or set, and in
            // that case savePlaylist reports ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
            savePlaylist(playlist, filename);

        } else if ("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.action.CANCEL".equals(action)) {
            // don't convert to status (use VOLATILE instead)
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
     * worker is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.action.CANCEL".equals(action)) {

                // The worker reads this volatile flag between steps, and the current store and
                // expander are also flagged directly.
                cancelled = true;
                // Set termination flags in tasks being interrupted
                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // The CANCEL intent is still passed to the superclass; onHandleIntent does nothing
                // for it if it is delivered.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
