/*
 * Shows a radio playlist as a list and drives playback by sending intents to a bound AudioService,
 * with AudioCacheService bound alongside for downloads and cache state. The playlist is built from
 * resources directly, or loaded and expanded by the Radio89513_PlaylistManager service, whose
 * result broadcasts reach PlaylistManagerReceiver. onStart binds both services and registers three
 * receivers; onStop saves, unbinds and unregisters them, so broadcasts only update the screen
 * while the activity is started. Package-visible fields such as playlist, audioService, seekBar,
 * statusText and timeBlinker are shared with those receivers and helper classes. Track info is
 * fetched asynchronously behind dialog 3 and shown in dialog 2.
 */
package com.mivorio.dev260045.app448077;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio89513 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;

	/**
	 * Shared by every instance of the activity; onCreate uses it to resolve the "classic" action
	 * bar setting.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	private final Handler handler = new Handler();

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper only while it is still -1,
	 * and it is reused for action bar updates and the share text title.
	 */
	int themeId = -1;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;

	/**
	 * bound and binding together keep onStart from issuing a second bindService while one is
	 * active or pending; onStop resets both after unbinding.
	 */
	boolean bound = false;
	private boolean binding = false;
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareAvailable = false;
	boolean blinkVisible = false;

	/**
	 * The playlist the list shows. It can be a different playlist from the one the service plays;
	 * isPlayingPlaylist compares the two, and most UI updates depend on that result.
	 */
	Playlist playlist;
	private boolean playlistExpandable;

	/**
	 * True only when onCreate ran without saved state. refreshList clears it the first time both a
	 * playlist and a bound service exist, so the auto-play decision is made once.
	 */
	boolean firstLoad;
	/**
	 * Added to list adapter positions to turn them into playlist indexes in the click and context
	 * menu handlers.
	 */
	private int listOffset;
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers that a refresh spinner was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu replays it, and it is saved across recreation.
	 */
	private boolean progressWhenReady;
	/**
	 * Mirror of the text last put in the title view. The service receiver compares it with the
	 * no_track string, and it is saved and restored with the instance state.
	 */
	String statusText;
	CacheStore taskHandle;
	private boolean retainingInstance;

	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Item whose track info is being fetched for dialog 3. Saved in the instance state, so a
	 * recreated activity treats it as restoring track info.
	 */
	AudioItem pendingItem;
	/**
	 * Compared by isDifferentFromLast and saved under the LastBad7Html key; volatile, so reads see
	 * writes made on other threads.
	 */
	volatile String lastHtml;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Running metadata fetch started in onPrepareDialog; onDestroy cancels it and
	 * showTrackMetadata clears it when results arrive.
	 */
	Cancelable pendingTask;

	/**
	 * Replaced on each player state change by the service receiver, which cancels the previous one
	 * first; onStop cancels it too.
	 */
	Radio89513CacheSyncTask cacheSyncTask;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;

	private int displayRotation = -1;

	/**
	 * Started by the receivers and onStart only while the player is paused on this playlist; other
	 * states and onStop stop it.
	 */
	RepeatingTask timeBlinker = new RepeatingTask(
			new Radio89513BlinkRunnable(this));
	/**
	 * Posted with a one-second delay by updateNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new Radio89513ProgressRunnable(this);

	/**
	 * Appends any artist, album and year in parentheses after the title, then the URI when the
	 * item shows it; with no title the URI alone is used, and with neither, or a null item, an
	 * empty label. Example: title "News", empty artist, album "Live", year "2001" gives "News
	 * (Live, 2001)". The label is then formatted into the listening_to string.
	 */
	private String buildTrackLabel(AudioItem item) {

		String trackLabel;
		if (item != null) {
			trackLabel = item.getTitle();
			if (trackLabel != null && trackLabel.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String trackName = trackLabel;
					trackName += " (";
					if (hasArtist) {
						trackName += artist;
						if (hasAlbum)
							trackName += ", " + album;
						if (hasYear)
							trackName += ", " + year;
					} else if (hasAlbum) {
						trackName += album;
						if (hasYear)
							trackName += ", " + year;
					} else if (hasYear)
						trackName += year;
					trackName += ")";
					trackLabel = trackName;
				}
				if (item.showsUri())
					if (trackLabel.length() > 0)
						trackLabel += " " + item.getUri();
					else
						trackLabel = item.getUri();
			} else {
				String trackFile = item.getUri();
				if (trackFile != null && trackFile.length() > 0)
					trackLabel = item.getUri();
				else
					trackLabel = "";
			}
		} else
			trackLabel = "";
		return getString(
				R.string.listening_to,
				new Object[] { trackLabel });
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a non-live track and,
	 * for ringtones only, telephony; the first failure shows a toast and stops. Otherwise
	 * SetRingtoneService gets the item, playlist folder and type, and reports back through
	 * SetRingtoneReceiver. type must be one of the three RingtoneManager types, because
	 * getRingtoneTypeName throws for any other value when a toast needs its name.
	 */
	private void setAsRingtone(int pos, int type/*
														 * RingtoneManager.TYPE_RINGTONE
														 * or
														 * RingtoneManager.TYPE_NOTIFICATION
														 * or
														 * RingtoneManager
														 * .
														 * TYPE_ALARM
														 */) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(pos))
					item = playlist.getItem(pos);
				else
					item = null;
				if (item != null) {
					if (item.getTrackType().isLiveStream())
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										new Object[] { getRingtoneTypeName(type) }),
								Toast.LENGTH_LONG).show();
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					else {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra(
								"com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM",
								item);
						ringtoneIntent.putExtra(
								"com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						ringtoneIntent.putExtra(
								"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(ringtoneIntent);
					}
				} else
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this,
					getString(
							R.string.unable_to_set_no_external_storage,
							new Object[] { getRingtoneTypeName(type) }),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager service to read the saved JSON playlist, passing maxAgeMs as the
	 * accepted age in milliseconds. The answer comes back as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, which expands the playlist from
	 * resources in the second case.
	 */
	private void loadPlaylist(long maxAgeMs) {
		Intent loadIntent = new Intent("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.action.LOAD", null,
				this, Radio89513_PlaylistManager.class);
		loadIntent.putExtra(
				"com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
				"Radio89513_playlist.json");
		loadIntent.putExtra(
				"com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMs);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the scroll position saved by saveListPosition. A null list makes the whole call a no-op,
	 * including the first-load auto-play.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio89513));
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Defaults of 0 and 0 scroll to the top when no position has been saved yet.
				int position = prefs.getInt(
						"listIndex",
						0);
				int top = prefs.getInt(
						"listTop",
						0);
				getListView().setSelectionFromTop(position, top);
			}
			// firstLoad is cleared only once both a playlist and a bound service exist, so an
			// earlier call leaves the decision to a later one. Example: a service paused on this
			// same playlist and not idle gives false for both sides, so nothing restarts.
			if (firstLoad && playlist != null && audioService != null) {
				boolean playerHasPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this reads: idle, or not playing without this playlist.
				// Playback starts at track 0 only on the first load of a fresh activity.
				if (audioService.isIdle() || !audioService.isPlaying()
						&& !playerHasPlaylist)
					playTrack(0);
				firstLoad = false;
			}
		}
	}

	/**
	 * Called with fetched metadata, which ends the pending fetch: pendingTask and pendingItem are
	 * cleared, and the display work is posted to the handler created with the activity, so it runs
	 * on that handler's thread.
	 */
	void showTrackMetadata(AudioItem item, StreamMetadata metaData) {
		pendingTask = null;
		pendingItem = null;
		if (handler != null)
			handler.post(new Radio89513PlayTrackTask(this, item,
					metaData));
	}

	/**
	 * Fills the trackInfo fields that onPrepareDialog reads for dialog 2. Artist, album and year
	 * are always emptied here, so those rows stay hidden for items shown through this path.
	 */
	void applyTrackMetadata(AudioItem item, StreamMetadata metaData) {
		// StreamMetadata.empty() is compared by reference, so only that exact object counts as no
		// metadata. With a song title, the dialog title becomes the item title, an empty line,
		// then the song title.
		if (metaData != null && metaData != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metaData.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metaData.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// A non-zero status reads as online; the listener counts, peak, maximum and bitrate
			// follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metaData.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metaData.getCurrentListeners(), metaData.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							metaData.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							metaData.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							metaData.getBitrate()))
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
	 * Applies the order to the activity's playlist and to the service's own playlist object, which
	 * may be a different object, and stores its name under PLAYLIST_MODE in the AudioActivity
	 * preferences. A null or empty message, as the options menu passes, skips the toast.
	 */
	private void setPlaybackOrder(PlaylistMode order, String message) {
		if (playlist != null)
			playlist.setPlaylistMode(order);
		Playlist servicePlaylist;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		else
			servicePlaylist = null;
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(order);
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev260045.app448077.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						"PLAYLIST_MODE",
						order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Same pattern as setPlaybackOrder, but the service itself is told the mode. The stored
	 * REPEAT_MODE is what onClick reads to pick the next mode in its cycle, so it is written even
	 * without a playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev260045.app448077.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						"REPEAT_MODE",
						mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Shows pause and hides play only when playing is true and the service holds this playlist;
	 * any other case shows play. When both buttons exist, exactly one is visible. Buttons are
	 * looked up lazily because the cached views may be missing.
	 */
	void updatePlayButtons(boolean playing) {
		boolean playingPlaylist = playing && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (playingPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playingPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * False until the cache service is bound, or for a null or empty URI; otherwise true when the
	 * file at the cache service's local path for the URI exists.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * A null url counts as not different, so no new fetch starts.
	 */
	boolean isDifferentFromLast(String url) {
		// Only reads lastHtml; onPrepareDialog uses the answer to choose between a new live-stream
		// fetch and showing empty metadata at once.
		boolean different = false;
		if (url != null)
			if (!url.equals(lastHtml))
				different = true;
		return different;
	}

	/**
	 * Moves the playlist cursor, hands the playlist to the service and starts playback of index
	 * through a play intent. The list adapter must already be set, as refreshList ensures before
	 * it calls this. Nothing is started while no service is bound.
	 */
	void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		if ((AudioItem) getListAdapter().getItem(index) != null) { // validates index before starting service
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false); // we want to start over
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				playIntent.putExtra(
						"com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
						index);
				startService(playIntent);
				// Dropping the cached title view makes updateNowPlaying, here or after binding,
				// look the view up again and rewrite the title from the service.
				trackTitleView = null;
				// When unbound, binding is set so onStart does not bind a second time before the
				// connection reports back.
				if (!bound) {
					binding = true;
					bindService(playIntent, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else
					updateNowPlaying();
			}
		}
	}

	/**
	 * Installs newPlaylist in the service while keeping the playing track. If the service holds a
	 * different playlist identity, it returns untouched. If it holds another copy of the same
	 * playlist, that copy's index is kept when it still points at the service's current item;
	 * otherwise the item is searched in newPlaylist by equality, then by URI. Example: copy index
	 * -1 and the current item found at 5 by URI makes 5 current. An index newPlaylist rejects
	 * leaves its cursor as it was. The service's playback state is copied whenever the service has
	 * a playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist activePlaylist = audioService.getPlaylist();
			if (activePlaylist != null) {
				// When the service holds an object equal to the activity's playlist, no index
				// mapping is needed; only the state is copied.
				if (!activePlaylist.equals(playlist)) {
					if (!activePlaylist.isSamePlaylist(newPlaylist))
						return;
					int trackIndex = activePlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSame(activePlaylist.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1)
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
						} else
							trackIndex = -1;
					}
					if (newPlaylist.isValidIndex(trackIndex))
						newPlaylist.setCurrentIndex(trackIndex);
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * One Toast is created lazily and reused, so a new message updates that toast instead of
	 * creating another.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(
						this, "",
						Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Records the title in statusText even when the view cannot be found, so the text survives
	 * into the saved state and later comparisons.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Builds an empty playlist shell with this activity's name, order and owner, hands it to the
	 * manager through its static current playlist, and asks the manager to fill it from the four
	 * resource arrays and save the result. The spinner stays until PlaylistManagerReceiver gets
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING status. If the shell cannot be built, a toast is
	 * shown and the list is redrawn from the current playlist.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio89513_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Radio89513/radio_playlist_448077_260045_89513")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaybackOrder())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Radio89513_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra(
					"com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio89513_track_files);
			expandIntent.putExtra(
					"com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio89513_track_titles);
			expandIntent.putExtra(
					"com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio89513_track_descriptions);
			expandIntent.putExtra(
					"com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio89513_track_types);
			expandIntent.putExtra(
					"com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
					"Radio89513_playlist.json");
			expandIntent.putExtra(
					"com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(Radio89513.this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Takes the order from the activity's playlist first, then from the service, and falls back to
	 * SEQUENTIAL when neither exists; the saved PLAYLIST_MODE preference is not consulted here.
	 */
	final PlaylistMode getPlaybackOrder() {
		PlaylistMode order = null;
		if (order == null)
			if (playlist != null)
				order = playlist.getPlaylistMode();
			else if (audioService != null)
				order = audioService.getPlaylistMode();
			else
				order = PlaylistMode.SEQUENTIAL;
		return order;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which refreshList restores with
	 * setSelectionFromTop. Example: row 12 first visible with 30 pixels scrolled off gives
	 * listIndex 12 and listTop -30. A null first child, as with an empty list, stores offset 0.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt(
						"listIndex",
						position);
				ed.putInt(
						"listTop", top);
				if (playlist != null) {
					ed.putString(
							"playerState",
							playlist.getPlaybackState().name());
					ed.putInt(
							"currentTrack",
							playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	/**
	 * True only with a bound service whose playlist is the same playlist as the activity's; the
	 * receivers and most controls act on the service only when this holds.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Assumes telephony when the TelephonyManager is unavailable; only PHONE_TYPE_NONE counts as
	 * none, which blocks setting ringtones.
	 */
	private boolean hasTelephony() {
		boolean telephonyAvailable = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
			telephonyAvailable = false;
		return telephonyAvailable;
	}

	/**
	 * Picks the share text in order: the service's now-playing text unless it is the no_track
	 * string, plus the item URI when the item shows it; else the label of the activity playlist's
	 * current item; else the listening_to string with the action bar title. Example: now playing
	 * "Jazz" with a URI-showing item gives the listening_to text for "Jazz", a space, then the
	 * URI. An empty result from the first branch skips the second and goes straight to the title.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String streamTitle = audioService.getNowPlayingText();
			if (streamTitle != null && streamTitle.length() > 0
					&& !streamTitle.equals(getString(R.string.no_track)))
				message = getString(
						R.string.listening_to,
						new Object[] { streamTitle });
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				String track = item.getUri();
				if (message.length() > 0)
					message += " ";
				message += track;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			message = buildTrackLabel(item);
		}
		if (message.length() == 0)
			message = getString(
					R.string.listening_to,
					new Object[] { ActionBarHelper.getTitle(this, themeId) });

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(
				"text/plain");
		intent.putExtra(
				Intent.EXTRA_TEXT, message);
		return intent;
	}

	/**
	 * With no refresh menu item yet, only sets progressWhenReady, and onCreateOptionsMenu shows
	 * the spinner once the item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else
			progressWhenReady = true;
	}

	/**
	 * Also clears the deferred request, so a spinner asked for before the menu existed is not
	 * shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressWhenReady = false;
	}

	/**
	 * Does nothing unless the service holds this playlist. The title is rewritten only when the
	 * title view is not cached, which playTrack and onStop arrange by clearing it. A position of
	 * -1 shows 0:00.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(
							TimeFormatter.format(position));
				} else
					setTimeText(
							"0:00");

				// The position updater is scheduled only while playing and only when the time view
				// is known; it is posted on that view, one second ahead.
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000);
			} else
				setTimeText(
						"0:00");
			updatePlayButtons(audioService.isPlaying());
		}
	}

	/**
	 * The SAVE intent carries only the file name, so the playlist is passed through the manager's
	 * static current playlist before the service starts.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.action.SAVE", null,
				this, Radio89513_PlaylistManager.class);
		saveIntent.putExtra(
				"com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
				"Radio89513_playlist.json");
		Radio89513_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	private ServiceConnection audioConnection = new Radio89513PlaybackConnection(this);

	private Radio89513$AudioServiceReceiver audioReceiver;

	private ServiceConnection cacheConnection = new Radio89513CacheConnection(this);

	private Radio89513$SetRingtoneReceiver ringtoneReceiver;

	private Radio89513$PlaylistManagerReceiver playlistReceiver;

	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
	 */
	private Parcelable listState;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the control buttons. Transport buttons send intents to the service class; prev and
	 * next move the activity playlist's own cursor and redraw the list when the service is not
	 * playing this playlist. Shuffle toggles between SEQUENTIAL and SHUFFLE; any order other than
	 * SEQUENTIAL is treated like SHUFFLE and turns shuffle off.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int resId = view.getId();
			if (resId == R.id.play) {
				if (audioService != null) {
					// Play pushes the activity's playlist to the service first, so playback starts
					// this list at its current index, or at 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null,
							this,
							audioService.getClass());
					playIntent.putExtra(
							"com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
							playlist == null ? 0 : playlist.getCurrentIndex());
					playIntent.putExtra(
							"com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
							3);
					startService(playIntent);
				}
			} else if (resId == R.id.pause) {
				if (audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			} else if (resId == R.id.stop) {
				if (audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} else if (resId == R.id.prev) {
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(Radio89513.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
			} else if (resId == R.id.next) {
				if (isPlayingPlaylist())
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(Radio89513.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
			} else if (resId == R.id.indicator_shuffle_box) {
				if (getPlaybackOrder() == PlaylistMode.SEQUENTIAL)
					setPlaybackOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaybackOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (resId == R.id.indicator_repeat_box) {
				// The repeat box cycles from the stored preference: OFF to ONE_TRACK to ALL_TRACKS
				// and back to OFF. A stored name that is not a RepeatMode constant makes valueOf
				// throw.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev260045.app448077.AudioActivity",
						MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the list position and the group carries the action, as
	 * onCreateContextMenu adds them. listOffset turns the position into a playlist index. An id of
	 * -1 and unknown groups go to the superclass; every other group reports handled even when its
	 * checks skip the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int pos = item.getItemId();
		if (pos != -1) {
			int group = item.getGroupId();
			pos += listOffset;
			switch (group) {
			case 1: // set as ringtone
				if (ringtoneEnabled)
					setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: // set as notification sound
				if (notificationEnabled)
					setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: // set as alarm sound
				if (alarmEnabled)
					setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
				break;
			case 4: // share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(pos);
						if (selectedItem != null) {
							String message = buildTrackLabel(selectedItem);
							if (message.length() == 0)
								message = getString(
										R.string.listening_to,
										new Object[] { ActionBarHelper.getTitle(this, themeId) });
							shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType(
									"text/plain");
							shareIntent.putExtra(
									Intent.EXTRA_TEXT,
									message);
						} else
							Toast.makeText(Radio89513.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(Radio89513.this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			// Track info only records the item and opens progress dialog 3; onPrepareDialog starts
			// the fetch.
			case 6: { // track info
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(pos);
					if (selectedItem != null) {
						selectedItem.getTrackType().isLiveStream();
						pendingItem = selectedItem;
						showDialog(3);
					}
				}
				break;
			}
			// Download and prefetch differ only in the autoplay flag. Live streams and
			// non-cacheable items are skipped; without a bound cache service the same request goes
			// out as a DOWNLOAD intent.
			case 11: { // download
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(pos);
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getTrackType().isLiveStream())
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false,
									true);
						} else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev260045.app448077.extra.FROM_URI",
									selectedItem.getUri());
							downloadIntent.putExtra(
									"com.mivorio.dev260045.app448077.extra.AUTOPLAY",
									true);
							startService(downloadIntent);
						}
				}
				break;
			}
			case 12: { // prefetch
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(pos);
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getTrackType().isLiveStream())
						if (audioCacheService != null) {
							audioCacheService.download(selectedItem.getUri(), false,
									false);
						} else {
							Intent downloadIntent = new Intent(
									"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev260045.app448077.extra.FROM_URI",
									selectedItem.getUri());
							downloadIntent.putExtra(
									"com.mivorio.dev260045.app448077.extra.AUTOPLAY",
									false);
							startService(downloadIntent);
						}
				}
				break;
			}
			case 13: { // cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(pos);
					if (selectedItem != null)
						audioCacheService.cancelDownload(selectedItem.getUri());
				}
				break;
			}
			case 14: { // play
				playTrack(pos);
				break;
			}
			case 15: { // skip to
				playTrack(pos);
				break;
			}
			// Pause and stop act only when the chosen row is the current track of the playlist the
			// service holds.
			case 16: { // pause
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(pos)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;
			}
			case 17: { // stop
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(pos)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;
			}
			// Reset releases the player when the chosen row is the service's current track, and
			// sets that URI's cache priority to 0 when the cache service is bound. The list is
			// redrawn only if one of these happened.
			case 18: { // reset
				if (audioService != null && playlist != null) {
					boolean playerHasTrack = playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(pos);
					boolean success = false;
					if (playerHasTrack) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null)
							audioCacheService.setPriority(
									playlist.getItemUri(pos),
									0);
						success = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPriority(
								playlist.getItemUri(pos),
								0);
						success = true;
					}
					if (success) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			}
			// Delete goes through the bound cache service, or through a DELETE intent when it is
			// not bound.
			case 19: { // delete from cache
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(pos);
					if (selectedItem != null)
						if (audioCacheService != null)
							audioCacheService.deleteItem(selectedItem.getUri());
						else {
							Intent deleteIntent = new Intent(
									"com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.mivorio.dev260045.app448077.extra.FROM_URI",
									selectedItem.getUri());
							startService(deleteIntent);
						}
				}
				break;
			}
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	/**
	 * Sets up the layout, controls, action bar and context menu, restores saved track info and
	 * title state, then gets a playlist: built from resources, loaded from a saved copy through
	 * the manager service, or delivered later by a manager job already running.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// Inflates the radio controls into the stub. NO_ID lets the inflated root keep its
		// own id. A null result hides the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null)
				stub.setVisibility(View.GONE);
			else {
				TextView titleView = (TextView) controls
						.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView
								.setTextColor(
										ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(2134061875);
		boolean restoringTrackInfo = false;
		// Restores dialog and title state. If track info was being fetched or shown,
		// restoringTrackInfo forces a fresh playlist load.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String lastBadMessage = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch or an open info dialog both count as restoring track info.
			restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		firstLoad = (savedInstanceState == null);
		// When the manager service is idle, an expandable playlist is loaded from its saved copy
		// and a plain one is built from resources now. While the manager is busy, its broadcast
		// will deliver the playlist, so only the expandable flag, on a fresh start, and the
		// spinner are set up here.
		if (!Radio89513_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio89513_track_types,
					R.array.Radio89513_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Restoring track info passes maxAge 0 instead of the one-day value 24 * 3600 *
				// 1000 = 86,400,000 ms.
				long maxAge;
				if (showingTrackInfo || restoringTrackInfo)
					maxAge = 0;
				else {
					// default max age: 1 day
					maxAge = 24 * 3600 * 1000;
				}
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Radio89513/radio_playlist_448077_260045_89513")
						.setResources(this,
								R.array.Radio89513_track_files,
								R.array.Radio89513_track_titles,
								R.array.Radio89513_track_descriptions,
								R.array.Radio89513_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaybackOrder())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName())
						.build();
				refreshList(list);
			}
		} else {
			// With saved state, playlistExpandable and needRefreshAction were already restored
			// from the bundle, so they are recomputed only on a fresh start.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio89513_track_types,
						R.array.Radio89513_track_files);
			if (Radio89513_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ViewHelper.setup(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		if (d != null)
			displayRotation = d.getRotation();
	}

	/**
	 * Offers items only for valid playlist rows. Each item's id is the raw list position, not the
	 * playlist index, because onContextItemSelected adds listOffset itself. The ringtone entry
	 * also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem item = playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * Dialog ids: 0 is the about box, 2 the track info view, kept in trackInfoView for
	 * onPrepareDialog to fill, and 3 the indeterminate progress shown while info is fetched, with
	 * its own cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this)
					.inflate(
							R.layout.audio_track_info,
							null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Radio89513DismissClickListener(this))
					.setOnCancelListener(
							new Radio89513DismissCancelListener(this))
					.create();
			break;
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(
					getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new Radio89513TaskCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects the track at menu
	 * creation. The refresh item is kept only when needRefreshAction holds, and a deferred spinner
	 * request is replayed onto it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(
				R.menu.radio_list_options_menu,
				menu);
		if (shareAvailable) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName(
							"share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		} else
			menu.removeItem(R.id.share);
		inflater.inflate(
				R.menu.default_options_menu,
				menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Unbinding and receiver removal happen in onStop; here the pending metadata fetch is
	 * cancelled and references to the service and the album art drawables are dropped.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Converts the row to a playlist index and plays it; negative results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int pos = position + listOffset;
		if (pos >= 0)
			playTrack(pos);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items set the order silently but report false, so the helper and superclass still
	 * see them. Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemHandled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null)
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			itemHandled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			itemHandled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			itemHandled = true;
			break;
		case R.id.shuffle_mode_on:
			itemHandled = false;
			setPlaybackOrder(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			itemHandled = false;
			setPlaybackOrder(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				itemHandled = true;
				setRepeatMode(RepeatMode.OFF, null);
			} else
				itemHandled = false;
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				itemHandled = true;
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else
				itemHandled = false;
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				itemHandled = true;
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else
				itemHandled = false;
			break;
		case R.id.goto_current_track: {
			itemHandled = true;
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
		}
		default:
			itemHandled = false;
			break;
		}
		// Unhandled items go first to ActionBarHelper, then to the superclass.
		return itemHandled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll position on every pause so refreshList can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	/**
	 * Dialog 2 is filled from the trackInfo fields; dialog 3 starts the metadata fetch for
	 * pendingItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case 2:
			// Fields are filled only while showingTrackInfo is set. Artist, album, year, stream
			// details and description each show their heading, divider and text only when
			// non-empty; otherwise all three are hidden.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null)
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleView.setText(trackInfoTitle);
					else
						titleView
								.setText(getString(R.string.track_has_no_title));

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null)
							scroller.post(new Radio89513ScrollRunnable(this, scroller));
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
			break;
		// Chooses the fetch by item kind: live streams use MetadataTask2 on the URI unless
		// isDifferentFromLast reports no change, in which case empty metadata is shown at once;
		// assets use MetadataLoadTask on a file descriptor; anything else uses MetadataTask3 on
		// the URI.
		case 3: {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (isDifferentFromLast(item.getUri())) {
						pendingItem = item;
						Radio89513PlaybackListener listener = new Radio89513PlaybackListener(
								this, item);
						pendingTask = new MetadataTask2(listener);
						((MetadataTask2) pendingTask).execute(new String[] { item.getUri() });
					} else
						showTrackMetadata(item,
								StreamMetadata.empty());
				} else {
					pendingItem = item;
					Radio89513TrackInfoCallback listener = new Radio89513TrackInfoCallback(
							this, item);
					if (item.isAsset()) {
						pendingTask = new MetadataLoadTask(listener);
						try {
							// Asset paths are prefixed with the playlist folder when it is set,
							// e.g. folder "radio" and URI "a.mp3" open "radio/a.mp3". A failed
							// open clears the pending fetch and posts the load failure runnable
							// instead.
							String trackName = item.getUri();
							String folderName = playlist != null ? playlist.getFolder() : null;
							if (folderName != null && !"".equals(folderName))
								trackName = folderName + "/" + trackName;
							((MetadataLoadTask) pendingTask)
									.execute(new AssetFileDescriptor[] { getAssets()
											.openFd(trackName) });
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new Radio89513TrackLoadRunnable(this,
										item));
						}
					} else {
						pendingTask = new MetadataTask3(listener);
						((MetadataTask3) pendingTask).execute(new String[] { item.getUri() });
					}
				}
				// Returning skips the error post below, which runs only when no item is pending.
				return;
			}
			if (handler != null)
				handler.post(new Radio89513TrackErrorRunnable(this));
			break;
		}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed: after an EXPANDED status the playlist is expanded
	 * again, after SAVED it is reloaded with the one-day age; other statuses leave it alone.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio89513_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(24 * 3600 * 1000);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The list state is held here until onResume applies it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the instance is being retained across a configuration change; onPause clears
		// the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back. The track info scroll offset is captured only
	 * while the dialog is showing; otherwise the field keeps its old value and no offset is
	 * written.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (pendingItem != null)
			state.putParcelable("GettingTrackInfo",
					pendingItem);
		state.putString("LastBad7Html",
				lastHtml);
		state.putBoolean("ShowingTrackInfo",
				showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller
						.getScrollY();
				state.putInt("TrackInfoScrollY",
						trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle",
				trackInfoTitle);
		state.putString("TrackInfoAlbum",
				trackInfoAlbum);
		state.putString("TrackInfoArtist",
				trackInfoArtist);
		state.putString("TrackInfoYear",
				trackInfoYear);
		state.putString("TrackInfoShoutcast",
				trackInfoShoutcast);
		state.putString("TrackInfoDescription",
				trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady",
				progressWhenReady);
		state.putBoolean("NeedRefreshAction",
				needRefreshAction);
		state.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services unless already bound, and registers the three receivers.
	 * Each receiver is created only when its field is null, and onStop nulls them, so start and
	 * stop stay paired without double registration.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlaybackMode(this);
		if (!bound && !binding) {
			binding = true;
			Intent startIntent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra(
					"com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
					3);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			audioServiceFilter
					.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio89513$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, audioServiceFilter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter
					.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			ringtoneFilter
					.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio89513$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio89513$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, playlistFilter);
		}
		// Refreshes the display from a service that may already be bound, and restarts the blinker
		// if it is paused on this playlist, since onStop stopped it.
		updateNowPlaying();
		if (audioService != null && isPlayingPlaylist()
				&& audioService.getState() == PlaybackState.Paused
				&& timeBlinker != null)
			timeBlinker.start();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then
	 * releases what onStart acquired. Cached views are cleared so the next lookups find them in
	 * the current layout.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable
				&& !Radio89513_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (timeBlinker != null)
			timeBlinker.stop();
		if (bound) {
			unbindService(audioConnection);
			bound = false;
			binding = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
