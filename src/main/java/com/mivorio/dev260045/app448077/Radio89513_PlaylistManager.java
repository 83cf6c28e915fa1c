/*
 * Handles playlist loading, expansion and saving as an IntentService. LOAD, EXPAND and SAVE
 * intents are queued and run one by one on a worker thread in onHandleIntent, while a CANCEL
 * intent takes effect immediately in onStartCommand on the main thread. Every step writes its
 * PlaylistStatus to a field and to private SharedPreferences, which readStatus and the is… helpers
 * read back for other components. Results go out as broadcasts. A static field keeps the loaded or
 * expanded playlist, so EXPAND and SAVE operate on the result of the last LOAD or EXPAND, or on
 * whatever setCurrentPlaylist stored.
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

public class Radio89513_PlaylistManager extends IntentService {

	/**
	 * Most recent status set through setStatus. onDestroy consults it, and it is copied into error
	 * and not-loaded broadcasts.
	 */
	volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only a CANCEL intent on the main thread sets it, and the worker thread reads it. It is never
	 * cleared, so later LOAD or EXPAND work in this instance is reported as cancelled.
	 */
	volatile private boolean cancelled;
	/**
	 * Keeps the current load or save task reachable so that onStartCommand and onDestroy can
	 * cancel it.
	 */
	volatile private PlaylistStore storage;
	volatile private PlaylistExpander expander;
	/**
	 * Static, so it survives this service instance and is shared through getCurrentPlaylist and
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	
	public Radio89513_PlaylistManager() {
		super("Radio89513_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back the stored playlist only if loading succeeded and it is fresh. Otherwise it
	 * returns null with the cause recorded in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// The reference time is taken before reading, in milliseconds, for comparison with
				// storage.timestamp.
				long timeLoaded = System.currentTimeMillis();
				storage.load(this, filename);
				// A cancelled or failed load that throws nothing leaves status at LOADING, as the
				// caller set it.
				if ( !storage.isCancelled() && !storage.isFailed() ) {
					long playlistAge = timeLoaded - storage.timestamp;
					// Zero or a negative maxAgeMillis disables the age test, and a future
					// timestamp yields a negative age, which is treated as stale. Example: the
					// default limit of 86400000 against a file 90000000 ms old gives STALE and a
					// null result.
					if ( maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis) ) {
						// playlist too old to use
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e) {
				// Caught ahead of IOException, its superclass, so a missing file gets NOT_FOUND
				// rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Reads back the status stored by setStatus, letting any component check progress without
	 * holding the service. It yields UNKNOWN when no value is stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = contextWrapper.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager", Context.MODE_PRIVATE);
		if ( pref != null && pref.contains("STATUS") ) {
			String statusString = pref.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Stops early with ERROR_SAVING and an error broadcast when the playlist is null or the
	 * filename is null or empty.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		if ( playlist == null || filename == null || "".equals(filename) ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
			
		// SAVING is recorded before writing so onDestroy leaves this store running.
		setStatus(PlaylistStatus.SAVING);

		storage = new PlaylistStore(playlist);
		if (storage == null) return;

		try {
			storage.save(this, filename);
			// SAVED and the PLAYLIST_SAVED broadcast happen only when save returned without an
			// IOException.
			setStatus(PlaylistStatus.SAVED);
				
			Intent intent = new Intent();
			intent.setAction("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);
		}
		catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so readStatus calls made after this returns observe the new
	 * status.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences pref = this.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager", Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString("STATUS", newStatus.name());
				edit.commit();
			}
		}
	}

	/**
	 * The broadcast includes the current status name. Filename and playlist id are attached only
	 * when non-null, so receivers can check whether they are present.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", status.name());
		if ( filename != null ) {
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
		}
		if ( playlistId != null ) {
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These helpers go through the persisted status, so they reflect the last written value even
	 * after the service has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING  || status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A store is not cancelled while status is SAVING, which keeps an ongoing write intact; a
	 * pending or running load is marked cancelled instead.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && storage != null && 
				( storage.isPending() || storage.isRunning() ) ) {
        	storage.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()) )
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * Executes on the main thread before queueing, so a CANCEL reaches the running task
	 * immediately rather than after it finishes.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ( 	intent != null && 	
				"com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.action.CANCEL".equals( intent.getAction() ) ) {
			cancelled = true;
			if (storage != null) storage.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();
			stopSelf();
		}
		// super still queues the CANCEL intent, and onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
		    final String action = intent.getAction();
		    // LOADING is recorded up front so pollers know the job began before the file is read.
		    if ("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.action.LOAD".equals(action)) {
		    	this.setStatus(PlaylistStatus.LOADING);

		        final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
		        // The default of 86400000 ms equals 24 hours.
		        long maxAgeMillis = intent.getLongExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

		        if ( filename == null || "".equals(filename) ) {
		        	setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(filename, null);
		        }
		        else {
		        	Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
		        	
		    		// Cancellation is tested before the result, so a playlist finished as a CANCEL
		    		// arrived is discarded, not published.
		    		if (cancelled || 
		    				(storage != null && storage.isCancelled()) ||
		    				(expander != null && expander.isCancelled())) {
		            	setStatus(PlaylistStatus.CANCELLED_LOADING);
		    			broadcastError(filename, null);
		    		}
		    		else if ( loadedPlaylist != null ) {
		    			if (loadedPlaylist != null) {
		    				Intent intentLoaded = new Intent();
		    				intentLoaded.setAction("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    				intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
		    				// Assigned before sending so receivers can read it through
		    				// getCurrentPlaylist.
		    				currentPlaylist = loadedPlaylist;
		    				intentLoaded.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
		    		        sendBroadcast(intentLoaded);
		    			}
		    		}
		    		else {
		    	        // The STATUS extra explains the failure: STALE, NOT_FOUND, ERROR_LOADING,
		    	        // or LOADING when the store failed without throwing.
		    	        Intent intentNotLoaded = new Intent();
		    	        intentNotLoaded.setAction("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    	        intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
		    	        intentNotLoaded.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", status.name());
		    	        intentNotLoaded.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
		    	        sendBroadcast(intentNotLoaded);
		    		}
		        }
			}
		    else if ("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.action.EXPAND".equals(action)) {
		    	this.setStatus(PlaylistStatus.EXPANDING);

		        Playlist playlist = null;
		        String playlistId = null;
		        // Expansion builds on the playlist in the static field. If none is present, it
		        // ends immediately with ERROR_EXPANDING.
		        Playlist original = currentPlaylist;

		        if (original == null) {
		        	setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
		    		return;
		        }
		        playlistId = original.getId();

		    	// These ids select the string-array resources read below, and all four must be
		    	// provided by the caller.
		    	int filesResourceId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", 0);
		    	int titlesResourceId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", 0);
		    	int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		    	int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

		    	String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
		    	
		    	// A null filename satisfies this check, so with SAVE_AFTER_EXPANDING set a save
		    	// still runs and savePlaylist reports ERROR_SAVING.
		    	boolean saveAfterExpanding = 
		        		( !"".equals(filename) &&
		        				intent.getBooleanExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) );
		    	
		    	// Tested before expanding, so an earlier CANCEL ends the job with
		    	// CANCELLED_EXPANDING.
		    	if (cancelled) {
		        	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    		broadcastError(null, original.getId());
		    		return;
		    	}
		    	else if (original != null) {
		            Resources resources = this.getResources();
		            if (resources != null) { 

		            	expander = new PlaylistExpander(original.getId(), original.getTitle());
			            if ( expander != null ) {
			            	String[] fileList = resources.getStringArray(filesResourceId);
			            	String[] titlesList = resources.getStringArray(titlesResourceId);
			            	String[] descriptionsList = resources.getStringArray(descriptionsResourceId);
			            	String[] trackTypesList = resources.getStringArray(trackTypesResourceId);
		
			            	// Keeps the original tracks, start index, shuffle and repeat, then
			            	// appends the tracks from the resource arrays.
			            	playlist =
			            			expander
									.withTracks(original.getTracks())
									.with(original.getCurrentIndex())
									.with(original.getPlaylistMode())
									.with(original.getRepeatMode())
									.addTracks(fileList, titlesList, descriptionsList, trackTypesList)
									.build();
			            }
		            }
		    	}
		    			    	
		    	// Tested after build because the main thread may cancel the expander during the
		    	// build. A cancelled expansion is never published, even when it returned a
		    	// playlist.
		    	if (expander != null && expander.isCancelled()) {
		    		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		    		broadcastError(null, playlistId);
		    	}
		    	else if ( playlist != null ) {
		    		setStatus(PlaylistStatus.EXPANDED);
		
		    		if ( playlist != null ) {
		    			Intent intentExpanded = new Intent();
		        		intentExpanded.setAction("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		        		intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
		        		// Replaces the current playlist before broadcasting, so subsequent EXPAND
		        		// and SAVE intents use the expanded one.
		        		currentPlaylist = playlist;
		        		intentExpanded.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
		        		sendBroadcast(intentExpanded);
		    		}
		    		
		    		// The save follows the EXPANDED broadcast, so receivers learn of the expansion
		    		// before SAVED or a save error.
		    		if ( saveAfterExpanding ) {
			    		savePlaylist(playlist, filename);
		    		}
		    	}
		    	else {
		    		setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, playlistId);
		    	}
		    }
		    else if ("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.action.SAVE".equals(action)) {
	    		// Saves the playlist in the static field under the name in the FILENAME extra, and
	    		// savePlaylist then applies its own checks.
	    		setStatus(PlaylistStatus.SAVING);

	    		savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME"));
		    }
			else if ("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
}
