/*
 * Runs a radio screen: a list of stations taken either straight from resource arrays or from a
 * JSON playlist file that a playlist manager service loads, expands and saves, plus play, pause,
 * stop, previous and next controls that send intents to a bound audio service. onStart binds the
 * audio and cache services and registers four broadcast receivers, and onStop saves the
 * file-backed playlist, unbinds and unregisters them. The playlist field is shared with the
 * service: playTrackAt, onClick and updateServicePlaylist hand it over before play intents. A
 * context menu offers track info, sharing, downloads and sound settings, with the info lookup
 * started in onPrepareDialog and ended through onInfoLoaded. Shuffle and repeat choices are stored
 * in shared preferences.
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
import android.text.format.DateUtils;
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
 * A list activity from ActionBarSherlock, so the station list is the activity's own ListView and
 * the action bar comes from that library; the control buttons report back through onClick.
 */
public class Radio89476 extends SherlockListActivity
		implements View.OnClickListener {

	private static boolean enabled = true;

	/**
	 * One resolver held by the class for all instances; onCreate asks it for the "classic" style
	 * when configuring the action bar.
	 */
	private static ThemeHelper themeProvider = new ThemeHelper();

	/**
	 * Connection for the audio service, bound in onStart or playTrackAt and unbound in onStop only
	 * while serviceBound is true.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnectionB2(this);
	/**
	 * Connection for the cache service; onStart binds it while cacheServiceBound is false and
	 * onStop unbinds it when that flag is true.
	 */
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection9(this);

	// BroadcastReceivers
	private Radio89476$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts that answer setAsSound;
	 * registered in onStart only while null and set back to null in onStop, so a repeated onStart
	 * never registers it twice.
	 */
	private Radio89476$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Receives the playlist manager's loaded, not-loaded, saved, expanded and error broadcasts,
	 * which answer loadPlaylistFile, expandPlaylist and savePlaylistFile.
	 */
	private Radio89476$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Receives the cache service's loaded, downloaded and deleted broadcasts; same
	 * create-in-onStart, release-in-onStop rule as the other receivers.
	 */
	private Radio89476$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * The action bar refresh item, or null before the menu is built or when the menu has no
	 * refresh action; showRefreshProgress and hideRefreshProgress swap its action view for a
	 * spinner and back.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Set when a refresh spinner is asked for while refreshMenuItem is still null;
	 * onCreateOptionsMenu replays it once the item exists. Kept across rotation in the saved
	 * bundle.
	 */
	private boolean startProgressWhenReady;

	/**
	 * True when the playlist can be expanded; onCreateOptionsMenu removes the refresh action when
	 * it is false.
	 */
	private boolean needRefreshAction;

	/**
	 * Whether the playlist comes from the manager's JSON file (true) or directly from resource
	 * arrays (false); onCreate, onRestart and onStop pick their load and save path from it.
	 */
	private boolean playlistExpandable;

	/**
	 * Stays -1 until onCreate reads the theme id from ActionBarHelper; also used for the action
	 * bar title in share text.
	 */
	int themeIndex = -1;
	/**
	 * Replaced in onStart by the playback mode read from PodcastPreferences.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;

	/**
	 * The list's playlist; null until onCreate builds it or the manager delivers one, so almost
	 * every method checks it before use.
	 */
	Playlist playlist;
	/**
	 * Dropped in onCacheServiceDisconnect when the cache service goes away.
	 */
	CacheStore playlistLoader;
	/**
	 * Null until the service connection supplies it and again after onDestroy, so the control
	 * paths check it before sending intents.
	 */
	AudioService audioService;
	/**
	 * Used for downloads, deletes, priorities and local paths when bound; when null the context
	 * actions start AudioCacheService with an intent instead.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Looked up lazily by setTimeText; refreshNowPlaying posts progressRunnable on it with a
	 * one-second delay while playing.
	 */
	TextView timeCurrentView;
	/**
	 * Set back to null in playTrackAt and onStop, which makes the next refreshNowPlaying look it
	 * up again and rewrite the now-playing title; setTrackTitle only looks it up while null.
	 */
	private TextView trackTitleView;
	/**
	 * Its drawables are released and the reference dropped in onDestroy.
	 */
	private ImageView frostingView;

	/**
	 * Added to a list position to get a playlist index in onListItemClick and the context menu;
	 * with offset 0, row 2 is playlist index 2.
	 */
	private int playlistOffset;

	// Menu options
	private boolean ringtoneAllowed = false;
	/**
	 * These flags gate the ringtone, notification, alarm and share entries; onCreateContextMenu
	 * decides whether to add each entry and onContextItemSelected checks the same flag again
	 * before acting.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action instead of configuring its
	 * provider.
	 */
	private boolean shareVisible = false;

	boolean blinkVisible = false;

	/**
	 * Created with the no-argument constructor while the activity is built, so it is tied to that
	 * thread's looper and runs posted runnables such as PlayTrackRunnableB2 there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Started in onStart when this screen's playlist is paused in the service, stopped in onStop.
	 */
	RepeatingTask timeBlinker = new RepeatingTask(new BlinkTask(this));
	/**
	 * Posted by refreshNowPlaying one second after a refresh while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdater3(this);

	/**
	 * serviceBindRequested keeps onStart and playTrackAt from calling bindService again while a
	 * bind is pending; onStop clears both flags after unbinding so the next onStart binds afresh.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;

	/**
	 * Set at the end of onCreate from the default display.
	 */
	private int displayRotation = -1;

	// Getting track info
	private View trackInfoView;
	/**
	 * True while the track info dialog is up; onPrepareDialog fills the dialog only when it is
	 * set, and a restored true value makes onCreate load the playlist file with a maximum age of
	 * 0.
	 */
	boolean showingDialog;
	/**
	 * Scroll offset of the info dialog, captured from its scroll view in onSaveInstanceState and
	 * read back in onCreate; resetScrollY puts it back to 0.
	 */
	int scrollY;
	/**
	 * The info dialog's text fields, filled by setTrackInfo and carried through rotation in the
	 * saved bundle; onPrepareDialog hides a field's rows when its string is null or empty.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoGenre;
	/**
	 * The station's status for a live stream, shown in the dialog's station row.
	 */
	String infoComment;
	String infoDescription;
	/**
	 * At most one sync task is referenced at a time; startCacheSync cancels the old one and onStop
	 * cancels and drops it.
	 */
	private CacheSyncTask6 cacheSyncTask;

	/**
	 * A live-stream URL that isNewTrack treats as known bad, saved under the LastBad7Html key.
	 * Being volatile, a write from any thread is visible to the next read.
	 */
	volatile String lastBadHtml;
	/**
	 * The item whose info is being looked up; set by the info context action just before
	 * showDialog, read in onPrepareDialog, and saved as a parcelable so a lookup interrupted by
	 * rotation can start again.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * The running metadata lookup, if any; onDestroy cancels it with interruption.
	 */
	Cancelable loadTask;

	/**
	 * True only when onCreate had no saved bundle; updateListAdapter uses it once to start track 0
	 * and then clears it.
	 */
	boolean needsInitialLoad;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * The list's scroll state held from onRestoreInstanceState until onResume applies it and
	 * clears it; onSaveInstanceState also stores the latest value here.
	 */
	private Parcelable listState;

	/**
	 * One toast reused by showToast, so a new message replaces the text of the previous one rather
	 * than stacking another toast.
	 */
	private Toast toast = null;

	/**
	 * Dropped in onStop along with the title view.
	 */
	SeekBar progressBar;

	/**
	 * The last text given to setTrackTitle; saved under StatusText and written back into the title
	 * view by onCreate.
	 */
	String statusText;


	/**
	 * Builds share text for one item as the listening_to string around "title (artist, album,
	 * year)" plus the URI when the item shows it. Missing parts are skipped with their commas:
	 * artist "A", no album and year "1999" under title "Jazz" gives "Jazz (A, 1999)", and no
	 * artist, album or year gives just "Jazz". A null item still returns listening_to wrapped
	 * around empty text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			String name = item.getTitle();
			if (name != null && name.length() > 0) {
				text = name;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					text += " (";
					if (haveArtist) {
						text += artist;
						if (haveAlbum) {
							text += ", " + album;
						}
						if (haveYear) {
							text += ", " + year;
						}
					}
					else if (haveAlbum) {
						text += album;
						if (haveYear) {
							text += ", " + year;
						}
					}
					else if (haveYear) {
						text += year;
					}
					text += ")";
				}
				// The URI follows the bracket after one space, or stands alone when the text so
				// far is empty.
				if (item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
			else {
				// Without a title only the URI is used, and a null or empty URI yields empty text.
				text = item.getUri();
				if (text == null || text.length() == 0) {
					text = "";
				}
				else {
					text = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, item not a
	 * live stream, and a phone present when the type is a ringtone; each failure shows its own
	 * toast. Only after all pass is the slow work handed to SetRingtoneService. An unknown
	 * ringtoneType reaching ringtoneTypeLabel throws IllegalArgumentException.
	 */
	private void setAsSound(int selectedIndex, int ringtoneType) {
		// Must be able to write to device storage
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range index leaves item null, which leads to the could-not-get-item
				// toast below.
				if (playlist.isValidIndex(selectedIndex) == true) {
					item = playlist.getItem(selectedIndex);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (hasCellularPhone() == false && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						// Use service since it might take a while
						Intent intent = new Intent(this, SetRingtoneService.class);
						// The item, its playlist folder and the RingtoneManager type travel as
						// extras; the outcome comes back as a RINGTONE_SET or ERROR broadcast to
						// setRingtoneReceiver.
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the JSON playlist file, passing maxAgeMillis as
	 * the file's maximum age; onCreate passes one day or 0, onRestart one day. The answer comes
	 * back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylistFile(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.action.LOAD",
				null, this, Radio89476_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89476_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps the current playlist into
	 * it, then scrolls to the row and pixel offset savePlaybackPosition stored, defaulting to row
	 * 0 at offset 0. A null listView makes the whole call do nothing.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89476);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt(PODCAST_LIST_INDEX, 0);
				int listTop = settings.getInt(PODCAST_LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// On a fresh start, begin playback with the first track if the service is idle
			if (needsInitialLoad && playlist != null && audioService != null) {
				boolean samePlaylist = false;
				if (playlist.isSamePlaylist(audioService.getPlaylist())) {
					samePlaylist = true;
				}
				// Plays track 0 if the service is idle, or if it is not playing and not already on
				// this playlist.
				if (audioService.isIdle() == true || (audioService.isPlaying() == false && samePlaylist == false)) {
					playTrackAt(0);
				}
				// Cleared even when the service was busy, so a later reload of the playlist does
				// not restart track 0.
				needsInitialLoad = false;
			}
		}
	}

	/**
	 * Ends a lookup by dropping its item and task, then posts PlayTrackRunnableB2 to the handler,
	 * so the follow-up runs on the handler's thread after this call returns.
	 */
	void onInfoLoaded(AudioItem item, StreamMetadata metadata) {
		gettingTrackInfoItem = null;
		loadTask = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnableB2(this, item, metadata));
		}
	}

	/**
	 * Matches the rows' cache state to the cache and the player, in the background.
	 */
	final void startCacheSync() {
		// The previous task is cancelled with interruption before a new one is created and
		// started.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new CacheSyncTask6(this);
		cacheSyncTask.execute();
	}

	/**
	 * The lookup's end: its task and item are dropped, and the dialog opens at its top.
	 */
	final void clearLoadTask() {
		loadTask = null;
	}

	final void clearGettingTrackInfoItem() {
		gettingTrackInfoItem = null;
	}

	/**
	 * The dialog's next restore starts at the top.
	 */
	final void resetScrollY() {
		scrollY = 0;
	}

	/**
	 * The cache service went away: its playlist store is dropped.
	 */
	final void onCacheServiceDisconnect() {
		playlistLoader = null;
	}

	/**
	 * With real stream metadata the title gains the current song after a blank line, and the
	 * comment lists status, current and unique listeners, peak, maximum and bitrate, one per line.
	 * A status of 0 reads as offline and any other value as online. The empty-metadata test
	 * compares by identity, so only the shared StreamMetadata.empty() instance counts as missing.
	 * item must be non-null, as its title and description are read on every path.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				infoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else {
				infoTitle = item.getTitle();
			}
			infoComment = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			infoTitle = item.getTitle();
			infoComment = "";
		}
		// Artist, album and genre are always cleared, so onPrepareDialog hides those rows. Only
		// title, stream lines and description can show.
		infoArtist = "";
		infoAlbum = "";
		infoGenre = "";
		infoDescription = item.getDescription();
	}

	/**
	 * Applies the mode both to this screen's playlist and to the playlist the service holds, which
	 * need not be the same object, then stores the enum name under PLAYLIST_MODE. A null or empty
	 * toastMessage shows nothing, which the options-menu paths rely on.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(playlistMode);
		}
		// Save to preferences
		SharedPreferences audioPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (audioPreferences != null) {
			SharedPreferences.Editor editor = audioPreferences.edit();
			if (editor != null) {
				editor.putString(PREFERENCES_PLAYLIST_MODE, playlistMode.name());
				// commit writes the preference before returning.
				editor.commit();
			}
		}
		// Let user know about the mode change
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same pattern as setPlaylistMode for repeat; the stored name under REPEAT_MODE is what
	 * onClick's repeat toggle reads back to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		// Save to preferences
		SharedPreferences audioPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (audioPreferences != null) {
			SharedPreferences.Editor editor = audioPreferences.edit();
			if (editor != null) {
				editor.putString(PREFERENCES_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		// Let user know about the mode change
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Pause shows only when the service is playing this screen's playlist; if it is playing some
	 * other playlist, play stays visible and pause hidden. Button views are looked up lazily and a
	 * missing view is skipped.
	 */
	void updatePlayPauseVisibility(boolean isPlaying) {
		boolean match = false;
		if (isPlaying == true && isPlayingThisPlaylist() == true) {
			match = true;
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (match == true) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (match == true) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True when the cache service maps uri to a local path that exists on disk; a null service or
	 * a null or empty uri returns false without touching the file system.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getLocalPath(uri)).exists();
	}

	/**
	 * False for null and for the URL last recorded as bad, so onPrepareDialog skips the metadata
	 * fetch for it; any other URL, empty included, counts as new.
	 */
	boolean isNewTrack(String url) {
		boolean newTrack = true;
		if (url == null) {
			newTrack = false;
		}
		else if (url.equals(lastBadHtml) == true) {
			newTrack = false;
		}
		return newTrack;
	}

	/**
	 * Marks index current, hands the whole playlist to the service with auto-resume off, and
	 * starts it with the play action and a TRACK_INDEX extra. Clearing trackTitleView makes the
	 * next refreshNowPlaying rewrite the title. If the service is not bound yet, the same intent
	 * is used to bind and no refresh happens now. The local playlist index is set even when the
	 * service is null.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
				startService(intent);
				trackTitleView = null;
				// Bind is requested once; the flag keeps onStart from binding a second time before
				// the connection arrives.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				}
				else {
					refreshNowPlaying();
				}
			}
		}
	}

	// Keeps the service's current track and state when a new playlist arrives
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service already holds this screen's playlist object only the state is
				// copied; otherwise a service playlist that is not the same as the new one makes
				// the method return without touching the service.
				if (!currentPlaylist.equals(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = currentPlaylist.getCurrentIndex();
					// See if we need to find the matching item
					if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index still -1, or out of range, leaves the new playlist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Always keep state
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// Created once with empty text; later calls only change the text and show it again.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * False whenever the service or the playlist is missing; otherwise the answer comes from
	 * Playlist.isSamePlaylist against the service's playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean samePlaylist = false;
		if (audioService != null && playlist != null) {
			if (playlist.isSamePlaylist(audioService.getPlaylist())) {
				samePlaylist = true;
			}
		}
		return samePlaylist;
	}

	/**
	 * Defaults to true when no telephony manager is returned; only phone type NONE counts as
	 * having no phone.
	 */
	private boolean hasCellularPhone() {
		boolean hasCellularPhone = true;
		TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasCellularPhone = false;
			}
		}
		return hasCellularPhone;
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		String label = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	void setTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * statusText is stored before the view lookup, so the text reaches the saved bundle even when
	 * the view is not found.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Prefers the service's now-playing text, unless it equals the no_track string, followed by
	 * the item's URI after a space when the item shows it. Without a current track in the service,
	 * the playlist's current item is described through buildNowPlayingText. If the text is still
	 * empty, it falls back to listening_to around the action bar title.
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack() == true) {
			String track = audioService.getNowPlayingText();
			boolean haveTitle = false;
			if (track != null && track.length() > 0) {
				if (track.equals(getString(R.string.no_track)) == false) {
					text = getString(R.string.listening_to, track);
					haveTitle = true;
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri() == true) {
				if (haveTitle == true) {
					text += " ";
				}
				text += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			text = buildNowPlayingText(item);
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
		}
		// Build the intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Before the menu exists the request is remembered in startProgressWhenReady and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also clears a pending request, so a spinner asked for earlier does not appear when the menu
	 * is next built.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Builds a named playlist with the current shuffle mode and repeat off, hands it to the
	 * manager through the static setCurrentPlaylist before the intent starts, and sends the
	 * resource array ids and file name with the EXPAND action so the manager fills and saves it.
	 * The result arrives as a PLAYLIST_EXPANDED or ERROR broadcast; the spinner shown here stays
	 * until hideRefreshProgress is called.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Radio89476_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Radio89476/radio_playlist_448077_260045_89476")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Radio89476_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89476_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89476_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89476_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89476_track_types);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89476_playlist.json");
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// A failed build keeps the current playlist and only refreshes the adapter with it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateListAdapter(listView);
		}
	}

	// The mode comes from the playlist, then the service, and defaults to sequential
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			}
			else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Acts only when the service is playing this screen's playlist. The title is written only when
	 * trackTitleView was cleared, so an existing title is not overwritten. Position -1 shows 0:00;
	 * any other position goes through TimeFormatter. While playing, progressRunnable is posted one
	 * second later, but only if the time view was found.
	 */
	final void refreshNowPlaying() {
		if (audioService != null) {
			if (isPlayingThisPlaylist() == true) {
				if (audioService.hasCurrentTrack() == true) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						setTimeText(TimeFormatter.format(position));
					}
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						if (timeCurrentView != null) {
							timeCurrentView.postDelayed(progressRunnable, 1000);
						}
					}
				}
				else {
					setTimeText("0:00");
				}
				updatePlayPauseVisibility(audioService.isPlaying());
			}
		}
	}

	/**
	 * Stores the first visible row and its pixel top for updateListAdapter's setSelectionFromTop;
	 * row 5 scrolled 30 px up is stored as 5 and -30. When a playlist exists its playback state
	 * name and current index are stored too, all in the activity's own preferences.
	 */
	private void savePlaybackPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;
		View firstView = getListView().getChildAt(0);
		if (firstView != null) {
			listTop = firstView.getTop();
		}
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(PODCAST_LIST_INDEX, listIndex);
				editor.putInt(PODCAST_LIST_TOP, listTop);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlaybackState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The playlist reaches the manager through the static setCurrentPlaylist before the SAVE
	 * intent starts, since the intent carries only the file name.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.action.SAVE", null, this, Radio89476_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89476_playlist.json");
		Radio89476_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before the superclass finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param view The view that was clicked.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// Play hands the playlist to the service and starts at the playlist's current index,
			// or 0 when there is no playlist; a current index of -1 is sent unchanged.
			if (viewId == R.id.play) {
				if (audioService != null) {
					// Start the selected playlist
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					// Start the service
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					// Pause the currently playing track
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (viewId == R.id.prev) {
				// Previous and next go through the service only when it plays this playlist;
				// otherwise only the local index moves and the list redraws, without starting
				// playback.
				if (isPlayingThisPlaylist() == true) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist() == true) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL, null included, switches to SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (viewId == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
				// preference rather than the playlist. A stored name that is not a RepeatMode
				// constant makes valueOf throw.
				RepeatMode repeatMode = RepeatMode.OFF;
				SharedPreferences repeatPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
				if (repeatPreferences != null) {
					repeatMode = RepeatMode.valueOf(repeatPreferences.getString(PREFERENCES_REPEAT_MODE, RepeatMode.OFF.name()));
				}
				switch (repeatMode) {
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
	 * Handles the selection of an item in the playlist's context menu.
	 *
	 * @param item The context menu item that was selected.
	 * @return boolean True if the selection was consumed here.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		// The item id carries the row's list position, as onCreateContextMenu adds each entry with
		// info.position, and the group id carries the action; an item id of -1 goes to the
		// superclass.
		int itemId = item.getItemId();
		if (itemId != -1) {
			// With offset 0, a long press on row 3 acts on playlist index 3.
			int index = playlistOffset + itemId;
			switch (item.getGroupId()) {
			case CONTEXT_MENU_SET_RINGTONE:
				if (ringtoneAllowed == true) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CONTEXT_MENU_SET_NOTIFICATION:
				if (notificationAllowed == true) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CONTEXT_MENU_SET_ALARM:
				if (alarmAllowed == true) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CONTEXT_MENU_SHARE:
				if (shareAllowed == true) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String nowPlaying = buildNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
							}
							// Build the intent
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case CONTEXT_MENU_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Track info starts by storing the item; showDialog then brings up the
						// progress dialog whose onPrepareDialog runs the lookup.
						audioItem.getTrackType().isLiveStream();
						gettingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Live streams and items that are not cacheable are ignored. With the
						// cache service bound the download goes through it; otherwise the DOWNLOAD
						// intent starts the service with autoplay on.
						if (audioItem.isCacheable() && audioItem.getTrackType().isLiveStream() == false) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, true);
							}
							else {
								// Start service
								Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case CONTEXT_MENU_DOWNLOAD_NO_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Same as the download above, but with autoplay off.
						if (audioItem.isCacheable() && audioItem.getTrackType().isLiveStream() == false) {
							if (cacheService != null) {
								cacheService.download(audioItem.getUri(), false, false);
							}
							else {
								// Start service
								Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case CONTEXT_MENU_CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case CONTEXT_MENU_PLAY:
				playTrackAt(index);
				break;
			case CONTEXT_MENU_PLAY_NO_CACHE:
				playTrackAt(index);
				break;
			case CONTEXT_MENU_TOGGLE_PLAY_PAUSE:
				// Acts only on the row that is current in the playlist the service holds; for any
				// other row nothing happens, yet the selection is still reported as handled.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case CONTEXT_MENU_STOP_TOGGLE_PLAY_PAUSE:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case CONTEXT_MENU_PLAY_NEXT:
				// For the current row the service's player is released and, with a cache service,
				// the row's URI gets priority 0. For any other row only the priority is set, so
				// with no cache service nothing changes and the list is not redrawn.
				if (audioService != null && playlist != null) {
					boolean updated;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (cacheService != null) {
							cacheService.setPriority(playlist.getItemUri(index), 0);
						}
						updated = true;
					}
					else if (cacheService != null) {
						cacheService.setPriority(playlist.getItemUri(index), 0);
						updated = true;
					}
					else {
						updated = false;
					}
					if (updated) {
						// Update the list
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CONTEXT_MENU_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Deletes through the bound cache service, or starts the service with a
						// DELETE intent for the item's URI when none is bound.
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						}
						else {
							// Start service
							Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups return the superclass answer directly instead of reporting the
				// selection as handled.
				return super.onContextItemSelected(item);
			}
			result = true;
		}
		else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls stub is filled with the radio controls layout before any button lookup,
		// since the buttons live in that layout.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// With View.NO_ID the inflated controls keep the ids from their own layout, which
			// the findViewById calls below rely on.
			stub.setInflatedId(View.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A colour that fails to parse leaves the view's default colour.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException exception) {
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

		// Read only while still -1, so a value already set is kept.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeProvider.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Represent the playlist
		ListView listView = getListView();
		// Long-pressed rows get their menu from onCreateContextMenu.
		registerForContextMenu(listView);

		// Background frosting
		View frostingBackground = findViewById(R.id.background_frosting);
		if (frostingBackground != null) {
			frostingBackground.setBackgroundColor(0x7F333333);
		}
		// Check incoming state
		boolean gettingTrackInfo = false;
		// Restores dialog, lookup and spinner state; a saved lookup item marks a lookup in
		// progress, which shortens the playlist load below.
		if (savedInstanceState != null) {
			showingDialog = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String lastBadMessage = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null) {
				gettingTrackInfo = true;
			}
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoGenre = savedInstanceState.getString("TrackInfoGenre");
			infoComment = savedInstanceState.getString("TrackInfoComment");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a fresh start, with no bundle, lets updateListAdapter start track 0.
		needsInitialLoad = savedInstanceState == null;
		// With the manager idle, a playlist that can be expanded is loaded from its file and gets
		// the refresh action; otherwise it is built from the resource arrays and shown at once.
		if (!Radio89476_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio89476_track_types,
					R.array.Radio89476_track_files);
			// Load cached playlist
			if (playlistExpandable == true) {
				needRefreshAction = true;
				long ageMillis = 0;
				// Example: restoring an open info dialog gives ageMillis 0, while a plain start
				// gives DateUtils.DAY_IN_MILLIS, that is 86,400,000 ms.
				if (!showingDialog && !gettingTrackInfo) {
					ageMillis = DateUtils.DAY_IN_MILLIS;
				}
				loadPlaylistFile(ageMillis);
			}
			else {
				// Load static playlist
				playlist = new PlaylistBuilder(this)
						.setName("Radio89476/radio_playlist_448077_260045_89476")
						.setResources(this, R.array.Radio89476_track_files, R.array.Radio89476_track_titles,
								R.array.Radio89476_track_descriptions, R.array.Radio89476_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		else {
			// The playlist manager is still loading or expanding
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio89476_track_types,
						R.array.Radio89476_track_files);
				needRefreshAction = playlistExpandable;
			}
			// An expansion in progress shows the spinner now, or marks it for when the menu is
			// built.
			if (Radio89476_PlaylistManager.isExpanding(this) == true) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ViewHelper.setup(this);

		WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Rows outside the playlist get no entries. The info entry needs an existing item, and the
		// ringtone entry also needs a phone.
		int index = info.position + playlistOffset;
		// Tracks
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(CONTEXT_MENU_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtones are only offered on devices with a phone
			if (ringtoneAllowed == true && hasCellularPhone() == true) {
				menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed == true) {
				menu.add(CONTEXT_MENU_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed == true) {
				menu.add(CONTEXT_MENU_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed == true) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Hook method called to create a dialog for the given id.
	 *
	 * @param id The id of the dialog to be created.
	 * @return Returns an instance of the dialog.
	 * @see android.app.Activity#onCreateDialog
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The progress dialog spins without a percentage and passes a cancel to
		// CancelLoadOnCancel2. The info dialog inflates its layout into trackInfoView, which
		// onPrepareDialog fills on each showing.
		Dialog dialog = null;
		switch(id) {
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadOnCancel2(this));
			break;
		case DIALOG_TRACK_INFO:
			// Use the layout
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info_genre, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClearFlagOnClick(this))
			.setOnCancelListener(new ClearFlagOnCancel(this))
			.create();
			break;
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The radio menu is inflated first and the default items after it; a visible share action
		// gets a freshly built share intent each time the menu is created.
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.radio_list_options_menu, menu);
		if (shareVisible == true) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionprovider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionprovider != null) {
					actionprovider.setShareHistoryFileName("share_history.xml");
					actionprovider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		mi.inflate(R.menu.default_options_menu, menu);
		// Without the refresh action refreshMenuItem is null, so later spinner requests are only
		// remembered.
		if (needRefreshAction == false) {
			menu.removeItem(R.id.refresh);
			refreshMenuItem = null;
		}
		else {
			// Save reference for progress updates
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		// Release references
		AudioService hostService = audioService;
		// A running metadata lookup is cancelled, and the service and view references are dropped.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view,
			int position, long id) {
		int index = position + playlistOffset;
		// Negative indexes are ignored; any other tapped row is played.
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Hook method called when a menu item is selected. It performs the required
	 * action for the selected menu item.
	 *
	 * @param item The selected menu item.
	 * @return boolean True if the selection was processed.
	 * @see android.app.Activity#onOptionsItemSelected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Handle item selection
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;
		case R.id.refresh:
			savePlaybackPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			result = true;
			break;
		// Shuffle items leave result false, so after changing the mode the item still goes on to
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists; otherwise they fall
			// through to the other handlers too.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			// Do nothing since result is already false
			break;
		}
		if (result == false) {
			// See if anyone else knows what to do with this
			result = ActionBarHelper.handleOptionsItem(this, item);
			if (result == false) {
				// See if the base class knows what to do with this
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The list position and playback state are saved on every pause, not only when leaving for
		// good.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The info dialog is filled only while showingDialog is set. Each of the artist, album,
		// genre, stream and description groups shows heading, divider and text together when its
		// string is non-empty, and hides all three when it is null or empty.
		if (id == DIALOG_TRACK_INFO) {
			if (showingDialog == true) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (infoTitle != null && infoTitle.length() > 0) {
							titleText.setText(infoTitle);
						}
						else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					boolean haveArtistInfo = false;
					if (infoArtist != null && infoArtist.length() > 0) {
						haveArtistInfo = true;
					}
					if (haveArtistInfo == true) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(infoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					}
					else {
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
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					boolean haveAlbumInfo = false;
					if (infoAlbum != null && infoAlbum.length() > 0) {
						haveAlbumInfo = true;
					}
					if (haveAlbumInfo == true) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(infoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					}
					else {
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
					View genreHeading = trackInfoView.findViewById(R.id.genre_heading);
					View genreLine = trackInfoView.findViewById(R.id.genre_line);
					TextView genreText = (TextView)trackInfoView.findViewById(R.id.genre_text);
					boolean haveGenreInfo = false;
					if (infoGenre != null && infoGenre.length() > 0) {
						haveGenreInfo = true;
					}
					if (haveGenreInfo == true) {
						if (genreHeading != null) {
							genreHeading.setVisibility(View.VISIBLE);
						}
						if (genreLine != null) {
							genreLine.setVisibility(View.VISIBLE);
						}
						if (genreText != null) {
							genreText.setText(infoGenre);
							genreText.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (genreHeading != null) {
							genreHeading.setVisibility(View.GONE);
						}
						if (genreLine != null) {
							genreLine.setVisibility(View.GONE);
						}
						if (genreText != null) {
							genreText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					boolean haveShoutcastInfo = false;
					if (infoComment != null && infoComment.length() > 0) {
						haveShoutcastInfo = true;
					}
					if (haveShoutcastInfo == true) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(infoComment);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					}
					else {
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
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					boolean haveDescription = false;
					if (infoDescription != null && infoDescription.length() > 0) {
						haveDescription = true;
					}
					if (haveDescription == true) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(infoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							// The scroll view is told to return to its stored place after layout,
							// by a runnable posted to the view.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							// Scroll back to where we first appeared
							if (scrollView != null) {
								scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
							}
						}
					}
					else {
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
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Each showing of the progress dialog starts a fresh lookup for the stored item.
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				// Live streams fetch stream metadata by URL, except the recorded bad URL, which
				// goes straight to onInfoLoaded with the empty metadata.
				if (item.getTrackType().isLiveStream()) {
					String url = item.getUri();
					if (isNewTrack(url) == false) {
						// Known bad URL, show the item without stream metadata
						onInfoLoaded(item, StreamMetadata.empty());
					}
					else {
						gettingTrackInfoItem = item;
						ItemResultListener callback = new ItemResultListener(this, item);
						MetadataTask2 loader = new MetadataTask2(callback);
						loadTask = loader;
						loader.execute(item.getUri());
					}
				}
				else {
					gettingTrackInfoItem = item;
					PlaylistLoadedCallback callback = new PlaylistLoadedCallback(this, item);
					// Asset tracks are opened from the app's assets under the playlist folder when
					// it is non-empty: folder "radio" and uri "a.mp3" open "radio/a.mp3". If
					// opening fails, the lookup is dropped and ItemInfoRunnable is posted instead.
					if (item.isAsset()) {
						MetadataLoadTask loader = new MetadataLoadTask(callback);
						loadTask = loader;
						try {
							String url = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && "".equals(folder) == false) {
								url = folder + "/" + url;
							}
							AssetFileDescriptor afd = getAssets().openFd(url);
							loader.execute(afd);
						}
						catch (IOException exception) {
							exception.printStackTrace();
							loadTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ItemInfoRunnable(this, item));
							}
						}
					}
					else {
						// Other tracks are read by URI in MetadataTask3, with the same callback as
						// assets.
						MetadataTask3 loader = new MetadataTask3(callback);
						loadTask = loader;
						loader.execute(item.getUri());
					}
				}
			}
			else {
				// No stored item: an error toast runnable is posted instead of a lookup.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast3(this));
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
		// Only the file-backed playlist is reloaded: EXPANDED status expands again from resources,
		// SAVED reloads the file with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio89476_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				long ageMillis = DateUtils.DAY_IN_MILLIS;
				loadPlaylistFile(ageMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keep the list state until onResume
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once, then cleared so a later resume keeps the user's scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is going through a configuration change; onPause clears the
		// mark.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
		// Keys here must match those read in onCreate and onRestoreInstanceState. The dialog
		// scroll offset is written only while the dialog is showing and its scroll view exists.
		listState = getListView().onSaveInstanceState();
		icicle.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null) {
			icicle.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		icicle.putString("LastBad7Html", lastBadHtml);
		icicle.putBoolean("ShowingTrackInfo", showingDialog);
		if (showingDialog == true && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				scrollY = view.getScrollY();
				icicle.putInt("TrackInfoScrollY", scrollY);
			}
		}
		icicle.putString("TrackInfoTitle", infoTitle);
		icicle.putString("TrackInfoAlbum", infoAlbum);
		icicle.putString("TrackInfoArtist", infoArtist);
		icicle.putString("TrackInfoGenre", infoGenre);
		icicle.putString("TrackInfoComment", infoComment);
		icicle.putString("TrackInfoDescription", infoDescription);
		icicle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		icicle.putBoolean("NeedRefreshAction", needRefreshAction);
		icicle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		icicle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		// Apply the theme to the action bar
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeIndex);
		// Set player type from preferences
		playerType = PodcastPreferences.getPlaybackMode(this);
		// Bind to AudioService locally
		if (!serviceBound && !serviceBindRequested) {
			// Binding with BIND_AUTO_CREATE creates the service if needed; the START intent
			// carries the same player type extra as the play button.
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		// The cache service is bound whenever it is not already marked as bound.
		if (cacheServiceBound == false) {
			bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, BIND_AUTO_CREATE);
		}
		// Audio service broadcasts
		if (audioServiceReceiver == null) {
			// Each receiver is created and registered only while null, matching onStop, which
			// unregisters it and sets it back to null.
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio89476$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		// Ringtone service broadcasts
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio89476$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		// Playlist manager broadcasts
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio89476$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Audio cache broadcasts
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DELETED");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Radio89476$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// Start out with current player state
		refreshNowPlaying();
		// A paused track on this playlist makes the time display blink.
		if (isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused && timeBlinker != null) {
			timeBlinker.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A file-backed playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (Radio89476_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylistFile();
			}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (timeBlinker != null) {
			timeBlinker.stop();
		}
		// Clearing serviceBindRequested as well lets the next onStart bind again.
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (cacheServiceBound) {
			unbindService(audioCacheServiceConnection);
			cacheServiceBound = false;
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
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Reset view references
		trackTitleView = null;
		progressBar = null;
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		if (audioService != null) {
		}
	}

	// Dialog IDs
	private static final int DIALOG_GETTING_TRACK_INFO	= 3;
	/**
	 * onCreateDialog and onPrepareDialog switch on these ids, so each must stay distinct.
	 */
	private static final int DIALOG_TRACK_INFO	= 2;
	private static final int DIALOG_ABOUT		 = 0;

	// Context menu IDs
	private static final int CONTEXT_MENU_INFO	= 6;
	/**
	 * Context menu group ids; onContextItemSelected switches on the group, so every value here
	 * must be unique.
	 */
	private static final int CONTEXT_MENU_PLAY	= 14;
	private static final int CONTEXT_MENU_PLAY_NO_CACHE	= 15;
	private static final int CONTEXT_MENU_TOGGLE_PLAY_PAUSE	= 16;
	private static final int CONTEXT_MENU_STOP_TOGGLE_PLAY_PAUSE	= 17;
	private static final int CONTEXT_MENU_PLAY_NEXT	= 18;
	private static final int CONTEXT_MENU_DOWNLOAD	= 11;
	private static final int CONTEXT_MENU_DOWNLOAD_NO_PLAY	= 12;
	private static final int CONTEXT_MENU_SHARE	= 4;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD	= 13;
	private static final int CONTEXT_MENU_DELETE	= 19;
	private static final int CONTEXT_MENU_SET_RINGTONE		= 1;
	private static final int CONTEXT_MENU_SET_NOTIFICATION	= 2;
	private static final int CONTEXT_MENU_SET_ALARM			= 3;

	/**
	 * Shared preferences file for the playlist and repeat modes, separate from the activity's own
	 * preferences that hold list position.
	 */
	private static final String PREFERENCES_NAME = "com.mivorio.dev260045.app448077.AudioActivity";
	private static final String PREFERENCES_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFERENCES_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Keys in the activity's own preferences written by savePlaybackPosition; updateListAdapter
	 * reads the two list keys back.
	 */
	private static final String PODCAST_LIST_INDEX = "listIndex";
	private static final String PODCAST_LIST_TOP = "listTop";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";

}
