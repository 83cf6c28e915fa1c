/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, and reports each outcome as a broadcast whose extras carry the filename, playlist id
 * or status name. The loaded or expanded playlist is kept in a static field, and receivers read it
 * through getCurrentPlaylist after a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast. setStatus
 * writes each status change to a volatile field and to a private preferences file, so other
 * components can poll it through readStatus and the is* helpers. CANCEL is handled on the calling
 * thread in onStartCommand, where it flags the active store or expander and stops the service.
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

public class Radio89483_PlaylistManager extends IntentService {

	/**
	 * Replaced by a new store for every load or save. It is volatile because onStartCommand and
	 * onDestroy reach it from the main thread while the worker uses it.
	 */
	private volatile PlaylistStore playlistStore;

	/**
	 * Set for each EXPAND job. Like the store, it is read from the main thread when cancelling.
	 */
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Mirrors the value setStatus last persisted. broadcastError and PLAYLIST_NOT_LOADED copy it
	 * into the STATUS extra, and onDestroy checks it so that a running save is left alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set by CANCEL and never cleared on this instance, so any LOAD or EXPAND it handles
	 * afterwards reports a cancelled result.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives service instances and is how jobs hand work to each other. EXPAND and
	 * SAVE start from whatever LOAD, EXPAND or setCurrentPlaylist stored last.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Creates the service; the name is used for its worker thread.
	 */
	public Radio89483_PlaylistManager() {
		super("Radio89483_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return Radio89483_PlaylistManager.currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio89483_PlaylistManager.currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					// Writing the state directly makes the LOAD branch's isCancelled test on this
					// store succeed once load returns.
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, one day. A value of zero or less turns
				// off the staleness check in loadPlaylist.
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				// A missing or empty filename fails before any store is created. The ERROR
				// broadcast then has no FILENAME extra when the filename is null.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is tested after loadPlaylist returns, so a CANCEL that arrives
					// during the load discards even a successfully read playlist and leaves
					// currentPlaylist unchanged.
					if (cancelled || playlistStore != null && playlistStore.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The static field is set before the broadcast goes out, so a
								// receiver calling getCurrentPlaylist sees the new playlist.
								Radio89483_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// A null result covers STALE, NOT_FOUND, ERROR_LOADING, and a failed
							// store, which leaves the status at LOADING. The STATUS extra tells
							// receivers which case occurred.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", this.status.name());
							broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if ("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND builds on the current static playlist. With none loaded, it ends in
				// ERROR_EXPANDING with no id.
				final Playlist sourcePlaylist = Radio89483_PlaylistManager.currentPlaylist;
				if (sourcePlaylist != null) {
					final String playlistId = sourcePlaylist.getId();
					// Each id names a string-array resource, and the four arrays are passed to
					// addTracks together.
					final int filesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
					// A null filename passes this test. With the flag set, savePlaylist still runs
					// and rejects it with ERROR_SAVING after the EXPANDED broadcast.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					// A CANCEL seen before any resources are read returns at once and reports the
					// source id.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					} else if (sourcePlaylist != null) {
						final Resources res = getResources();
						if (res != null) {
							playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
							if (playlistExpander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// Existing tracks, index and modes carry over from the source
								// before the four arrays are expanded.
								expandedPlaylist = playlistExpander.withTracks(sourcePlaylist.getTracks()).with(sourcePlaylist.getCurrentIndex()).with(sourcePlaylist.getPlaylistMode()).with(sourcePlaylist.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked after build, so a CANCEL during expansion discards the result; playlistId
					// goes out as PLAYLIST_ID.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaces the source playlist, so later SAVE and EXPAND jobs work
								// on the expanded one.
								Radio89483_PlaylistManager.currentPlaylist = expandedPlaylist;
								broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
							// Saving moves the status on from EXPANDED to SAVING, then to SAVED or
							// ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(expandedPlaylist, filename);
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
			} else if ("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again after its argument check. A missing playlist or
				// filename ends in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = Radio89483_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public void onDestroy() {
		// While the status is SAVING, the store is skipped so a write in progress is not
		// cancelled. A load store that is still pending or running is marked cancelled.
		if (this.status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
			this.playlistExpander.cancel();
		}
		super.onDestroy();
	}

	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The time is read before load, so age is measured from when this load started.
				long currentTimeMillis = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled or failed store returns null without changing the status, leaving
				// the caller to report it.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long ageMillisecs = currentTimeMillis - playlistStore.timestamp;
					// Worked case: with a max age of 86400000, a timestamp 90000000 ms old gives
					// an age above the limit and so STALE. A timestamp in the future gives a
					// negative age, which is also STALE.
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException and is caught first, so a
				// missing file reports NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Arguments are checked before a store is created, so a rejected save leaves playlistStore
		// as it was.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The new store wrapping the playlist replaces any load store, so a later CANCEL or
		// onDestroy acts on this save.
		playlistStore = new PlaylistStore(playlist);
		if (playlistStore != null) {
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Uses commit rather than apply, so the value is on disk before the method returns and a
	 * readStatus straight afterwards sees it. The write blocks the calling thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads the persisted value, so it works without a service instance. It returns UNKNOWN when
	 * no status has been stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Takes STATUS from the field, so callers must call setStatus before this. A null filename or
	 * id is simply left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", this.status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		this.sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Compares only the stored status, so EXPANDED, SAVED or any error counts as not busy.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

}
