/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and reports
 * each outcome through broadcasts and through a status kept in private preferences. CANCEL is
 * acted on at once in onStartCommand, while LOAD, EXPAND and SAVE are processed in queue order by
 * onHandleIntent. A load reads a stored playlist and accepts it only if it is younger than the
 * requested maximum age. An expand appends tracks from string-array resources to the current
 * playlist and may then save it. The loaded or expanded result lives in a static field that EXPAND
 * and SAVE read, so a successful load or setCurrentPlaylist must come before them.
 */
package com.mivorio.dev260045.app448077;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Radio89488_PlaylistManager extends IntentService {
            
    /**
     * Actions this service accepts: CANCEL is handled in onStartCommand (and reaches
     * onHandleIntent as a no-op), and the other three are handled only in onHandleIntent.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.action.CANCEL";
    public static final String ACTION_LOAD = "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND = "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE = "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.action.SAVE"; 
    
    /**
     * Every broadcast is sent with the DEFAULT category. ERROR and NOT_LOADED carry the status
     * name in EXTRA_STATUS so receivers can tell why the request ended.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.ERROR";
    
    /**
     * Unlike the actions and broadcasts above, these extra keys carry no service-specific segment.
     * The resource-id extras default to 0 when absent, and MAX_AGE defaults to one day.
     */
    public static final String EXTRA_STATUS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILENAME = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Set by a successful load or expand, or through setCurrentPlaylist, and read by EXPAND and
     * SAVE. Because it is static, all instances of this service share it.
     */
    private static Playlist currentPlaylist;
    // we need to keep a reference to it in case we need to cancel it
    private volatile PlaylistStore playlistStore;
    // we need to keep a reference to this in case we need to cancel it
    private volatile PlaylistExpander expander; 
    // the flag to see if the user has cancelled the loading or expanding process
    private volatile boolean cancelled; 
    // we need to keep track of our current status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 

    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio89488_PlaylistManager() {
        super("Radio89488_PlaylistManager");
    }
    
    /**
     * Returns UNKNOWN when nothing is stored. setStatus writes the value with name(), which
     * valueOf maps back to the same constant. Because it reads preferences rather than the field,
     * it works from any ContextWrapper, even when no instance of the service is running.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * Updates the in-memory field, which broadcastError and the NOT_LOADED broadcast read, then
     * persists it with commit. commit writes synchronously, so readStatus sees the new value as
     * soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }            
        }            
    }
    
    /**
     * Sends the current status field, so each caller sets the failure status before calling this.
     * Filename and id are attached only when non-null; for example, a cancelled expand sends
     * CANCELLED_EXPANDING with the playlist id and no filename.
     */
    private void broadcastError( String filename, String playlistId ) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory( "android.intent.category.DEFAULT" );
        intent.putExtra(EXTRA_STATUS, status.name());
        if ( filename != null ) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if ( playlistId != null ) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }        
        sendBroadcast(intent);             
    }
    
    /**
     * These checks read the persisted status, so they report the last value setStatus wrote, even
     * if the instance that wrote it has since stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }
    
        
    /**
     * Returns null until a load or an expand succeeds, or until setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    // currentPlaylist is the global instance of the currently loaded/expanded playlist
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

   
    /**
     * Returns the stored playlist only when it loaded and is fresh; every other outcome returns
     * null and leaves the reason in status. The new store replaces the field, so onStartCommand
     * and onDestroy can cancel it mid-load.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
             // Captured before the read, so age is measured from the start of the request, not
             // from when reading finished.
             long now = System.currentTimeMillis();
             playlistStore.load( this, filename );
             // A cancelled or failed store sets no status here, so status stays LOADING as
             // onHandleIntent set it.
             if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                // potential error reading file                         
             } else {
                 // With the default maxAge of 86,400,000 ms and a timestamp 90,000,000 ms old, age
                 // exceeds maxAge: the result is STALE and no playlist is returned. A timestamp in
                 // the future gives a negative age and is also STALE. A maxAge of 0 or less turns
                 // the check off.
                 long age = (now - playlistStore.timestamp);
                 if ( (maxAge > 0) && ((age < 0) || (age > maxAge)) ) {
                     setStatus(PlaylistStatus.STALE);
                     // not an error, but just need to re-expand
                 } else {
                     playlist = playlistStore.getPlaylist( this );
                     setStatus(PlaylistStatus.FRESH);
                 }
             }
            } catch (FileNotFoundException fnfe) {
                // not an error, but just need to re-expand
                setStatus(PlaylistStatus.NOT_FOUND); 
            } catch (IOException e) {
                // error reading file
                e.printStackTrace();
                // Only read failures other than a missing file reach this handler. The
                // FileNotFoundException handler must stay first because it is a subclass of
                // IOException; it records NOT_FOUND instead.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }         
        
        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, gives ERROR_SAVING and an error broadcast.
     * Otherwise status is SAVING during the write, which stops onDestroy from cancelling it, then
     * becomes SAVED with a SAVED broadcast, or ERROR_SAVING on an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null  || filename == null || "".equals(filename)) {
            // invalid input
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError( filename, null );
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replaces any store left from a load, so cancellation now targets this save.
            playlistStore = new PlaylistStore( playlist );
            if (playlistStore == null) {
                return;
            } else {
                try {
                    playlistStore.save( this, filename );
                    setStatus(PlaylistStatus.SAVED);
                    // send a broadcast to say that we've saved some stuff
                     Intent intent = new Intent();
                     intent.setAction(BROADCAST_PLAYLIST_SAVED);
                     intent.addCategory( "android.intent.category.DEFAULT" );
                     intent.putExtra(EXTRA_FILENAME, filename);
                     sendBroadcast(intent);                     
                } catch (IOException e) {
                    // failed to write new playlist
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError( filename, null );
                }
            }
        }
    }

    /**
     * The superclass call must stay, because IntentService sets up the worker that onHandleIntent
     * runs on here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
 }
    
    /**
     * Runs on the main thread before the intent is queued, so CANCEL can reach work already
     * running on the worker. The intent is still passed to super, which queues it like any other.
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // The cancelled flag is never cleared in this class. Once set, any LOAD or EXPAND
            // handled later by this instance is reported as cancelled.
            if (ACTION_CANCEL.equals(action)) {
                // cancel whatever we're doing
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels any store or expander still pending
                // or running.
                stopSelf(); 
            }
            
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * A store is left alone while status is SAVING, so a write in progress is not abandoned. A
     * load store or an expander that is still pending or running is cancelled.
     */
    @Override
    public void onDestroy() {
        // we need to cancel any async processes that are still running
        if (status != PlaylistStatus.SAVING &&
            playlistStore != null && 
            (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null && 
            (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }        
        super.onDestroy();
    }

      /**
       * Called on the worker thread once per queued intent, one intent at a time, so loads,
       * expands and saves never overlap within an instance.
       */
      @Override
    protected void onHandleIntent(Intent intent) {
        long maxAge;
        String filename;
        
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the caller gives no age, this defaults to AlarmManager.INTERVAL_DAY, one
                // day in milliseconds.
                maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AlarmManager.INTERVAL_DAY);
                if ((filename == null) || ("".equals(filename))) {
                    // invalid inputs
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError( filename, null );                    
                } else {
                    // Any of three signals counts as cancelled: the flag, a cancelled store, or an
                    // expander left cancelled by an earlier EXPAND in this instance. Cancellation
                    // takes precedence even when a playlist did load.
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // broadcast a message to say that we've updated the playlist
                    if (cancelled 
                        || (playlistStore != null && playlistStore.isCancelled())
                        || (expander != null && expander.isCancelled())) {
                        // the whole operation has been cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError( filename, null );
                    } else if (playlist != null) {
                        // we've loaded a playlist
                        // inform our listening activities that the playlist is loaded
                         if (playlist != null) {
                             Intent broadcastIntent = new Intent();
                             broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                             broadcastIntent.addCategory( "android.intent.category.DEFAULT" );
                             // Status is already FRESH from loadPlaylist, and the shared field is
                             // set before the broadcast is sent.
                             currentPlaylist = playlist;
                             broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                             sendBroadcast(broadcastIntent);                             
                         }
                    } else {
                        // no playlist exists to load
                        // we need to expand a new playlist
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory( "android.intent.category.DEFAULT" );
                        // Tells receivers why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or
                        // LOADING when the store failed without throwing.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent); 
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                // Expanding needs a playlist already in currentPlaylist. Without one, the request
                // ends with ERROR_EXPANDING and an error broadcast that carries neither filename
                // nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                String playlistID;
                Playlist expandedPlaylist = null;
                if (playlist != null) {
                    playlistID = playlist.getId();
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int typeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding;
                    // Only an empty filename turns saving off. A null filename with the save flag
                    // set reaches savePlaylist, which rejects it with ERROR_SAVING.
                    if ("".equals(filename)) {
                        saveAfterExpanding = false;
                    } else {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A cancel received earlier ends the expand here, before any expander is
                    // built.
                    if (cancelled) {
                        // cancel everything we were doing
                        // have to post a message saying that the expanding was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else  if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                            if (expander != null) {
                                String[] filesList = res.getStringArray(filesResId);
                                String[] titlesList = res.getStringArray(titlesResId);
                                String[] descList = res.getStringArray(descResId);
                                String[] typeList = res.getStringArray(typeResId);
                                // The builder starts from the existing tracks, copies the current
                                // index, playlist mode and repeat mode, then appends entries from
                                // the four resource arrays. A null result is reported below as
                                // ERROR_EXPANDING.
                                expandedPlaylist = expander.withTracks(playlist.getTracks()).with(playlist.getCurrentIndex()).with(playlist.getPlaylistMode()).with(playlist.getRepeatMode()).addTracks(filesList, titlesList, descList, typeList).build();
                            } // expander != null
                        } // res != null
                    } // playlist != null
                    // Cancellation is checked before the result, so an expander cancelled while
                    // building is reported as cancelled even if it returned a playlist.
                    if ((expander != null) && (expander.isCancelled() )) {
                        // it's been cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError( null, playlistID );
                    } else if (expandedPlaylist != null) {
                        // we've expanded a playlist
                        // inform our listening activities that the playlist is loaded
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory( "android.intent.category.DEFAULT" );
                            // The expanded playlist replaces the shared one before the broadcast,
                            // which carries only the playlist's id.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);                             
                        }
                        // The save runs after the EXPANDED broadcast, so listeners hear that
                        // first; status then moves on to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // it's errored
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError( null, playlistID );
                    }                        
                } else {
                    // no playlist exists to expand
                    // so need to go through the loading process first
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError( null, null );
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // Saves whatever currentPlaylist holds at this moment. savePlaylist sets SAVING
                // again, or ERROR_SAVING if the playlist or filename is missing.
                setStatus(PlaylistStatus.SAVING);
                // to save the contents of our current playlist
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // it should have been caught already by onStartCommand
            }
        }
    }

}
