/*
 * Carries out playlist load, expand and save requests one at a time on the IntentService worker
 * thread and announces each outcome by broadcast. A LOAD reads a file through a PlaylistStore and
 * makes the result the static current playlist only when it is fresh. An EXPAND builds a larger
 * playlist from that current one plus four string-array resources, and can save it afterwards. A
 * SAVE writes the current playlist to a file. Each step stores a PlaylistStatus in a field and in
 * private SharedPreferences, which the static query helpers read from any component. A CANCEL
 * intent is handled in onStartCommand on the main thread, which flags the store and expander the
 * worker holds.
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
 * The framework queues every start intent and hands them to onHandleIntent one by one on a single
 * worker thread, so load, expand and save never run at the same time within one instance.
 */
public class Radio89447_PlaylistManager extends IntentService
{
    /**
     * Private preference file holding the last status; setStatus writes it and readStatus reads
     * it, which lets the static helpers see what the worker last recorded.
     */
    private static final String PREFS_NAME =
        "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager";
    private static final String STATUS = "STATUS";
    /**
     * Default maximum age of a stored playlist, one day in milliseconds (24 × 60 × 60 × 1000),
     * applied when a LOAD intent has no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Actions that callers set on the start intent; onHandleIntent dispatches on them and ignores
     * any other action.
     */
    private static final String ACTION_LOAD =
        "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
        "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
        "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
        "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.action.CANCEL";

