package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, EXPAND and SAVE one at a time on a single worker thread. CANCEL is acted on in
 * onStartCommand because on the worker thread it would only run after the operation it is meant to
 * stop.
 */
public class Radio89535_PlaylistManager extends IntentService {
	
	private static final String ACTION_LOAD = "com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcast actions carry this class's prefix so listeners can tell the managers apart, while
	 * the EXTRA_ keys below are the same for every manager.
	 */
	private static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = "com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	// The current playlist
	private static Playlist currentPlaylist = null;
	
	// Handlers for loading, expanding and saving playlists
	private volatile PlaylistStore file = null;
	private volatile PlaylistExpander expander = null;
	
	// Status of the playlist manager
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
	 * Nothing here resets it, so it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	
	
	/** Convenience method to get the current playlist without having to be bound to the service. */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	
	public Radio89535_PlaylistManager() {
		// The name is given to the worker thread.
		super("Radio89535_PlaylistManager");
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {
		// During SAVING the file is left running so the save can complete; the expander is
		// cancelled in every state.
		if (status != PlaylistStatus.SAVING) { // Avoid saving a corrupted file
		    if (file != null) {
				if (file.isRunning() || file.isPending()) { // File operation in progress
					file.state = TaskState.CANCELLED; // Cancel operation at its next check time
		        }
		    }
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) { // Playlist expansion in progress
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here on the main thread rather than waiting in the queue.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (file != null) {
				file.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// super still enqueues the intent, so CANCEL also reaches onHandleIntent, where it is
		// ignored.
		return super.onStartCommand(intent, flags, startId);
	}

	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Extract information from the intent we received
		if (intent == null) return;
		final String action = intent.getAction();
		// User requested to cancel the operation
		if (ACTION_CANCEL.equals(action)) {
			// These are already handled on onStartCommand()
			
		// User requested to load a playlist from a file
		} else if (ACTION_LOAD.equals(action)) {
			// Set the status of the operation
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Defaults to one day when the extra is absent; zero or a negative value turns the age
			// check off.
			long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			if (filename != null && !"".equals(filename)) {
				Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);
				// Checked after loadPlaylist returns, so a cancel during the load discards its
				// result and currentPlaylist keeps its previous value.
				if (cancelled || (file != null && file.isCancelled())
						|| (expander != null && expander.isCancelled())) { // Stop here if the operation was cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (newPlaylist != null) {
	    			if (newPlaylist != null) {
	    				Intent playlistLoaded = new Intent();
	    				playlistLoaded.setAction(ACTION_PLAYLIST_LOADED);
	    				playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
	    				// Assigned before sendBroadcast so receivers calling getCurrentPlaylist()
	    				// already see the new playlist.
	    				Radio89535_PlaylistManager.currentPlaylist = newPlaylist;
	    				playlistLoaded.putExtra(EXTRA_FILENAME, filename);
	    				sendBroadcast(playlistLoaded);
	    			}
	    		} else {
	    			Intent playlistNotLoaded = new Intent();
	    			playlistNotLoaded.setAction(ACTION_PLAYLIST_NOT_LOADED);
	    			playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
	    			// The status is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING,
	    			// or still LOADING if the file reported a cancel or failure without throwing.
	    			playlistNotLoaded.putExtra(EXTRA_STATUS, status.name());
	    			playlistNotLoaded.putExtra(EXTRA_FILENAME, filename);
	    			sendBroadcast(playlistNotLoaded);
	    		}
			} else {
				// Reached for a null or empty filename; broadcastError leaves the filename extra
				// out when it is null.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		
		// User requested to expand a playlist with dynamically generated tracks
		} else if (ACTION_EXPAND.equals(action)) {
			// Set the status of the operation
			setStatus(PlaylistStatus.EXPANDING);
			Playlist newPlaylist = null;
			// Snapshot of the static field, so a setCurrentPlaylist() call during expansion does
			// not change which playlist is copied.
			Playlist oldPlaylist = Radio89535_PlaylistManager.currentPlaylist; // Save a copy before we start
			if (oldPlaylist != null) {
				final String oldPlaylistId = oldPlaylist.getId();
				int filesResArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				boolean saveAfterExpanding = false;
				// A null filename passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				if (!"".equals(filename)) {
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}
	    		if (cancelled) {
	    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	    			broadcastError(null, oldPlaylist.getId());
	    			return;
	    		} else if (oldPlaylist != null) {
		    		Resources resources = getResources();
		    		if (resources != null) {
		    			expander = new PlaylistExpander(oldPlaylist.getId(), oldPlaylist.getTitle());
		    			if (expander != null) {
		    				String[] files = resources.getStringArray(filesResArrayId);
		    				String[] titles = resources.getStringArray(titlesResArrayId);
		    				String[] descriptions = resources.getStringArray(descriptionsResArrayId);
		    				String[] trackTypes = resources.getStringArray(trackTypesResArrayId);
		    				// Copies tracks, current index and modes from the old playlist,
		    				// then appends the tracks read from the four resource arrays. Id
		    				// and title are kept from the old playlist.
		    				newPlaylist = expander.withTracks(oldPlaylist.getTracks()).with(oldPlaylist.getCurrentIndex()).with(oldPlaylist.getPlaylistMode()).with(oldPlaylist.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes).build();
		    			}
		    		}
	    		}
	    		// Stop here if the operation was cancelled
	    		if (expander != null && expander.isCancelled()) {
	    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, oldPlaylistId);
		    	// If no errors, then inform listeners about this
	    		} else if (newPlaylist != null) {
	    			// Status is written before the broadcast so readStatus() in a receiver already
	    			// sees EXPANDED.
	    			setStatus(PlaylistStatus.EXPANDED);
		    		if (newPlaylist != null) {
		    			Intent playlistExpanded = new Intent();
		    			playlistExpanded.setAction(ACTION_PLAYLIST_EXPANDED);
		    			playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
		    			Radio89535_PlaylistManager.currentPlaylist = newPlaylist;
		    			playlistExpanded.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
		    			sendBroadcast(playlistExpanded);
		    		}
		    		// The save runs on this same worker thread, so status goes from EXPANDED to
		    		// SAVING to SAVED or ERROR_SAVING before the next queued intent starts.
		    		if (saveAfterExpanding) {
		    			savePlaylist(newPlaylist, filename);
		    		}
		    	// If there were errors, then inform listeners about this
	    		} else {
	    			setStatus(PlaylistStatus.ERROR_EXPANDING);
	    			broadcastError(null, oldPlaylistId);
	    		}
			// There is no current playlist to expand
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		
		// User requested to save the expanded playlist into a file
		} else if (ACTION_SAVE.equals(action)) {
			// Set before savePlaylist checks its arguments, so onDestroy leaves the file alone
			// from this point.
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(Radio89535_PlaylistManager.currentPlaylist, filename);
		}
	}
	
	
/**
 * Returns the playlist only when it loaded and is fresh; otherwise returns null and leaves the
 * reason in status.
 */
private Playlist loadPlaylist(String filename, long maxAgeMillis) {
	Playlist newPlaylist = null;
	// Loads a playlist from a file
	file = new PlaylistStore();
	if (file != null) {
		try {
			final long opStartTime = System.currentTimeMillis();
			file.load(this, filename);
			if (!file.isCancelled() && !file.isFailed()) { // Load operation was neither cancelled nor failed
				// Age is measured from before the load started. Example: maxAgeMillis 86,400,000
				// with a timestamp 90,000,000 ms before opStartTime gives an elapsed time of
				// 90,000,000, so STALE. A timestamp later than opStartTime gives a negative age,
				// also STALE.
				final long opElapsedTime = opStartTime - file.timestamp;
				// With a positive maximum age, older playlists are considered stale
				if (maxAgeMillis <= 0 || !(opElapsedTime < 0 || opElapsedTime > maxAgeMillis)) {
					newPlaylist = file.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException must be caught before its superclass IOException, or the
			// second catch would not compile.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
	}
	return newPlaylist;
}

// Reads the status stored by setStatus()
static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
	// Returns UNKNOWN when no status was ever stored. A stored name that matches no PlaylistStatus
	// constant makes valueOf throw IllegalArgumentException.
	PlaylistStatus pmStatus = PlaylistStatus.UNKNOWN;
	// Must use the same preferences file name as setStatus.
	SharedPreferences pmPrefs = contextWrapper.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager", MODE_PRIVATE);
	if (pmPrefs != null && pmPrefs.contains("STATUS")) {
		pmStatus = PlaylistStatus.valueOf(pmPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
	}
	return pmStatus;
}

// Replaces the current playlist
static void setCurrentPlaylist(Playlist playlist) {
	currentPlaylist = playlist;
}


private void savePlaylist(Playlist playlist, String filename) {
	if (playlist != null && filename != null && !"".equals(filename)) {
		setStatus(PlaylistStatus.SAVING);
		// Replaces any loading PlaylistFile, so from here onDestroy and CANCEL act on the save.
		file = new PlaylistStore(playlist);
		if (file != null) {
			try {
				file.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent playlistSaved = new Intent();
				playlistSaved.setAction(ACTION_PLAYLIST_SAVED);
				playlistSaved.addCategory(Intent.CATEGORY_DEFAULT);
				playlistSaved.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(playlistSaved);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	// Reached for a null playlist, a null or empty filename, or an IOException; only a completed
	// save returns early above.
	setStatus(PlaylistStatus.ERROR_SAVING);
	broadcastError(filename, null);
}


// Stores the status in the shared preferences so that it can be read from other components
private void setStatus(PlaylistStatus status) {
    // The field is set first because broadcastError and the not-loaded broadcast read
    // status.name() from it.
    this.status = status;
    SharedPreferences pmPrefs = getSharedPreferences("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager", MODE_PRIVATE);
    if (pmPrefs != null) {
        SharedPreferences.Editor pmEditor = pmPrefs.edit();
        if (pmEditor != null) {
	        pmEditor.putString("STATUS", status.name());
	        // commit() writes synchronously, so readStatus() in another component sees the new
	        // value once this returns.
	        pmEditor.commit();
        }
    }
}

// Send a broadcast so other components are notified when an operation fails or is cancelled
private void broadcastError(String filename, String playlistId) {
	Intent errorBroadcast = new Intent();
	errorBroadcast.setAction(ACTION_ERROR);
	errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
	errorBroadcast.putExtra(EXTRA_STATUS, status.name());
	if (filename != null) {
		errorBroadcast.putExtra(EXTRA_FILENAME, filename);
	}
	if (playlistId != null) {
		errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	}
	sendBroadcast(errorBroadcast);
}


// Check whether the playlist manager is busy
static boolean isExpanding(ContextWrapper contextWrapper) {
    // These read the last status written, not whether the service is running, so a status left by
    // an interrupted operation stays until the next setStatus.
    final PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.EXPANDING;
}
				
static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
	final PlaylistStatus status = readStatus(contextWrapper);
	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
}
				
static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
	final PlaylistStatus status = readStatus(contextWrapper);
	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
}

}
