/*
 * Lists a radio playlist and controls playback through a bound AudioService and downloads through
 * a bound AudioCacheService. onCreate either builds the bundled playlist from resource arrays or
 * has the playlist manager service load or expand a stored one, whose result comes back through
 * the receiver registered in onStart. onStart binds both services and registers three receivers,
 * and onStop may save the playlist, cancels tasks, unbinds and unregisters them. User actions
 * become intents or calls on the services, while service broadcasts update views that are looked
 * up lazily by id and cached.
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
import android.content.res.AssetManager;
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

public class Radio89429 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Keys in the preferences file named after AudioActivity; setPlaylistMode and setRepeatMode
	 * write them, and the repeat toggle in onClick reads REPEAT_MODE back to pick the next mode.
	 */
	private static final String STORED_PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String STORED_PREF_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * One file name is given to the playlist manager for load, expand and save, so all three work
	 * on the same stored playlist.
	 */
	private static final String PLAYLIST_FILE_NAME = "Radio89429_playlist.json";

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate, except the list state,
	 * which onRestoreInstanceState reads.
	 */
	private static final String STATE_LIST_STATE = "listState";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_LAST_BAD_7HTML = "LastBad7Html";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATE_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_STATUS_TEXT = "StatusText";

	/**
	 * Scroll offset of the track info dialog, taken from its scroll view when the state is saved
	 * and restored in onCreate with 0 as default.
	 */
	int trackInfoScrollY;

	/**
	 * Added to list positions to get playlist indexes in clicks and context menus; it keeps its
	 * default of 0 in this class, so positions and indexes are equal.
	 */
	private int listOffset;

	/**
	 * Group ids for context menu entries; onContextItemSelected switches on the group and reads
	 * the list position from the item id.
	 */
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_CACHE_AND_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_CACHE_ONLY = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_CACHE = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_PLAY_NEXT = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_CACHE_PRIORITY = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE_FROM_CACHE = 19;

	private static boolean sFirstRun = true;

	/**
	 * Shared by all instances; resolves the action bar style in onCreate.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlaybackMode streamMode = PlaybackMode.STREAM;

	/**
	 * Created on first use by showToast and then reused, so a new message replaces the text of the
	 * one toast.
	 */
	private Toast toast = null;

	/**
	 * Playlist shown by the activity; the playlist manager receiver replaces it, and it stays null
	 * until a load or expansion finishes when the playlist is expandable.
	 */
	Playlist playlist;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	private ImageView backgroundImage;
	private ImageButton playButton, pauseButton, stopButton;

	/**
	 * Null until the service connection supplies it and again after onDestroy; onStop unbinds but
	 * leaves this reference set.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean audioCacheServiceConnected;

	/**
	 * True while bound to the audio service; onStop unbinds only when it is set.
	 */
	boolean serviceConnected = false;

	// Need to keep track of this manually to prevent multiple bindService() calls
	private boolean serviceBinding = false;

	/**
	 * Gate both the context menu entries and their handling; with these defaults only sharing is
	 * offered.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of giving it a share intent.
	 */
	private boolean shareActionEnabled = false;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean isRetainingInstance;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, which applies it once and
	 * clears it.
	 */
	private Parcelable listState;

	/**
	 * Refresh item kept by onCreateOptionsMenu; null before the menu exists or when no refresh
	 * action is wanted, and then spinner requests are held in startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	/**
	 * Text for the track info dialog; filled by applyTrackInfo, kept across recreation through the
	 * bundle and drawn by onPrepareDialog, which hides each section whose text is null or empty.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Item whose info is being fetched; saved in the bundle so onCreate knows a fetch was pending.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Running metadata task; cancelled in onDestroy and cleared by showTrackInfo once results
	 * arrive.
	 */
	Cancelable trackInfoLoader;
	/**
	 * Compared with a live stream's URI by isNewTrackInfo; a match skips the metadata fetch and
	 * shows empty stream info.
	 */
	volatile String lastBadHtml;
	/**
	 * True only for a fresh start; updateListAdapter may then auto-play track 0 and clears it once
	 * a playlist and a service are both present.
	 */
	boolean needsInitialSync;

	/**
	 * True when the resource arrays describe a playlist the manager must expand; decides between
	 * loading and saving through the manager and building the bundled list directly, and survives
	 * recreation.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Replaced on each playback state broadcast and cancelled in onStop.
	 */
	PlaylistCacheStatusTask cacheSyncTask;
	CacheStore audioTask;

	boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Last text passed to setTrackTitle; saved in the bundle and compared with the no-track string
	 * by the receivers.
	 */
	String statusText;

	private Radio89429$AudioServiceReceiver audioServiceReceiver;
	private Radio89429$SetRingtoneReceiver setRingtoneReceiver;
	private Radio89429$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Connection objects passed to bindService in onStart and playTrack and to unbindService in
	 * onStop.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection3(this);

	private ServiceConnection audioCacheConnection = new CacheServiceConnection2(this);

	/**
	 * Display rotation taken at the end of onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	/**
	 * Runs while playback is paused; stopTimeBlink stops it and forces the time view
	 * visible again.
	 */
	RepeatingTask timeBlink = new RepeatingTask(new BlinkRunnable3(this));

	/**
	 * Posted one second after updatePlaybackUi finds the service playing.
	 */
	Runnable updateTimeTask = new ProgressUpdateRunnable2(this);

	/**
	 * Builds the listening-to text: the title, then artist, album and year in parentheses, joined
	 * by commas with missing parts left out, then the URI if the item shows it. Example: title
	 * Song, no artist, album A, year 1999 gives Song (A, 1999). A blank title uses the URI alone,
	 * and a null item gives an empty name.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String s = "";
		if (item != null) {
			s = item.getTitle();
			if (s != null && s.length() > 0) {
				String art = item.getArtist();
				String alb = item.getAlbum();
				String year = item.getYear();
				boolean hasArt = (art != null && art.length() > 0) ? true : false;
				boolean hasAlb = (alb != null && alb.length() > 0) ? true : false;
				boolean hasYear = (year != null && year.length() > 0) ? true : false;
				if (hasArt || hasAlb || hasYear) {
					s += " (";
					if (hasArt) {
						s += art;
						if (hasAlb) {
							s += ", " + alb;
						}
						if (hasYear) {
							s += ", " + year;
						}
					} else if (hasAlb) {
						s += alb;
						if (hasYear) {
							s += ", " + year;
						}
					} else if (hasYear) {
						s += year;
					}
					s += ")";
				}
				// The URI is appended only when a title exists; the no-title branch below already
				// uses the URI as the whole name.
				if (item.showsUri()) {
					if (s.length() > 0) {
						s += " ";
					}
					s += item.getUri();
				}
			} else {
				// Without a title the URI is used, or an empty string when the URI is missing too.
				s = item.getUri();
				if (s != null && s.length() > 0) {
					s = item.getUri();
				} else {
					s = "";
				}
			}
		}
		// Even a null item yields the formatted listening_to string, with an empty argument.
		return getString(R.string.listening_to, s);
	}

	/**
	 * Checks external storage, a playlist, a valid item, that the item is not a live stream, and
	 * telephony for ringtones, then hands the item, playlist folder and sound type to
	 * SetRingtoneService. Each failed check shows a long toast instead.
	 */
	private void setAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An out-of-range position gives null here rather than being passed to getItem.
				AudioItem item = (playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
								.show();
					} else {
						Intent srIntent = new Intent(this, SetRingtoneService.class);
						srIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
						srIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist
								.getFolder());
						srIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
						startService(srIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored file with the given maximum age; the playlist
	 * manager receiver handles the loaded and not-loaded replies.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.action.LOAD", null,
				this, Radio89429_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use, otherwise swaps in the current playlist, then restores the
	 * saved scroll position and may run the initial sync. Nothing happens when listView is null.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89429));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Row and pixel offset written by savePlaybackState; the defaults of 0 put the list at
			// the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Auto-plays track 0 once on a fresh start when the service is idle, or is not playing
			// and holds another playlist; a service already playing is left alone. The flag is
			// cleared only when playlist and service both exist, so later calls try again until
			// then.
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (!audioService.isPlaying() && !isPlaylist)) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}

	/**
	 * Clears the loader and pending item, then posts LoadTrackRunnable3 to the handler instead of
	 * touching views directly.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata meta) {
		trackInfoLoader = null;
		gettingTrackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new LoadTrackRunnable3(this, item, meta));
		}
	}

	/**
	 * Fills the dialog fields from the item and its stream metadata. With metadata, the title gets
	 * the song title after a blank line, and the status block lists online state, current and
	 * unique listeners, peak, maximum and bitrate on separate lines. Without it only the item
	 * title is used. Artist, album and year are cleared in both cases, so their dialog sections
	 * stay hidden.
	 */
	void applyTrackInfo(AudioItem item, StreamMetadata meta) {
		// Compared by reference with the shared empty instance, which onPrepareDialog passes when
		// it skips the fetch.
		if (meta != null && meta != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (meta.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + meta.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(meta.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							meta.getCurrentListeners(), meta.getUniqueListeners()))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, meta.getPeakListeners()))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, meta.getMaxListeners()))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, meta.getBitrate())).toString();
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
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * different objects, stores it in preferences, and shows the message only when it is
	 * non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist asp = (audioService != null) ? audioService.getPlaylist() : null;
		if (asp != null) {
			asp.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STORED_PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The repeat mode goes to the service itself and to the activity's playlist, then is stored;
	 * commit writes the preference before returning.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STORED_PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Shows pause only when playing is true and the service is playing this activity's playlist;
	 * otherwise shows play. Exactly one of the two is visible. Both views are looked up lazily and
	 * cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isAudioServicePlaying = (playing && isPlayingFromService());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isAudioServicePlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isAudioServicePlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * cache service maps the URI to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * A null URI never counts as new; any other value is new unless it equals lastBadHtml.
	 */
	boolean isNewTrackInfo(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Selects the index, pushes the playlist to the service, turns off auto-resume and starts the
	 * service's play action for that index. With no service bound the playlist selection still
	 * changes but nothing plays.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
		if (adapter.getItem(trackIndex) != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", trackIndex);
				startService(intent);

				// Dropping the cached title view makes the next updatePlaybackUi look it up again
				// and reset the title to the new track.
				trackTitleView = null;

				// If not yet bound, binding with the play intent supplies the service later;
				// otherwise the controls are refreshed now.
				if (!serviceConnected) {
					serviceBinding = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Hands newList to the service while keeping its current track. When the service holds a
	 * different object for the same playlist, its selected index is carried over, re-found by item
	 * and then by URI if it no longer points at the playing item; a different playlist returns
	 * with the service unchanged. newList also takes the service's playback state.
	 */
	void syncServicePlaylist(Playlist newList) {
		if (audioService != null && newList != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				if (!serviceList.equals(playlist)) {
					if (!serviceList.isSamePlaylist(newList)) {
						return;
					}
					// Example: the service is on index 4 but its item 4 is not the current item;
					// finding the current item at 6 in newList makes 6 the selection, while -1
					// from both searches leaves newList's own index unchanged.
					int selectedIndex = serviceList.getCurrentIndex();
					if (selectedIndex == -1
							|| !AudioItem.isSame(serviceList.getItem(selectedIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							selectedIndex = newList.indexOf(item);
							if (selectedIndex == -1) {
								selectedIndex = newList.indexOfUri(item.getUri());
							}
						} else {
							selectedIndex = -1;
						}
					}
					if (newList.isValidIndex(selectedIndex)) {
						newList.setCurrentIndex(selectedIndex);
					}
				}
				newList.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newList);
			audioService.updatePlaylist();
		}
	}

	/**
	 * Null or empty messages show nothing; otherwise the single toast gets the new text and is
	 * shown again.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other type throws, so callers pass one of the
	 * three constants.
	 */
	private String ringtoneTypeName(int type) {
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
	 * Looks the time view up on first use and does nothing if the layout lacks it.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Stores the text in statusText even when the view is missing, so the title can still be saved
	 * and restored.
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
	 * Publishes a newly built named playlist as the manager's current one, then asks the manager
	 * to fill it from the four resource arrays and save it under the same file name. The spinner
	 * stays until the expanded broadcast or an expanding error hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio89429_PlaylistManager.class);
		Playlist newList = new PlaylistBuilder(this)
				.setName("Radio89429/radio_playlist_448077_260045_89429")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		// If the builder returns null, a toast is shown and the list is refreshed with the
		// existing playlist.
		if (newList != null) {
			Radio89429_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio89429_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio89429_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio89429_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio89429_track_types);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Records the first visible row and its pixel offset, which updateListAdapter restores with
	 * setSelectionFromTop, plus the playback state and current track when a playlist exists.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset defaults to 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
	 * True only when the service's playlist is the same playlist as this activity's; used
	 * throughout to ignore service events and controls for other playlists.
	 */
	final boolean isPlayingFromService() {
		return (audioService != null && playlist != null && playlist
				.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Nothing happens while timeCurrentView is null; otherwise blinking stops and the time is left
	 * visible.
	 */
	void stopTimeBlink() {
		if (timeBlink != null && timeCurrentView != null) {
			timeBlink.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text comes from the service's current track if it has one, otherwise from the
	 * playlist's current item, and finally from the action bar title; it is sent as plain text.
	 */
	private Intent buildShareIntent() {
		String s = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			// The no-track placeholder is never shared as a title.
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				s = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (s.length() > 0) {
					s += " ";
				}
				s += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			s = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (s.length() == 0) {
			s = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, s);
		return intent;
	}

	/**
	 * Before the menu exists the request is remembered and replayed by onCreateOptionsMenu.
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
	 * Looks the seek bar up on first use, then sets it and the time text to zero.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Also clears a pending request, so a spinner asked for before the menu existed does not
	 * appear later.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Refreshes title, time and buttons only when the service plays this playlist. The title is
	 * set only when the title view is not cached, so clearing trackTitleView forces a new title. A
	 * position of -1 shows 0:00, and while playing the progress runnable is posted after 1000 ms.
	 */
	final void updatePlaybackUi() {
		boolean isAudioServicePlaying = (audioService != null && isPlayingFromService());
		if (isAudioServicePlaying) {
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
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(updateTimeTask, 1000);
					}
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The intent carries only the file name, so the playlist to save is published to the manager
	 * first.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.action.SAVE", null,
				this, Radio89429_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		Radio89429_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts the repeating blink of the time view; stopTimeBlink reverses it.
	 */
	void startTimeBlink() {
		if (timeBlink != null) {
			timeBlink.start();
		}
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
	 * Dispatches control buttons by view id. Play pushes the playlist and starts playing at its
	 * current index, or 0 without a playlist; pause and stop send the service's actions. Prev and
	 * next go through the service when it plays this playlist, otherwise they only move the
	 * playlist's selection and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
							.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
							.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingFromService()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService
							.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingFromService()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService
							.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle indicator toggles between SEQUENTIAL and SHUFFLE and announces the
				// new mode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat cycle reads the stored preference rather than the playlist and steps
				// OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
						"com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE).getString(
						STORED_PREF_REPEAT_MODE, RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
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
	 * Resolved once in onCreate; -1 means not yet resolved.
	 */
	int themeId = -1;

	/**
	 * The menu item id carries the list position, and listOffset turns it into a playlist index.
	 * Recognised groups return true even when their guard blocks the action; unknown groups and an
	 * id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;

			switch (item.getGroupId()) {
			case CONTEXT_MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_GROUP_ALARM_SOUND:
				if (alarmSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {

							String s = buildNowPlayingText(audioItem);
							if (s.length() == 0) {
								s = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, s);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case CONTEXT_MENU_GROUP_PLAY:
				playTrack(position);
				break;
			case CONTEXT_MENU_GROUP_PLAY_NEXT:
				playTrack(position);
				break;
			case CONTEXT_MENU_GROUP_PAUSE:
				// Pause and stop act only on the row the service is currently playing in this
				// playlist.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
				playlist.isCurrentIndex(position)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
							.getClass());
					startService(intent);
				}
				break;
			case CONTEXT_MENU_GROUP_STOP:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
				playlist.isCurrentIndex(position)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
							.getClass());
					startService(intent);
				}
				break;
			case CONTEXT_MENU_GROUP_CACHE_PRIORITY:
				if (audioService != null && playlist != null) {
					boolean prioritized;
					// For the track now playing, the player is released before its URI gets
					// priority 0 in the cache; prioritized only decides whether the list is
					// redrawn.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setPriority(playlist.getItemUri(position), 0);
						}
						prioritized = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPriority(playlist.getItemUri(position), 0);
						prioritized = true;
					} else {
						prioritized = false;
					}
					if (prioritized) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						gettingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Uncacheable items and live streams are skipped. With the cache service bound,
			// download is called directly; otherwise a DOWNLOAD intent with the URI and the
			// autoplay flag starts the service. Cache-only below passes false in both places.
			case CONTEXT_MENU_GROUP_CACHE_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, true);
								} else {
									Intent cacheIntent = new Intent(
											"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
											audioItem.getUri());
									cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
			case CONTEXT_MENU_GROUP_CACHE_ONLY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							if (!audioItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.download(audioItem.getUri(), false, false);
								} else {
									Intent cacheIntent = new Intent(
											"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
											audioItem.getUri());
									cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; there is no intent fallback as for
			// download and delete.
			case CONTEXT_MENU_GROUP_CANCEL_CACHE:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_GROUP_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent cacheIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
									audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflates the radio controls into the stub; if inflation yields no view the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView label = (TextView) view.findViewById(R.id.track_title);
				if (label != null) {
					try {
						label.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Use XML-defined value
					}
				}
			}
		}

		// Looks up play, pause and stop and routes their clicks to onClick.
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

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
                ActionBarHelper.configure(actionBar, false, sThemeHelper.resolve(this, "classic"));
                ActionBarHelper.applyTheme(this, actionBar, themeId);
			}
		
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View bgFrosting = findViewById(R.id.background_frosting);
		if (bgFrosting != null) {
			bgFrosting.setBackgroundColor(0x7f333333);
		}

		boolean startTrackInfoLoad = false;
		// Restores track info, title and menu flags after recreation. A pending track info item or
		// an open info dialog means track info work resumes, which changes the load age below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState
					.getString(STATE_LAST_BAD_7HTML);
			String debugText = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackInfoItem = savedInstanceState
					.getParcelable(STATE_GETTING_TRACK_INFO);
			startTrackInfoLoad = (gettingTrackInfoItem != null) ? true
					: showingTrackInfo;

			trackInfoTitle = savedInstanceState
					.getString(STATE_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(STATE_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(STATE_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(STATE_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(STATE_TRACK_INFO_DESCRIPTION);

			trackInfoScrollY = savedInstanceState
					.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean(STATE_START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState
					.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistIsExpandable = savedInstanceState
					.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		}

		// Only a fresh start may auto-play in updateListAdapter.
		needsInitialSync = (savedInstanceState == null);

		// With no manager job running, an expandable playlist is loaded from the stored file with
		// a maximum age of one day, 24 × 60 × 60 × 1000 = 86,400,000 ms, or 0 when track info is
		// shown or pending; otherwise the bundled playlist is built and shown at once.
		if (!Radio89429_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Radio89429_track_types,
					R.array.Radio89429_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylist((!showingTrackInfo && !startTrackInfoLoad) ? 24 * 60L * 60L * 1000L
						: 0L);
			} else {
				// Not expandable, so must be bundled
				playlist = new PlaylistBuilder(this)
						.setName("Radio89429/radio_playlist_448077_260045_89429")
						.setResources(this, R.array.Radio89429_track_files,
								R.array.Radio89429_track_titles,
								R.array.Radio89429_track_descriptions,
								R.array.Radio89429_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// A manager job is already running: a fresh start recomputes expandability, a
			// recreated instance keeps its restored flags, and the spinner is requested while
			// expanding.
			if (savedInstanceState == null) {
				// Is this an expandable playlist?
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Radio89429_track_types,
						R.array.Radio89429_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio89429_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ViewHelper.setup(this);

		// Reads the current rotation into displayRotation.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Uses the raw adapter position as the item id; onContextItemSelected adds listOffset back.
	 * The ringtone entry also requires hasTelephony().
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		// Invalid positions get no menu entries at all; entries are added only for track info and
		// the enabled sound and share groups.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a non-null item, but the sound and share entries
				// are added either way.
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Each dialog is created once per id; onPrepareDialog fills or restarts its contents every
	 * time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory
					.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this))
					.setOnCancelListener(new ResetFlagCancelListener(this)).create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// The cancel listener lets the user abandon a running fetch.
			progressDialog.setOnCancelListener(new CancelDialogListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With the share action on, the share item gets a provider holding the intent built from
		// the current track.
		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item
						.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when a refresh action is wanted, and a spinner requested
		// earlier starts now.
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

	/**
	 * Cancels an unfinished metadata task and drops the service and background image references.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		AudioService as = audioService;

		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored; the superclass is called in both cases.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
						.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll position before expanding, so the refreshed list returns to the
			// same place.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		// Shuffle items leave handled false, so they also go on to ActionBarHelper and the
		// superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items count as handled only when a playlist exists.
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
		case R.id.goto_current_track:
			// Going to the current track only shows a toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		if (handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	/**
	 * Saves scroll position and playback state every time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();

		savePlaybackState();

		isRetainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			// Each section shows its heading, line and text only when its text is non-empty; an
			// empty title falls back to track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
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
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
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
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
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
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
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
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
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
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted so it runs after the view has laid out the new
							// description.
							scrollView.post(new ScrollViewOffsetRunnable(this, scrollView));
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
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Preparing the progress dialog starts the fetch: live streams get stream metadata
			// unless the URI matches lastBadHtml, assets are read through an asset file
			// descriptor, and other items by URI. Without an item an error runnable is posted
			// instead.
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String url = item.getUri();
					if (isNewTrackInfo(url)) {
						gettingTrackInfoItem = item;
						TrackLoadListener listener = new TrackLoadListener(this, item);
						MetadataTask2 task = new MetadataTask2(listener);
						trackInfoLoader = task;
						task.execute(item.getUri());
					} else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					gettingTrackInfoItem = item;
					TrackInfoLoadListener listener = new TrackInfoLoadListener(this,
							item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoLoader = task;
						AssetManager assets = getAssets();
						AssetFileDescriptor fd = null;
						String filename = null;
						try {
							filename = item.getUri();
							String subfolder = playlist != null ? playlist.getFolder() : null;
							if (subfolder != null && !"".equals(subfolder)) {
								// Example: folder music and URI a.mp3 open music/a.mp3; a null or
								// empty folder opens the URI as it is.
								filename = subfolder + "/" + filename;
							}
							fd = assets.openFd(filename);
							task.execute(fd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoLoader = null;
							gettingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable2(this, item));
							}
						}
					} else {
						MetadataTask3 task = new MetadataTask3(listener);
						trackInfoLoader = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, re-reads the manager's last status: EXPANDED runs the expansion
	 * again, SAVED reloads with a one-day maximum age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio89429_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60L * 60L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Held until onResume, which applies it to the list view.
		listState = savedInstanceState.getParcelable(STATE_LIST_STATE);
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
		// Marks that the instance is being retained across a configuration change.
		isRetainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also stored in the field, so onResume would apply it if the activity carries on.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST_STATE, listState);

		if (gettingTrackInfoItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO,
					gettingTrackInfoItem);
		}
		outState.putString(STATE_LAST_BAD_7HTML, lastBadHtml);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is read only while the dialog is showing; otherwise no offset is
		// written and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
		outState.putString(STATE_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		streamMode = PodcastPreferences.getPlaybackMode(this);

		// serviceBinding prevents a second bind while the first is still pending.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!audioCacheServiceConnected) {
			bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is registered once per start and unregistered in onStop, where its field
		// is set back to null.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio89429$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio89429$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio89429$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the controls up to date and resumes blinking if the service is paused on this
		// playlist; both do nothing while audioService is null.
		updatePlaybackUi();
		if (isPlayingFromService() && audioService.getState() == PlaybackState.Paused) {
			startTimeBlink();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistIsExpandable && !Radio89429_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (timeBlink != null) {
			timeBlink.stop();
		}

		// Unbinding resets both flags so the next onStart binds again; audioService itself stays
		// set until onDestroy.
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}
		if (audioCacheServiceConnected) {
			unbindService(audioCacheConnection);
			audioCacheServiceConnected = false;
		}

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

		// Drops cached views so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;

		// Also clears any pending spinner request, so it does not reappear when the activity
		// returns.
		hideProgressAction();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService as = audioService;
	}

}
