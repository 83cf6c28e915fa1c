/*
 * Shows a fixed radio playlist as a list with transport controls and drives playback through a
 * bound AudioService, with AudioCacheService bound alongside for downloads and cache deletion. The
 * playlist is built directly from four resource arrays or, when those arrays mark it expandable,
 * obtained from Radio89526_PlaylistManager, which is started with LOAD, EXPAND or SAVE intents and
 * answers with broadcasts. The playlist field and the service reference are shared by the click
 * handlers, context menu, dialogs and three receivers; bindings and receivers live from onStart to
 * onStop. Track details are fetched while dialog 3 is prepared and are displayed by dialog 2.
 */
package com.mivorio.dev260045.app448077;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * onCreate registers the activity as click listener for the play, pause and stop buttons; onClick
 * also recognises the previous, next, shuffle and repeat ids for any view whose clicks reach it.
 */
public class Radio89526 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Name given to every playlist built here, in both expandPlaylist and the resource branch of
	 * onCreate, so a rebuilt playlist carries the same name as the one it replaces.
	 */
	private static final String PLAYLIST_NAME =
			"Radio89526/radio_playlist_448077_260045_89526";

	/**
	 * One file name shared by the LOAD, EXPAND (with save-after-expanding) and SAVE requests, so
	 * the playlist saved on stop is the one requested on the next start or restart.
	 */
	private static final String SAVED_PLAYLIST_FILENAME =
			"Radio89526_playlist.json";

	/**
	 * Static, so one helper serves every instance; onCreate asks it to resolve the classic theme
	 * before configuring the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.getThemeId.
	 */
	private int themeId = -1;
	/**
	 * Only touched in onDestroy, where its foreground and background drawables are set to null and
	 * the field is cleared.
	 */
	private ImageView imageView;
	/**
	 * Refreshed from PodcastPreferences on every onStart; STREAM only holds until the first start.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;

	/**
	 * Null until the resource build in onCreate or a PLAYLIST_LOADED or PLAYLIST_EXPANDED
	 * broadcast supplies one, and replaced by a new object on each such broadcast, which is why
	 * most methods test it before use.
	 */
	Playlist playlist;

	private static boolean autoPlayEnabled = true;
	CacheStore cacheStore;
	/**
	 * Created lazily by showToast and reused, so a new mode message replaces the text of the toast
	 * already on screen instead of queueing another one.
	 */
	private Toast toast = null;

	/**
	 * Only cleared, never set, by this class's own methods; it is null until a service is
	 * available and again after onDestroy, so callers test it first.
	 */
	AudioService audioService;
	/**
	 * serviceBound gates unbindService in onStop; bindRequested keeps onStart and playTrack from
	 * issuing a second bindService while one is outstanding, and both return to false once onStop
	 * unbinds.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * While this is null the context-menu cache actions fall back to startService intents aimed at
	 * AudioCacheService; cacheServiceBound decides whether onStop unbinds the cache connection.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and is
	 * unregistered and cleared in onStop, so at most one instance of each is registered during a
	 * start.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * With these three false, onCreateContextMenu adds no ringtone, notification or alarm entries
	 * and onContextItemSelected ignores groups 1 to 3; share is on and handled as group 4.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * False means onCreateOptionsMenu removes the share action instead of attaching a
	 * ShareActionProvider to it.
	 */
	private boolean showShareAction = false;
	/**
	 * Set from Playlist.isExpandable over the track type and file arrays, or restored from the
	 * bundle; when true the playlist comes through the playlist manager, is saved on stop and is
	 * reloaded or re-expanded on restart.
	 */
	private boolean playlistExpandable;

	boolean blinkVisible = false;

	/**
	 * Restored from the bundle; when true, or when a fetch was pending, onCreate asks the manager
	 * for the saved playlist with a maximum age of zero.
	 */
	boolean showingTrackInfo;
	/**
	 * Restarted on every STATE_CHANGED broadcast, cancelling the previous run first, and cancelled
	 * in onStop.
	 */
	private CacheRefreshTask6 cacheSyncTask;
	/**
	 * Item whose details are being fetched: set by the track-info context action before
	 * showDialog(3), cleared by postTrackInfo, onDestroy or a failed asset open. It is written to
	 * the bundle only while non-null, so a fetch interrupted by recreation is restored in
	 * onCreate.
	 */
	AudioItem pendingTrackInfoItem;
	private View trackInfoView;
	/**
	 * Text sections for dialog 2: setTrackInfo fills them, onPrepareDialog shows each section only
	 * when its text is non-empty, and all of them round-trip through the instance bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState only while the
	 * dialog is showing and read back in onCreate with 0 as the default.
	 */
	int trackInfoScrollY;
	/**
	 * Fetch started by onPrepareDialog(3); onDestroy cancels it, and postTrackInfo or a failed
	 * asset open clear it.
	 */
	Cancelable trackInfoTask;
	/**
	 * Compared with a live stream's URI in isNewHtml to choose between a network fetch and empty
	 * metadata; persisted under its bundle key across recreation.
	 */
	volatile String lastHtml;

	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY =
			"StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	/**
	 * progressPending records a spinner request made before refreshMenuItem existed so
	 * onCreateOptionsMenu can replay it; refreshActionPending decides whether the refresh item
	 * stays in the menu and is set in onCreate when the playlist is expandable.
	 */
	private boolean progressPending;
	private boolean refreshActionPending;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item, and null again when it removes it;
	 * showRefreshProgress and hideRefreshProgress act on it only when set.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in every onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state: saved in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, which then clears it.
	 */
	private Parcelable listState;
	/**
	 * Holds -1 until onCreate reads the default display's rotation.
	 */
	private int lastRotation = -1;
	private ServiceConnection audioConnection = new PlayerServiceConnection4(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection14(this);
	/**
	 * True only when onCreate had no saved state; updateListView consumes it once both a playlist
	 * and the service exist, possibly starting track 0.
	 */
	boolean needsInitialSync;
	/**
	 * View references looked up lazily on first use; trackTitleView is reset in playTrack and
	 * onStop so updateNowPlaying, which writes the title only while this is null, rewrites it on
	 * its next call.
	 */
	private TextView trackTitleView;
	TextView timeCurrentView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * Looked up only by the Stopped branch of the service receiver and cleared in onStop, so until
	 * a Stopped broadcast arrives position updates change the time text alone.
	 */
	SeekBar seekBar;
	/**
	 * Started while the service is paused on this playlist and stopped on every other state change
	 * and in onStop.
	 */
	RepeatingTask progressTimer = new RepeatingTask(new BlinkRunnable13(this));
	/**
	 * Created with the no-argument constructor, so it posts to the thread that built the activity;
	 * postTrackInfo and onPrepareDialog use it to hand results to that thread.
	 */
	final private Handler uiHandler = new Handler();
	/**
	 * Posted to run one second later by updateNowPlaying, through timeCurrentView, while the
	 * service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable12(this);
	/**
	 * Added to list positions to get playlist indices; no method here changes it from 0, so the
	 * two currently coincide.
	 */
	private int listOffset;
	/**
	 * Last text passed to setTrackTitle, kept even if no title view exists; the service receiver
	 * compares it with the no_track string and onSaveInstanceState stores it.
	 */
	String status;

	/**
	 * Formats an item into the listening_to string. A titled item gets its non-empty artist, album
	 * and year in parentheses and then its URI when showsUri is true; an untitled item falls back
	 * to its URI or an empty string, and a null item also yields listening_to with an empty
	 * argument. Example: title Song, artist A, no album, year 1999 gives Song (A, 1999).
	 */
	private String buildListeningText(AudioItem item) {
		String result;

		if (item != null) {
			result = item.getTitle();
			if ((result != null) && (result.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean artistAvailable = (artist != null) && (artist.length() > 0);
				boolean albumAvailable = (album != null) && (album.length() > 0);
				boolean yearAvailable = (year != null) && (year.length() > 0);

				// Parentheses appear only when at least one of artist, album or year is non-empty,
				// with a comma and space between present parts, so an item with only album B gives
				// Song (B).
				if (artistAvailable || albumAvailable || yearAvailable) {
					result += " (";
					if (artistAvailable) {
						result += artist;

						if (albumAvailable) {
							result += ", " + album;
						}

						if (yearAvailable) {
							result += ", " + year;
						}

					} else if (albumAvailable) {
						result += album;

						if (yearAvailable) {
							result += ", " + year;
						}
					} else if (yearAvailable) {
						result += year;
					}
					result += ")";
				}

				// The URI follows after a single space, for example Song (A) and then the URI.
				if (item.showsUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			} else {
				result = item.getUri();

				if ((result != null) && (result.length() > 0)) {
					result = item.getUri();
				} else {
					result = "";
				}
			}
		} else {
			result = "";
		}

		result = getString(R.string.listening_to, result);
		return result;
	}

	/**
	 * Guards run in order: mounted external storage, a playlist, a valid index with an item, a
	 * non-live track, and for TYPE_RINGTONE a phone radio. Each failed guard shows a long toast;
	 * otherwise SetRingtoneService is started with the item, the playlist folder and the type, and
	 * SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
	 */
	private void setRingtone(int position, int type) {
		// Setting a sound requires mounted external storage.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(type)), Toast.LENGTH_LONG).show();
					} else if (hasPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
						Intent intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);

						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// getTypeLabel throws for an unknown type, so this message relies on callers passing
			// one of the three RingtoneManager constants, as onContextItemSelected does.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON file, passing the age limit
	 * through; the answer reaches PlaylistManagerReceiver as PLAYLIST_LOADED, which installs the
	 * playlist, or PLAYLIST_NOT_LOADED, which falls back to expandPlaylist. onCreate passes 0 or
	 * 86400000 ms (24 hours), onRestart passes 86400000.
	 */
	private void loadPlaylistFromFile(long maxAgeMillisecs) {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.action.LOAD",
				null, this, Radio89526_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Binds the playlist to the list: the first call creates a PlaylistAdapter, later calls only
	 * swap its playlist. It then restores the scroll position from preferences and, on a fresh
	 * launch, may start playback. A null list view makes it do nothing.
	 */
	void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio89526));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Reads the first visible row and its pixel offset written by savePlaylistState;
				// with no saved values the list starts at row 0, offset 0.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(index, top);
			}


			// One-shot start on a fresh launch: track 0 plays if the service is idle, or if it is
			// not playing and holds another playlist; a service that is playing, or is not idle
			// and already holds this playlist, is left alone. The flag is cleared only inside this
			// branch, so a call made before the service is available leaves it for a later call.
			if (needsInitialSync && (playlist != null) && (audioService != null)) {
				boolean ownPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (!audioService.isPlaying() && !ownPlaylist)) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}

	/**
	 * Fills the track-info fields from an item and optional stream metadata. Only a non-null
	 * object other than the StreamMetadata.empty() instance, compared by identity, counts as real
	 * metadata; then a non-empty song title is appended after a blank line and a listener summary
	 * is built. Artist, album and year are always set empty, so dialog 2 hides those sections for
	 * info produced here. item must be non-null.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// Status 0 reads as offline and any other value as online; the following lines give
			// current and unique listeners, peak, maximum and bitrate, joined by the platform line
			// separator.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * True only when the cache service is available, the URI is non-empty and the local path the
	 * service maps it to exists as a file.
	 */
	private boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Null never counts as new; any other string counts as new unless it equals lastHtml.
	 */
	boolean isNewHtml(String html) {
		return (html != null) && !html.equals(lastHtml);
	}

	/**
	 * Clears the fetch state before posting, so a later onSaveInstanceState no longer stores the
	 * item, then hands item and metadata to PlayTrackTask2 on the UI handler's thread whatever
	 * thread calls this.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (uiHandler != null) {
			uiHandler.post(new PlayTrackTask2(this, item, metadata));
		}
	}

	/**
	 * Hands a new playlist to the audio service, keeping the service's current track
	 * and player state when it is playing an equivalent playlist.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist oldPlaylist = audioService.getPlaylist();

			if (oldPlaylist != null) {
				// If the service already holds an equal playlist, index matching is skipped and
				// only the playback state is copied below.
				if (!oldPlaylist.equals(playlist)) {
					// A service holding an unrelated playlist keeps it: the method returns without
					// calling setPlaylist.
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Keeps the old current index when the item there is the service's current
					// item; otherwise that item is looked up in the new playlist, first as an item
					// and then by URI, with -1 for not found. Example: old index 3 holds A but the
					// service plays B, found at 5 in the new list, so the index becomes 5.
					int index = oldPlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSame(
							oldPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index of -1 or out of range leaves the new playlist's own current index
					// untouched.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Runs whenever the service had a playlist, including the equal case, so the new
				// playlist reports the service's state.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			// Also reached when the service had no playlist, in which case the new one is handed
			// over with no index or state copied.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's, which may be different
	 * objects, then stores its name under PLAYLIST_MODE in the AudioActivity preferences. A null
	 * or empty message keeps it silent, as the options-menu calls do.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefEd = prefs.edit();
			if (prefEd != null) {
				prefEd.putString("PLAYLIST_MODE", playlistMode.name());
				prefEd.commit();
			}
		}

		if (message != null) {
			if (message.length() > 0) {
				showToast(message);
			}
		}
	}

	/**
	 * Same pattern for repeat mode, stored under REPEAT_MODE; onClick reads that value back to
	 * pick the next mode in its cycle.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefEd = prefs.edit();
			if (prefEd != null) {
				prefEd.putString("REPEAT_MODE", repeatMode.name());
				prefEd.commit();
			}
		}

		if (message != null) {
			if (message.length() > 0) {
				showToast(message);
			}
		}
	}

	/**
	 * Exactly one of play and pause is made visible: pause only when playing is true and the
	 * service holds this playlist. Example: the service is playing another playlist, so play stays
	 * visible here.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean playingThisPlaylist = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (playingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (playingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Marks the row current, then, if the adapter has an item there and the service is available,
	 * hands the playlist to the service, turns auto-resume off and sends the play action with
	 * TRACK_INDEX. With no service reference nothing is sent. The list adapter must already be
	 * set.
	 */
	private void playTrack(int position) {

		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
				startService(intent);

				// Clearing the cached title view makes updateNowPlaying write the new track's
				// title, since it only sets the title while this is null.
				trackTitleView = null;

				// If not yet bound, binds with the same play intent and marks bindRequested so
				// onStart does not bind again; otherwise the display is refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, BIND_AUTO_CREATE);
				} else {
					updateNowPlaying();
				}
			}
		}
	}

	/**
	 * Ignores null or empty text; otherwise reuses one short toast, replacing its text before
	 * showing it.
	 */
	private void showToast(String message) {
		if (message != null) {
			if (message.length() > 0) {
				if (toast == null) {
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}

				if (toast != null) {
					toast.setText(message);
					toast.show();
				}
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String result;
		switch (type) {
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Finds the time view on first use and silently does nothing if the current layout lacks it.
	 */
	void setTimeText(String timeText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
	}

	/**
	 * status is updated before the view lookup, so it holds the latest title even when no title
	 * view exists.
	 */
	final void setTrackTitle(String title) {
		status = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty playlist with this activity's name, owner, current mode and repeat OFF,
	 * registers it with the manager through the static setCurrentPlaylist, then starts EXPAND with
	 * the four resource array ids and save-after-expanding set. The local variable shadows the
	 * field: this.playlist is replaced only when PLAYLIST_EXPANDED arrives, and the spinner shown
	 * here is hidden by that broadcast or by ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio89526_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);

		Playlist playlist = builder.setName(PLAYLIST_NAME)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		if (playlist != null) {
			Radio89526_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio89526_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio89526_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio89526_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio89526_track_types);

			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
					SAVED_PLAYLIST_FILENAME);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(intent);

			showRefreshProgress();
		} else {
			// If the builder returns null, the user is told and the list is redrawn from the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			final ListView listView = getListView();
			updateListView(listView);
		}
	}

	/**
	 * Precedence: the activity's playlist, then the service's mode, then SEQUENTIAL when neither
	 * exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;

		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}

		return result;
	}

	/**
	 * Stores the first visible row and its top offset, for example row 12 scrolled 30 px up gives
	 * top -30, so setSelectionFromTop in updateListView returns to the same pixel position; also
	 * records the playlist's state and current index. Called on every pause and before a refresh.
	 */
	private void savePlaylistState() {
		int pos = getListView().getFirstVisiblePosition();

		View view = getListView().getChildAt(0);

		// An empty list has no child, so the offset defaults to 0.
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				ed.putInt("listIndex", pos);
				ed.putInt("listTop", top);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlaybackState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}

	/**
	 * Compares playlists only, so it stays true while the service is paused or stopped on this
	 * playlist; the service receiver uses it to drop broadcasts for other playlists and onClick
	 * uses it to route previous and next.
	 */
	final boolean isPlayingThisPlaylist() {
		// Return true if audioService's playlist is the current playlist.
		return (audioService != null) && (playlist != null)
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Assumes a phone when TelephonyManager is unavailable; PHONE_TYPE_NONE, as on a device
	 * without a phone radio, gives false.
	 */
	private boolean hasPhone() {
		boolean result = true;

		TelephonyManager tm =
				(TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (tm != null) {
			result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return result;
	}

	/**
	 * Chooses the share text in order: the service's now-playing text, unless empty or the
	 * no_track string, plus the current URI when the item shows it; otherwise the activity
	 * playlist's current item; and if that still leaves nothing, listening_to with the action bar
	 * title.
	 */
	private Intent createShareIntent() {
		String shareSubject = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String status = audioService.getNowPlayingText();
			if ((status != null) && (status.length() > 0)
					&& !status.equals(getString(R.string.no_track))) {
				shareSubject = getString(R.string.listening_to, status);
			}

			AudioItem currentItem = audioService.getCurrentItem();
			if ((currentItem != null) && currentItem.showsUri()) {
				if (shareSubject.length() > 0) {
					shareSubject += " ";
				}
				shareSubject += currentItem.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			// Used only when the service is missing or reports no current track.
			shareSubject = buildListeningText(playlist.getCurrentItem());
		}

		if (shareSubject.length() == 0) {
			shareSubject = getString(R.string.listening_to, ActionBarHelper.getTitle(this,
					themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareSubject);
		return intent;
	}

	/**
	 * Without the refresh item yet, the request is remembered in progressPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending so a menu created later does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Acts only while the service holds this playlist. The title is written only when
	 * trackTitleView is null, a position of -1 shows 0:00, and while playing positionUpdater is
	 * posted to run in 1000 ms. The buttons are refreshed last from isPlaying.
	 */
	final void updateNowPlaying() {
		if ((audioService != null) && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int pos = audioService.getPosition();
				if (pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying() && (timeCurrentView != null)) {
					timeCurrentView.postDelayed(positionUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Registers the current playlist with the manager before starting SAVE, since the request
	 * itself carries only the file name; the resulting PLAYLIST_SAVED broadcast is ignored by the
	 * receiver.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.action.SAVE",
				null, this, Radio89526_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
				SAVED_PLAYLIST_FILENAME);
		Radio89526_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before super, which finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			// Play resends the whole playlist to the service and starts it at the current index,
			// or 0 without a playlist; unlike playTrack it leaves auto-resume unchanged.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int index;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					} else {
						index = 0;
					}
					intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
					// Same PLAYER_TYPE value onStart sends when binding.
					intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service when it holds this playlist; otherwise they
				// only move this playlist's current index and redraw rows, without starting
				// playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();

						BaseAdapter adapter =
								(BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);

						BaseAdapter adapter =
								(BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes; any mode other than SEQUENTIAL switches to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The stored name drives a cycle OFF, ONE_TRACK, ALL_TRACKS, OFF, defaulting to
				// OFF when nothing is stored; Enum.valueOf throws IllegalArgumentException for a
				// stored name that is not a RepeatMode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the list position and the group id the action; listOffset turns the
	 * position into a playlist index. Any recognised group returns true even when its guards skip
	 * the action, an unrecognised group goes to super, and an id of -1 goes to super as well.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
				case 1: // Ringtone
					if (ringtoneMenuEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2: // Notification
					if (notificationMenuEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3: // Alarm
					if (alarmMenuEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4: // Share
					Intent intent = null;
					// The text names the long-pressed item rather than whatever is playing, and
					// falls back to the action bar title when empty.
					if (shareMenuEnabled) {
						String shareSubject;
						if (playlist != null) {
							AudioItem selectedItem = playlist.getItem(index);
							if (selectedItem != null) {
								shareSubject = buildListeningText(selectedItem);
								if (shareSubject.length() == 0) {
									shareSubject = getString(R.string.listening_to,
											ActionBarHelper.getTitle(this, themeId));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareSubject);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
					}

					if (intent != null) {
						startActivity(intent);
					}
					break;
				case 6: // Track info
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							selectedItem.getTrackType().isLiveStream();

							// The item is stored before showDialog(3) because onPrepareDialog
							// reads it from this field to start the fetch.
							pendingTrackInfoItem = selectedItem;

							showDialog(3);
						}
					}
					break;
				case 11: // Auto play
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							// Downloads only cacheable, non-live items. The last boolean matches
							// the AUTOPLAY extra of the fallback intent, true here and false for
							// plain Download; the fallback goes through startService when the
							// cache service is not bound.
							if (selectedItem.isCacheable()) {
								if (!selectedItem.getTrackType().isLiveStream()) {
									if (audioCacheService != null) {
										audioCacheService.download(
												selectedItem.getUri(), false, true);
									} else {
										Intent cmd = new Intent(
												"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);
										cmd.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
												selectedItem.getUri());
										cmd.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);

										startService(cmd);
									}
								}
							}
						}
					}
					break;
				case 12: // Download
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							if (selectedItem.isCacheable()) {
								if (!selectedItem.getTrackType().isLiveStream()) {
									if (audioCacheService != null) {
										audioCacheService.download(
												selectedItem.getUri(), false, false);
									} else {
										Intent cmd = new Intent(
												"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
												null,
												getApplicationContext(),
												AudioCacheService.class);
										cmd.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
												selectedItem.getUri());
										cmd.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);

										startService(cmd);
									}
								}
							}
						}
					}
					break;
				case 13:
					if (playlist != null) {
						// Cancelling needs the bound cache service; there is no intent fallback.
						if (audioCacheService != null) {
							AudioItem selectedItem = playlist.getItem(index);
							if (selectedItem != null) {
								audioCacheService.cancelDownload(selectedItem.getUri());
							}
						}
					}
					break;
				case 14: // Play
					playTrack(index);
					break;
				case 15: // Play
					playTrack(index);
					break;
				case 16: // Pause
					if (audioService != null) {
						// Pause and stop act only when the service holds this playlist and the row
						// is its current track; other rows return true with no effect.
						if (playlist != null) {
							if (playlist.isSamePlaylist(audioService.getPlaylist())) {
								if (playlist.isCurrentIndex(index)) {
									audioService.updatePlaylist();
									audioService.setAutoResume(false);

									Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
											this, audioService.getClass());
									startService(pauseIntent);
								}
							}
						}
					}
					break;
				case 17: // Stop
					if (audioService != null) {
						if (playlist != null) {
							if (playlist.isSamePlaylist(audioService.getPlaylist())) {
								if (playlist.isCurrentIndex(index)) {
									audioService.updatePlaylist();
									audioService.setAutoResume(false);

									Intent stopIntent = new Intent(audioService.getStopAction(), null,
											this, audioService.getClass());
									startService(stopIntent);
								}
							}
						}
					}
					break;
				case 18: // Del
					if (audioService != null) {
						if (playlist != null) {
							boolean refreshList = false;
							// For the current track the player is released and the cached copy's
							// priority reset to 0; for another row only the priority is reset, and
							// only when the cache service is bound. Rows are redrawn when either
							// happened.
							if (playlist.isSamePlaylist(audioService.getPlaylist())
									&& playlist.isCurrentIndex(index)) {
								audioService.updatePlaylist();
								audioService.setAutoResume(false);
								audioService.releasePlayer();

								if (audioCacheService != null) {
									audioCacheService.setPriority(playlist.getItemUri(index), 0);
								}

								refreshList = true;
							} else {
								if (audioCacheService != null) {
									audioCacheService.setPriority(playlist.getItemUri(index), 0);
									refreshList = true;
								}
							}

							if (refreshList) {
								BaseAdapter adapter =
										(BaseAdapter)getListAdapter();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				case 19: // Del cache
					// Deletes the cached copy through the bound service, or through a DELETE
					// intent when it is not bound.
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(selectedItem.getUri());
							} else {
								Intent cmd = new Intent(
										"com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								cmd.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
										selectedItem.getUri());
								startService(cmd);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Order: layout and controls, button listeners, theme and action bar, context menu, restored
	 * state, then the playlist source; that last step reads the restored showingTrackInfo and
	 * playlistExpandable values, so restoring has to come first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);


		// The radio controls replace the ViewStub; if inflation yields nothing the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);

			// Don't assign an ID to the inflated layout.
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();

			if (stubView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)stubView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A fixed light grey for the title; a parse failure leaves the default
						// color.
						int color = ColorParser.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					} catch (IllegalArgumentException iae) {
						// Keep the default color.
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.configure(ab, false,
					themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		final ListView listView = getListView();

		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value: alpha 0x7F, about half opacity, over dark grey 0x333333.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean savedShowingTrackInfo = false;

		// Every key read here is written by onSaveInstanceState; a restored status is pushed
		// straight into the title view.
		if (savedInstanceState != null) {
			savedShowingTrackInfo = showingTrackInfo =
					savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was pending counts as showing track info for the max-age choice below.
			if (pendingTrackInfoItem != null) {
				savedShowingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			status = savedInstanceState.getString("StatusText");
			if (status != null) {
				setTrackTitle(status);
			}
			progressPending =
					savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			refreshActionPending = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh launch may auto-start track 0 in updateListView.
		needsInitialSync = (savedInstanceState == null);

		if (!Radio89526_PlaylistManager.isLoadingOrExpanding(this)) {
			// If the playlist manager is already working, we don't have
			// to reload the playlist.
			playlistExpandable =
					Playlist.isExpandable(this,
							R.array.Radio89526_track_types,
							R.array.Radio89526_track_files);
			// Expandable: the refresh item is kept and the saved file is requested; the list fills
			// when PLAYLIST_LOADED arrives.
			if (playlistExpandable) {
				refreshActionPending = true;

				// A saved playlist is accepted up to a day old, unless track info was
				// being shown.
				long maxAge =
						(showingTrackInfo || savedShowingTrackInfo) ? 0L : 86400000L;
				loadPlaylistFromFile(maxAge);
			} else {
				// Not expandable: the playlist is built directly from the four arrays and shown at
				// once, without the manager.
				playlist = new PlaylistBuilder(this)
						.setName(PLAYLIST_NAME)
						.setResources(this,
								R.array.Radio89526_track_files,
								R.array.Radio89526_track_titles,
								R.array.Radio89526_track_descriptions,
								R.array.Radio89526_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();

				updateListView(listView);
			}
		} else {
			// While the manager is busy, a fresh launch recomputes the flags and a recreated
			// activity keeps the restored values; the spinner is shown if an expansion is running
			// and is hidden by its completion or error broadcast.
			if (savedInstanceState == null) {
				refreshActionPending = playlistExpandable =
						Playlist.isExpandable(this,
								R.array.Radio89526_track_types,
								R.array.Radio89526_track_files);
			}

			if (Radio89526_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout mainLayout =
				(LinearLayout)findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, mainLayout);
		ViewHelper.setup(this);

		WindowManager wm =
				(WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		// Records the rotation at creation in lastRotation.
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for the row; entries use group ids 1 to 4 and 6 as actions and
	 * the raw list position as item id, which onContextItemSelected converts back with listOffset.
	 * Nothing is added without a playlist or for an invalid index, and the track-info entry needs
	 * a non-null item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo acmi =
				(AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = acmi.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, acmi.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled) {
				// The ringtone entry is hidden when hasPhone() is false, matching the check
				// in setRingtone.
				if (hasPhone()) {
					menu.add(1, acmi.position, 0,
							R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationMenuEnabled) {
				menu.add(2, acmi.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, acmi.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, acmi.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box, dialog 2 the track-info view whose inflated layout is kept in
	 * trackInfoView for onPrepareDialog and onSaveInstanceState, and dialog 3 an indeterminate
	 * progress dialog shown while the fetch runs; other ids go to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
			case 0:
				result = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				Dialog trackInfoDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClickDismissListener3(this))
						.setOnCancelListener(new CancelDismissListener3(this))
						.create();
				result = trackInfoDialog;
				break;
			case 3: // Get metadata
				ProgressDialog progressDialog = new ProgressDialog(this);
				result = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskListener8(this));
				break;
			default:
				result = super.onCreateDialog(id);
				break;
		}
		return result;
	}

	/**
	 * The radio menu is inflated before the default one. Share is removed unless showShareAction
	 * is set; refresh is kept only when refreshActionPending, captured in refreshMenuItem, and a
	 * spinner requested earlier is shown on it now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap =
						(ShareActionProvider)item.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (refreshActionPending) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running fetch and drops the pending item and the service reference; unbinding
	 * from the services happens in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		this.audioService = null;

		if (imageView != null) {
			imageView.setImageDrawable(null);
			imageView.setBackgroundDrawable(null);
			imageView = null;
		}
	}

	/**
	 * Tapping a row plays it; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position,
					long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			// The list position is saved before expanding so updateListView can restore it when
			// the expanded playlist arrives.
			case R.id.refresh:
				savePlaylistState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;
			case R.id.shuffle_mode_on:
				// handled stays false, so ActionBarHelper.handleOptionsItem and super also see the
				// shuffle items.
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// Repeat items count as handled only when a playlist exists; otherwise they fall
			// through to ActionBarHelper and super.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track: {
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}

				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				handled = true;
				break;
			}
		}

		// Unhandled items go first to ActionBarHelper, then to the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);

			if (!handled) {
				return super.onOptionsItemSelected(item);
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();

		// Saving on every pause keeps the stored scroll position current for the next
		// updateListView.
		savePlaylistState();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled only while showingTrackInfo is set. Each section (artist, album,
		// year, shoutcast, description) shows its heading, divider and text only when the text is
		// non-empty, otherwise all three are GONE; an empty title shows track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView =
						(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}

				View descHeading = trackInfoView.findViewById(R.id.description_heading);
				View descLine = trackInfoView.findViewById(R.id.description_line);
				TextView descView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (descHeading != null) {
						descHeading.setVisibility(View.VISIBLE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.VISIBLE);
					}
					if (descView != null) {
						descView.setText(trackInfoDescription);
						descView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted so it runs after the description has been laid
							// out.
							scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
						}
					}
				} else {
					if (descHeading != null) {
						descHeading.setVisibility(View.GONE);
					}
					if (descLine != null) {
						descLine.setVisibility(View.GONE);
					}
					if (descView != null) {
						descView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) { // Getting metadata
			// Dialog 3 starts the fetch for pendingTrackInfoItem: live streams use MetadataTask2,
			// assets MetadataLoadTask over a file descriptor, other items MetadataTask3 on the
			// URI. No item means an error toast is posted instead.
			AudioItem item = pendingTrackInfoItem;

			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A live stream whose URI equals lastHtml, or is null, gets empty metadata at
					// once instead of a network fetch.
					if (isNewHtml(item.getUri())) {
						pendingTrackInfoItem = item;
						PlaybackErrorListener playbackErrorListener =
								new PlaybackErrorListener(this, item);
						MetadataTask2 streamTask = new MetadataTask2(playbackErrorListener);
						trackInfoTask = streamTask;
						streamTask.execute(item.getUri());
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingTrackInfoItem = item;
					TrackInfoCallback9 listener =
							new TrackInfoCallback9(this, item);
					if (item.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(listener);
						trackInfoTask = loadTask;
						try {
							String fileName = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths are prefixed with the playlist folder when it is
							// non-empty, so folder radio and URI a.mp3 open radio/a.mp3.
							if ((folder != null) && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}

							AssetFileDescriptor afd = getAssets().openFd(fileName);
							loadTask.execute(afd);
						} catch (IOException ex) {
							ex.printStackTrace();

							// On an open failure the fetch state is cleared and
							// TrackInfoFallbackRunnable2 is posted with the item instead of
							// starting a task.
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoFallbackRunnable2(this, item));
							}
						}
					} else {
						MetadataTask3 fileTask = new MetadataTask3(listener);
						trackInfoTask = fileTask;
						fileTask.execute(item.getUri());
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new ToastErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only for expandable playlists: EXPANDED status expands again, SAVED reloads the file
		// with a 24-hour limit, and any other status changes nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();

			PlaylistStatus status = Radio89526_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept here and applied to the list in onResume.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once, then cleared so a later resume without recreation does not jump back to
		// it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is going through a configuration change; onPause clears it
		// again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys match the reads in onCreate and onRestoreInstanceState. pendingTrackInfoItem is
		// written only when non-null, and the scroll offset only while the dialog is showing.
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, progressPending);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, refreshActionPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", status);
	}

	/**
	 * Each start binds the audio and cache services once, guarded by serviceBound and
	 * bindRequested, registers the three receivers, refreshes the now-playing display and restarts
	 * the progress timer when the service is paused on this playlist.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlaybackMode(this);

		// Both bindings share this one guard, so the cache service is bound in the same step as
		// the audio service.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent =
					new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this,
							AudioService.class);
			intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection,
					BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Catches up on the current state, since broadcasts sent while the activity was stopped
		// had no registered receiver.
		updateNowPlaying();
		if ((audioService != null) && isPlayingThisPlaylist()
				&& (audioService.getState() == PlaybackState.Paused)
				&& (progressTimer != null)) {
			progressTimer.start();
		}
	}

	@Override
	protected void onStop() {
		// Mirrors onStart: saves an expandable playlist unless the manager is already saving or
		// expanding, cancels the cache sync, stops the timer, unbinds both services, unregisters
		// the receivers, drops cached views and hides the spinner.
		super.onStop();

		if (playlistExpandable) {
			// Save the playlist unless we're already saving or expanding.
			if (!Radio89526_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (progressTimer != null) {
			progressTimer.stop();
		}

		// bindRequested is reset with serviceBound so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Dropping these makes the next updateNowPlaying and Stopped broadcast look the views up
		// again and rewrite the title.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	// The repeat mode a playlist handed to the service starts with.
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	/**
	 * Updates the controls from AudioService broadcasts, ignoring all of them unless
	 * isPlayingThisPlaylist holds at the moment of receipt.
	 */
	private class AudioServiceReceiver extends BroadcastReceiver {
		final Radio89526 activity;

		public AudioServiceReceiver(Radio89526 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (activity.isPlayingThisPlaylist()) {

				if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
					String stateName =
							intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
					intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
					// valueOf throws if the state extra is missing or not a PlaybackState name.
					PlaybackState playbackState = PlaybackState.valueOf(stateName);

					switch (playbackState) {
						// Preparing shows the new title and pause button and resets seek bar and
						// time to zero; Stopped resets them, shows play and clears the title
						// unless it reads no_track; Playing refreshes the display; Paused starts
						// the progress timer, which the other three states stop.
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}

							activity.updatePlayPauseButtons(true);

							if ((activity.progressTimer != null)
									&& (activity.timeCurrentView != null)) {
								activity.progressTimer.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}

							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							break;
						case Stopped:
							// Only this branch looks the seek bar up.
							if (activity.seekBar == null) {
								activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setTimeText("0:00");
							activity.updatePlayPauseButtons(false);

							if ((activity.progressTimer != null)
									&& (activity.timeCurrentView != null)) {
								activity.progressTimer.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}

							if (activity.status != null) {
								if (!activity.status.equals(activity.getString(R.string.no_track))) {
									activity.setTrackTitle("");
								}
							}
							break;
						case Playing:
							activity.updateNowPlaying();
							activity.updatePlayPauseButtons(true);

							if ((activity.progressTimer != null)
									&& (activity.timeCurrentView != null)) {
								activity.progressTimer.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
							break;
						case Paused:
							activity.updatePlayPauseButtons(false);
							if (activity.progressTimer != null) {
								activity.progressTimer.start();
							}
							break;
						default:
							break;
					}

					// The cache states follow the player's new state.
					if (activity.cacheSyncTask != null) {
						// Any previous sync run is cancelled before a new one starts, and the rows
						// are redrawn afterwards.
						activity.cacheSyncTask.cancel(true);
					}
					activity.cacheSyncTask = new CacheRefreshTask6(activity);
					activity.cacheSyncTask.execute();
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
					// Without a seek bar the position still updates the time text.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra(
								"com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						activity.setTimeText(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra(
								"com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
						activity.setTimeText(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText =
							intent.getStringExtra(
									"com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");

					// Empty text becomes no_track; while the service is stopped, new text is
					// replaced by an empty title when the current title is non-null and not
					// no_track.
					if ((nowPlayingText == null) || (nowPlayingText.length() == 0)) {
						nowPlayingText = activity.getString(R.string.no_track);
					} else if (activity.audioService != null) {
						if (activity.audioService.getState() == PlaybackState.Stopped) {
							if (activity.status != null) {
								if (!activity.status.equals(activity.getString(R.string.no_track))) {
									nowPlayingText = "";
								}
							}
						}
					}

					activity.setTrackTitle(nowPlayingText);
				} else if (!"com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)
						&& "com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
					// TRACK_CHANGED is excluded, so only ERROR reaches here; its message, when
					// present, replaces the title.
					String message = intent.getStringExtra(
							"com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	private class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio89526 activity;

		public SetRingtoneReceiver(Radio89526 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Installs playlists produced by the manager service and follows its progress: LOADED and
	 * EXPANDED swap in the new playlist, NOT_LOADED falls back to expanding, and ERROR_EXPANDING
	 * hides the spinner.
	 */
	private class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio89526 activity;

		public PlaylistManagerReceiver(Radio89526 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Whether the audio service must be handed the new playlist afterwards.
				boolean updateAudio = (activity.audioService != null)
						&& ((activity.audioService.getPlaylist() == null)
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;
				// Read before the swap, so the new playlist keeps the mode of the playlist it
				// replaces while repeat is reset to OFF.
				PlaylistMode playlistMode = activity.getPlaylistMode();

				Playlist newPlaylist = Radio89526_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					// updateAudio was computed against the previous playlist, so that check has to
					// stay ahead of this assignment.
					activity.playlist = newPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					activity.syncServicePlaylist(activity.playlist);

					ListView listView = activity.getListView();
					activity.updateListView(listView);
					// The loaded playlist is saved back to the file straight away.
					activity.savePlaylist();

					// Reached when the service had no playlist or held the previous one, so it now
					// follows the new object.
					if (updateAudio) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}

					activity.updateNowPlaying();
					// Resumes the progress timer when the service turns out to be paused on the
					// new playlist.
					if ((activity.audioService != null) && activity.isPlayingThisPlaylist()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.progressTimer != null) {
								activity.progressTimer.start();
							}
						}
					}
				}
			} else if ("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// On NOT_LOADED the playlist is expanded from the resource arrays instead.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Whether the audio service must be handed the new playlist afterwards.
				boolean updateAudio = (activity.audioService != null)
						&& ((activity.audioService.getPlaylist() == null)
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();

				Playlist newPlaylist = Radio89526_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);

					activity.syncServicePlaylist(activity.playlist);

					ListView listView = activity.getListView();
					activity.updateListView(listView);

					if (updateAudio) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.updatePlaylist();
					}
				}
				// Hidden even when the manager supplied no playlist.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.mivorio.dev260045.app448077.Radio89526.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String status =
						intent.getStringExtra(
								"com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
				if (status != null) {
					// valueOf throws for a status string that is not a PlaylistStatus name; only
					// ERROR_EXPANDING has an effect.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

					switch (playlistStatus) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	private class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio89526 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}
}
