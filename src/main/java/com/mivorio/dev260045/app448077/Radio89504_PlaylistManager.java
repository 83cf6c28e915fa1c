/*
 * Keeps a playlist in a static field and loads, expands or saves it on request, reporting results
 * through broadcasts. Intents queue on a worker thread handled by onHandleIntent. A cancel intent
 * is caught earlier on the main thread by onStartCommand, which marks the active store or expander
 * cancelled and sets a flag that the worker inspects once each step returns. Loading and expanding
 * overwrite the static playlist; saving writes it out. Status is mirrored into private shared
 * preferences, so readStatus and the is...Expanding checks can see it from other components.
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

public class Radio89504_PlaylistManager extends IntentService {
	public Radio89504_PlaylistManager() {
		// The superclass uses this string as the name of its worker thread.
		super("Radio89504_PlaylistManager");
	}

	/**
	 * The actions and broadcasts carry the class-specific segment; the extra keys starting at
	 * EXTRA_STATUS do not.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.action.LOAD";

	public static final String ACTION_EXPAND = "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.action.EXPAND";

	public static final String ACTION_SAVE = "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.action.SAVE";

	public static final String ACTION_CANCEL = "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.action.CANCEL";

	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ERROR = "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.ERROR";

	public static final String EXTRA_STATUS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS";

	public static final String EXTRA_FILENAME = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME";

	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.PLAYLIST_ID";

	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Equals 86,400,000 ms, one day, computed in int range and then stored as long. It is the
	 * fallback when the load intent omits EXTRA_MAX_AGE_MILLISECS.
	 */
	public static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24;

	/**
	 * The preferences file name; under key STATUS it stores a PlaylistStatus constant's name.
	 */
	static final String SHARED_PREFERENCES = "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager";

	static final String STATUS = "STATUS";

	/**
	 * The current playlist, set after loading or expanding, or by
	 * setCurrentPlaylist().
	 */
	private static Playlist playlist;

	/**
	 * Null until a load or expand succeeds or setCurrentPlaylist is called; after that it holds
	 * the most recent of those.
	 */
	static Playlist getCurrentPlaylist() {
		return playlist;
	}

	/**
	 * The main thread reads these in onStartCommand while the worker thread assigns them, hence
	 * volatile.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Never reset in this class once a cancel intent sets it, so every later load or expand on
	 * this instance reports cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * Gives back the stored playlist only when the file is recent enough, and null in every other
	 * case. Age is measured from a time read just before loading. Example: maxAge 3,600,000 and a
	 * timestamp 5,000,000 ms old gives STALE and no playlist. A negative age, meaning a timestamp
	 * ahead of the clock, also counts as STALE, and a maxAge of 0 or below skips the age test
	 * entirely. A failed or cancelled read that throws nothing leaves the status unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		// Assigned to the field before loading so that onStartCommand can mark it cancelled during
		// the read.
		store = new PlaylistStore();
		if (store != null) {
			try {
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// If reading was neither cancelled nor failed
				if (!store.isCancelled() && !store.isFailed()) {
					// Check the age of the file
					long age = now - store.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException ex) {
				// Must come before the IOException catch, being a subclass of it. A cancelled
				// read throws nothing and leaves the status unchanged.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Yields UNKNOWN if nothing was stored yet. valueOf throws IllegalArgumentException for a
	 * stored name that matches no constant. The file is looked up by name, so any ContextWrapper
	 * gives the same answer.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences(
				SHARED_PREFERENCES, Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains(STATUS)) {
			String s = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(s);
		}
		return status;
	}

	/**
	 * Sets the playlist that later expand and save requests use. A null here leads an expand to
	 * ERROR_EXPANDING and a save to ERROR_SAVING.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Radio89504_PlaylistManager.playlist = playlist;
	}

	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. The early return after a successful save means the trailing error lines run only
	 * on rejection or an IOException from store.save.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Send a broadcast.
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);
					// The playlist was saved OK.
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		// Didn't succeed in saving the playlist.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is set before writing because broadcastError takes EXTRA_STATUS from it. commit is
	 * synchronous, so readers see the status as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(STATUS, status.name());
				prefsEditor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS comes from the status field, so setStatus has to run first. Null filename or
	 * playlistId values are left out of the intent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper wrapper) {
		return readStatus(wrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Checks the stored preference value rather than an instance field, so callers need no
	 * reference to the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * While SAVING, the store is left alone so the write can complete. In any other status, a
	 * pending or running store is forced to CANCELLED, and an active expander is cancelled too.
	 */
	@Override
	public void onDestroy() {
		// Clean up the store.
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					store.state = TaskState.CANCELLED; // Force cancellation
				}
			}
		}
		// Clean up the expander.
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Called on the main thread as each intent arrives, ahead of the queue, so a cancel takes
	 * effect while onHandleIntent is still busy.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				// Cancel these long-running tasks.
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				// The intent still goes to the superclass after this, so ACTION_CANCEL also
				// arrives in onHandleIntent and falls through every branch.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Handler is run on a worker thread and processes scheduled work.
	 * Playlists can be loaded from storage, expanded and saved to storage.
	 * 
	 * @param intent
	 *            The intent with attached information about what to do.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Set before the read begins, so isLoadingOrExpanding is true while it runs.
				setStatus(PlaylistStatus.LOADING);

				// Obtain parameters from the intent.
				final String file = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the intent gives no age limit.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE);

				// No store is made for a missing or empty filename; the load fails immediately
				// with ERROR_LOADING.
				if ((file == null) || "".equals(file)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(file, null);
				} else {
					// Load the playlist.
					Playlist pl = loadPlaylist(file, maxAge);

					// Check that loading was not cancelled.
					if (cancelled) {
						// The instance-wide cancelled flag is checked before the store and
						// expander flags.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(file, null);
					} else if (((store == null) || !store.isCancelled())
							&& ((expander == null) || !expander.isCancelled())) {
						// This one was not cancelled.
						if (pl != null) {
							if (pl != null) {
								// Send a broadcast.
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a successful load changes the static playlist; other
								// outcomes keep the previous one.
								playlist = pl; // Set the static current
												// playlist.
								broadcast.putExtra(EXTRA_FILENAME, file);
								sendBroadcast(broadcast);
							}
						} else {
							// Send a broadcast.
							Intent broadcast = new Intent();
							// Sent when the read was not cancelled but returned no playlist, as
							// opposed to the error broadcast.
							broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Tells why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING.
							broadcast.putExtra(EXTRA_STATUS, status.name());
							broadcast.putExtra(EXTRA_FILENAME, file);
							sendBroadcast(broadcast);
						}
					} else {
						// Covers the case where the store, or an expander from an earlier request,
						// reports cancellation.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(file, null);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Holds through the whole build, so isExpanding, isLoadingOrExpanding and
				// isSavingOrExpanding all report true.
				setStatus(PlaylistStatus.EXPANDING);

				// Get the current playlist. Stored as a static variable.
				Playlist pl = playlist;
				// Reading the static field once into pl pins this run to that playlist even if the
				// field is replaced during expansion.
				if (pl != null) {
					String playlistId = pl.getId();

					// Obtain parameters from the intent.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving needs a non-empty filename and the flag. For example, a null filename
					// with the flag set gives true here, and savePlaylist then fails with
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename);
					saveAfterExpanding = saveAfterExpanding
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					// Expand the playlist.
					Playlist expandedPlaylist = null;

					// A cancel already received stops here, before the expander or any resources
					// are touched.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.getId());
						return;
					} else if (pl != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Assigned before the build starts so that a cancel from
							// onStartCommand or onDestroy can stop it.
							expander = new PlaylistExpander(pl.getId(), pl.getTitle());
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								// Copies the existing tracks, current index, play mode and repeat
								// mode, then adds tracks built from the four resource arrays.
								expandedPlaylist = expander.withTracks(pl.getTracks())
										.with(pl.getCurrentIndex()).with(pl.getPlaylistMode()).with(pl.getRepeatMode())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// Check whether expanding was cancelled.
					if ((expander != null) && expander.isCancelled()) {
						// The expansion was cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						// The id read before expanding is used because no expanded playlist may
						// exist.
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							// A save that follows replaces this with SAVING, then SAVED or
							// ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							if (expandedPlaylist != null) {
								// Send a broadcast.
								Intent broadcast = new Intent();
								broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// The broadcast carries only the id; receivers obtain the playlist
								// from getCurrentPlaylist.
								playlist = expandedPlaylist; // Set the static
																// current playlist.
								broadcast.putExtra(EXTRA_PLAYLIST_ID,
										expandedPlaylist.getId());
								sendBroadcast(broadcast);
							}

							if (saveAfterExpanding) {
								// Try to save the playlist.
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							// Didn't succeed in expanding the playlist.
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							// Reached when no playlist was built and nothing was cancelled, for
							// example when getResources returned null.
							broadcastError(null, playlistId);
						}
					}
				} else {
					// There is no playlist to expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					// No playlist exists, so the broadcast has no filename or playlist id.
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist repeats SAVING and uses the static playlist as it is now, which may
				// be null.
				setStatus(PlaylistStatus.SAVING);
				Playlist pl = playlist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(pl, filename);
			}
		}
	}
}
