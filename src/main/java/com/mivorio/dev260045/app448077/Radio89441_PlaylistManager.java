/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread.
 * CANCEL is acted on earlier, in onStartCommand on the main thread, through volatile fields shared
 * with the worker. Every step records a status through setStatus, which keeps it in a field and
 * persists it in a private SharedPreferences file, so readStatus and the is... helpers can report
 * progress elsewhere in the app. LOAD accepts a stored playlist only within a maximum age, EXPAND
 * builds a new playlist from the static currentPlaylist and string-array resources, and SAVE
 * writes currentPlaylist to a file. A successful LOAD or EXPAND replaces currentPlaylist before
 * broadcasting, and failures go out as PLAYLIST_NOT_LOADED or as ERROR broadcasts carrying the
 * status name.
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

/**
 * An {@link IntentService} subclass for handling playlist operations: <ul>
 * <li>load contents from a cache file</li> <li>expand playlist entries using
 * resources</li> <li>save the currently expanded list to a cache file</li>
 * </ul> <p>
 * <p/>
 * Once any of these operations has finished a corresponding Broadcast message
 * is sent to indicate success or failure. In case of success the currently
 * active playlist is set or updated.</p> <p>
 * <p/>
 * This service can also be cancelled during any operation, in which case it
 * broadcasts an error-indicating message. </p>
 */
public class Radio89441_PlaylistManager extends IntentService {

    /**
     * Preferences file holding the status name under the key "STATUS", written by setStatus and
     * read by readStatus.
     */
    private static final String SHARED_PREFS_PLAYLIST_MANAGER = "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager";
    /**
     * Default maximum cache age: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long ONE_DAY = 86400000L;

    /**
     * Action, broadcast and preferences names include this class's prefix, whereas the EXTRA_ keys
     * share a prefix without it.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.action.SAVE";
    private static final String EXTRA_PARAM_FILENAME = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";
    /**
     * Long extra for LOAD: zero or negative accepts any age, and an absent extra means ONE_DAY.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String ACTION_EXPAND = "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.action.CANCEL";
    /**
     * Boolean extra for EXPAND, consulted only when the filename extra is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Int ids of string-array resources used by EXPAND; a missing extra reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Holds PlaylistStatus.name() in PLAYLIST_NOT_LOADED and ERROR broadcasts.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";

    /**
     * Every broadcast uses CATEGORY_DEFAULT: LOADED and SAVED add the filename, EXPANDED the
     * playlist id, NOT_LOADED the status and filename, and ERROR the status with any filename or
     * id supplied.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.ERROR";

    /**
     * The playlist most recently loaded or expanded by this service.
     */
    private static Playlist currentPlaylist;

