/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, and reports each outcome as a broadcast Intent tagged with CATEGORY_DEFAULT. LOAD
 * reads a stored playlist into the static currentPlaylist. EXPAND builds a new playlist from
 * currentPlaylist plus tracks named in string-array resources. SAVE writes currentPlaylist to a
 * file, so EXPAND and SAVE depend on an earlier LOAD or setCurrentPlaylist. Each status change
 * goes through setStatus, which also stores it in private SharedPreferences so other components
 * can poll it. CANCEL is handled in onStartCommand on the main thread by flagging the volatile
 * fields that the worker thread checks.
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

public class Radio89494_PlaylistManager extends IntentService {

	/**
	 * SharedPreferences file that holds the persisted status under the key "STATUS"; setStatus
	 * writes it and readStatus reads it.
	 */
	private static final String PREFS = "com.mivorio.dev260045.app448077.Radio89494.PlaylistManager";

	/**
	 * Request actions handled in onHandleIntent; CANCEL is acted on in onStartCommand instead.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.action.CANCEL";

	/**
	 * Result actions; NOT_LOADED and ERROR also carry EXTRA_STATUS with the status name.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ACTION_ERROR = "com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.ERROR";

	/**
	 * Unlike the action strings, these extra keys contain no service-specific part.
	 */
	public static final String EXTRA_FILENAME = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";

	/**
	 * Volatile because onHandleIntent runs on the worker thread while onStartCommand and onDestroy
	 * run on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by onStartCommand on a CANCEL request; the LOAD and EXPAND branches check it.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives any one service instance: LOAD and EXPAND replace it on success, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	public Radio89494_PlaylistManager() {
		super("Radio89494_PlaylistManager");
	}

	/**
	 * Gives UNKNOWN until a status has been committed; otherwise maps the stored name, as written
	 * by setStatus, back to the enum.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Each check reads the preferences again, so it reflects the latest committed status even from
	 * another component.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns a playlist only when the status ends as FRESH; otherwise it returns null and leaves
	 * the reason in status. If the store reports cancelled or failed without throwing, no status
	 * is set here and it stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		// Load the playlist from storage
		Playlist playlist = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Taken before loading, so the time spent reading the file is not counted in the
				// age.
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (!storage.isCancelled() && !storage.isFailed()) {
					// Check the age of the stored playlist
					long age = now - storage.timestamp;
					// maxAge of zero or less disables the limit, and a negative age counts as
					// stale. Example: with maxAge 86,400,000 and a file stamped 90,000,000 ms ago,
					// the age exceeds the limit, so the status is STALE and null is returned.
					if ((maxAge <= 0) || (age >= 0 && age <= maxAge)) {
						// Storage contains valid playlist
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						// Storage playlist is stale
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before IOException, its superclass, so a missing file is reported apart
				// from other read failures.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Success gives SAVED and a PLAYLIST_SAVED broadcast with the filename; a null playlist, a
	 * null or empty filename, or an IOException gives ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the field so that onStartCommand and onDestroy act on the operation now
			// running.
			storage = new PlaylistStore(playlist);
			if (storage != null) {
				try {
					storage.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * Sets the field before the preferences, so broadcastError, which reads the field, must be
	 * called after this.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus elsewhere sees the new value as soon
				// as this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Filename and playlist id are added only when non-null, so receivers must treat both as
	 * optional.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While saving, the store is left alone so the write is not marked cancelled partway
		// through.
		if (status != PlaylistStatus.SAVING) {
			if ((storage != null) && (storage.isRunning() || storage.isPending())) {
				// Cancel any running playlist op
				storage.state = TaskState.CANCELLED;
 			}
		}
		if ((expander != null) && (expander.isRunning() || expander.isPending())) {
			// Cancel any running playlist op
			expander.cancel();
 		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread. Each branch sets a starting status, does its work, sets a final
	 * status and sends one result broadcast; an EXPAND with saving requested may send a second
	 * broadcast from the save.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is 1000*60*60*24 = 86,400,000 ms, one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Checked after loading returns, so a cancelled load reports CANCELLED_LOADING
					// even if a playlist was read.
					if ((cancelled) 
							|| (storage != null && storage.isCancelled()) 
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast, so a receiver calling
								// getCurrentPlaylist gets the new playlist.
								currentPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Radio89494_PlaylistManager.BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING,
							// or LOADING if the store failed without throwing.
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// With no current playlist, the request ends as ERROR_EXPANDING with neither
				// extra.
				final Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.getId();
					final int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int typesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename disables saving; a missing filename passes this test and
					// is then rejected by savePlaylist as ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename)) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
					// Do the expand and save
					Playlist expandedPlaylist = null;
					// A cancel received before this request ends it here, before anything is
					// built.
					if (cancelled) {
						// Cancelled, so report it and finish
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Create expander and attempt expansion
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String[] filesList = res.getStringArray(filesRes);
								String[] titlesList = res.getStringArray(titlesRes);
								String[] descList = res.getStringArray(descRes);
								String[] typesList = res.getStringArray(typesRes);
								// Seeds the builder with the current tracks, index, playlist mode
								// and repeat mode, then passes it the four resource arrays before
								// build.
								expandedPlaylist = expander
										.withTracks(playlist.getTracks())
										.with(playlist.getCurrentIndex())
										.with(playlist.getPlaylistMode())
										.with(playlist.getRepeatMode())
										.addTracks(filesList, titlesList, descList, typesList)
										.build()
										;
							}
						}
					}
					// Checked before the result, so a playlist built by a cancelled expander is
					// discarded and currentPlaylist is kept.
					if ((expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(Radio89494_PlaylistManager.BROADCAST_ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, so receivers see the expanded playlist
							// through getCurrentPlaylist.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
						// Save to file if requested
						if (saveAfterExpanding) {
							// Runs after the EXPANDED broadcast, so receivers may then get SAVED
							// or an ERROR carrying ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist sets SAVING again; if no playlist is current, it reports
				// ERROR_SAVING.
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Don't do anything as this is handled by onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread for each start request before the Intent is queued, so a CANCEL
	 * reaches a request that is still running. It marks the store cancelled, cancels the expander
	 * and stops the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null ) {
					expander.cancel();
				}
				// Cancel everything and quit right now
				stopSelf();
			}
		}
		// CANCEL is still queued by the superclass, and onHandleIntent then ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

}
