/*
 * Wires one station list to two bound services and a playlist manager service. onCreate builds the
 * controls and restores the track info state. It then either asks the manager to load or expand
 * the playlist, or builds the playlist from resource arrays at once. onStart binds AudioService
 * and AudioCacheService and registers four receivers; onStop saves, cancels work, unbinds and
 * unregisters them. Buttons and menus become intents to the audio service, and the receivers call
 * back into the package-private methods here to update the screen. Track info runs from a context
 * menu entry, to the progress dialog, to a background metadata task, to showTrackInfo, which posts
 * the result to the UI thread.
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

/**
 * Station list screen for one playlist. It has play, pause and stop controls that talk to
 * AudioService, and a context menu on each row. The playlist is loaded, expanded and saved through
 * Radio89485_PlaylistManager, with results coming back as broadcasts. The track info dialog and
 * its fetch state survive recreation through the saved instance state.
 */
public class Radio89485 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Ids for showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GET_TRACK_INFO_PROGRESS_DIALOG = 3;

	/**
	 * Bundle key for the list view's scroll state, written in onSaveInstanceState and read in
	 * onRestoreInstanceState.
	 */
	private static final String LIST_STATE = "listState";

	/**
	 * Bundle keys for the track info fetch and dialog, read back in onCreate so the dialog can
	 * come back after recreation.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String LAST_BAD_7_HTML = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";

	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	/**
	 * Bundle keys for the refresh spinner and refresh menu flags and for the title text.
	 */
	private static final String START_PROGRESS_FLAG = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_FLAG = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_FLAG = "PlaylistIsExpandable";
	private static final String STATUS_TEXT = "StatusText";

	/**
	 * 24 × 60 × 60 × 1000 milliseconds, the maximum age passed to loadPlaylist on a normal start
	 * and on a restart after a save.
	 */
	private static final long ONE_DAY_MILLIS = 86400000L;

	private static boolean sFlag = true;

	private static ThemeHelper themeHelper = new ThemeHelper();

	private Radio89485$PlaylistManagerReceiver playlistManagerReceiver;

	private Radio89485$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * The running cache sync; startCacheSync replaces it and onStop cancels it.
	 */
	private RadioCacheRefreshTask cacheSyncTask;

	/**
	 * Root of the track info dialog's layout, kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Text shown in the track info dialog, filled by setTrackInfo and restored from the bundle in
	 * onCreate; an empty section is hidden.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/** The track whose information is being fetched for the progress dialog. */
	AudioItem pendingTrackItem;

	/** The task fetching information about the selected track. */
	Cancelable pendingTask;

	/** Status URL of the last stream that returned no usable metadata. */
	volatile String lastBadHtml;

	/**
	 * Whether the playlist's resource arrays need expanding through the manager; it decides
	 * whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;

	/** Set on a fresh start, cleared once the list has been restored. */
	boolean needsInitialLoad;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
	 */
	private Parcelable listState;

	/**
	 * The refresh action's menu item, or null while there is no menu or the refresh action is
	 * removed; the spinner can only go on it when it is set.
	 */
	private MenuItem refreshItem;

	/**
	 * Set when the spinner is wanted before the menu exists, so onCreateOptionsMenu can start it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh action stays in the options menu; true when the playlist is expandable.
	 */
	private boolean needRefreshAction;

	boolean showingTrackInfo;

	/**
	 * Added to every list position to get a playlist index. It is not assigned in this class, so
	 * positions and indexes are equal.
	 */
	private int listOffset;

	Playlist playlist;

	CacheStore pendingLoader;

	/**
	 * Looked up lazily in resetProgress and dropped in onStop, so it is found again after a
	 * restart.
	 */
	SeekBar seekBar;

	TextView timeCurrentView;

	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The last text passed to setTrackTitle, kept even without a view so onSaveInstanceState can
	 * store it.
	 */
	String statusText;

	/**
	 * Null until the service connection sets it and again after onDestroy, so callers check it
	 * first.
	 */
	AudioService audioService;

	private Radio89485$AudioServiceReceiver audioServiceReceiver;

	boolean cacheServiceBound;

	AudioCacheService audioCacheService;

	private Radio89485$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means not resolved yet; onCreate fills it once from ActionBarHelper.
	 */
	int themeStyle = -1;

	private PlaybackMode playerType = PlaybackMode.STREAM;

	/**
	 * One reused Toast, so a new message replaces the text of the one on screen instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	/**
	 * serviceBound tells onStop whether to unbind. bindingRequested stops onStart or playTrack
	 * from binding a second time between the bind call and the connection.
	 */
	boolean serviceBound = false;
	private boolean bindingRequested = false;

	/**
	 * These flags gate the matching context menu entries and their handlers; only shareAllowed
	 * starts out true.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationSoundAllowed = false;
	private boolean alarmSoundAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareItem = false;

	boolean blinkVisible = false;

	/**
	 * Created with the activity, so background task results posted through it run on the UI
	 * thread.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;

	private ServiceConnection audioConnection = new AudioServiceConnectionB3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionB2(this);

	/**
	 * Drives the blinking time display while paused; started by startTimeBlink and stopped by
	 * stopTimeBlink and onStop.
	 */
	RepeatingTask timeBlinker = new RepeatingTask(new BlinkRunnableB2(this));

	/**
	 * Posted one second ahead on the time view by updateNowPlaying while the service plays.
	 */
	Runnable timeUpdater = new ProgressUpdateRunnableB2(this);

	/**
	 * Builds the share text for one item. With a title, the album, artist and year that are
	 * non-empty are added in brackets, separated by commas. For example, title "Song", album "A",
	 * no artist and year "1999" give "Song (A, 1999)". If showsUri is set, the URI follows after a
	 * space. Without a title only the URI is used; a null item uses the empty string. The result
	 * always goes through the listening_to format.
	 */
	private String describeTrack(AudioItem selectedItem) {
		String title;

		if (selectedItem != null) {
			title = selectedItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = selectedItem.getAlbum();
				String artists = selectedItem.getArtist();
				String year = selectedItem.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtists = artists != null && artists.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtists || hasYear) {
					String subTitle = title;
					subTitle += " (";

					if (hasAlbum) {
						subTitle += album;
						if (hasArtists) {
							subTitle += ", " + artists;
						}
						if (hasYear) {
							subTitle += ", " + year;
						}
					} else if (hasArtists) {
						subTitle += artists;
						if (hasYear) {
							subTitle += ", " + year;
						}
					} else if (hasYear) {
						subTitle += year;
					}
					subTitle += ")";
					title = subTitle;
				}

				if (selectedItem.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += selectedItem.getUri();
				}
			} else {
				String uri = selectedItem.getUri();
				if (uri != null && uri.length() > 0) {
					title = selectedItem.getUri();
				} else {
					title = "";
				}
			}
		} else {
			title = "";
		}

		return getString(R.string.listening_to, title);
	}

	/**
	 * Refuses with a toast when external storage is not mounted, there is no playlist, the index
	 * is invalid, the item is a live stream, or a ringtone is asked for on a device without
	 * telephony. Otherwise SetRingtoneService is started with the item, the playlist folder and
	 * the type, and answers with the RINGTONE_SET or ERROR broadcasts that onStart registers.
	 */
	private void setAsSound(int index, int ringerType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {

				AudioItem audioItem;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				} else {
					audioItem = null;
				}

				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						String message = getString(
								R.string.unable_to_set_live_stream,
								soundTypeName(ringerType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (hasTelephony() == false && ringerType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", ringerType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// soundTypeName puts the sound type into the message and throws for any type other
			// than ringtone, notification or alarm.
			String message = getString(R.string.unable_to_set_no_external_storage,
					soundTypeName(ringerType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeInMillis as its
	 * maximum age. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0
	 * while a track info dialog is being restored and one day otherwise.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.action.LOAD",
				null,
				this,
				Radio89485_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89485_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and then only swaps its playlist. It restores the
	 * scroll position saved by savePositionState, with 0 and 0 as defaults. A null view skips
	 * everything, including the first-start playback below.
	 */
	void refreshList(ListView view) {
		if (view != null) {
			if (getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(Radio89485.this, playlist,
						R.layout.audio_list_row_radio89485));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences activityPreferences = getPreferences(MODE_PRIVATE);
			if (activityPreferences != null) {
				int index = activityPreferences.getInt("listIndex", 0);
				int top = activityPreferences.getInt("listTop", 0);
				// setSelectionFromTop puts row index at top pixels from the list's top, which is
				// the pair savePositionState stored.
				getListView().setSelectionFromTop(index, top);
			}

			// On a fresh start, begin playback if the service is idle
			if (needsInitialLoad && playlist != null && audioService != null) {
				boolean playerPlayingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// An idle service always starts track 0. One that is not playing does so only when
				// it does not hold this playlist already.
				if (audioService.isIdle() || (!audioService.isPlaying() && playerPlayingThisPlaylist == false)) {
					playTrack(0);
				}

				// Cleared only when a playlist and a service were both present. Otherwise the flag
				// stays set and a later call, for example after a load broadcast, can still start
				// playback.
				needsInitialLoad = false;
			}
		}
	}

	/**
	 * Called from the metadata task callbacks. Clearing the pending task and item first means a
	 * save after this point no longer stores the fetch as running. The dialog itself is opened by
	 * TrackLoadedRunnableB on the UI thread.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata result) {
		pendingTask = null;
		pendingTrackItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackLoadedRunnableB(Radio89485.this, item, result));
		}
	}

	/** Fills the track info fields from the item and the stream metadata. */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// metadata is compared by identity with StreamMetadata.empty(), so only that shared
		// instance counts as empty. A non-empty song title follows the item title after a blank
		// line. The stream block puts online or offline, by status != 0, then listeners, peak,
		// maximum and bitrate on separate lines.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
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
		// Artist, album and year are always emptied, so onPrepareDialog hides those three sections
		// for every track.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** Sets the current playlist mode and show any appropriate toast message. */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		// The service's playlist can be a different object from this.playlist, so both get the
		// mode.
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(playlistMode);
		}

		// Stored as the enum name in the shared AudioActivity preferences file; commit writes
		// synchronously.
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Applies the mode to the service, the playlist and the REPEAT_MODE preference. The repeat
	 * toggle in onClick reads the current mode back from that preference, so these must stay in
	 * step.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * playing=false always shows play and hides pause. Pause shows only when playing is true
	 * and the service plays this playlist. The button references are looked up lazily because they
	 * may not have been found yet.
	 */
	void updatePlayPauseButtons(boolean playing) {

		boolean showPause = playing && isPlayingThisPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A fixed false for this screen.
	 */
	static boolean hasSeekBar() {
		return false;
	}

	/** Matches the rows' cache state to the cache and the player, in the background. */
	final void startCacheSync() {
		// Any earlier sync is cancelled, so at most one sync started here runs at a time.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new RadioCacheRefreshTask(this);
		cacheSyncTask.execute();
	}

	/** Drops the item whose track info was being fetched. */
	void clearPendingTrackItem() {
		pendingTrackItem = null;
	}

	/** Drops the finished or cancelled track info task. */
	void resetTrackInfoTask() {
		pendingTask = null;
	}

	/** Resets the track info dialog's scroll offset, so the next dialog opens at the top. */
	void resetTrackInfoScrollY() {
		trackInfoScrollY = 0;
	}

	/** Returns whether the given stream has been downloaded to the cache. */
	boolean isCached(String uri) {
		// False when the cache service is not bound or the URI is empty. Otherwise it checks
		// whether a file exists at the cache's local path for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Null URLs count as not new. A live stream without a URI, or with the URI stored in
	 * lastBadHtml, then gets empty metadata instead of a fetch.
	 */
	boolean hasNewHtml(String url) {
		return url != null && !url.equals(lastBadHtml);
	}

	// Starts playback on the track at the given position.
	private void playTrack(int position) {

		// The index is set before the service gets the playlist, so the service starts from the
		// chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The row's item is read through the list adapter, so refreshList must have set one before
		// any playback starts.
		AudioItem trackItem = (AudioItem) this.getListAdapter().getItem(position);

		if (trackItem != null && audioService != null) {

			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			// Auto resume is turned off for a track the user chose.
			audioService.setAutoResume(false);

			Intent intent = new Intent(
					audioService.getPlayAction(),
					null,
					Radio89485.this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
			// startService keeps the service running beyond the binding, and TRACK_INDEX picks the
			// track.
			startService(intent);
			// Dropping the view reference makes updateNowPlaying set the title afresh, because it
			// only sets the title while this reference is null.
			trackTitleView = null;

			// If the service is not bound yet, the bind request reuses the play intent; otherwise
			// the screen updates at once.
			if (serviceBound == false) {
				bindingRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/** Hands the playlist to the audio service, keeping its current track. */
	void applyPlaylistToService(Playlist newPlaylist) {
		// If the service holds a different playlist object that isSamePlaylist says is unrelated,
		// the method returns and the service keeps its own. Otherwise the new playlist gets the
		// track the service is on. The old index is kept while its item matches the service's
		// current item. If not, the item is looked up in the new playlist, first by item and then
		// by URI. For example, when the current item has moved from index 3 to index 5, indexOf
		// gives 5.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {
				// When the service already holds this.playlist, the index search is skipped and
				// only the playback state is copied.
				if (!oldPlaylist.equals(this.playlist)) {
					if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = oldPlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSame(oldPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// A -1 from both lookups leaves the new playlist's own index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// With no playlist in the service, the new one is handed over as it is.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}

	static boolean showsCurrentTime() {
		return true;
	}

	/**
	 * Every caller passes one of the three RingtoneManager types; anything else throws.
	 */
	private String soundTypeName(int ringerType) {
		String result;
		switch (ringerType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringerType);
		}
		return result;
	}

	/**
	 * The view is looked up on first use; if the layout has no time view, the text is dropped.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	static boolean showsTrackTitle() {
		return true;
	}

	/**
	 * statusText is recorded before the view check, so the title survives in the saved state even
	 * when no view exists.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(text);
		}
	}

	/**
	 * A fixed false; usesAudioCache does not stop startCacheSync from running.
	 */
	static boolean usesAudioCache() {
		return false;
	}

	/**
	 * A fixed OFF; the playlist manager receiver gives it to every playlist it installs.
	 */
	static RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * An empty named playlist is set as the manager's current playlist, and the manager fills it
	 * from the four resource arrays. SAVE_AFTER_EXPANDING asks it to write the JSON file
	 * afterwards. The result arrives as PLAYLIST_EXPANDED or ERROR, and either one hides the
	 * spinner that starts here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Radio89485_PlaylistManager.class);

		Playlist basePlaylist = new PlaylistBuilder(this)
			.setName("Radio89485/radio_playlist_448077_260045_89485")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		if (basePlaylist != null) {
			Radio89485_PlaylistManager.setCurrentPlaylist(basePlaylist);

			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89485_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89485_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89485_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89485_track_types);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89485_playlist.json");
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showRefreshProgress();
		}
		else {
			// If the base playlist cannot be built, the list is redrawn with whatever playlist is
			// already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			ListView listView = getListView();
			refreshList(listView);
		}
	}

	/**
	 * The mode comes from the screen's playlist, then the service, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top pixel offset for refreshList. For example, row 7
	 * scrolled 12 pixels above the top gives listIndex 7 and listTop -12. The playback state and
	 * the current track are stored too when there is a playlist.
	 */
	private void savePositionState() {
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int top = topView == null ? 0 : topView.getTop();

		SharedPreferences activityPreferences = getPreferences(MODE_PRIVATE);
		if (activityPreferences != null) {
			SharedPreferences.Editor editor = activityPreferences.edit();
			if (editor != null) {

				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True whenever the service is bound and holds a playlist that isSamePlaylist matches,
	 * whatever the playback state.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null &&
				playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/** Stops the time display from blinking and shows it. */
	void stopTimeBlink() {
		// Does nothing until the time view has been found, for example by setTimeText.
		if (timeBlinker != null && timeCurrentView != null) {
			timeBlinker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/** Returns whether the device has a telephony feature. */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony present.
		return manager == null
				|| manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Uses the service's now-playing text unless it is empty or the no-track string, then adds the
	 * current item's URI when it shows one. With no current track in the service, the text comes
	 * from describeTrack for the playlist's current item. If all of this is empty, the action bar
	 * title is used.
	 */
	private Intent createShareIntent() {
		String shareText = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && title.equals(getString(R.string.no_track)) == false) {
				shareText = getString(R.string.listening_to, title);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		}
		else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = describeTrack(playlist.getCurrentItem());
			}
		}

		if (shareText.length() == 0) {
			String showName = ActionBarHelper.getTitle(this, themeStyle);
			shareText = getString(R.string.listening_to, showName);
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * If the menu item does not exist yet, the request is remembered for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/** Clears the seek bar and the time display. */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * The pending flag is cleared too, so a menu created later does not start the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless the service holds this playlist. The title is set only while the view
	 * reference is null, which it is after playTrack or onStop. A position of -1 shows 0:00. While
	 * playing, timeUpdater is scheduled one second ahead on the time view.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingThisPlaylist()) {

			if (audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(timeUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * This playlist becomes the manager's current playlist before the SAVE intent, so the manager
	 * saves this instance; the PLAYLIST_SAVED answer is ignored.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.action.SAVE",
				null,
				this,
				Radio89485_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89485_playlist.json");
		Radio89485_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/** Makes the time display blink while playback is paused. */
	void startTimeBlink() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	void playFirstTrack() {
		playTrack(0);
	}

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
	 * Play hands the playlist to the service and starts it at the playlist's current index, or at
	 * 0 without a playlist. Pause and stop only send the service's actions. Previous and next go
	 * through the service when it holds this playlist. Otherwise they only move the playlist's
	 * index and redraw the rows.
	 */
	@Override
	public void onClick(View v) {

		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {

				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();

					Intent startPlayerIntent = new Intent(audioService.getPlayAction(),
							null,
							Radio89485.this,
							audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					startPlayerIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
							trackIndex);

					// PLAYER_TYPE 3 is the same value onStart passes when binding.
					startPlayerIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(startPlayerIntent);

				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
							Radio89485.this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
							Radio89485.this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingThisPlaylist()) {
					Intent prevIntent = new Intent(
							audioService.getPreviousAction(), null, Radio89485.this,
							audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Radio89485.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent nextIntent = new Intent(
							audioService.getNextAction(), null,
							Radio89485.this,
							audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Radio89485.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from getPlaylistMode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
							PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(
							PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again, starting from the
				// stored preference, which defaults to OFF. A stored name that is not a RepeatMode
				// constant makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The group id picks the action, and the item id is the list position given to menu.add, so
	 * the group numbers here must match those used in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		final int RINGTONE = 1;
		final int NOTIFICATION_SOUND = 2;
		final int ALARM_SOUND = 3;
		final int SHARE = 4;
		final int TRACK_INFO = 6;
		final int DOWNLOAD_AND_PLAY = 11;
		final int DOWNLOAD = 12;
		final int CANCEL_DOWNLOAD = 13;
		final int PLAY = 14;
		final int PLAY_NOW = 15;
		final int PAUSE = 16;
		final int STOP = 17;
		final int RESET_DOWNLOAD = 18;
		final int DELETE_DOWNLOAD = 19;

		int itemId = item.getItemId();
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}

		// The playlist index for the row, with listOffset added as in onCreateContextMenu.
		int offsetPosition = listOffset + itemId;

		switch (item.getGroupId()) {
		case RINGTONE:
			if (ringtoneAllowed) {
				setAsSound(offsetPosition, RingtoneManager.TYPE_RINGTONE);
			}
			break;

		case NOTIFICATION_SOUND:
			if (notificationSoundAllowed) {
				setAsSound(offsetPosition, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;

		case ALARM_SOUND:
			if (alarmSoundAllowed) {
				setAsSound(offsetPosition, RingtoneManager.TYPE_ALARM);
			}
			break;

		case SHARE:
			if (shareAllowed) {
				Intent sendIntent = null;
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(offsetPosition);
					if (selectedItem != null) {
						String description = describeTrack(selectedItem);
						if (description.length() == 0) {
							String showName = ActionBarHelper.getTitle(this, themeStyle);
							description = getString(R.string.listening_to, showName);
						}
						sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");
						sendIntent.putExtra(Intent.EXTRA_TEXT, description);
					} else {
						Toast.makeText(this, R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
				if (sendIntent != null) {
					startActivity(sendIntent);
				}
			}
			break;

		// The fetch itself starts in onPrepareDialog, which reads pendingTrackItem when the
		// progress dialog is shown.
		case TRACK_INFO:
			if (playlist != null) {
				AudioItem audioItem = playlist.getItem(offsetPosition);
				if (audioItem != null) {
					audioItem.getTrackType().isLiveStream();
					pendingTrackItem = audioItem;
					showDialog(GET_TRACK_INFO_PROGRESS_DIALOG);
				}
			}
			break;

		// The bound cache service is called directly; without it, the same request goes to
		// AudioCacheService as a started service. Only cacheable items that are not live streams
		// are downloaded. This entry asks to play after the download, and DOWNLOAD does not.
		case DOWNLOAD_AND_PLAY:
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(offsetPosition);
				if (selectedItem != null && selectedItem.isCacheable()
						&& selectedItem.getTrackType().isLiveStream() == false) {
					if (audioCacheService != null) {
						audioCacheService.download(selectedItem.getUri(), false, true);
					} else {
						Intent downloadIntent = new Intent(
								"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
								this.getApplicationContext(),
								AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
								selectedItem.getUri());
						downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY",
								true);
						startService(downloadIntent);
					}
				}
			}
			break;

		case DOWNLOAD:
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(offsetPosition);
				if (selectedItem != null && selectedItem.isCacheable()
						&& selectedItem.getTrackType().isLiveStream() == false) {
					if (audioCacheService != null) {
						audioCacheService.download(selectedItem.getUri(), false, false);
					} else {
						Intent downloadIntent = new Intent(
								"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
								this.getApplicationContext(),
								AudioCacheService.class);
						downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
								selectedItem.getUri());
						downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY",
								false);
						startService(downloadIntent);
					}
				}
			}
			break;

		case CANCEL_DOWNLOAD:
			if (playlist != null && audioCacheService != null) {
				AudioItem selectedItem = playlist.getItem(offsetPosition);
				if (selectedItem != null) {
					audioCacheService.cancelDownload(selectedItem.getUri());
				}
			}
			break;

		case PLAY:
			playTrack(offsetPosition);
			break;

		case PLAY_NOW:
			playTrack(offsetPosition);
			break;

		case PAUSE:
			// Pause and stop act only on the row that is the current track of the playlist the
			// service holds.
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetPosition)) {
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass());
				startService(pauseIntent);
			}
			break;

		case STOP:
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetPosition)) {
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				Intent stopIntent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(stopIntent);
			}
			break;

		// For the current track, the player is released first; then the item's cache priority is
		// reset to 0. The rows are redrawn only when one of those steps ran.
		case RESET_DOWNLOAD:
			if (audioService != null && playlist != null) {
				boolean modified;

				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetPosition)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					audioService.releasePlayer();

					if (audioCacheService != null) {
						audioCacheService.setPriority(playlist.getItemUri(offsetPosition), 0);
					}
					modified = true;
				} else if (audioCacheService != null) {
					audioCacheService.setPriority(playlist.getItemUri(offsetPosition), 0);
					modified = true;
				} else {
					modified = false;
				}

				if (modified) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		// Like a download, a delete uses the bound cache service or falls back to a started
		// AudioCacheService with the DELETE action.
		case DELETE_DOWNLOAD:
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(offsetPosition);
				if (selectedItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteItem(selectedItem.getUri());
					} else {
						Intent deleteIntent = new Intent(
								"com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null,
								this.getApplicationContext(),
								AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
								selectedItem.getUri());
						startService(deleteIntent);
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(item);
		}

		// Every handled group returns true, even when a flag or null check meant nothing was done.
		return true;
	}

	/**
	 * Order matters here. The controls are inflated before the buttons are looked up. The saved
	 * state is restored before the load decision, because that decision reads showingTrackInfo and
	 * showingDialog. needsInitialLoad is set before refreshList can run in the non-expandable
	 * branch.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated root keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			} else {
				// The track title gets a fixed colour through ColorParser.
				TextView view = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (view != null) {
					try {
						view.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default text color
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		// Resolved once; the field keeps its value if onCreate runs again on the same instance.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean showingDialog;
		if (savedInstanceState != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
			String lastBadHtmlMessage = "got mLastBad7Html: " + lastBadHtml;

			pendingTrackItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// A fetch that was running when the state was saved counts as a dialog being shown, so
			// the load below does not use a cached playlist.
			showingDialog = pendingTrackItem != null ? true : wasShowingTrackInfo;

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_FLAG);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_FLAG);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_FLAG);
		} else {
			showingDialog = false;
		}

		// Only a fresh start may begin playback on its own in refreshList.
		needsInitialLoad = savedInstanceState == null;

		// When the manager is idle, an expandable playlist is loaded through the manager, and any
		// other playlist is built from the resource arrays and shown at once.
		if (Radio89485_PlaylistManager.isLoadingOrExpanding(this) == false) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio89485_track_types,
					R.array.Radio89485_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// A max age of 0 is passed while a dialog is being restored, and one day
				// otherwise.
				loadPlaylist(!showingTrackInfo && !showingDialog ? ONE_DAY_MILLIS : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
				.setName("Radio89485/radio_playlist_448077_260045_89485")
				.setResources(this,
					R.array.Radio89485_track_files,
					R.array.Radio89485_track_titles,
					R.array.Radio89485_track_descriptions,
					R.array.Radio89485_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName())
				.build();
				refreshList(listView);
			}
		} else {
			// When the manager is busy, its broadcast will deliver the playlist. On a fresh start
			// the expandable flags are recomputed here, because onCreate skipped the branch above.
			// The spinner shows only during an expansion.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio89485_track_types,
						R.array.Radio89485_track_files);
			}
			if (Radio89485_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout baseLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, baseLayout);

		ViewHelper.setup(this);

		// The display rotation is recorded into lastRotation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Entries are added only for a valid playlist index. The item id is the raw list position, and
	 * onContextItemSelected adds listOffset again. The track info entry needs an item, and the
	 * ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int offsetPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(offsetPosition)) {
			AudioItem audioItem = playlist.getItem(offsetPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * These are managed dialogs. The Activity creates each one once per id through this method and
	 * calls onPrepareDialog each time it is shown, so the content is filled in there.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		case TRACK_INFO_DIALOG:
			// The track info layout is kept in trackInfoView, because onPrepareDialog and
			// onSaveInstanceState read it later.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new RadioPlaybackDismissListener(this))
					.setOnCancelListener(new RadioPlaybackCancelListener(this)).create();
			break;

		case GET_TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new RadioLoadCancelListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so it reflects the track playing at that
	 * moment. The refresh item is kept only when needRefreshAction is set, and a spinner requested
	 * earlier starts now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareItem) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running metadata fetch and drops the service reference. The background image's
	 * drawables are cleared so the image view no longer holds them.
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
		pendingTrackItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A row click plays that row's track; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		int offsetPosition = listOffset + position;
		if (offsetPosition >= 0) {
			playTrack(offsetPosition);
		}
		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * A false result lets ActionBarHelper and then the superclass also handle the item. The
	 * shuffle items return false after changing the mode.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;

		case R.id.refresh:
			savePositionState();
			expandPlaylist();
			result = true;
			break;

		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			result = true;
			break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			} else {
				result = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			} else {
				result = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			} else {
				result = false;
			}
			break;

		// The no_current_track toast is shown whatever the playlist or service state.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(Radio89485.this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			result = true;
			break;

		default:
			result = false;
			break;
		}

		// The || chain stops at the first handler that returns true.
		return result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The scroll position is saved on every pause, so refreshList can restore it later.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		savePositionState();
		retainingInstance = false;
	}

	/**
	 * For track info, each section of artist, album, year, stream details and description is shown
	 * only when its text is non-empty. The heading, the divider line and the text are shown or
	 * hidden together.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					// An empty or missing title shows the track_has_no_title string instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Restore the scroll position once laid out
							scrollView.post(new RadioScrollToPositionTask(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GET_TRACK_INFO_PROGRESS_DIALOG) {
			// Starts the fetch that matches the item. Live streams use MetadataTask2 unless
			// their URI is lastBadHtml, in which case empty metadata is shown directly. Assets are
			// opened from the assets; other items are read by file path. A null item posts the
			// "unable" notice instead.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// Streams known to return no metadata are not queried again
					if (hasNewHtml(item.getUri())) {
						// The item is set again so a save during the fetch still restores the
						// progress dialog.
						pendingTrackItem = item;
						RadioTrackErrorListener listener = new RadioTrackErrorListener(this, item);
						MetadataTask2 task = new MetadataTask2(listener);
						pendingTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					RadioTrackLoadedCallback listener = new RadioTrackLoadedCallback(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						pendingTask = task;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							// For example, folder "audio" and URI "a.mp3" open "audio/a.mp3"; an
							// empty or missing folder opens the URI as it is.
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new RadioTrackReloadTask(this, item));
							}
						}
					} else {
						// Items that are neither live streams nor assets are read through
						// MetadataTask3, which gets the item's URI.
						MetadataTask3 task = new MetadataTask3(listener);
						pendingTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new RadioLoadErrorToastTask(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only an expandable playlist is refreshed here. After an expansion it is expanded again;
	 * after a save it is reloaded with a one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio89485_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(ONE_DAY_MILLIS);
			}
		}
	}

	/**
	 * The list state is held in listState until onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE);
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * pendingTrackItem is stored only while a fetch is running. The dialog's scroll offset is read
	 * from the live view only while the dialog is showing; otherwise the last value in
	 * trackInfoScrollY is not written.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);

		if (pendingTrackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
		}
		outState.putString(LAST_BAD_7_HTML, lastBadHtml);

		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(START_PROGRESS_FLAG, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION_FLAG, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_FLAG, playlistExpandable);

		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * Binding happens only when neither a binding nor a request for one exists. The cache service
	 * is bound whenever cacheServiceBound is false. Each receiver is created and registered only
	 * when its field is null, and onStop nulls the fields, so every start registers them once.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
		playerType = PodcastPreferences.getPlaybackMode(this);

		// Bind to the music player service
		if (serviceBound == false && bindingRequested == false) {
			bindingRequested = true;

			Intent serviceIntent = new Intent(
					"com.mivorio.dev260045.app448077.audio.action.START",
					null,
					this,
					AudioService.class);
			// PLAYER_TYPE 3 matches the value the play button sends.
			serviceIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (cacheServiceBound == false) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio89485$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio89485$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89485.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio89485$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Radio89485$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		// Brings the screen up to date with a service that was already bound, and starts the
		// blinking if it is paused on this playlist.
		updateNowPlaying();
		if (audioService != null && isPlayingThisPlaylist()
				&& audioService.getState() == PlaybackState.Paused) {
			startTimeBlink();
		}
	}

	/**
	 * The playlist is saved only when it is expandable and the manager is not already saving or
	 * expanding. The sync and the blinking stop, both services are unbound, and all four receivers
	 * are unregistered. The cached title view and seek bar are dropped so they are looked up
	 * again, and the title is set afresh after the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && Radio89485_PlaylistManager.isSavingOrExpanding(this) == false) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (timeBlinker != null) {
			timeBlinker.stop();
		}

		// Unbind from the music player service
		if (serviceBound) {
			// The two flags are cleared together so the next onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			bindingRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		this.trackTitleView = null;

		this.seekBar = null;

		// hideRefreshProgress also clears the pending spinner flag.
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
