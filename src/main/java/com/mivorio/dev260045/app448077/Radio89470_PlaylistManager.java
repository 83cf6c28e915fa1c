/*
 * Loads, expands and saves one shared playlist on the service's worker thread, one queued intent
 * at a time, and reports each outcome by broadcast. onHandleIntent dispatches on the action. Load
 * reads a file through a PlaylistStore and keeps the result only if it is young enough. Expand
 * builds a new playlist from the loaded one plus tracks named by four string-array resources, and
 * may then save it. Save writes the current playlist. Each step records a PlaylistStatus in a
 * field and in private shared preferences, so other components can poll progress through the
 * static helpers. A cancel intent is handled in onStartCommand on the main thread, so it can stop
 * work already under way.
 */
package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio89470_PlaylistManager extends IntentService {

	/**
	 * These actions are dispatched in onHandleIntent, except ACTION_CANCEL, which is acted on in
	 * onStartCommand before it is queued.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILENAME = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";
	/**
	 * A long in milliseconds. A missing extra falls back to one day, and zero or a negative value
	 * turns off the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Resource IDs of four string arrays read only by the expand branch. A missing extra yields 0,
	 * which is passed straight to getStringArray.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Name of the preferences file holding the last status under PREF_STATUS. readStatus and
	 * setStatus must use the same name for polling to see updates.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager";
	
	private static final String PREF_STATUS = "STATUS";
	
	/**
	 * Static, so it outlives a single service instance. Load and expand replace it, and expand and
	 * save read it.
	 */
	private static Playlist loadedPlaylist;
	
	public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.ERROR";
	
	/**
	 * In-memory copy of the persisted status. Error and not-loaded broadcasts copy it into
	 * EXTRA_STATUS, and onDestroy checks it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Volatile because onStartCommand writes these on the main thread while onHandleIntent reads
	 * them on the worker thread.
	 */
	private volatile boolean cancelRequested;
	private volatile PlaylistStore fileTask;
	private volatile PlaylistExpander expander;
	
	static Playlist getCurrentPlaylist() {
		return loadedPlaylist;
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				
				// Persisted first, so isLoadingOrExpanding reports true for the whole file read.
				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// defaults to one day
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				
				Playlist p = null;
				// A null or empty filename ends the request with ERROR_LOADING before any store is
				// created.
				if (filename != null && !"".equals(filename)) {
					p = loadPlaylist(filename, maxAge);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Checked only after loadPlaylist returns, so a cancel that arrives mid-read
				// discards even a successfully read playlist.
				if (cancelRequested || (fileTask != null && fileTask.isCancelled())
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				} else {
					// p is null if the file was stale, missing or could not be read
					if (p != null) {
						if (p != null) {
							Intent bi = new Intent();
							bi.setAction(ACTION_PLAYLIST_LOADED);
							bi.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared playlist is replaced before the broadcast goes out, so a
							// receiver calling getCurrentPlaylist sees the new one.
							setCurrentPlaylist(p);
							bi.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(bi);
						}
					} else {
						// EXTRA_STATUS tells the receiver why loading failed: STALE, NOT_FOUND or
						// ERROR_LOADING. If the store reported failure without an exception, it
						// stays LOADING.
						Intent bi = new Intent();
						bi.setAction(ACTION_PLAYLIST_NOT_LOADED);
						bi.addCategory(Intent.CATEGORY_DEFAULT);
						bi.putExtra(EXTRA_STATUS, status.name());
						bi.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(bi);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expanding works only on a playlist set by an earlier load, an earlier expand or
				// setCurrentPlaylist.
				Playlist p = loadedPlaylist;
				
				String playlistId = null;
				Playlist expandedPlaylist = null;

				if (p == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				} else {
					playlistId = p.getId();
				}
				
				int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = null;
				boolean saveToFile = false;
				
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename still reads the flag; savePlaylist later rejects it with
				// ERROR_SAVING.
				if (!"".equals(filename))
					saveToFile = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				
				// Checked before a new expander is created, so an earlier cancel ends the request
				// without building anything.
				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, p.getId());
					return;
				} else {
					if (p != null) {
						Resources res = getResources();
						if (res != null) {
							// Stored in the field so onStartCommand and onDestroy can cancel it
							// while build runs.
							expander = new PlaylistExpander(p.getId(), p.getTitle());
							if (expander != null) {
								String[] files = res.getStringArray(filesArrayId);
								String[] titles = res.getStringArray(titlesArrayId);
								String[] descriptions = res.getStringArray(descArrayId);
								String[] types = res.getStringArray(typesArrayId);
								expandedPlaylist = expander
										.withTracks(p.getTracks())
										.with(p.getCurrentIndex())
										.with(p.getPlaylistMode())
										.with(p.getRepeatMode())
										.addTracks(files, titles, descriptions, types)
										.build();
							} 
						}
					} 
				}
				// A cancelled expander takes precedence, and any playlist it returned is dropped.
				if ((expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else {
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent bi = new Intent();
							bi.setAction(ACTION_PLAYLIST_EXPANDED);
							bi.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							bi.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(bi);
						}
						// Runs after the EXPANDED broadcast, so the status then moves on to SAVING
						// and then SAVED or ERROR_SAVING.
						if (saveToFile)
							savePlaylist(expandedPlaylist, filename);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				
				// Set here as well as in savePlaylist, so the status also passes through SAVING
				// when savePlaylist rejects a null playlist or filename.
				setStatus(PlaylistStatus.SAVING);
				
				Playlist p = loadedPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(p, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing is stored. valueOf throws IllegalArgumentException for a stored
	 * string that is not a constant name. Any ContextWrapper of the app reaches the same private
	 * preferences.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True only for LOADING or EXPANDING; any finished, failed or cancelled status gives false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		if (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING) {
			return true;
		} else {
			return false;
		}
	}
	
	static void setCurrentPlaylist(Playlist p) {
		loadedPlaylist = p;
	}

	/**
	 * Uses a fresh PlaylistStore kept in fileTask so it can be cancelled. Returns the playlist
	 * only when the read finished, the store is neither cancelled nor failed, and the age is
	 * within the limit. Otherwise it returns null and the status says why.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

		Playlist p = null;

		fileTask = new PlaylistStore();

		if ( fileTask == null)
			return p;

		long age = 0;
		try {
			// The clock is read before loading, and the age is that time minus the store's
			// timestamp. With a start of 1,000,000,000 and a timestamp of 913,600,000, age is
			// 86,400,000, equal to the default, so the file is fresh; one millisecond older is
			// STALE.
			age = System.currentTimeMillis();
			fileTask.load(this, filename);
			if (fileTask.isCancelled() || fileTask.isFailed()) {
				// nothing to return
				return p;
			}
			age = age - fileTask.timestamp;
			// A negative age, meaning a timestamp after the start time, also counts as stale while
			// the check is on.
			if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
				// The playlist file was too old in this scenario
				setStatus(PlaylistStatus.STALE);
			} else {
				p = fileTask.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			}
		} catch (FileNotFoundException e) {
			// This catch must come before the IOException one, because the subclass would
			// otherwise be unreachable.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return p;
	}

	/**
	 * A null playlist or a null or empty name gives ERROR_SAVING. Success sets SAVED and
	 * broadcasts the filename. An IOException gives ERROR_SAVING and an error broadcast carrying
	 * the filename.
	 */
	private void savePlaylist(Playlist p, String fileName) {
		boolean error = false;
		if (p != null && fileName != null && !"".equals(fileName)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces any loading store in fileTask. onDestroy leaves this store alone while the
			// status is SAVING.
			fileTask = new PlaylistStore(p);
			if (fileTask != null) {
				try {
					fileTask.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					
					Intent bi = new Intent();
					bi.setAction(ACTION_PLAYLIST_SAVED);
					bi.addCategory(Intent.CATEGORY_DEFAULT);
					bi.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(bi);
					
				} catch (IOException e) {
					e.printStackTrace();
					error = true;
				}
			} else {
				return;
			}
		} else {
			error = true;
		}
		if (error) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}
		
	/**
	 * commit writes synchronously, so a readStatus called after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus pStatus) {
		status = pStatus;
		
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(PREF_STATUS, pStatus.name());
				ed.commit();
			}
		}
	}
	
	/**
	 * Always carries the current status; the filename and playlist ID are added only when
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent bi = new Intent();
		bi.setAction(ACTION_ERROR);
		bi.addCategory(Intent.CATEGORY_DEFAULT);
		bi.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			bi.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			bi.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(bi);
	}

	/**
	 * The name passed to super names the worker thread.
	 */
	public Radio89470_PlaylistManager() {
		super("Radio89470_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread as each intent arrives, so a cancel reaches the store and expander
	 * while an earlier intent is still being handled. super then queues the cancel intent too, and
	 * onHandleIntent ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				if (fileTask != null) 
					fileTask.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * A store that is pending or running is cancelled unless the status is SAVING, so a save in
	 * progress is left to run.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && fileTask != null && (fileTask.isPending() || fileTask.isRunning())) {
			fileTask.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
}
