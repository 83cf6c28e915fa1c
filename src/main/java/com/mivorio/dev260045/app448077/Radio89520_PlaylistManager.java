/*
 * Runs playlist load, expand and save jobs on an IntentService worker thread, one intent at a
 * time, picked by the action, and reports every outcome as a broadcast with the default category.
 * Loading accepts a PlaylistStore file only when its timestamp is recent enough. Expanding builds
 * a new current playlist from the shared one plus string-array resources, optionally saving it
 * afterwards. Each step stores a PlaylistStatus in a field and in private SharedPreferences, which
 * the static status checks read. Cancellation arrives through onStartCommand on the main thread
 * and reaches the worker through volatile fields.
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

public class Radio89520_PlaylistManager
    extends IntentService
{

    /**
     * The string given to super names the worker thread. The UNKNOWN status here is held only in
     * memory; the preferences stay unwritten until setStatus runs.
     */
    public Radio89520_PlaylistManager()
    {
        super( "Radio89520_PlaylistManager" );
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Backed by a static field, so the playlist outlives each service instance; it is null until a
     * load or expand succeeds or setCurrentPlaylist sets it.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Attempts to load the playlist from a local file.
     *
     * @param filename        Name of file to load.
     * @param maxFileAgeMSecs Maximum age of file in milliseconds; zero or less accepts a file of any age.
     * @return The loaded Playlist, or null, if failed or file is older than maxFileAgeMSecs.
     */
    private Playlist loadPlaylist( final String filename,
                                   final long maxFileAgeMSecs )
    {
        // Reading the clock before the file means load time does not count toward the file's age.
        long now = System.currentTimeMillis();
        Playlist playlist = null;
        // Storing the new store in the volatile field before load lets a cancel from
        // onStartCommand set it to CANCELLED mid-load.
        store = new PlaylistStore();
        if ( store != null )
        {
            try
            {
                store.load( this, filename );
                // Cancel and failure leave the status untouched, so on the load path it remains
                // LOADING, which the not-loaded broadcast then reports.
                if ( store.isCancelled() )
                {
                    // Load cancelled.
                }
                else if ( store.isFailed() )
                {
                    // Nothing loaded.
                }
                else
                {
                    // With the default 86400000, a file saved 30 minutes ago has age 1800000 and
                    // is FRESH; one saved 26 hours ago has age 93600000 and is STALE, giving null.
                    // A future timestamp yields a negative age and is STALE unless the limit is
                    // zero or less.
                    long age = now - (store.timestamp);
                    if ( (maxFileAgeMSecs <= 0) || ((0 <= age) && (age <= maxFileAgeMSecs)) )
                    {
                        playlist = store.getPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );
                    }
                    else
                    {
                        setStatus( PlaylistStatus.STALE );
                    }
                }
            }
            catch ( FileNotFoundException e )
            {
                // A missing file is reported as NOT_FOUND; this catch must precede the IOException
                // one because FileNotFoundException extends it.
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch ( IOException e )
            {
                e.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }

        return playlist;
    }

    /**
     * Reads the status last persisted by any instance, without needing the service object; UNKNOWN
     * means nothing was stored. valueOf throws IllegalArgumentException if the stored text is not
     * an enum name.
     */
    static PlaylistStatus readStatus( final ContextWrapper context )
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences( PLAYLIST_MANAGER, Context.MODE_PRIVATE );
        if ( preferences != null )
        {
            if ( preferences.contains( PREF_KEY_STATUS ) )
            {
                String status = preferences.getString( PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name() );
                playlistStatus = PlaylistStatus.valueOf( status );
            }
        }

        return playlistStatus;
    }

    /**
     * Load and expand set this only after their cancel checks pass, so cancelled work never
     * replaces the shared playlist.
     */
    static void setCurrentPlaylist( final Playlist playlist )
    {
        currentPlaylist = playlist;
    }

    /**
     * Saves through a new PlaylistStore and broadcasts BROADCAST_SAVED with the filename. A null
     * playlist, a null or empty filename, or an IOException each lead to ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist( final Playlist playlist,
                               final String filename )
    {
        if ( (playlist != null) && (filename != null) && !"".equals( filename ) )
        {
            setStatus( PlaylistStatus.SAVING );
            // The new store takes over the field, so a cancel reaches this save; onDestroy spares
            // it while the status is SAVING.
            store = new PlaylistStore( playlist );
            if ( store != null )
            {
                try
                {
                    store.save( this, filename );
                    setStatus( PlaylistStatus.SAVED );

                    Intent savedIntent = new Intent();
                    savedIntent.setAction( BROADCAST_SAVED );
                    savedIntent.addCategory( Intent.CATEGORY_DEFAULT );
                    savedIntent.putExtra( EXTRA_FILENAME, filename );
                    sendBroadcast( savedIntent );
                    // The return bypasses the error tail below, which all failures fall through
                    // to.
                    return;
                }
                catch ( IOException e )
                {
                    e.printStackTrace();
                }
            }
        }

        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError( filename, null );
    }

    /**
     * Updates the field and the preferences together. commit is synchronous, so a readStatus just
     * after returns the new value; the result of commit is not checked.
     */
    private void setStatus( final PlaylistStatus playlistStatus )
    {
        status = playlistStatus;
        SharedPreferences preferences = getSharedPreferences( PLAYLIST_MANAGER, Context.MODE_PRIVATE );
        if ( preferences != null )
        {
            SharedPreferences.Editor editor = preferences.edit();
            if ( editor != null )
            {
                editor.putString( PREF_KEY_STATUS, playlistStatus.name() );
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the field, so the failure status must be set first. Filename and
     * playlist id are added only if non-null; an empty filename is still included.
     */
    private void broadcastError( final String filename,
                                 final String playlistId )
    {
        Intent errorIntent = new Intent();
        errorIntent.setAction( BROADCAST_ERROR );
        errorIntent.addCategory( Intent.CATEGORY_DEFAULT );
        errorIntent.putExtra( EXTRA_STATUS, status.name() );
        if ( filename != null )
        {
            errorIntent.putExtra( EXTRA_FILENAME, filename );
        }
        if ( playlistId != null )
        {
            errorIntent.putExtra( EXTRA_PLAYLIST_ID, playlistId );
        }

        sendBroadcast( errorIntent );
    }

    /**
     * These read the persisted status, so any component can call them; isLoadingOrExpanding
     * becomes true when a load starts and false once it reaches FRESH, STALE, NOT_FOUND or an
     * error status.
     */
    static boolean isExpanding( final ContextWrapper context )
    {
        return readStatus( context ) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding( final ContextWrapper context )
    {
        PlaylistStatus status = readStatus( context );
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * SAVING comes from ACTION_SAVE and from savePlaylist after an expand, so either save makes
     * this true.
     */
    static boolean isSavingOrExpanding( final ContextWrapper context )
    {
        PlaylistStatus status = readStatus( context );
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // On shutdown an active save is allowed to run on; a pending or running load store only
        // has its state set to CANCELLED, and an active expander is cancelled.
        if ( (status != PlaylistStatus.SAVING) && (store != null) && (store.isPending() || store.isRunning()) )
        {
            store.state = TaskState.CANCELLED;
        }
        if ( (expander != null) && (expander.isPending() || expander.isRunning()) )
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread with intents handled one by one in arrival order, so queued load,
     * expand and save jobs run in sequence and each sees the playlist the previous one left
     * current.
     */
    @Override
    protected void onHandleIntent( final Intent intent )
    {
        if ( intent != null )
        {
            final String action = intent.getAction();
            if ( ACTION_LOAD.equals( action ) )
            {
                // Load Playlist from local file. At this time, playlist not yet set into memory.
                setStatus( PlaylistStatus.LOADING );
                // LOADING is persisted by now, so isLoadingOrExpanding holds for the whole job.
                // Without the max-age extra the limit is one day.
                String filename = intent.getStringExtra( EXTRA_FILENAME );
                long maxFilesAgeMSecs = intent.getLongExtra( EXTRA_MAX_FILE_AGE_MSECS, PLAYLIST_FILE_MAX_AGE_MSECS_DEFAULT );
                if ( (filename != null) && !"".equals( filename ) )
                {
                    Playlist playlist = loadPlaylist( filename, maxFilesAgeMSecs );
                    // Any of the instance flag, a cancelled store or a cancelled expander counts
                    // as a cancel, even if a playlist was read, and then it is not made current.
                    // The flag is never cleared in this class, so every later load in this
                    // instance after a cancel also lands here.
                    if ( !cancelled && ((store == null) || !store.isCancelled()) && ((expander == null) || !expander.isCancelled()) )
                    {
                        if ( playlist != null )
                        {
                            if ( playlist != null )
                            {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction( BROADCAST_LOADED );
                                loadedIntent.addCategory( Intent.CATEGORY_DEFAULT );
                                // The playlist is set current before broadcasting, so a receiver
                                // reading getCurrentPlaylist gets it; the persisted status is
                                // FRESH here.
                                setCurrentPlaylist( playlist );
                                loadedIntent.putExtra( EXTRA_FILENAME, filename );
                                sendBroadcast( loadedIntent );
                            }
                        }
                        else
                        {
                            // Null means stale, missing, failed or unreadable; the status extra,
                            // for example STALE or NOT_FOUND, tells which.
                            Intent loadFailedIntent = new Intent();
                            loadFailedIntent.setAction( BROADCAST_NOT_LOADED );
                            loadFailedIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            loadFailedIntent.putExtra( EXTRA_STATUS, status.name() );
                            loadFailedIntent.putExtra( EXTRA_FILENAME, filename );
                            sendBroadcast( loadFailedIntent );
                        }
                    }
                    else
                    {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    }
                }
                else
                {
                    // A null or empty filename is rejected before any store is created.
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
            }
            else if ( ACTION_EXPAND.equals( action ) )
            {
                // EXPANDING is persisted first so isExpanding is true while resources are read.
                setStatus( PlaylistStatus.EXPANDING );
                Playlist playlist = getCurrentPlaylist();
                if ( playlist != null )
                {
                    String playlistId = playlist.getId();
                    // An absent resource id extra becomes 0 and is passed as is to getStringArray.
                    int filesResourceId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
                    int titlesResourceId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                    int descriptionsResourceId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                    int trackTypesResourceId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
                    String filename = intent.getStringExtra( EXTRA_FILENAME );
                    // Only an empty filename is excluded here; a null filename with the save flag
                    // set still goes to savePlaylist, which ends in ERROR_SAVING.
                    boolean saveAfterExpanding =
                            !"".equals( filename ) && intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false );

                    Playlist expandedPlaylist = null;
                    if ( !cancelled && (playlist != null) )
                    {
                        Resources resources = getResources();
                        if ( resources != null )
                        {
                            // The expander is placed in the volatile field before building so a
                            // cancel can reach it. Tracks, current index, playlist mode and repeat
                            // mode are copied from the current playlist, the four resource arrays
                            // are passed in, and build returns the new playlist.
                            expander = new PlaylistExpander( playlist.getId(), playlist.getTitle() );
                            if ( expander != null )
                            {
                                expandedPlaylist = expander.withTracks( playlist.getTracks() )
                                        .with( playlist.getCurrentIndex() )
                                        .with( playlist.getPlaylistMode() )
                                        .with( playlist.getRepeatMode() )
                                        .addTracks( resources.getStringArray( filesResourceId ), resources.getStringArray( titlesResourceId ),
                                            resources.getStringArray( descriptionsResourceId ), resources.getStringArray( trackTypesResourceId ) )
                                        .build();
                            }
                        }
                    }
                    else
                    {
                        // Reached when a cancel preceded the expand; returning skips the result
                        // handling.
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlist.getId() );
                        return;
                    }

                    // A cancel arriving during the build drops the result, leaving the previous
                    // playlist current.
                    if ( (expander == null) || !expander.isCancelled() )
                    {
                        if ( expandedPlaylist != null )
                        {
                            // EXPANDED is persisted and broadcast before any save, so a save after
                            // expanding then moves the status to SAVING and SAVED or ERROR_SAVING
                            // with its own broadcast.
                            setStatus( PlaylistStatus.EXPANDED );
                            if ( expandedPlaylist != null )
                            {
                                Intent expandedIntent = new Intent();
                                expandedIntent.setAction( BROADCAST_EXPANDED );
                                expandedIntent.addCategory( Intent.CATEGORY_DEFAULT );
                                setCurrentPlaylist( expandedPlaylist );
                                expandedIntent.putExtra( EXTRA_PLAYLIST_ID, expandedPlaylist.getId() );
                                sendBroadcast( expandedIntent );
                            }

                            if ( saveAfterExpanding )
                            {
                                savePlaylist( expandedPlaylist, filename );
                            }
                        }
                        else
                        {
                            // Reached when getResources gave null or build returned null.
                            setStatus( PlaylistStatus.ERROR_EXPANDING );
                            broadcastError( null, playlistId );
                        }
                    }
                    else
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                }
                else
                {
                    // No current playlist to expand.
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    // Without a playlist no id exists, so the broadcast carries the status alone.
                    broadcastError( null, null );
                }
            }
            else if ( ACTION_SAVE.equals( action ) )
            {
                // SAVING is set before the playlist is checked, so a null current playlist briefly
                // shows SAVING before ERROR_SAVING.
                setStatus( PlaylistStatus.SAVING );
                String filename = intent.getStringExtra( EXTRA_FILENAME );
                savePlaylist( getCurrentPlaylist(), filename );
            }
            else if ( ACTION_CANCEL.equals( action ) )
            {
                // Handled in onStartCommand.
            }
        }
    }

    /**
     * A cancel handled here takes effect immediately on the main thread rather than waiting in the
     * worker queue behind the job it targets. super still queues the cancel intent after stopSelf,
     * and onHandleIntent does nothing with it.
     */
    @Override
    public int onStartCommand( Intent intent,
                               int flags,
                               int startId )
    {
        if ( intent != null )
        {
            String action = intent.getAction();
            if ( ACTION_CANCEL.equals( action ) )
            {
                cancelled = true;
                if ( store != null )
                {
                    store.state = TaskState.CANCELLED;
                }
                if ( expander != null )
                {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand( intent, flags, startId );
    }

    /**
     * Name of the private SharedPreferences file where PREF_KEY_STATUS holds the status.
     */
    private static final String PLAYLIST_MANAGER = "com.mivorio.dev260045.app448077.Radio89520.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * onStartCommand acts on ACTION_CANCEL; onHandleIntent handles the rest.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.action.CANCEL";

    /**
     * All broadcasts carry CATEGORY_DEFAULT; EXTRA_STATUS is added only to BROADCAST_ERROR and
     * BROADCAST_NOT_LOADED.
     */
    private static final String BROADCAST_LOADED = "com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_NOT_LOADED = "com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_EXPANDED = "com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_SAVED = "com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.ERROR";

    /**
     * Shared by incoming intents and outgoing broadcasts; these keys lack the Radio89520 segment
     * that the action names have.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_FILE_AGE_MSECS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // One day.
    private static final long PLAYLIST_FILE_MAX_AGE_MSECS_DEFAULT = 86400000L;

    /**
     * Static, so every instance shares one playlist and it remains after the service stops; it is
     * written on the worker thread.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile since onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    private volatile PlaylistStore store;
    /**
     * Status last set by this instance; the static checks read the persisted copy instead.
     */
    private volatile PlaylistStatus status;
}