    /**
     * Actions of the result broadcasts; each is sent with CATEGORY_DEFAULT plus an extra naming
     * the file or the playlist id.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
        "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
        "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
        "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
        "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys read from start intents and put into broadcasts; the status extra always holds a
     * PlaylistStatus name.
     */
    private static final String EXTRA_FILENAME =
        "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS =
        "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
        "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
        "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
        "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
        "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Last status passed to setStatus; broadcastError and the not-loaded broadcast copy its name,
     * so it has to be set before they are sent. It is volatile because onDestroy reads it on the
     * main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread by onStartCommand and read on the worker; volatile so the worker sees
     * the change without locking.
     */
    private volatile boolean cancelRequested;
    /**
     * Store and expander of the current task, replaced by every LOAD, SAVE or EXPAND; kept as
     * fields so onStartCommand and onDestroy can cancel them from the main thread.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * One playlist shared by every instance in the process: LOAD sets it, EXPAND reads and
     * replaces it, SAVE writes it, and other components use the static accessors.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Yields the stored playlist only when the load was neither cancelled nor failed and the data
     * is not stale. Otherwise it yields null, with status STALE, NOT_FOUND or ERROR_LOADING, or
     * the caller's status left in place when the store reports cancelled or failed.
     */
    private Playlist loadPlaylist
        (
        String filename,
        long maxAgeMillis
        )
    {
        Playlist result = null;

        store = new PlaylistStore();

        if (store != null)
        {
            try
            {
                // The time is captured before the load, so the age is measured from when the
                // request began rather than from when reading ended.
                long now = System.currentTimeMillis();
                store.load(this, filename);

                if (!store.isCancelled() && !store.isFailed())
                {
                    long ageOfStore = now - store.timestamp;

                    // Staleness needs a positive limit; a limit of 0 or below accepts any age. A
                    // timestamp later than now, which gives a negative age, is stale too. Example
                    // with the default limit: 25 h gives 90,000,000 > 86,400,000, so the status is
                    // STALE and null comes back.
                    boolean isStale =
                        maxAgeMillis > 0 &&
                        (ageOfStore < 0 ||
                        ageOfStore > maxAgeMillis);

                    if (isStale)
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // The only path that returns a playlist; onHandleIntent then makes it
                        // current.
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException ex)
            {
                // FileNotFoundException extends IOException, so it must be caught first for
                // NOT_FOUND to be reported instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Returns the status last stored by setStatus, via any context, or UNKNOWN when none is
     * stored.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs =
            context.getSharedPreferences(
            PREFS_NAME,
            MODE_PRIVATE);

        if (prefs != null)
        {
            if (prefs.contains(STATUS))
            {
                // valueOf throws IllegalArgumentException for a string that is not a
                // PlaylistStatus constant name; setStatus only stores value.name(), so values
                // written here parse.
                result =
                    PlaylistStatus.valueOf(
                    prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist value)
    {
        currentPlaylist = value;
    }

    /**
     * Writes plToSave to filename through a new PlaylistStore. It broadcasts SAVED with the
     * filename on success, or ERROR_SAVING through broadcastError for bad arguments or an
     * IOException.
     */
    private void savePlaylist
        (
        Playlist plToSave,
        String filename
        )
    {
        // A null playlist, a null filename and an empty filename all end here. For example, an
        // EXPAND asking to save but lacking a filename extra passes null and gets ERROR_SAVING.
        if (plToSave == null || filename == null ||
            "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // Replaces any store left from a load, so a cancel now reaches this save; onDestroy skips
        // it while the status is SAVING.
        store = new PlaylistStore(plToSave);

        if (store != null)
        {
            try
            {
                store.save(this, filename);
                // The status is set before the broadcast, so a receiver calling readStatus sees
                // SAVED.
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Sets the field and persists the name with commit(), which writes synchronously on the
     * calling thread, so the stored value is there before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus value)
    {
        status = value;
        SharedPreferences prefs =
            getSharedPreferences(
            PREFS_NAME,
            MODE_PRIVATE);

        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null)
            {
                editor.putString(STATUS, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_ERROR with the current status name, which tells receivers which step failed;
     * the filename and playlist id extras are added only when non-null.
     */
    private void broadcastError
        (
        String filename,
        String playlistId
        )
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS,status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME,filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    /**
     * These three helpers read the persisted status rather than the field, so components with no
     * reference to the service can ask what it is doing; a status left from an earlier run is
     * reported unchanged.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        java.lang.Boolean result = Boolean.FALSE;

        PlaylistStatus status = readStatus(context);
        result = status == PlaylistStatus.EXPANDING;

        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        java.lang.Boolean result = Boolean.FALSE;

        PlaylistStatus status = readStatus(context);
        result =
            (status == PlaylistStatus.LOADING) ||
            (status == PlaylistStatus.EXPANDING);

        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        java.lang.Boolean result = Boolean.FALSE;

        PlaylistStatus status = readStatus(context);
        result =
            (status == PlaylistStatus.SAVING) ||
            (status == PlaylistStatus.EXPANDING);

        return result;
    }

    public Radio89447_PlaylistManager()
    {
        super("Radio89447_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Runs on the main thread when the service stops, possibly while the worker is still active.
     */
    @Override
    public void onDestroy()
    {
        // Cancels a pending or running store unless the status is SAVING, so a save under way is
        // not flagged. The expander is cancelled whenever it is pending or running.
        if (status != PlaylistStatus.SAVING &&
            store != null && (store.isPending() || store.isRunning()))
        {
            store.state = TaskState.CANCELLED;
        }

        if(expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread for one queued intent at a time. Each branch first sets LOADING,
     * EXPANDING or SAVING, so the query helpers report the work while it is in progress.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String filename =
                    intent.getStringExtra(EXTRA_FILENAME);
                long maxAllowedAge =
                    intent.getLongExtra(
                    EXTRA_MAX_AGE_MILLISECS,
                    DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty filename is rejected before a store is created.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlistLoaded =
                        loadPlaylist(filename, maxAllowedAge);
                    // Cancellation is tested before the result, so a cancel that arrives during
                    // the load takes priority even when a playlist came back. The expander test
                    // also matches a cancelled expander remaining from an earlier EXPAND in this
                    // instance.
                    if (cancelRequested ||
                        (store != null && store.isCancelled()) ||
                        ( expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlistLoaded != null)
                    {
                        if(playlistLoaded != null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist is made current before the broadcast, so a
                            // receiver can read it with getCurrentPlaylist.
                            setCurrentPlaylist(playlistLoaded);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // The result is null without a cancel; the status extra tells receivers
                        // why, such as STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the store
                        // reported failure.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                            BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS,status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion works on whatever playlist an earlier LOAD or EXPAND made current;
                // when there is none, the request fails immediately.
                Playlist playlistToExpand = currentPlaylist;
                if (playlistToExpand == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else
                {
                    String playlistId = playlistToExpand.getId();

                    String[] aFiles = null;
                    String[] aTitles = null;
                    String[] aDescriptions = null;
                    String[] aTrackTypes = null;
                    Playlist expanded = null;

                    // Each of the four extras must name a string-array resource; the default 0
                    // names none, and getStringArray throws Resources.NotFoundException for an
                    // unknown id.
                    int filesResId =
                        intent.getIntExtra(
                        EXTRA_FILES_RES_ID,0);
                    int titlesResId =
                        intent.getIntExtra(
                        EXTRA_TITLES_RES_ID,0);
                    int descriptionsResId =
                        intent.getIntExtra(
                        EXTRA_DESCRIPTIONS_RES_ID,0);
                    int trackTypesResId =
                        intent.getIntExtra(
                        EXTRA_TRACK_TYPES_RES_ID,0);
                    String filename =
                        intent.getStringExtra(
                        EXTRA_FILENAME);
                    // An empty filename disables saving after expansion. A missing (null) filename
                    // still reads the boolean extra and is turned away later by savePlaylist.
                    boolean saveAfterExpanding = "".equals(filename) ? false :
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // A cancel received before the work begins ends the request here, with no
                    // expander built.
                    if (cancelRequested)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistToExpand.getId());
                        return;
                    }
                    else if (playlistToExpand != null)
                    {
                        Resources res = getResources();

                        if (res != null)
                        {
                            // The expander starts with the current playlist's id and title, and is
                            // stored in the field so a cancel can reach it during build.
                            expander =
                            new PlaylistExpander(
                            playlistToExpand.getId(),
                            playlistToExpand.getTitle());
                            if (expander != null)
                            {
                                aFiles = res.getStringArray(filesResId);
                                aTitles = res.getStringArray(titlesResId);
                                aDescriptions = res.getStringArray(descriptionsResId);
                                aTrackTypes = res.getStringArray(trackTypesResId);

                                // Copies tracks, current index, playlist mode and repeat mode from
                                // the current playlist, appends the resource tracks, and builds
                                // the result. The arrays are passed in the order they were read.
                                expanded =
                                    expander.
                                    withTracks(playlistToExpand.getTracks()).
                                    with(playlistToExpand.getCurrentIndex()).
                                    with(playlistToExpand.getPlaylistMode()).
                                    with(playlistToExpand.getRepeatMode()).
                                    addTracks(aFiles, aTitles, aDescriptions, aTrackTypes).
                                    build();
                            }
                        }
                    }

                    // A cancel during build is reported instead of any result, and the current
                    // playlist is left as it was.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else
                    {
                        if (expanded != null)
                        {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (expanded != null)
                            {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(
                                    BROADCAST_PLAYLIST_EXPANDED);
                                broadcastIntent.addCategory(
                                    Intent.CATEGORY_DEFAULT);
                                // The expanded playlist becomes current before the broadcast, so
                                // receivers and a later SAVE use it.
                                setCurrentPlaylist(expanded);
                                broadcastIntent.putExtra(
                                    EXTRA_PLAYLIST_ID,
                                    expanded.getId());
                                sendBroadcast(broadcastIntent);
                            }

                            // The save follows the EXPANDED broadcast, so receivers get that first
                            // and then a separate SAVED or error broadcast.
                            if (saveAfterExpanding)
                            {
                                savePlaylist(expanded, filename);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING once more, or sets ERROR_SAVING when nothing is current
                // or the filename is missing.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(
                    currentPlaylist,
                    intent.getStringExtra(
                    EXTRA_FILENAME));
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     * Runs on the main thread as each start intent arrives, before it is queued for
     * onHandleIntent, so a CANCEL acts immediately even while the worker handles an earlier
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                // Flags the store and expander the worker may hold; the worker checks them after
                // loadPlaylist and after build.
                cancelRequested = true;
                if(store != null)
                {
                    store.state = TaskState.CANCELLED;
                }
                if(expander != null)
                {
                    expander.cancel();
                }
                // Asks the service to stop, which leads to onDestroy.
                stopSelf();
            }
        }

        // Every intent, including CANCEL, still goes to IntentService to be queued, and
        // onHandleIntent then does nothing for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }
}
