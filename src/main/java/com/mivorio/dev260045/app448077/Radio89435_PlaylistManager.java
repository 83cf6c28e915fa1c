/*
 * Loads, expands and saves playlists on an IntentService worker thread, one queued intent at a
 * time, and announces every result with a broadcast. The action string on each intent chooses the
 * job; extras give the file name, maximum age, string array resource ids and a save-after-expand
 * flag. A static current playlist ties the jobs together: load and expand replace it, while expand
 * and save start from it. Each step writes a status into a field and into shared preferences for
 * the static query helpers. Cancel intents are handled at once in onStartCommand on the main
 * thread, and the worker checks the flags they set.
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

public class Radio89435_PlaylistManager extends IntentService {
    /**
     * Preferences file holding only the status; it is named apart from the Radio89432 manager's
     * file, so each service keeps its own status.
     */
    private static final String SETTINGS = "com.mivorio.dev260045.app448077.Radio89435.PlaylistManager";
    /**
     * Holds the enum constant's name, which readStatus parses back with valueOf.
     */
    private static final String STATUS_KEY = "STATUS";

    /**
     * Intent actions understood by this service; an action that matches none of them is ignored.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.action.CANCEL";

    /**
     * Sent with CATEGORY_DEFAULT; names differ from the Radio89432 broadcasts, so receivers can
     * tell the two services apart.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.ERROR";

    /**
     * These extra keys are the same strings as in the Radio89432 manager.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Twenty-four hours in milliseconds (1000 × 60 × 60 × 24 = 86,400,000), the fallback maximum
     * age.
     */
    private static final long DEF_MAX_AGE_MILLISECS = 86400000L;

    // static reference to current playlist
    private static Playlist currentPlaylist;

    /**
     * Null until a load or expand has succeeded.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Volatile because the worker writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Each load or save creates a new store, and the cancel paths act on the latest one.
     */
    private volatile PlaylistStore playlistStore; // used for loading or saving playlist
    private volatile PlaylistExpander expander; // used for expanding playlist

    /**
     * Only ever set to true here, so any load or expand still handled after a cancel reports
     * itself as cancelled.
     */
    private volatile boolean cancelled; // if true, this service has been cancelled

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public Radio89435_PlaylistManager() {
        super("Radio89435_PlaylistManager");
    }

    /**
     * The IntentService calls this method from the default worker thread with the intent that started the service.
     * When this method returns, IntentService stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Zero or a negative value means any age is accepted.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEF_MAX_AGE_MILLISECS);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loading because onStartCommand can set these flags at any
                    // time; a cancelled load never replaces the current playlist.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // Null covers not found, stale, unreadable and store-reported failure; the
                        // status carries the reason.
                        if (playlist != null) {
                            // no cancel event occurred, so notify that the playlist has been loaded
                            if (playlist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published first so receivers of the broadcast can fetch it
                                // straight away.
                                setCurrentPlaylist(playlist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // playlist was not found, stale or failed to load
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // LOADING is sent here if the store failed without throwing, because
                            // loadPlaylist sets no status in that case.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    // Reached when the file name is null or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Set early so isExpanding and isLoadingOrExpanding report true for the whole job.
                setStatus(PlaylistStatus.EXPANDING);
                // With nothing loaded, the job ends with ERROR_EXPANDING and an error broadcast
                // carrying no id.
                final Playlist playlistToExpand = Radio89435_PlaylistManager.getCurrentPlaylist();
                if (playlistToExpand != null) {
                    final String playlistId = playlistToExpand.getId();
                    // Missing resource id extras read as 0, so callers must supply all four.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a null name with the flag set still leads to a
                    // save attempt that fails with ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that came before this point stops the job before any resource is
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    } else {
                        if (playlistToExpand != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // Kept in the field so a cancel can reach the expander during the
                                // build.
                                expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
                                if (expander != null) {
                                    // The four arrays are passed in the order files, titles,
                                    // descriptions, track types. The result keeps the id, title,
                                    // tracks, index and modes of the current playlist.
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expandedPlaylist =
                                            expander.withTracks(playlistToExpand.getTracks())
                                                    .with(playlistToExpand.getCurrentIndex())
                                                    .with(playlistToExpand.getPlaylistMode())
                                                    .with(playlistToExpand.getRepeatMode())
                                                    .addTracks(files,  titles, descriptions, trackTypes )
                                                    .build();
                                }
                            }
                        }
                    }
                    // A cancel during the build wins over a built result, which is then discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            // A later save changes this status to SAVING, then to SAVED or
                            // ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            // notify that the playlist has been expanded
                            if (expandedPlaylist != null) {
                                final Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                setCurrentPlaylist(expandedPlaylist);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                                sendBroadcast(broadcast);
                            }
                            // The save comes after the expanded broadcast, so receivers see two
                            // results in turn.
                            if (saveAfterExpanding) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            // build returned null and no cancel was seen.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Uses the static playlist; when it is null the save fails with ERROR_SAVING.
                final Playlist playlist = Radio89435_PlaylistManager.getCurrentPlaylist();
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    // Handles cancel requests as soon as they arrive, outside the worker thread.
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // Runs on the main thread before the intent is queued; the worker later receives the same
        // intent and ignores it.
        if ( intent != null && ACTION_CANCEL.equals( intent.getAction() ) ) {
            cancelled = true;
            // Cancel any ongoing loads/saves, and expansions
            if (playlistStore != null) {
                // loadPlaylist notices this only through isCancelled once load returns.
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // This leads to onDestroy, which cancels any store or expander still pending or
            // running.
            stopSelf();
        }
        return super.onStartCommand( intent, flags, startId );
    }

    // ACTION_LOAD
    private Playlist loadPlaylist(String filename, long maximumAge) {
        // Null unless the file loads fully, nothing was cancelled or failed, and the age is within
        // the limit.
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before load, so a slow read does not make the data look older.
                final long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Example: with the 86,400,000 default and data saved 3,600,000 ms ago, the
                    // age is within the limit, so the status is FRESH and the playlist is
                    // returned. A future timestamp gives a negative age and counts as stale.
                    final long age = now - playlistStore.timestamp;
                    if (maximumAge <= 0 || (age >= 0 && age <= maximumAge)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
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

    // ACTION_SAVE
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or an empty or null name gives ERROR_SAVING without touching any file.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            } else {
                try {
                    // Success is any return without an IOException; cancellation is not checked on
                    // this path.
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    // Keeps the status in this service and in the shared preferences.
    private void setStatus(PlaylistStatus playlistStatus) {
        // Updated before the preferences, so a following broadcastError reports this value.
        this.status = playlistStatus;
        final SharedPreferences settings = getSharedPreferences( SETTINGS, Context.MODE_PRIVATE );
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(STATUS_KEY, playlistStatus.name());
                // commit is synchronous, so receivers that call readStatus see this status.
                editor.commit();
            }
        }
    }

    // Broadcast status if an error occurred.
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction( BROADCAST_ERROR );
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status the caller set just before this call.
        broadcast.putExtra(EXTRA_STATUS, this.status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Skips the store while status is SAVING, so an ongoing save is not cancelled here.
        if (status != PlaylistStatus.SAVING && playlistStore != null) {
            if (playlistStore.isPending() || playlistStore.isRunning()) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Reads the stored status, so it works from any component and even after the service has
     * stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * UNKNOWN when the key is absent; an unrecognised stored name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = context.getSharedPreferences( SETTINGS, Context.MODE_PRIVATE );
        if (settings != null && settings.contains(STATUS_KEY)) {
            status = PlaylistStatus.valueOf( settings.getString( STATUS_KEY, PlaylistStatus.UNKNOWN.name() ) );
        }
        return status;
    }

    /**
     * Package-visible, so other classes can set the playlist that expand and save will use.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio89435_PlaylistManager.currentPlaylist = playlist;
    }
}
