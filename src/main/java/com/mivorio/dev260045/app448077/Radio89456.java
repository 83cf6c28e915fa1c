/*
 * Shows a radio playlist in a list with play, pause, stop, previous and next controls, and drives
 * a bound AudioService and AudioCacheService through direct calls and intents. onStart binds both
 * services and registers three broadcast receivers; onStop saves, unbinds, unregisters and drops
 * cached views, which the lazy lookups then find again. The playlist is either built straight from
 * resource arrays or loaded or expanded by the Radio89456_PlaylistManager service, whose
 * broadcasts install the result. Playlist and repeat modes persist in shared preferences and the
 * list scroll position in activity preferences. The track info flow runs from the context menu to
 * the wait dialog, onPrepareDialog, a metadata task, onTrackInfoLoaded and the info dialog.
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

public class Radio89456 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
	private static ThemeHelper styleProvider = new ThemeHelper();
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate; the list view's own
	 * state travels separately under listState.
	 */
	private static final String INSTANCE_STATE_STATUS_TEXT = "StatusText";
	private static final String INSTANCE_STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String INSTANCE_STATE_LAST_BAD_HTML = "LastBad7Html";
	private static final String INSTANCE_STATE_TRACK = "GettingTrackInfo";
	private static final String INSTANCE_STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String INSTANCE_STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String INSTANCE_STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String INSTANCE_STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String INSTANCE_STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String INSTANCE_STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String INSTANCE_STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String INSTANCE_STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String INSTANCE_STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String INSTANCE_STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	/**
	 * Keys in the activity's private preferences written by saveListState; refreshList reads back
	 * only the index and top offset.
	 */
	private static final String LISTVIEW_STATE_LIST_INDEX = "listIndex";
	private static final String LISTVIEW_STATE_LIST_TOP = "listTop";
	private static final String LISTVIEW_STATE_PLAYER_STATE = "playerState";
	private static final String LISTVIEW_STATE_TRACK_INDEX = "currentTrack";

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_WAIT = 3;
	/**
	 * Group ids matched in onContextItemSelected; onCreateContextMenu adds items only in the
	 * ringtone, notification, alarm, share and track info groups.
	 */
	protected static final int RINGTONE_CONTEXT_MENU_GROUP = 1;
	protected static final int NOTIFICATION_SOUND_CONTEXT_MENU_GROUP = 2;
	protected static final int ALARM_SOUND_CONTEXT_MENU_GROUP = 3;
	protected static final int SHARE_CONTEXT_MENU_GROUP = 4;
	// Playlist context menu groups
	protected static final int TRACK_INFO_CONTEXT_MENU_GROUP = 6;
	protected static final int PLAY_ITEM_CONTEXT_MENU_GROUP = 14;
	protected static final int PLAY_SELECT_ITEM_CONTEXT_MENU_GROUP = 15;
	protected static final int PAUSE_ITEM_CONTEXT_MENU_GROUP = 16;
	protected static final int STOP_ITEM_CONTEXT_MENU_GROUP = 17;
	protected static final int RESET_PLAYBACK_CONTEXT_MENU_GROUP = 18;
	// Cache context menu groups
	protected static final int DOWNLOAD_ITEM_CONTEXT_MENU_GROUP = 11;
	protected static final int DOWNLOAD_SIMPLE_ITEM_CONTEXT_MENU_GROUP = 12;
	protected static final int CANCEL_DOWNLOAD_ITEM_CONTEXT_MENU_GROUP = 13;
	protected static final int DELETE_ITEM_CONTEXT_MENU_GROUP = 19;
	/**
	 * -1 until onCreate resolves it with ActionBarHelper.getThemeId; it also selects the app title
	 * used as fallback share text.
	 */
	int themeIndex = -1;
	/**
	 * ListView state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Package-private so the receivers can drive them; onStop nulls seekBar and resetProgress
	 * looks it up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private Radio89456$AudioServiceReceiver audioServiceReceiver;
	private Radio89456$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio89456$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Playlist shown in the list; the playlist manager receiver replaces it after a load or
	 * expand.
	 */
	Playlist playlist;
	/**
	 * Null until bound and again after onDestroy; code here checks it for null, directly or
	 * through isPlayingCurrentPlaylist, before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Restarted by the audio receiver on every state change and cancelled in onStop.
	 */
	CacheSyncTaskAlt2 cacheSyncTask;
	/**
	 * playlistExpandable selects manager-backed loading, needRefreshAction keeps the refresh menu
	 * item, and startProgressWhenReady records a progress request made before that item existed;
	 * all three survive recreation through instance state.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	private boolean startProgressWhenReady;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * Created with the activity, so posted runnables run on the thread that constructed it.
	 */
	private final Handler mainHandler = new Handler();
	private Toast statusToast = null;
	/**
	 * bindingInProgress stops onStart from binding a second time while a bind is pending; onStop
	 * resets both flags only when serviceBound was true.
	 */
	boolean serviceBound = false;
	private boolean bindingInProgress = false;
	boolean cacheServiceBound;
	boolean blinkVisible = false;
	private int displayRotation = -1;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Track info dialog contents, filled by setTrackInfo and kept across recreation in instance
	 * state; onPrepareDialog hides each row whose text is null or empty.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Keep track of not loading the same information twice in a row
	 */
	volatile String lastBadHtml;
	/**
	 * Refresh menu item, or null when the menu is not built yet or needRefreshAction removed it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * With only sharing on, the context menu offers share and track info but no ringtone,
	 * notification or alarm items.
	 */
	private boolean alarmMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean ringtoneMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	private View trackInfoView;
	CacheSyncTaskAlt2 pendingTrackTask;
	private ImageView backgroundImage;
	/**
	 * Added to adapter positions to turn them into playlist indexes.
	 */
	private int playlistOffset;
	/**
	 * Metadata task behind the track info wait dialog; cleared when a result arrives and cancelled
	 * in onDestroy.
	 */
	Cancelable loadTask;
	/**
	 * The track we're waiting for information about
	 */
	AudioItem pendingTrackItem;
	/**
	 * True when created without saved state; refreshList clears it after its one chance to start
	 * track 0, so recreation does not restart playback.
	 */
	boolean freshStart;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view is found, saved in instance
	 * state and compared against no_track by the receivers.
	 */
	String statusText;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);
	RepeatingTask timeBlink = new RepeatingTask(new BlinkRunnable6(this));
	Runnable timeUpdater = new ProgressUpdateRunnable6(this);

	/**
	 * Builds the share line for one item: the title, then any of album, artist and year in
	 * parentheses joined by commas, then the URI if the item shows it. Example: title Song, album
	 * A, year 1999, no artist and showsUri false give Song (A, 1999). With no title the URI alone
	 * is used and nothing is added to it. The result is always wrapped in the listening_to string,
	 * so even a null item gives non-empty text.
	 */
	private String buildTrackText(AudioItem item) {
		String track = "";
		if (item != null) {
			track = item.getTitle();
			if (track == null || track.length() <= 0) {
				track = item.getUri();
				if (track == null || track.length() <= 0) {
					track = "";
				} else {
					track = item.getUri();
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					track = track + " (";
					if (hasAlbum) {
						track = track + album;
						if (hasArtist) {
							track = track + ", " + artist;
						}
						if (hasYear) {
							track = track + ", " + year;
						}
					} else {
						if (hasArtist) {
							track = track + artist;
							if (hasYear) {
								track = track + ", " + year;
							}
						} else if (hasYear) {
							track = track + year;
						}
					}
					track = track + ")";
				}
				if (item.showsUri()) {
					if (track.length() > 0) {
						track = track + " ";
					}
					track = track + item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, track);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones, that the device has telephony; each failure
	 * shows a long toast. Only then does SetRingtoneService receive the item, the playlist folder
	 * and the type. type must be an alarm, notification or ringtone constant, or
	 * getRingtoneTypeName throws on the live-stream and storage paths.
	 */
	private void setRingtoneOrSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (!item.getTrackType().isLiveStream()) {
						if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast
					.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis on
	 * to it; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to the
	 * playlist manager receiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.action.LOAD", null,
				this, Radio89456_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89456_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the scroll position saved by saveListState (0 and 0 when nothing is stored). On a fresh
	 * start with a playlist and a bound service, it plays track 0 if the service is idle, or if it
	 * is not playing and holds another list. freshStart is cleared only when that check can run,
	 * so a later call can still auto-play.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89456));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt(LISTVIEW_STATE_LIST_INDEX, 0);
				int top = settings.getInt(LISTVIEW_STATE_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (freshStart && playlist != null && audioService != null) {
				boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (!audioService.isPlaying() && !isCurrentList)) {
					playTrack(0);
				}
				freshStart = false;
			}
		}
	}

	/**
	 * Clears the pending request before posting, so a new track info request can start;
	 * ShowTrackRunnable runs later on the handler's thread, whatever thread calls this.
	 */
	void onTrackInfoLoaded(AudioItem item, StreamMetadata metadata) {
		loadTask = null;
		pendingTrackItem = null;
		if (mainHandler != null) {
			mainHandler.post(new ShowTrackRunnable(this, item, metadata));
		}
	}

	/**
	 * Fills the dialog fields for item, which must be non-null. With real metadata the title gains
	 * the current song after a blank line: Radio X with song Y gives Radio X, two line separators,
	 * then Y. The stream block lists online or offline (a non-zero status counts as online), then
	 * listeners, peak, maximum and bitrate. Null or empty metadata leaves just the title. Artist,
	 * album and year are always blanked, so those dialog rows stay hidden.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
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
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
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
	 * Applies the mode to both the shown and the service playlist and saves it under
	 * PLAYLIST_MODE, where getPlaylistMode looks first. A null or empty message shows no toast, as
	 * when the options menu passes null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode: the service, the shown playlist and the REPEAT_MODE
	 * preference that the repeat indicator cycles from.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * When playing is true, pause shows and play hides, but only while the service is playing this playlist.
	 * Otherwise play is shown whatever is passed. Buttons are looked up lazily because onStop
	 * drops cached views.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (!showPause) {
				playButton.setVisibility(View.VISIBLE);
			} else {
				playButton.setVisibility(View.GONE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (!showPause) {
				pauseButton.setVisibility(View.GONE);
			} else {
				pauseButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * False while the cache service is unbound or the URL is null or empty; otherwise true only if
	 * a file exists at the cache's local path for that URL.
	 */
	boolean isCached(String url) {
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getLocalPath(url)).exists();
	}

	/**
	 * Null is never new. Any other value is new unless it equals lastBadHtml.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Sets the current index before handing the playlist to the service, so the play request and
	 * the list agree. The item comes from the adapter, so the adapter must already be set and
	 * position must be in range. trackTitleView is nulled so the next updateNowPlaying rewrites
	 * the title. When not bound, the same play intent is used to bind, and updateNowPlaying runs
	 * only on the bound path.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
			startService(playIntent);
			trackTitleView = null;
			if (!serviceBound) {
				bindingInProgress = true;
				bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Brings the service's playlist in line with the one shown here and hands
	 * it to the service.
	 */
	void syncServicePlaylist(Playlist guiPlaylist) {
		if (audioService != null && guiPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// If the service holds a different list, it keeps it: the early return skips
				// handing this one over. For the same list with a stale index, the service's
				// current item is looked up here, first by item and then by URI.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(guiPlaylist)) {
						return;
					}
					int newIndex = servicePlaylist.getCurrentIndex();
					if (newIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							newIndex = guiPlaylist.indexOf(item);
							if (newIndex == -1) {
								newIndex = guiPlaylist.indexOfUri(item.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					if (guiPlaylist.isValidIndex(newIndex)) {
						guiPlaylist.setCurrentIndex(newIndex);
					}
				}
				// Reached when the service list equals the playlist field or matches guiPlaylist;
				// the shown copy then takes the service's playback state.
				guiPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, which then receives guiPlaylist
			// unchanged.
			audioService.setPlaylist(guiPlaylist);
			audioService.updatePlaylist();
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the text of the one already shown.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * The time view is looked up on first use, since the receivers can call this before anything
	 * else has found it.
	 */
	void setTimeText(String timeDisplay) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeDisplay);
		}
	}

	/**
	 * Does nothing until currentTimeView has been looked up; after stopping, the time is forced
	 * visible so it shows once blinking ends.
	 */
	void stopTimeBlink() {
		if (timeBlink != null && currentTimeView != null) {
			timeBlink.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startTimeBlink() {
		if (timeBlink != null) {
			timeBlink.start();
		}
	}

	/**
	 * seekBar is looked up again because onStop nulls it.
	 */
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
	 * Throws IllegalArgumentException for any type other than alarm, notification or ringtone.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * The title view is looked up lazily because playTrack and onStop null it.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Builds an empty named playlist and installs it as the manager's current one before the
	 * EXPAND request, which carries the resource array ids, the JSON filename and a
	 * save-after-expanding flag. The result arrives as PLAYLIST_EXPANDED or ERROR, and progress is
	 * shown until then. If the builder returns null, a toast is shown and the existing list is
	 * redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio89456_PlaylistManager.class);
		Playlist _playlist = new PlaylistBuilder(this).setName("Radio89456/radio_playlist_448077_260045_89456")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (_playlist != null) {
			Radio89456_PlaylistManager.setCurrentPlaylist(_playlist);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio89456_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio89456_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio89456_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio89456_track_types);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
					"Radio89456_playlist.json");
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			refreshList(getListView());
		}
	}

	/**
	 * Precedence: the saved PLAYLIST_MODE preference, then the shown playlist, then the service,
	 * then SEQUENTIAL. A saved name that matches no constant makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		String savedMode = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE)
				.getString("PLAYLIST_MODE", null);
		if (savedMode != null) {
			mode = PlaylistMode.valueOf(savedMode);
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else {
				if (audioService != null) {
					mode = audioService.getPlaylistMode();
				} else {
					mode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top pixel offset (0 when the list has no children),
	 * plus the playlist's playback state and current index.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View header = getListView().getChildAt(0);
		int top = header == null ? 0 : header.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt(LISTVIEW_STATE_LIST_INDEX, index);
				editor.putInt(LISTVIEW_STATE_LIST_TOP, top);
				if (playlist != null) {
					editor.putString(LISTVIEW_STATE_PLAYER_STATE, playlist.getPlaybackState().name());
					editor.putInt(LISTVIEW_STATE_TRACK_INDEX, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the bound service holds this same playlist, whether or not it is playing.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean onService;
		if (audioService != null && playlist != null) {
			onService = playlist.isSamePlaylist(audioService.getPlaylist());
		} else {
			onService = false;
		}
		return onService;
	}

	/**
	 * A missing TelephonyManager counts as having telephony; otherwise any phone type other than
	 * PHONE_TYPE_NONE does.
	 */
	private boolean hasTelephony() {
		boolean deviceHasTelephony = false;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			deviceHasTelephony = true;
		} else {
			int telephonyType = tm.getPhoneType();
			deviceHasTelephony = telephonyType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return deviceHasTelephony;
	}

	/**
	 * Prefers the service's now-playing text when it has a track, skipping empty text and the
	 * no_track string, and appends the current item's URI when the item shows it. Without a
	 * service track it uses buildTrackText on the playlist's current item. Empty text falls back
	 * to listening_to with the action bar title.
	 */
	private Intent createShareIntent() {
		String track = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				track = getString(R.string.listening_to, title);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (track.length() > 0) {
					track += " ";
				}
				track += currentItem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				track = buildTrackText(playlist.getCurrentItem());
			}
		}
		if (track.length() == 0) {
			track = getString(R.string.listening_to, ActionBarHelper.getTitle(this,
					themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, track);
		return shareIntent;
	}

	/**
	 * Before the options menu exists, the request is kept in startProgressWhenReady and replayed
	 * by onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Clears any pending request too, so a later menu build does not restart the indicator.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Acts only when the service is bound and holds this playlist. The title is written only when
	 * trackTitleView is null, which playTrack and onStop arrange. A position of -1 shows 0:00.
	 * While the service is playing, timeUpdater is posted once, for one second later.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				/*
				 * If the track is playing, start (or continue) updating the
				 * elapsed time
				 */
				if (audioService.isPlaying()
						&& currentTimeView != null) {
					currentTimeView.postDelayed(timeUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The manager's current playlist is set before the service starts, since the SAVE intent
	 * carries only the filename.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.action.SAVE", null,
				this, Radio89456_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89456_playlist.json");
        Radio89456_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
	 * Play hands the playlist to the service and starts the current index, or 0 with no playlist.
	 * Previous and next go through the service when it holds this list; otherwise they move only
	 * the shown playlist and redraw it. Shuffle switches SEQUENTIAL to SHUFFLE and any other mode
	 * to SEQUENTIAL.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					playIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingCurrentPlaylist()) {
					Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(previousIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Starts from the saved preference, OFF when none, and cycles OFF, ONE_TRACK,
				// ALL_TRACKS, OFF; valueOf throws for an unknown saved name.
				RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE",
						RepeatMode.OFF.name()));
				switch (mode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the adapter position set by onCreateContextMenu, and -1 goes to the
	 * superclass. Disabled menu groups are still reported as handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int groupId = item.getItemId();
		if (groupId != -1) {
			int position = groupId + playlistOffset;
			switch (item.getGroupId()) {
			case Radio89456.RINGTONE_CONTEXT_MENU_GROUP:
				if (ringtoneMenuEnabled) {
					setRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case Radio89456.NOTIFICATION_SOUND_CONTEXT_MENU_GROUP:
				if (notificationMenuEnabled) {
					setRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case Radio89456.ALARM_SOUND_CONTEXT_MENU_GROUP:
				if (alarmMenuEnabled) {
					setRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case Radio89456.SHARE_CONTEXT_MENU_GROUP:
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String track = buildTrackText(audioItem);
							if (track.length() == 0) {
								track = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, track);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case PLAY_ITEM_CONTEXT_MENU_GROUP:
				playTrack(position);
				handled = true;
				break;
			case PLAY_SELECT_ITEM_CONTEXT_MENU_GROUP:
				playTrack(position);
				handled = true;
				break;
			// Pause and stop act only on the current item of the list the service holds; any other
			// row is consumed without effect.
			case PAUSE_ITEM_CONTEXT_MENU_GROUP:
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(stopIntent);
					}
				}
				handled = true;
				break;
			case STOP_ITEM_CONTEXT_MENU_GROUP:
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(stopIntent);
					}
				}
				handled = true;
				break;
			// For the current item the player is released as well, and in both cases the item's
			// cache priority drops to 0. The list is redrawn unless nothing changed, which happens
			// only for a non-current item while the cache service is unbound.
			case RESET_PLAYBACK_CONTEXT_MENU_GROUP:
				if (audioService != null && playlist != null) {
					boolean touched = false;
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setPriority(playlist.getItemUri(position), 0);
						}
						touched = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setPriority(playlist.getItemUri(position), 0);
							touched = true;
						}
					}
					if (touched) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			// Calls the bound cache service directly, or starts it with a DOWNLOAD intent when
			// unbound. The AUTOPLAY extra and the last download argument are true for this group
			// and false for the simple one. Live streams and non-cacheable items are skipped.
			case DOWNLOAD_ITEM_CONTEXT_MENU_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				handled = true;
				break;
			case DOWNLOAD_SIMPLE_ITEM_CONTEXT_MENU_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				handled = true;
				break;
			case CANCEL_DOWNLOAD_ITEM_CONTEXT_MENU_GROUP:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				handled = true;
				break;
			case DELETE_ITEM_CONTEXT_MENU_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				handled = true;
				break;
			// Only records the item and opens the wait dialog; onPrepareDialog starts the actual
			// load.
			case TRACK_INFO_CONTEXT_MENU_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						boolean stream = audioItem.getTrackType().isLiveStream();
						pendingTrackItem = audioItem;
						showDialog(DIALOG_TRACK_INFO_WAIT);
					}
				}
				handled = true;
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up views and listeners, then decides where the playlist comes from. Saved state
	 * restores the dialog, status and progress fields. If the playlist manager is idle, an
	 * expandable playlist is requested from the manager and a plain one is built straight from the
	 * resource arrays. If the manager is busy, its broadcasts supply the playlist later and only
	 * the progress indicator is restored here.
	 */
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.audio_list);
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID, so the inflated root keeps the id from its own layout.
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicControls = musicControlsStub.inflate();
			if (musicControls == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) musicControls.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						// Keep the default text color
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
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, styleProvider.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View viewById = findViewById(R.id.background_frosting);
		if (viewById != null) {
			viewById.setBackgroundColor(0x7f333333);
		}
		boolean showingGivenInfo = false;
		if (savedState != null) {
			showingTrackInfo = savedState.getBoolean(INSTANCE_STATE_SHOWING_TRACK_INFO);
			lastBadHtml = savedState.getString(INSTANCE_STATE_LAST_BAD_HTML);
			pendingTrackItem = savedState.getParcelable(INSTANCE_STATE_TRACK);
			if (pendingTrackItem != null) {
				showingGivenInfo = true;
			}
			trackInfoTitle = savedState.getString(INSTANCE_STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedState.getString(INSTANCE_STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedState.getString(INSTANCE_STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedState.getString(INSTANCE_STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedState.getString(INSTANCE_STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedState.getString(INSTANCE_STATE_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedState.getInt(INSTANCE_STATE_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedState.getString(INSTANCE_STATE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedState
					.getBoolean(INSTANCE_STATE_START_PROGRESS_WHEN_READY);
			needRefreshAction = savedState.getBoolean(INSTANCE_STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedState.getBoolean(INSTANCE_STATE_PLAYLIST_IS_EXPANDABLE);
		}
		freshStart = savedState == null;
		boolean runningPlaylistManager = Radio89456_PlaylistManager.isLoadingOrExpanding(this);
		if (!runningPlaylistManager) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio89456_track_types,
					R.array.Radio89456_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes 0 instead of 86400000 ms when a track info dialog was showing or pending
				// in the saved state.
				long maxAgeMilis = showingTrackInfo || showingGivenInfo ? 0 : 86400000L;
				loadPlaylist(maxAgeMilis);
			} else {
				playlist = new PlaylistBuilder(this).setName("Radio89456/radio_playlist_448077_260045_89456")
						.setResources(this, R.array.Radio89456_track_files, R.array.Radio89456_track_titles, R.array.Radio89456_track_descriptions, R.array.Radio89456_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(
								getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(
								getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			// Without saved state the expandable flag is recomputed here; with saved state the
			// restored values stand.
			if (savedState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio89456_track_types,
						R.array.Radio89456_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio89456_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ViewHelper.setup(this);
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids are the raw adapter position, which onContextItemSelected offsets again by
		// playlistOffset.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(TRACK_INFO_CONTEXT_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone needs both the flag and telephony; setRingtoneOrSound checks telephony
			// again when the item is chosen.
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(RINGTONE_CONTEXT_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(NOTIFICATION_SOUND_CONTEXT_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(ALARM_SOUND_CONTEXT_MENU_GROUP, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(SHARE_CONTEXT_MENU_GROUP, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in trackInfoView for onPrepareDialog and for saving the scroll position.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
					.setOnCancelListener(new DismissCancelListener3(this));
			dialog = dialogBuilder.create();
			break;
		case DIALOG_TRACK_INFO_WAIT:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener4(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sharedActionProvider = (ShareActionProvider) item.getActionProvider();
				if (sharedActionProvider != null) {
					sharedActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					sharedActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when needRefreshAction is set, and a progress request made
		// earlier is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService audioService = this.audioService;
		// Cancels any metadata load and drops the references to the service and the background
		// image.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions that come out negative after adding playlistOffset are ignored.
		int realPosition = position + playlistOffset;
		if (realPosition >= 0) {
			playTrack(realPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			handled = true;
			break;
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so after the mode is set the item still reaches
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items count as handled only with a playlist; without one they fall through
		// unchanged.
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
		// Always ends with the no_current_track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// Saved on every pause so refreshList can restore the scroll position after a reload.
		saveListState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each optional row is shown with its text only when that text is non-empty; a shown
		// description also posts a ScrollToRunnable to the scroll view.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				View inflate = trackInfoView;
				TextView titleText = (TextView) inflate.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = inflate.findViewById(R.id.artist_heading);
				View artistLine = inflate.findViewById(R.id.artist_line);
				TextView artistText = (TextView) inflate.findViewById(R.id.artist_text);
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
				View albumHeading = inflate.findViewById(R.id.album_heading);
				View albumLine = inflate.findViewById(R.id.album_line);
				TextView albumText = (TextView) inflate.findViewById(R.id.album_text);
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
				View yearHeading = inflate.findViewById(R.id.year_heading);
				View yearLine = inflate.findViewById(R.id.year_line);
				TextView yearText = (TextView) inflate.findViewById(R.id.year_text);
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
				View shoutcastHeading = inflate.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = inflate.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) inflate.findViewById(R.id.shoutcast_text);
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
				View descriptionHeading = inflate.findViewById(R.id.description_heading);
				View descriptionLine = inflate.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) inflate.findViewById(R.id.description_text);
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
						ScrollView scrollView = (ScrollView) inflate.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToRunnable(this, scrollView));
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
		} else if (id == DIALOG_TRACK_INFO_WAIT) {
			// Streams load only when the name differs from lastBadHtml; otherwise empty
			// metadata is reported at once. Asset files open from the playlist folder, for example
			// folder "f" and name "a.mp3" give "f/a.mp3". Other items load by name. playlist must
			// be non-null on the asset path.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				boolean isStream = item.getTrackType().isLiveStream();
				if (isStream) {
					if (isNewHtml(item.getUri())) {
						pendingTrackItem = item;
						MetadataTask2 task = new MetadataTask2(new ItemCallbackListener(this, item));
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						onTrackInfoLoaded(item, StreamMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					ItemInfoCallback callback = new ItemInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						loadTask = task;
						try {
							String name = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								name = folder + "/" + name;
							}
							AssetFileDescriptor afd = getAssets().openFd(name);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingTrackItem = null;
							if (mainHandler != null) {
								mainHandler.post(new ItemInfoReadyRunnable(this, item));
							}
						}
					} else {
						MetadataTask3 task = new MetadataTask3(callback);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (mainHandler != null) {
					mainHandler.post(new TrackInfoErrorRunnable3(this));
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
		// Only expandable playlists reread the manager's status: EXPANDED triggers a new expand
		// and SAVED a load with the 86400000 ms maximum age. Other statuses do nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio89456_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		listState = savedState.getParcelable("listState");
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable(INSTANCE_STATE_TRACK, pendingTrackItem);
		}
		outState.putString(INSTANCE_STATE_LAST_BAD_HTML, lastBadHtml);
		outState.putBoolean(INSTANCE_STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is saved only while the track info dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View findViewById = trackInfoView.findViewById(R.id.scrollview);
			if (findViewById != null) {
				trackInfoScrollY = findViewById.getScrollY();
				outState.putInt(INSTANCE_STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(INSTANCE_STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(INSTANCE_STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(INSTANCE_STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(INSTANCE_STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(INSTANCE_STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(INSTANCE_STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(INSTANCE_STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(INSTANCE_STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(INSTANCE_STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(INSTANCE_STATE_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service unless it is already bound or binding. It binds the cache service on
	 * every start, and onStop unbinds it each time. The three receivers are registered once each,
	 * then the now-playing display is refreshed and blinking resumes for a paused track.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlaybackMode(this);
		if (!serviceBound && !bindingInProgress) {
			bindingInProgress = true;
			Intent audioIntent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this,
					AudioService.class);
			audioIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio89456$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio89456$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio89456$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateNowPlaying();
		if (isPlayingCurrentPlaylist() && audioService.getState() == PlaybackState.Paused) {
			startTimeBlink();
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
	 * what onStart set up. trackTitleView and seekBar are nulled so the lazy lookups find them
	 * again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Radio89456_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (timeBlink != null) {
			timeBlink.stop();
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingInProgress = false;
		}
		unbindService(cacheServiceConnection);
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