    /**
     * Store for the current load or save. It is volatile because onStartCommand and onDestroy mark
     * it cancelled from the main thread while the worker thread uses it.
     */
    private volatile PlaylistStore cache;
    /**
     * Builder for the current expansion, cancelled from the main thread in the same way.
     */
    private volatile PlaylistExpander expander;
    /**
     * Status last written on this instance. broadcastError and the NOT_LOADED broadcast read it,
     * so callers must set it before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and never cleared in the shown code, so it stays true for the rest of
     * this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * Because the field is static, the playlist survives the destruction of a service instance
     * within the same process, and EXPAND and SAVE use whatever was set here last.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Creates an IntentService.
     */
    public Radio89441_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio89441_PlaylistManager");
    }

    /**
     * Loads the cache file and returns its playlist only if loading succeeded and the file is
     * young enough; otherwise it returns null, with the reason in the status. The age is now minus
     * the stored timestamp. With one day allowed, 3 h old gives 10,800,000 ≤ 86,400,000 and is
     * FRESH, while 25 h old gives 90,000,000 and is STALE. A timestamp in the future is negative
     * and counts as STALE unless maxAgeMillis ≤ 0.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist;

        cache = new PlaylistStore();
        if (cache != null) {
            try {
                // The time is sampled before the read, so the time spent reading does not add to
                // the measured age.
                long now = System.currentTimeMillis();
                cache.load(this, filename);

                // When the store reports cancelled or failed, null is returned with no new status,
                // so the LOADING status written by onHandleIntent remains.
                if (!cache.isCancelled() && !cache.isFailed()) {
                    long lastModified = cache.timestamp;
                    long difference = now - lastModified;
                    if (maxAgeMillis <= 0L
                        || (difference >= 0 && difference <= maxAgeMillis)) {
                        playlist = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                        playlist = null;
                    }
                } else {
                    playlist = null;
                }
            } catch (FileNotFoundException fnfe) {
                // the cache file does not exist
                setStatus(PlaylistStatus.NOT_FOUND);
                playlist = null;
            } catch (IOException ioe) {
                // Other I/O errors are logged and become ERROR_LOADING. The FileNotFoundException
                // catch must precede this one, since Java does not compile a subclass catch placed
                // after its superclass.
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            }
        } else {
            playlist = null;
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN until a status has been written. The stored name is parsed with valueOf,
     * which throws IllegalArgumentException if the name matches no current PlaylistStatus
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREFS_PLAYLIST_MANAGER,
                                                              Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Updates the field and the preferences file. commit is synchronous on the worker thread, so
     * readStatus elsewhere sees the value once this returns. For example, a missing file during
     * LOAD writes LOADING and then NOT_FOUND.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences pref = getSharedPreferences(SHARED_PREFS_PLAYLIST_MANAGER,
                                                      Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Saves the playlist and broadcasts PLAYLIST_SAVED with status SAVED. It reports ERROR_SAVING
     * with an ERROR broadcast for a null playlist, a null or empty filename, or an IOException
     * from save. The return after success prevents the error lines below from also running.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ( playlist != null
             && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // With cache now holding this save's store, a CANCEL targets the save; onDestroy does
            // not, because the status is SAVING.
            cache = new PlaylistStore(playlist);
            if (cache == null) {
                return;
            }
            try {
                cache.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                Intent broadcast = new Intent();
                broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
                sendBroadcast(broadcast);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The status extra is read from the field, so each caller first sets the specific error
     * status. The filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * These read the persisted status, not the field, so any ContextWrapper in the app can call
     * them. They report LOADING, SAVING or EXPANDING only until the handler writes its next
     * status.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return readStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread when the service stops, possibly while the worker thread is still
     * inside onHandleIntent.
     */
    @Override
    public void onDestroy() {
        // a running save is left to finish; loading is cancelled
        if (status != PlaylistStatus.SAVING) {
            // The condition uses the in-memory status. A save triggered by save-after-expanding is
            // also spared, since savePlaylist writes SAVING before it creates its store.
            if (cache != null && (cache.isPending() || cache.isRunning())) {
                cache.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Processes queued intents one at a time on the worker thread by action; a null intent or an
     * unrecognised action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored first, so isLoadingOrExpanding returns true during the read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent
                        .getStringExtra(EXTRA_PARAM_FILENAME);
                // Defaults to ONE_DAY; a value of 0 or less accepts a cache file of any age.
                final long max_age = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                ONE_DAY);

                // A null or empty filename skips the load with ERROR_LOADING. The broadcast
                // includes an empty name but omits a null one.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, max_age);

                    // Cancellation is checked after the load returns, via the CANCEL flag, the
                    // store and the expander. Any one of them yields CANCELLED_LOADING, even when
                    // a playlist was read.
                    if (!cancelled
                            && (cache == null || !cache.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                                // Assigned before sending, so receivers calling getCurrentPlaylist
                                // get the loaded list.
                                currentPlaylist = playlist;

                                broadcast.putExtra(EXTRA_PARAM_FILENAME,
                                        filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // no playlist was loaded; report the status
                            // (stale, not found or error)
                            Intent broadcast = new Intent();
                            broadcast
                                    .setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status is STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the
                            // store failed without throwing, or FRESH when getPlaylist gave null.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_PARAM_FILENAME, filename);

                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // expansion always works on the current playlist
                setStatus(PlaylistStatus.EXPANDING);

                // original is a single read of the shared playlist. When it is null, the request
                // ends with ERROR_EXPANDING and no filename or id.
                Playlist playlist = null, original = currentPlaylist;
                String playlistId = null;

                if (original != null) {
                    playlistId = original.getId();

                    // Absent id extras read as 0, which is never a valid resource id, so
                    // getStringArray below would throw Resources.NotFoundException before any
                    // broadcast.
                    final int files_res_id = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptions_res_id = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int track_types_res_id = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent
                            .getStringExtra(EXTRA_PARAM_FILENAME);
                    // The flag is read unless the filename is exactly empty. With a null filename
                    // it is still read, and savePlaylist then answers with ERROR_SAVING.
                    boolean save_after_expanding = false;
                    if (!"".equals(filename)) {
                        save_after_expanding = intent.getBooleanExtra(
                                EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // If CANCEL arrived before this point, the build is skipped and
                    // CANCELLED_EXPANDING is reported with the original's id.
                    if (!cancelled) {
                        if (original != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // build a new playlist so that the original
                                // remains unchanged
                                expander = new PlaylistExpander(
                                        original.getId(), original.getTitle());
                                if (expander != null) {
                                    String[] files = res
                                            .getStringArray(files_res_id);
                                    String[] titles = res
                                            .getStringArray(titles_res_id);
                                    String[] descriptions = res
                                            .getStringArray(descriptions_res_id);
                                    String[] track_types = res
                                            .getStringArray(track_types_res_id);

                                    // The builder is seeded with the original's tracks, current
                                    // index, playlist mode and repeat mode, and then takes the
                                    // entries from the four resource arrays.
                                    playlist = expander
                                            .withTracks(original.getTracks())
                                            .with(original.getCurrentIndex())
                                            .with(original.getPlaylistMode())
                                            .with(original.getRepeatMode())
                                            .addTracks(files, titles,
                                                    descriptions, track_types)
                                            .build();
                                }
                            }
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.getId());
                        return;
                    }

                    // A cancel that hit the expander during the build wins over its result, and
                    // currentPlaylist keeps the original.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // A null result, for example from getResources returning null or build
                        // yielding nothing, ends in ERROR_EXPANDING with the original's id.
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast
                                        .setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                                // The new list is published before the broadcast, so receivers and
                                // a later SAVE operate on it.
                                currentPlaylist = playlist;

                                // return the id of the playlist just expanded
                                broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                        playlist.getId());
                                sendBroadcast(broadcast);
                            }

                            // The save follows the EXPANDED broadcast on the same thread, so the
                            // persisted status becomes SAVING and then SAVED or ERROR_SAVING.
                            if (save_after_expanding) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes the playlist loaded or expanded most recently; if none exists,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /*
     * Interrupts any Intent handling that is in progress: sets the cancelled
     * flag, cancels the running load or expansion and stops the service.
	 */
    @Override
    public int onStartCommand (Intent intent, int flag, int startId) {
        // Runs on the main thread before IntentService queues the intent, which lets a CANCEL act
        // while onHandleIntent is still processing earlier work. stopSelf then leads to onDestroy.
        if ( intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (cache != null) {
                cache.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The super call queues each intent, including CANCEL, for onHandleIntent and returns the
        // restart mode, so all other actions rely on it.
        return super.onStartCommand(intent, flag, startId);
    }
}
