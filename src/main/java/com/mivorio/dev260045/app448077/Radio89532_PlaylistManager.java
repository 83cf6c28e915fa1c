/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent picks a path by action: loading reads a
 * PlaylistStore and checks its age, expanding feeds the current playlist and four string-array
 * resources through a PlaylistExpander, and saving writes a playlist through a new PlaylistStore.
 * Every step records a PlaylistStatus in the status field and in private SharedPreferences, so the
 * static readStatus helpers can answer from any context. Expand and save work on a static playlist
 * that a successful load, expand or setCurrentPlaylist must have set first.
 */
package com.mivorio.dev260045.app448077;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio89532_PlaylistManager extends IntentService {

	/**
	 * Each action is matched in onHandleIntent, except ACTION_CANCEL, which onStartCommand acts on
	 * as soon as it arrives.
	 */
	public final static String ACTION_LOAD = "com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.action.LOAD";
	public final static String ACTION_EXPAND = "com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.action.EXPAND";
	public final static String ACTION_SAVE = "com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.action.SAVE";
	public final static String ACTION_CANCEL = "com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.action.CANCEL";
	/**
	 * Every outcome broadcast is sent with CATEGORY_DEFAULT; BROADCAST_ERROR and
	 * BROADCAST_PLAYLIST_NOT_LOADED also carry the status name in EXTRA_STATUS.
	 */
	public final static String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public final static String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public final static String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public final static String BROADCAST_ERROR = "com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.broadcast.ERROR";
	public final static String EXTRA_STATUS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";
	public final static String EXTRA_FILENAME = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";
	public final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";
	public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * The four res-id extras name string-array resources that expansion appends as new tracks.
	 */
	public final static String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";
	public final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";
	public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * setStatus writes the status name under STATUS_PREF in this preferences file, and readStatus
	 * reads it back from there.
	 */
	public final static String PREFS_NAME = "com.mivorio.dev260045.app448077.Radio89532.PlaylistManager";
	public final static String STATUS_PREF = "STATUS";

	/**
	 * Holds the last value given to setStatus; broadcastError and the not-loaded broadcast read
	 * it, so setStatus has to run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * nothing here clears it, so once set every later load or expand on this instance reports as
	 * cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Store of the latest load or save; onStartCommand and onDestroy mark it CANCELLED from
	 * outside the worker thread.
	 */
	private volatile PlaylistStore store;
	/**
	 * Shared by every instance of this class and kept after onDestroy; a successful load or expand
	 * and setCurrentPlaylist write it, while expand and save read it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Expander of the latest expand request; it stays set afterwards, so its cancelled state is
	 * also checked by a later load on the same instance.
	 */
	private volatile PlaylistExpander expander;

	public Radio89532_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio89532_PlaylistManager");
	}

	/**
	 * 
	 * @return the current playlist
	 */
	static Playlist getCurrentPlaylist() {
		return Radio89532_PlaylistManager.currentPlaylist;
	}

	/**
	 * 
	 * @return <code>null</code> if the playlist could not be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null) {
			// The clock is read before loading, so the age is measured from when the request
			// began, not from after a slow read.
			long now = System.currentTimeMillis();
			try {
				store.load(this, filename);
				// A store that reports cancelled or failed without throwing leaves the status at
				// LOADING, as set by onHandleIntent, and null is returned.
				if (!(store.isCancelled() || store.isFailed())) {
					// Example: a timestamp 3,600,000 ms before now gives an age of 3,600,000,
					// which is within the 86,400,000 default, so the status is FRESH; a timestamp
					// after now gives a negative age and is STALE unless maxAgeMillis is zero or
					// less.
					long age = now - store.timestamp;
					// A non-positive maximum age accepts a playlist of any age
					if (maxAgeMillis <= 0L || (age >= 0L && age <= maxAgeMillis)) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch(FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Returns the persisted status of the latest request without needing a running service; it is
	 * UNKNOWN when nothing has been stored yet. A stored name matching no PlaylistStatus constant
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(Radio89532_PlaylistManager.PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREF)) {
			playlistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	/**
	 * Replaces the playlist that later expand and save requests work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio89532_PlaylistManager.currentPlaylist = playlist;
	}

	/**
	 * Saves the playlist to the given file and broadcasts the result. Reports
	 * ERROR_SAVING when there is nothing to save or saving fails.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// saved becomes true only after store.save returns and the saved broadcast is sent; every
		// other path, including an IOException, ends in one error broadcast that carries the
		// filename.
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set here as well as by ACTION_SAVE because the expand path calls this
			// method directly; onDestroy leaves the store running while the status is SAVING.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			} else {
				try {
					store.save(this, filename);
					// Set status to saved before the broadcast, so that
					// anything listening for the saved event gets the saved
					// status.
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(Radio89532_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
					saved = true;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit writes synchronously, so a readStatus call made after this returns sees the new value
	 * before the matching broadcast is received.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(Radio89532_PlaylistManager.PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS_PREF, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * 
	 * @param filename
	 *            <code>null</code> ignored
	 * @param playlistId
	 *            <code>null</code> ignored
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent expandedIntent = new Intent();
		expandedIntent.setAction(Radio89532_PlaylistManager.BROADCAST_ERROR);
		expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		expandedIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			expandedIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(expandedIntent);
	}
	
	/**
	 * These helpers read only the persisted preference, so callers can query progress without
	 * binding to the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
	    // A save in progress is spared so a write that has started can finish; pending or running
	    // loads and expansions are cancelled.
	    if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
	        store.state = TaskState.CANCELLED;
	    }
	    if (expander != null && (expander.isPending() || expander.isRunning())) {
	        expander.cancel();
	    }
	    super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
				// An absent or empty filename fails before any store is created, and the error
				// broadcast carries the filename only if it is non-null.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after the load returns, so a cancel that arrives
					// during the read discards the result even when a playlist came back.
					if (cancelled
					        || (store != null && store.isCancelled())
					        || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						// A loaded playlist (status FRESH) is broadcast as
						// loaded; otherwise (e.g. STALE, NOT_FOUND or
						// ERROR_LOADING) the not-loaded broadcast carries the
						// status.
						if (playlist != null) {
							if (playlist != null) {
								Intent loadedIntent = new Intent();
								loadedIntent.setAction(Radio89532_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
								loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static playlist is set before the broadcast so receivers
								// calling getCurrentPlaylist get the new one.
								Radio89532_PlaylistManager.currentPlaylist = playlist;
								loadedIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(loadedIntent);
							}
						} else {
							// The status sent here is whatever loadPlaylist left: STALE,
							// NOT_FOUND, ERROR_LOADING, or still LOADING when the store failed
							// without throwing.
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction(Radio89532_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
							notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(notLoadedIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Without a playlist from an earlier request, expansion stops at once with
				// ERROR_EXPANDING and an error broadcast with neither filename nor id.
				Playlist playlist = Radio89532_PlaylistManager.currentPlaylist;
				String playlistId = null;
				Resources resources = null;
				int filesResId = 0;
				int titlesResId = 0;
				int descriptionsResId = 0;
				int trackTypesResId = 0;
				String filename = null;
				boolean save = false;
				if (playlist != null) {
					playlistId = playlist.getId();
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: filename "" makes save false whatever the flag is; an absent
					// filename (null) with the flag true leaves save true, and savePlaylist then
					// reports ERROR_SAVING.
					save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist expandedPlaylist = null;
				// A cancel received before expansion starts returns before any expander is built.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
				} else if (playlist != null) {
					resources = getResources();
					if (resources != null) {
						// The expander is put in the field before build runs, so onStartCommand or
						// onDestroy can cancel it while the build is still running.
						expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
						if (expander != null) {
							// The existing tracks, index and modes are copied first; the four
							// arrays are then appended in the order files, titles, descriptions,
							// track types.
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							expandedPlaylist = expander
							    .withTracks(playlist.getTracks())
							    .with(playlist.getCurrentIndex())
							    .with(playlist.getPlaylistMode())
							    .with(playlist.getRepeatMode())
							    .addTracks(files, titles, descriptions, trackTypes)
							    .build();
						}
					}
				}
				// There are 3 possible results / broadcasts:
				// 1. status CANCELLED_EXPANDING - Expanding was cancelled
				// 2. status ERROR_EXPANDING - There was an error trying to
				// expand the playlist
				// 3. status EXPANDED - Expanding completed OK
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (expandedPlaylist != null) {
						Intent expandedIntent = new Intent();
						expandedIntent.setAction(Radio89532_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The expanded playlist replaces the static one before broadcasting, and
						// the optional save below writes this same object.
						Radio89532_PlaylistManager.currentPlaylist = expandedPlaylist;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						sendBroadcast(expandedIntent);
					}
					if (save) {
						// savePlaylist will report its own status and
						// broadcast
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again for valid input and then ends in SAVED or
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Radio89532_PlaylistManager.currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread as each intent arrives, so a cancel reaches the store and
		// expander while the worker is still busy with an earlier request; the cancel intent is
		// still passed to super, queued, and later ignored by onHandleIntent.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf without a start id stops the service even with requests still queued,
				// and onDestroy then cancels any task that is still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
