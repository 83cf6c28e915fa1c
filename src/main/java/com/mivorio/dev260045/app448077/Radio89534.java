/*
 * Shows a radio playlist in a list with play, pause and stop buttons, and drives AudioService
 * through start intents plus a bound connection object built with this activity. The playlist is
 * either built straight from resource arrays in onCreate or, when expandable, loaded or expanded
 * by Radio89534_PlaylistManager, whose broadcasts reach PlaylistManagerReceiver and come back
 * through syncServicePlaylist, bindPlaylistToList and savePlaylist. onStart binds the audio and
 * cache services and registers three receivers that onStop removes again, so the receivers only
 * act between those two calls. Package-private fields such as playlist, service, seekBar,
 * positionTicker and the track info strings are shared with those receivers, connection objects
 * and runnables.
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
import android.view.ViewGroup;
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

public class Radio89534 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sInitialized = true;
	private static ThemeHelper sThemeHelper = new ThemeHelper();

	// Persistent instance state
	private static final String ID_LIST_STATE = "listState";
	/**
	 * Keys for the Bundle written in onSaveInstanceState; onCreate reads them back, except the
	 * list-state key, which onRestoreInstanceState reads and onResume applies to the list view.
	 */
	private static final String ID_GETTING_TRACKINFO = "GettingTrackInfo";
	private static final String ID_FLAG_SHOWING_TRACKINFO = "ShowingTrackInfo";
	private static final String ID_LAST_BAD7_HTML = "LastBad7Html";
	private static final String ID_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String ID_INFO_TITLE = "TrackInfoTitle";
	private static final String ID_INFO_ALBUM = "TrackInfoAlbum";
	private static final String ID_INFO_ARTIST = "TrackInfoArtist";
	private static final String ID_INFO_YEAR = "TrackInfoYear";
	private static final String ID_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String ID_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String ID_START_PROGRESS_ACTION = "StartProgressWhenActionReady";
	private static final String ID_STATUS_TEXT = "StatusText";
	private static final String ID_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String ID_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	/**
	 * -1 means not resolved yet; onCreate asks ActionBarHelper once, and the id is then reused for
	 * the action bar theme and for the fallback share text built from the action bar title.
	 */
	private int themeId = -1;

	// Persistent application state
	private static final String KEY_TRACK_INDEX = "currentTrack";
	/**
	 * These keys live in getPreferences(MODE_PRIVATE), which is private to this activity. bindPlaylistToList
	 * reads the list index and top back to restore the scroll position.
	 */
	private static final String KEY_PLAYER_STATE = "playerState";
	private static final String KEY_LIST_INDEX = "listIndex";
	private static final String KEY_LIST_TOP = "listTop";
	/**
	 * Name of the shared preferences file that stores PLAYLIST_MODE and REPEAT_MODE; it is opened
	 * by name with getSharedPreferences, unlike the list position keys above, which live in
	 * getPreferences.
	 */
	private static final String KEY_INSTANCE_MODE = "com.mivorio.dev260045.app448077.AudioActivity";

	// Dialogs
	private static final int DLG_ABOUT = 0;
	/**
	 * Dialog ids for showDialog: preparing DLG_FETCHING_TRACK_INFO starts the metadata fetch, and
	 * DLG_TRACK_INFO renders the track* fields that the fetch fills.
	 */
	private static final int DLG_TRACK_INFO = 2;
	private static final int DLG_FETCHING_TRACK_INFO = 3;

	/**
	 * List bound to the UI; null until built in onCreate or delivered by PlaylistManagerReceiver.
	 * It may be a different object from service.getPlaylist(), so code asks isSamePlaylist rather
	 * than comparing references when deciding whether the service is playing this list.
	 */
	Playlist playlist;
	private PlaybackMode playerMode = PlaybackMode.STREAM;
	/**
	 * Created lazily by showToast and reused for every message, so a new message replaces the text
	 * of the toast already shown.
	 */
	private Toast statusToast = null;

	/**
	 * Cleared in onStop after unbinding; while false, playTrackAt binds again with its play
	 * intent.
	 */
	boolean serviceConnected = false;
	/**
	 * Set when a bind is requested and cleared in onStop; onStart skips binding while it is true,
	 * but playTrackAt looks only at serviceConnected.
	 */
	private boolean serviceBinding = false;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Shared with the audio receiver, which resets it on Preparing and Stopped; onStop clears it,
	 * and the Stopped branch looks it up again when it is null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;

	CacheStore cacheStore;
	/**
	 * Holds the only live cache sync task: the audio receiver cancels the previous one before
	 * starting a new one on each state change, and onStop cancels and drops it.
	 */
	CacheSyncTask89534 cacheSyncTask;

	boolean cacheServiceBound;
	
	/**
	 * Menu feature switches that are never changed here: with these values only the share entry is
	 * added to the context menu, so the ringtone, notification and alarm branches of
	 * onContextItemSelected do nothing, and the options menu removes its share action.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;
	/**
	 * Content view of the track info dialog, inflated in onCreateDialog; onPrepareDialog fills it
	 * and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	boolean blinkVisible = false;
	boolean showingTrackInfo;
	/**
	 * Handler bound to the looper of the thread that builds the activity, which is the main
	 * thread, so runnables posted through it run where views may be touched.
	 */
	private final Handler uiHandler = new Handler();
	private int lastRotation = -1;
	
	/**
	 * Null until a connection sets it and again after onDestroy; every use checks it first, and a
	 * null service turns play, pause and stop into no-ops.
	 */
	AudioService service;
	private Radio89534$AudioServiceReceiver audioServiceReceiver;
	private Radio89534$SetRingtoneReceiver ringtoneReceiver;
	private Radio89534$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Callback objects for bindService; onStop passes the same instances to unbindService, so they
	 * must not be replaced while bound.
	 */
	private ServiceConnection connection = new AudioServiceConnection89534(this);
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection89534(this);
	private TextView trackTitleView;
	/**
	 * Last text passed to setTrackTitle, recorded even when no view existed; it is saved across
	 * recreation and compared with no_track by the audio receiver.
	 */
	String statusText;
	
	int trackInfoScrollY;
	private boolean playlistExpandable;
	private boolean retainingConfig;
	/**
	 * Track info dialog content, filled by applyTrackMetadata, saved in onSaveInstanceState and
	 * restored in onCreate; onPrepareDialog hides any section whose string is null or empty.
	 */
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	private Parcelable listState;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * URI whose status page is not fetched again, because hasNewHtml returns false for it;
	 * declared volatile so a write made on another thread is visible to the UI thread.
	 */
	volatile String lastBadHtml;
	/**
	 * The metadata task in flight; cancelled in onDestroy, cleared by postTrackMetadata and by the
	 * asset-open failure path.
	 */
	Cancelable infoTask;
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists and carried across
	 * recreation.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the menu existed: showProgressAction sets it when
	 * refreshMenuItem is null, and onCreateOptionsMenu replays it once the item is found.
	 */
	private boolean startProgressWhenReady;
	private ImageView backgroundImage;
	/**
	 * True only on a fresh start; bindPlaylistToList uses it once to sync playback with the
	 * service and then clears it, so recreation after rotation does not restart playback.
	 */
	boolean firstLoad;
	/**
	 * Added to each list position to get a playlist index and never assigned here, so it stays 0
	 * and positions map directly to indices; context menu item ids carry the raw position and get
	 * the offset added when selected.
	 */
	private int listOffset;
	
	/** Run on a timer to update the UI as playback progresses */
	RepeatingTask positionTicker = new RepeatingTask(new BlinkRunnable89534(this));

	/**
	 * Posted on the time view one second ahead by refreshPlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable89534(this);


	
	/**
	 * Builds the share text for an item: the title, then the non-empty artist, album and year in
	 * parentheses, then the URI for items that show it, all wrapped in the listening_to string.
	 * For title Song, artist A, no album and year 1999 the inner text is Song (A, 1999). A null
	 * item passes an empty string to listening_to.
	 */
	private String describeTrack(AudioItem item) {
		String desc = "";

		if (item != null) {
			// Add name
			desc = item.getTitle();
			// Without a title the URI stands alone and artist, album, year and the showsUri suffix
			// are skipped; with neither title nor URI the inner text is empty.
			if (desc == null || desc.length() <= 0) {
				desc = item.getUri();
				if (desc == null || desc.length() <= 0)
					desc = "";
				else
					desc = item.getUri();
			} else {
				// Add details
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				boolean hasDetails = hasArtist || hasAlbum || hasYear;

				// Commas only separate present parts: artist and year give A, 1999, album alone
				// gives just its name, and no details leave the title without parentheses.
				if (hasDetails) {
					desc = desc + " (";
					if (hasArtist) {
						desc = desc + artist;

						if (hasAlbum)
							desc = desc + ", " + album;
						if (hasYear)
							desc = desc + ", " + year;
					} else {
						if (hasAlbum) {
							desc = desc + album;

							if (hasYear)
								desc = desc + ", " + year;
						} else if (hasYear)
							desc = desc + year;
					}

					desc = desc + ")";
				}

				// Add URI for radio streams
				if (item.showsUri())
					desc = desc + " " + item.getUri();
			}
		}

		// Return the value
		return getString(R.string.listening_to, desc);
	}

	/**
	 * Checks run in order and each failure shows a toast: external storage mounted, a playlist
	 * present, a valid index, a non-live track, and telephony only for TYPE_RINGTONE, so
	 * notification and alarm sounds work without it. The work is handed to SetRingtoneService with
	 * the item, the playlist folder and the type; its result comes back as a broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int pos, int type) {
		// Check for external storage
		final String state = Environment.getExternalStorageState();
		final boolean mounted = Environment.MEDIA_MOUNTED.equals(state);
		if (mounted) {
			// See if we have a playlist to work from
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(pos))
					item = playlist.getItem(pos);
				
				if (item != null) {
					final boolean isLive = item.getTrackType().isLiveStream();
					if (isLive)
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					else if (hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE)) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, accepting a copy no older than
	 * cacheMillisecs. The answer arrives as PLAYLIST_LOADED, which binds the list, or
	 * PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist instead.
	 */
	private void requestPlaylistLoad(long cacheMillisecs) {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.action.LOAD", null, this,
				Radio89534_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89534_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheMillisecs);
		startService(intent);
	}

	/**
	 * Puts playlist into the list: the first call creates the PlaylistAdapter and later calls swap
	 * its playlist. It then restores the scroll position that saveListPosition stored, defaulting
	 * to row 0 at offset 0. Does nothing when lv is null.
	 */
	void bindPlaylistToList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				// Set an adapter so that we have a scrollable list
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89534));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) 
					adapter.setPlaylist(playlist);
			}
			
			// Restore the previous list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int listIndex = prefs.getInt(KEY_LIST_INDEX, 0);
				final int listTop = prefs.getInt(KEY_LIST_TOP, 0);
				// The index is the first visible row and listTop its pixel offset, so the list
				// comes back exactly where it was scrolled.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Make the UI match the current player state
			if (firstLoad && (playlist != null) && (service != null)) {
				// On a fresh start, track 0 is played when the service is idle, or paused on a
				// different list; if the service is playing, or paused on this list, its state is
				// kept. firstLoad is cleared only once both playlist and service are present, so a
				// later call can still do this.
				boolean isSameList = playlist.isSamePlaylist(service.getPlaylist());
				boolean isIdle = service.isIdle();
				if (isIdle || (service.isPaused()
						&& !isSameList)) {
					playTrackAt(0);
				}
				
				firstLoad = false;
			}
		}
	}

	/**
	 * Clears the in-flight task and pending item before posting, so onSaveInstanceState stops
	 * saving the item as pending; the UI work runs later on the main thread through
	 * PlayTrackRunnable89534.
	 */
	void postTrackMetadata(AudioItem item, StreamMetadata metadata) {
		infoTask = null;
		pendingTrackItem = null;
		if (uiHandler != null)
			uiHandler.post(new PlayTrackRunnable89534(this, item, metadata));
	}

	/**
	 * Fills the track info fields from the item and the stream's status data.
	 */
	final void applyTrackMetadata(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference as the no-data marker, and item must not
		// be null. With a song title the dialog title becomes the item title, a blank line and the
		// song, e.g. Radio X, blank line, Tune. Artist, album and year are always cleared here, so
		// those dialog sections are hidden for this item.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				trackTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				trackTitle = item.getTitle();
			// Five lines: online when status is non-zero and offline otherwise, then current and
			// unique listeners, peak listeners, maximum listeners and bitrate, each from a
			// formatted string resource.
			trackShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}
	
	/**
	 * Sets the mode on both the UI playlist and the service's playlist, since they may be separate
	 * objects, then stores its name under PLAYLIST_MODE, which getPlaylistMode reads before
	 * anything else; commit writes synchronously. A null or empty message, as the options menu
	 * passes, shows no toast.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String message) {
		// Apply the mode to the playlist(s)
		if (playlist != null)
			playlist.setPlaylistMode(mode);

		Playlist servicePlaylist = null;
		if (service != null)
			servicePlaylist = service.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);

		// Save the setting
		SharedPreferences instancePrefs = getSharedPreferences(KEY_INSTANCE_MODE, MODE_PRIVATE);
		if (instancePrefs != null) {
			SharedPreferences.Editor editor = instancePrefs.edit();
			if (editor != null) {
				// Save the mode
				editor.putString("PLAYLIST_MODE", mode.name());
				
				// Commit the changes
				editor.commit();
			}
		}
		
		// Show the message
		if ((message != null) && (message.length() > 0)) 
			showToast(message);
	}
	
	/**
	 * Pushes the mode to the service and the UI playlist and stores it under REPEAT_MODE, which
	 * the repeat indicator reads to pick the next mode; options menu callers pass null and get no
	 * toast.
	 */
	private void applyRepeatMode(RepeatMode mode, String message) {
		// Apply the mode to the service and the playlist
		if (service != null)
			service.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
			
		// Save the setting
		SharedPreferences instancePrefs = getSharedPreferences(KEY_INSTANCE_MODE, MODE_PRIVATE);
		if (instancePrefs != null) {
			SharedPreferences.Editor editor = instancePrefs.edit();
			if (editor != null) {
				// Save the repeat mode
				editor.putString("REPEAT_MODE", mode.name());
				
				// Commit the changes
				editor.commit();
			}
		}
		
		// Show the message
		if ((message != null) && (message.length() > 0)) 
			showToast(message);
	}

	/**
	 * Exactly one of play and pause is visible once both views exist. Pause shows only when
	 * isPlaying is true and the service is playing this list, so with the service playing another
	 * list the play button stays visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// See if this is affecting the same list
		final boolean showPause = isPlaying && isPlayingPlaylist();
		
		// Set play button state
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			// Currently playing?
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		// Set pause button state
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			// Currently playing?
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Determines whether the given URI has already been downloaded to the cache.
	 */
	final boolean isCachedFile(String uri) {
		// The checks short-circuit, so getLocalPath is only asked for a non-empty URI and only
		// while the cache service is bound; an unbound cache counts as not cached.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * True for any non-null URI other than lastBadHtml; when false, onPrepareDialog posts empty
	 * metadata instead of fetching the status page.
	 */
	boolean hasNewHtml(String uri) {
		return ((uri != null) && !uri.equals(lastBadHtml) 
				);
	}

	/**
	 * Selects pos in the UI playlist, hands the list to the service and sends the service's play
	 * action with TRACK_INDEX. The item comes from the list adapter, so an adapter must already be
	 * set; with no service nothing is started.
	 */
	void playTrackAt(int pos) {
		// Set the current track index
		if (playlist != null)
			playlist.setCurrentIndex(pos);
		
		// Start the service
		AudioItem item = (AudioItem)getListAdapter().getItem(pos);
		if (item != null) {
			// Begin playing the list
			if (service != null) {
				// Start the service
				service.setPlaylist(playlist);
				service.updatePlaylist();
				service.setAutoResume(false);
				
				Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
				intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", pos);
				
				startService(intent);
				
				// Show the track title
				trackTitleView = null;
				
				// The title view cache was just dropped, so refreshPlaybackUi fills the title from
				// service.getNowPlayingText(); when not connected yet, the same play intent is
				// also used to bind.
				if (!serviceConnected) {
					// Connect the service
					serviceBinding = true; 
					bindService(intent, connection, Context.BIND_AUTO_CREATE);
				} else {
					// Update the UI
					refreshPlaybackUi();
				}
			}
		}
	}

	/**
	 * Hands the given playlist to the service, keeping the service's current track and state.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		// When the service already has a list that is not this activity's playlist, the new list
		// must be the same playlist by isSamePlaylist or the service is left untouched; the new
		// list's current index is then aligned with the service's current item. Its playback state
		// is copied from the service, and with no service list the new list is handed over as it
		// is. Nothing happens if service or newPlaylist is null.
		if (service != null && newPlaylist != null) {
			// See if there is a current playlist in the service
			Playlist servicePlaylist = service.getPlaylist();
			if (servicePlaylist != null) {
				// See if the playlists are the same before finding the current track
				if (!servicePlaylist.equals(playlist)) {
					// Leave the service alone if the lists are incompatible
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;

					// If we have a track index, ensure that it points to the correct track
					int songIndex = servicePlaylist.getCurrentIndex();
					// The service list's own index is copied as is only if it points at the
					// service's current item. Otherwise the item is searched in the new list,
					// first by item and then by URI; e.g. found at 5 sets index 5, while -1 fails
					// isValidIndex and leaves the new list's index unchanged.
					if ((songIndex == -1) || !AudioItem.isSame(servicePlaylist.getItem(songIndex), service.getCurrentItem())) {
						AudioItem item = service.getCurrentItem();
						if (item != null) {
							songIndex = newPlaylist.indexOf(item);
							if (songIndex == -1)
								songIndex = newPlaylist.indexOfUri(item.getUri());
						} else
							songIndex = -1;
					}

					if (newPlaylist.isValidIndex(songIndex))
						newPlaylist.setCurrentIndex(songIndex);
				}

				// Match the playback state of the player
				newPlaylist.setPlaybackState(service.getState());
			}

			service.setPlaylist(newPlaylist);
			service.updatePlaylist();
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(Radio89534.this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException, and setRingtone is only called with the three handled types.
	 */
	private String getSoundTypeName(int sound_type) {
		switch (sound_type) {
			case RingtoneManager.TYPE_RINGTONE:			return getString(R.string.ringtone);
			case RingtoneManager.TYPE_NOTIFICATION:		return getString(R.string.notification_sound);
			case RingtoneManager.TYPE_ALARM:			return getString(R.string.alarm_sound);
			default:									throw new IllegalArgumentException("Invalid type: " + sound_type);
		}
	}

	/**
	 * The time view is looked up lazily, so this works before the view is cached and after onStop
	 * clears other views; a layout without the view is ignored.
	 */
	void setCurrentTime(String value) {
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(value);
	}

	/**
	 * statusText is recorded even when the layout has no title view, so it is still saved and
	 * restored.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
	/**
	 * Builds a named playlist without track resources, using the current modes, stores it as the
	 * manager's current playlist and asks the manager to fill it from the four resource arrays and
	 * save it to the JSON file. The spinner stays until the receiver gets PLAYLIST_EXPANDED or an
	 * ERROR_EXPANDING status. If the builder returns null, a toast is shown and the existing
	 * playlist, possibly null, is bound instead.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio89534_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this)
				.setName("Radio89534/radio_playlist_448077_260045_89534")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(this.getClass().getName());
		Playlist tempPlaylist = builder.build();
		if (tempPlaylist != null) {
			Radio89534_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89534_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89534_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89534_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89534_track_types);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89534_playlist.json");
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindPlaylistToList(getListView());
		}
	}
	
	/**
	 * Priority: the saved PLAYLIST_MODE preference, then the UI playlist, then the service, then
	 * SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		SharedPreferences instancePrefs = getSharedPreferences(KEY_INSTANCE_MODE, MODE_PRIVATE);
		if (instancePrefs != null) {
			String savedMode = instancePrefs.getString("PLAYLIST_MODE", null);
			if (savedMode != null)
				mode = PlaylistMode.valueOf(savedMode);
		}
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (service != null)
				mode = service.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		
		return mode;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}
	
	/**
	 * Stores the first visible row and its top pixel offset for bindPlaylistToList, plus the
	 * playlist's playback state and current index when a playlist exists; a list with no children
	 * gives offset 0. Called from onPause and before a refresh.
	 */
	private void saveListPosition() {
		final int index = getListView().getFirstVisiblePosition();
		final View listItem = getListView().getChildAt(0);
		final int listTop = (listItem == null) ? 0 : listItem.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Save settings
				editor.putInt(KEY_LIST_INDEX, index);
				editor.putInt(KEY_LIST_TOP, listTop);
				
				// Save current state
				if (playlist != null) {
					editor.putString(KEY_PLAYER_STATE, playlist.getPlaybackState().name());
					editor.putInt(KEY_TRACK_INDEX, playlist.getCurrentIndex());
				}
				
				// Commit the changes
				editor.commit();
			}
		}
	}

	/**
	 * Determines whether the service is currently playing this list.
	 * @return true if the service is playing this list. 
	 */
	final boolean isPlayingPlaylist() {
		return (service != null) && (playlist != null) && playlist.isSamePlaylist(service.getPlaylist());
	}
	
	/**
	 * Only PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager is treated as having
	 * it, so the ringtone entry stays available.
	 */
	private boolean hasTelephony() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * When the service has a current track, the text is its now-playing text, skipped if empty or
	 * equal to no_track, wrapped in listening_to, plus the URI for items that show it; otherwise
	 * it is describeTrack of the UI playlist's current item. Whatever is still empty falls back to
	 * listening_to with the action bar title. E.g. now-playing no_track on a stream that shows its
	 * URI shares the bare URI.
	 */
	private Intent buildShareIntent() {
		// Describe the track that we're listening to
		String desc = "";
		if (service != null && service.hasCurrentTrack()) {
			String trackTitle = service.getNowPlayingText();
			
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				desc += getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem item = service.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (desc.length() > 0)
						desc += " ";
					desc += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex()!=-1) {
			desc = describeTrack(playlist.getCurrentItem());
		}
		
		if (desc.length() == 0) {
			desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		// Prepare the share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
		
		// Return the result
		return shareIntent;
	}
	
	/**
	 * Shows the spinner in place of the refresh item or, before the menu exists, sets
	 * startProgressWhenReady so onCreateOptionsMenu shows it later.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else
			startProgressWhenReady = true;
	}
	
	/**
	 * Also drops any pending request, so a spinner asked for before the menu existed is not shown
	 * later.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) 
			refreshMenuItem.setActionView(null);
		startProgressWhenReady = false;
	}
	
	/**
	 * Acts only when the service is playing this list. A position of -1, or a service with no
	 * current track, shows 0:00. While playing, positionUpdater is posted one second ahead on the
	 * time view, and the buttons follow the service's isPlaying.
	 */
	final void refreshPlaybackUi() {
		if (service != null) {
			// See if this is the playlist that we're playing
			if (isPlayingPlaylist()) {
				// Update the current time and seekbar
				if (service.hasCurrentTrack()) {
					// Set the title if it isn't shown yet
					if (trackTitleView == null)
						setTrackTitle(service.getNowPlayingText());
					
					// Set the current position
					final int position = service.getPosition();
					if (position != -1)
						setCurrentTime(TimeFormatter.format(position));
					else
						setCurrentTime("0:00");
					
					// Restart position ticker
					final boolean isPlaying = service.isPlaying();
					if (isPlaying) {
						if (currentTimeView != null)
							currentTimeView.postDelayed(positionUpdater, 1000);
					}
				} else {
					// Reset the position
					setCurrentTime("0:00");
				}
				
				// Update the play/pause buttons
				final boolean isPlaying = service.isPlaying();
				updatePlayPauseButtons(isPlaying);
			}
		}
	}
	
	/**
	 * The playlist reaches the manager through its static setCurrentPlaylist rather than the
	 * intent, so it is set before the service is started.
	 */
	final void savePlaylist() {
		// Save the playlist
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.action.SAVE", null, this,
				Radio89534_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89534_playlist.json");
		Radio89534_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Pass through to the activity hooks
		ActivityHooks.onBackPressed(this);
		
		super.onBackPressed();
	}

	
	@Override
	public void onClick(View view) {
		if (view != null) {
			// See which button was clicked
			int id = view.getId();
			// Play hands the whole UI playlist to the service and starts at its current index, or
			// 0 with no playlist; PLAYER_TYPE 3 matches the value onStart binds with.
			if (id == R.id.play) {
				if (service != null) {
					// Hand the playlist to the service and start playback
					service.setPlaylist(playlist);
					service.updatePlaylist();
					
					Intent startIntent = new Intent(service.getPlayAction(), null, this, service.getClass());
					startIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (service != null) 
					startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
			} else if (id == R.id.stop) {
				if (service != null) 
					startService(new Intent(service.getStopAction(), null, this, service.getClass()));
			} else if (id == R.id.prev) {
				// When the service plays this list it moves itself; otherwise only the local
				// cursor moves and the adapter redraws to show it, without starting playback.
				if (isPlayingPlaylist())
					startService(new Intent(service.getPreviousAction(), null, this, service.getClass()));
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null)
						baseAdapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				if (isPlayingPlaylist())
					startService(new Intent(service.getNextAction(), null, this, service.getClass()));
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
					if (baseAdapter != null)
						baseAdapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the indicator
				// toggles between the two.
				PlaylistMode pMode = getPlaylistMode();
				if (pMode == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF based on the saved REPEAT_MODE, which is
				// OFF when none is saved, not on the playlist's current mode.
				RepeatMode rMode = getDefaultRepeatMode();
				SharedPreferences instancePrefs = getSharedPreferences(KEY_INSTANCE_MODE, MODE_PRIVATE);
				String savedRepeat = (instancePrefs != null) ? instancePrefs.getString("REPEAT_MODE", null) : null;
				if (savedRepeat != null)
					rMode = RepeatMode.valueOf(savedRepeat);
				switch (rMode) {
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			} 
		}
	}

	/**
	 * The item id holds the list position set in onCreateContextMenu and the group id the action;
	 * unknown groups and an id of -1 go to super, everything else reports handled.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			
			// The group id tells which context menu action was chosen
			switch (item.getGroupId()) {
				case 1: // ringtone
					if (ringtoneMenuEnabled)
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);	
					break;
				case 2: // notification sound
					if (notificationMenuEnabled)
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);	
					break;
				case 3: // alarm sound
					if (alarmMenuEnabled) 
						setRingtone(index, RingtoneManager.TYPE_ALARM);	
					break;

				case 14: // play
					playTrackAt(index);
					break;
				case 15: // play
					playTrackAt(index);
					break;
				case 16: // pause
					// Pause and stop act only when the service plays this list and the chosen row
					// is its current track; other rows are ignored.
					if (service != null && playlist != null) {
						// Pause if currently playing
						final boolean isPlaying = playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isPlaying) {
							// Start loading the track...
							service.updatePlaylist();
							service.setAutoResume(false);
							
							// ...and then pause it
							Intent intent = new Intent(service.getPauseAction(), null, this, service.getClass());
							startService(intent);
						}
					}
					break;
				case 17: // stop
					if (service != null && playlist != null) {
						// Stop if currently playing
						final boolean isPlaying = playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isPlaying) {
							// Start loading the track...
							service.updatePlaylist();
							service.setAutoResume(false);
							
							// ...and then stop it
							Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
							startService(intent);
						}
					}
					break;
				case 4: // share
					// Enabled?
					if (shareMenuEnabled) {
						// Playlist loaded?
						Intent shareIntent = null;
						// Shares describeTrack of the chosen row, not the now-playing text, and
						// falls back to the action bar title when that is empty.
						if (playlist != null) {
							// Get the selected item
							AudioItem pendingItem = playlist.getItem(index);
							if (pendingItem != null) {
								String desc = describeTrack(pendingItem);
								if (desc.length() == 0)
									desc = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
				
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}
						
						// Share it
						if (shareIntent != null)
							startActivity(shareIntent);
					}
					break;
				case 19: // delete cached file
					// Playlist loaded?
					if (playlist != null) {
						// Get the selected item
						AudioItem pendingItem = playlist.getItem(index);
						if (pendingItem != null) {
							// A bound cache service is called directly; otherwise the DELETE
							// action starts the cache service with the URI, so deletion works
							// unbound too.
							if (cacheService != null) {
								cacheService.deleteItem(pendingItem.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", pendingItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				case 18: // listen next
					// Both branches set the row's URI to cache priority 0, and the current row
					// also has its player released. The list redraws only if something changed, so
					// with the cache service unbound and another row chosen nothing happens.
					if (service != null && playlist != null) {
						boolean changed = false;
						final boolean isCurrent = playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(index);
						if (isCurrent) {
							// Start loading the track...
							service.updatePlaylist();
							service.setAutoResume(false);
							
							// ...then clear the pending queue
							service.releasePlayer();
							
							if (cacheService != null) 
								cacheService.setPriority(playlist.getItemUri(index), 0);
							
							changed = true;
						} else if (cacheService != null) {
							cacheService.setPriority(playlist.getItemUri(index), 0);
							changed = true;
						}
						
						// Update the UI
						if (changed) {
							BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
							if (baseAdapter != null)
								baseAdapter.notifyDataSetChanged();
						}
					}
					break;
				case 12: // download to the cache
					// Playlist loaded?
					if (playlist != null) {
						// Get the selected item
						AudioItem pendingItem = playlist.getItem(index);
						if (pendingItem != null) {
							// Only cacheable, non-live items are downloaded. The third argument
							// matches the AUTOPLAY extra of the unbound path: false here, true for
							// download-and-play.
							if (pendingItem.isCacheable() && !pendingItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(pendingItem.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", pendingItem.getUri());
									intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				case 11: // download to the cache and play
					// Playlist loaded?
					if (playlist != null) {
						// Get the selected item
						AudioItem pendingItem = playlist.getItem(index);
						if (pendingItem != null) {
							if (pendingItem.isCacheable() && !pendingItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.download(pendingItem.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", pendingItem.getUri());
									intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}						
					break;
				case 13: // cancel download
					// Cancelling needs a bound cache service; while unbound the request is
					// dropped.
					if (playlist != null && cacheService != null) {
						// Get the selected item
						AudioItem pendingItem = playlist.getItem(index);
						if (pendingItem != null)
							cacheService.cancelDownload(pendingItem.getUri());
					}
					break;
				case 6: // track info
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(index);
						if (trackItem != null) {
							trackItem.getTrackType().isLiveStream();
							// The item is kept in pendingTrackItem; preparing the progress dialog
							// reads it and starts the metadata fetch.
							pendingTrackItem = trackItem;
							showDialog(DLG_FETCHING_TRACK_INFO);
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else
			handled = super.onContextItemSelected(item);
		
		return handled;
	}
	
	/**
	 * Sets up the controls and action bar, restores saved fields, then gets the playlist in one of
	 * three ways: a load request for expandable playlists, a direct build from resources
	 * otherwise, or, while the manager is already loading or expanding, only waiting for its
	 * broadcasts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflate the radio controls
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own id instead of overriding it; if inflation
			// gives nothing the stub is hidden.
			musicControls.setInflatedId(ViewGroup.NO_ID);
			View view = musicControls.inflate();
			if (view == null)
				musicControls.setVisibility(View.GONE);
			else {
				final TextView trackTitle = (TextView) view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// An invalid color string is ignored and the default title color stays.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
						
					}
				}
			}
		}
		
		// Initialize the UI
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		
		// Resolved once; a value already set is kept.
		if (themeId==-1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
				
		// Apply the theme to the action bar
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.configure(ab, false, sThemeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		
		// Initialize the audio controls
		final ListView lv = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(lv);
		
		// Set the background frosting
		View frosting = findViewById(R.id.background_frosting);
		// ARGB with alpha 0x7f: a half-transparent dark grey laid over the background.
		if (frosting != null) 
			frosting.setBackgroundColor(0x7f333333);
		
		// Restore the saved state if necessary
		boolean trackInfoPending;
		if (savedInstanceState == null) {
			trackInfoPending = false;
		} else {
			// Restore the track info flag
			showingTrackInfo = savedInstanceState.getBoolean(ID_FLAG_SHOWING_TRACKINFO);
			
			// Restore track info and get the info task
			lastBadHtml = savedInstanceState.getString(ID_LAST_BAD7_HTML);
			String message = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(ID_GETTING_TRACKINFO);
			// Track info counts as pending when an item was being fetched or the dialog was
			// showing; this sets the load's maximum age to 0 below.
			trackInfoPending = (pendingTrackItem != null) || showingTrackInfo;
			trackTitle = savedInstanceState.getString(ID_INFO_TITLE);
			trackAlbum = savedInstanceState.getString(ID_INFO_ALBUM);
			trackArtist = savedInstanceState.getString(ID_INFO_ARTIST);
			trackYear = savedInstanceState.getString(ID_INFO_YEAR);
			trackShoutcast = savedInstanceState.getString(ID_INFO_SHOUTCAST);
			trackDescription = savedInstanceState.getString(ID_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(ID_INFO_SCROLL_Y, 0);
			
			// Read the status text
			statusText = savedInstanceState.getString(ID_STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);

			// Show/hide the indeterminate progress indicator as needed 
			startProgressWhenReady = savedInstanceState.getBoolean(ID_START_PROGRESS_ACTION);
			
			// Ensure that the refresh item is visible
			needRefreshAction = savedInstanceState.getBoolean(ID_NEED_REFRESH_ACTION);
			
			// Retrieve the expandable flag
			playlistExpandable = savedInstanceState.getBoolean(ID_PLAYLIST_EXPANDABLE);
		}
		
		// Sync the UI with the player on a fresh start
		firstLoad = (savedInstanceState == null);
		
		// Set or retrieve the playlist
		if (!Radio89534_PlaylistManager.isLoadingOrExpanding(this)) {
			// Determine if we can dynamically expand the playlist
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio89534_track_types, R.array.Radio89534_track_files);

			// Retrieve the playlist or (if not found) create it
			if (playlistExpandable) {
				// For an expandable playlist the refresh item is offered and the list comes from
				// the saved JSON or, failing that, an expansion.
				needRefreshAction = true;
				// A saved playlist may be up to one day old
				requestPlaylistLoad((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
			} else {
				// Fixed playlist: built synchronously from the four resource arrays with the saved
				// playlist mode and repeat OFF, then bound at once.
				PlaylistBuilder builder = new PlaylistBuilder(this)
						.setName("Radio89534/radio_playlist_448077_260045_89534")
						.setResources(this, 
								R.array.Radio89534_track_files, 
								R.array.Radio89534_track_titles, 
								R.array.Radio89534_track_descriptions, 
								R.array.Radio89534_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName());
				
				playlist = builder.build();
				
				// Bind the playlist to the view
				bindPlaylistToList(lv);
			}
		} else {
			// The playlist manager is already busy
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio89534_track_types, R.array.Radio89534_track_files);
			
			// See if we still need to show the refresh activity indicator
			if (Radio89534_PlaylistManager.isExpanding(this)) 
				showProgressAction();
		}

		
		// Volume up/down adjusts media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ViewHelper.setup(this);

		// Remember the current screen rotation
		final WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay(); 
		if (display != null) 
			lastRotation = display.getRotation();
	}
	
	/**
	 * Adds entries only for a valid playlist index; when the item exists the header is its title
	 * and a track info entry is added. Each entry's group is the action number
	 * onContextItemSelected switches on and its id the raw row position; the ringtone entry also
	 * needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem item = playlist.getItem(pos);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneMenuEnabled) {
				// Don't allow ringtones on a device without telephony
				if (hasTelephony())
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationMenuEnabled) 
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			
			if (alarmMenuEnabled) 
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			
			if (shareMenuEnabled) 
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Each id's dialog is created once by the activity's managed dialog mechanism, and
	 * onPrepareDialog runs before every showing; unknown ids go to super.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		
		switch (id) {
		case DLG_ABOUT:
			dlg = AboutDialogFactory.createAboutDialog(this);
			break;
			
		case DLG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dlg = new AlertDialog.Builder(this)
		    .setTitle(R.string.track_info_dialog_title)
		    .setView(trackInfoView)
		    .setPositiveButton(android.R.string.ok, new ClickDismissListener89534(this))
		    .setOnCancelListener(new DismissCancelListener89534(this))
		    .create();
			break;

		case DLG_FETCHING_TRACK_INFO:
	    	// Cancelling the progress dialog goes to CancelTaskListener89534, built with this
	    	// activity.
	    	dlg = new ProgressDialog(this);
	    	((ProgressDialog)dlg).setMessage(getString(R.string.getting_track_info));
	    	((ProgressDialog)dlg).setIndeterminate(true);
	    	((ProgressDialog)dlg).setOnCancelListener(new CancelTaskListener89534(this));
	    	break;
			
		default:
			dlg = super.onCreateDialog(id);
			break;
		}

		return dlg;
	}

	/**
	 * Inflates the radio menu, then the default menu. The share action provider is set up only
	 * when shareActionEnabled; the refresh item is kept only for expandable playlists, and a
	 * spinner requested earlier is shown as soon as the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu that defines the ActionBar
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled) {
			// Set the share intent
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share); 
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showProgressAction();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the metadata task and drops the service reference, while unbinding itself happens in
	 * onStop; the background image's drawables are released.
	 */
	@Override
	protected void onDestroy() {
		// Pass through to the activity hooks
		ActivityHooks.onDestroy(this);
		
		// Pass through
		super.onDestroy();
		
		AudioService tmp = service;
		
		// Make sure that we clear up all transient data
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		
		// Clear the reference to the service
		service = null;
		
		// Blow away the background image if necessary
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView lv, View v, int pos, long id) {
		// Get the currently selected song
		final int index = pos + listOffset;
		// A negative index, possible only with a negative offset, is ignored; super still runs.
		if (index >= 0)
			playTrackAt(index);

		// Pass it through
		super.onListItemClick(lv, v, pos, id);
	}

	/**
	 * Repeat items count as handled only with a playlist. Shuffle items apply the mode and still
	 * report unhandled, so ActionBarHelper and then super also see them, as does anything else
	 * unhandled. Refresh saves the list position first, so bindPlaylistToList can restore it after
	 * the expansion.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
		case R.id.repeat_mode_off: 
			handled = false;
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single: 
			handled = false;
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			handled = false;
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
			
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
			
		case R.id.stop:
			if (service != null) 
				startService(new Intent(service.getStopAction(), null, this, service.getClass()));
			break;
		case R.id.refresh:
			// Save the current list position
			saveListPosition();
			
			// Set the UI to refreshing
			expandPlaylist();
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			break;
		default:
			handled = false;
		}
		
		if (!handled) 
			handled = handled || ActionBarHelper.handleOptionsItem(this, item);
		if (!handled)
			handled = handled || super.onOptionsItemSelected(item);
		
		return handled;
	}

	/**
	 * Saves the list position each time the activity leaves the foreground and clears the flag set
	 * in onRetainNonConfigurationInstance.
	 */
	@Override
	protected void onPause() {
		// Pass through to the activity hooks
		ActivityHooks.onPause(this);
		
		// Pass through
		super.onPause();

		// Save the current list position
		saveListPosition();
		
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Fills the dialog only while showingTrackInfo; each section's heading, line and text show
		// together when its string is non-empty and are all hidden otherwise.
		if (id == DLG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackTitle != null && trackTitle.length() > 0)
						titleView.setText(trackTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}
				
				// Artist
				final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackArtist != null && trackArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) 
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackArtist);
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
				
				// Album
				final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackAlbum != null && trackAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) 
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackAlbum);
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
				
				// Year
				final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackYear != null && trackYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackYear);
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
				
				// Shoutcast
				final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackShoutcast != null && trackShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackShoutcast);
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
				
				// Description
				final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackDescription != null && trackDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// The scroll runnable is posted so it runs after the current layout pass
						// has placed the new text.
						if (scrollView != null) 
							scrollView.post(new ScrollToBottomRunnable89534(this, scrollView));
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
		} else if (id == DLG_FETCHING_TRACK_INFO) {
			// Picks a fetch by item kind: live streams load their status page with MetadataTask2
			// unless the URI is lastBadHtml, assets open a file descriptor under the playlist
			// folder for MetadataLoadTask, and other items go to MetadataTask3 by URI. The running
			// task is stored in infoTask so onDestroy can cancel it; with no pending item an error
			// runnable is posted.
			AudioItem item = pendingTrackItem;
			
			// Make sure we have an item to get track info for
			if (item != null) {
				// Stream track info?
				if (item.getTrackType().isLiveStream()) {
					// Live streams need their HTML status page
					if (hasNewHtml(item.getUri())) {
						pendingTrackItem = item;
						
						final TrackCallback89534 htmlCallback = new TrackCallback89534(this, item);
						final MetadataTask2 streamTask = new MetadataTask2(htmlCallback);
						infoTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					} else
						postTrackMetadata(item, StreamMetadata.empty());
				} else {
					// Start the data task based on where we're pulling the info from
					pendingTrackItem =  item;

					final TrackInfoCallback89534 mdCallback = new TrackInfoCallback89534(this, item);
					if (item.isAsset()) {
						try {
							final AssetFileDescriptor afd;
							
							String assetPath = item.getUri();
							
							// Get the path of the asset
							String basePath = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder: folder radio and
							// URI a.mp3 give radio/a.mp3, and a null or empty folder leaves the
							// URI alone.
							if ((basePath != null) && !"".equals(basePath)) {
								assetPath = basePath + "/" + assetPath;
							}

							// Open the asset
							afd = getAssets().openFd(assetPath);
							
							// Start the task
							final MetadataLoadTask assetTask = new MetadataLoadTask(mdCallback);
							infoTask = assetTask;
							assetTask.execute(new AssetFileDescriptor[] { afd });
						} catch (final IOException e) {
							// A missing asset ends the fetch: both markers are cleared and a
							// ShowTrackInfoRunnable89534 for the item is posted.
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable89534(this, item));
							}
						}
					} else {
						final MetadataTask3 fileTask = new MetadataTask3(mdCallback);
						infoTask = fileTask;
						fileTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new ShowTrackInfoErrorRunnable89534(this));
				}
			}
		}
	}

	/**
	 * Item whose info is being fetched: set by the track info menu entry, saved while non-null in
	 * onSaveInstanceState and restored in onCreate, and cleared when results are posted, on asset
	 * failure and in onDestroy.
	 */
	AudioItem pendingTrackItem;
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only expandable playlists are rechecked: an EXPANDED status re-runs the expansion, SAVED
	 * re-requests the load, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			// Pass through to the activity hooks
			ActivityHooks.onRestart();
			
			// Check the status of the PlaylistManager
			PlaylistStatus status = Radio89534_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) { 
				// A saved playlist may be up to one day old
				requestPlaylistLoad(86400000L);
			}
		}
	}

	/**
	 * The list state is only stored here and applied in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Pass it through
		super.onRestoreInstanceState(savedInstanceState);
		
		// Retrieve the saved list state
		listState  = savedInstanceState.getParcelable(ID_LIST_STATE);
	}

	@Override
	protected void onResume() {
		// Pass through
		super.onResume();
		
		// Has the list been restored?  If not, set it up!
		if (listState != null) {
			// Cleared after use so a later resume without recreation does not jump back to the old
			// scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		// Pass through to the activity hooks
		ActivityHooks.onResume(this);
	}

	/**
	 * The flag is cleared again in onPause.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set a flag to indicate that we're on our way to a configuration change
		retainingConfig = true;
		
		// Pass it through
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The track info scroll offset is updated and saved only while the dialog shows, otherwise
	 * onCreate reads 0. pendingTrackItem is written only when non-null, so its absence means no
	 * fetch was running.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Pass it through
		super.onSaveInstanceState(outState);
		
		// Persist the list state
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(ID_LIST_STATE, listState);
		
		// Persist the item whose track info is being fetched
		if (pendingTrackItem != null)
			outState.putParcelable(ID_GETTING_TRACKINFO, pendingTrackItem);

		// Persist last bad metadata HTML
		outState.putString(ID_LAST_BAD7_HTML, lastBadHtml);

		// Was track information being shown?
		outState.putBoolean(ID_FLAG_SHOWING_TRACKINFO, showingTrackInfo);
		
		// Was track information visible?
		if (showingTrackInfo && (trackInfoView != null)) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(ID_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		
		// Save track info data
		outState.putString(ID_INFO_TITLE, trackTitle);
		outState.putString(ID_INFO_ALBUM, trackAlbum);
		outState.putString(ID_INFO_ARTIST, trackArtist);
		outState.putString(ID_INFO_YEAR, trackYear);
		outState.putString(ID_INFO_SHOUTCAST, trackShoutcast);
		outState.putString(ID_INFO_DESCRIPTION, trackDescription);

		// Show/hide the indeterminate progress indicator as needed
		outState.putBoolean(ID_START_PROGRESS_ACTION, startProgressWhenReady);

		// Should the refresh action be visible?
		outState.putBoolean(ID_NEED_REFRESH_ACTION, needRefreshAction);
		
		// Persist the expandable flag
		outState.putBoolean(ID_PLAYLIST_EXPANDABLE, playlistExpandable);
		
		// Persist the status text
		outState.putString(ID_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service once per start, with serviceBinding blocking a second request,
	 * registers the three receivers and binds the cache service each time; onStop undoes each
	 * step. The UI is then synced with the player.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// Pass through
		ActivityHooks.onStart(this);
		
		// Ensure that the theme name shows up correctly by reapplying it
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		// Must be loaded before binding or you can possibly set the wrong player type.
		playerMode = PodcastPreferences.getPlaybackMode(this);
		
		// Bind to the service
		if (!serviceConnected) {
			if (!serviceBinding) {
				// Bind the service
				serviceBinding = true;
				
				Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START",
						null, this, AudioService.class);
				// PLAYER_TYPE 3 is the same value the play button sends.
				intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
				bindService(intent,
					connection, BIND_AUTO_CREATE);
			}
		}

		// Listen for service messages
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Radio89534$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio89534$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Radio89534$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		// Bound on every start and matched by the unbindService in every onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		
		// Make the UI match the player
		refreshPlaybackUi();
		// The ticker is started only for a pause; the audio receiver stops it on Playing,
		// Preparing and Stopped.
		if ((service != null) && isPlayingPlaylist() && (service.getState() == PlaybackState.Paused)) {
			if (positionTicker != null)
				positionTicker.start();
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * the cache task, stops the ticker, unbinds both services and unregisters the receivers, so no
	 * broadcast reaches the activity while it is stopped.
	 */
	@Override
	protected void onStop() {
		// Pass through
		super.onStop();
		
		// Save the playlist on stop
		if (playlistExpandable) {
			if (!Radio89534_PlaylistManager.isSavingOrExpanding(this)) 
				savePlaylist();
		}
		
		// Shutdown the load task if it's there
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (positionTicker != null)
			positionTicker.stop();

		// Unhook the service
		if (serviceConnected) {
			// Unbind the service
			unbindService(connection);
			// Both flags reset so the next onStart binds again.
			serviceConnected = false;
			serviceBinding = false;
		}
		
		// Unhook receivers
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
		unbindService(cacheConnection);
		cacheServiceBound = false;

		// Clear cached UI references
		trackTitleView = null;
		// Cached views are dropped here and looked up again lazily on next use.
		seekBar = null;
		
		// Clear the progress indicator
		hideProgressAction();
		
		// Final callback
		ActivityHooks.onStop(this); 
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService current = service;
	}

}
