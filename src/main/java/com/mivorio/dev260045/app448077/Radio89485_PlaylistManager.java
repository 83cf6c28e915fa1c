/*
 * Carries out playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker,
 * announcing each result with a broadcast under this class's own action prefix. A static playlist
 * field links the jobs: LOAD and EXPAND fill it, and EXPAND and SAVE read it, with
 * getCurrentPlaylist exposing it to receivers. Status is kept in a volatile field and mirrored to
 * this class's own preferences file, which readStatus and the is* helpers query from outside the
 * service. A CANCEL intent is acted on in onStartCommand, ahead of the queue, by flagging the
 * active store or expander and stopping the service.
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

public class Radio89485_PlaylistManager extends IntentService {

	/**
	 * Volatile because the main thread reaches it in onStartCommand and onDestroy while the worker
	 * loads or saves. Each load or save replaces it.
	 */
	private volatile PlaylistStore playlistStore;

	/**
	 * Created afresh for each EXPAND job and cancelled from the main thread on CANCEL or destroy.
	 */
	private volatile PlaylistExpander playlistExpander;

	/**
	 * Holds the latest status for broadcast extras and for the onDestroy check. setStatus keeps it
	 * equal to the persisted copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Once CANCEL sets this, it stays true for this instance, and every later LOAD or EXPAND here
	 * ends as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Shared by every instance of this service. EXPAND and SAVE act on whatever was stored last,
	 * by a job or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Creates the service; the name is used for its worker thread.
	 */
	public Radio89485_PlaylistManager() {
		super("Radio89485_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return Radio89485_PlaylistManager.currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio89485_PlaylistManager.currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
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
			if ("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
				// Defaults to one day (86400000 ms). Passing zero or a negative value makes any
				// saved timestamp acceptable.
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					// The cancel flags are checked only after this call returns, so a CANCEL
					// during the load wins over a successful read and currentPlaylist stays
					// unchanged.
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					if (cancelled || playlistStore != null && playlistStore.isCancelled() || playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The playlist is stored before sending, so receivers that call
								// getCurrentPlaylist get it.
								Radio89485_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							// Reached for STALE, NOT_FOUND, ERROR_LOADING, or a failed store that
							// left LOADING. The STATUS extra tells which.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS", this.status.name());
							broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if ("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist sourcePlaylist = Radio89485_PlaylistManager.currentPlaylist;
				// Without a current playlist there is nothing to expand, so the job reports
				// ERROR_EXPANDING with neither filename nor id.
				if (sourcePlaylist != null) {
					final String playlistId = sourcePlaylist.getId();
					final int filesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
					// Only an empty filename blocks saving here. A null one gets through and later
					// fails in savePlaylist as ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;
					// A CANCEL that is already set skips reading any resources and reports the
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
								// The four resource arrays are read and passed to addTracks
								// together, after the source tracks, index and modes are copied
								// over.
								expandedPlaylist = playlistExpander.withTracks(sourcePlaylist.getTracks()).with(sourcePlaylist.getCurrentIndex()).with(sourcePlaylist.getPlaylistMode()).with(sourcePlaylist.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Checked after build, so a CANCEL during expansion discards the result and
					// sends playlistId as PLAYLIST_ID.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Later SAVE and EXPAND jobs will use the expanded playlist
								// instead of the source.
								Radio89485_PlaylistManager.currentPlaylist = expandedPlaylist;
								broadcastIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
								sendBroadcast(broadcastIntent);
							}
							// The status then moves past EXPANDED to SAVING, then SAVED or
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
			} else if ("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.action.SAVE".equals(action)) {
				// Set again inside savePlaylist once its arguments pass. A null playlist or a
				// missing filename gives ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = Radio89485_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public void onDestroy() {
		// A running save is protected by the SAVING check. A pending or running load is marked
		// cancelled.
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
				// Taken before load, so the age counts from the start of this load.
				long currentTimeMillis = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// Neither a cancelled nor a failed store changes the status here. The result stays
				// null for the caller to report.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long ageMillisecs = currentTimeMillis - playlistStore.timestamp;
					// For example, a max age of 3600000 and a file written 4000000 ms ago gives
					// STALE. A negative age from a future timestamp is STALE too.
					if (maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Caught before the general IOException, so a missing file is told apart as
				// NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Checked before any store is created, so a rejected request leaves the previous store in
		// place.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Replaces any load store, so CANCEL and onDestroy now act on this save.
		playlistStore = new PlaylistStore(playlist);
		if (playlistStore != null) {
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * commit writes synchronously, so the persisted status is current before the next step runs on
	 * the worker.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Works from any ContextWrapper without the service running. It gives UNKNOWN if no status was
	 * ever stored.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Reads STATUS from the field, so setStatus must come first. Null filename or id extras are
	 * omitted.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.broadcast.ERROR");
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

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Only the persisted status is compared. Statuses such as EXPANDED or SAVED count as idle.
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

}
