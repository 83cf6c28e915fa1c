/*
 * Shows a fixed radio playlist in a list and drives a bound audio service to play it. onCreate
 * either builds the playlist directly from resource arrays or asks the playlist manager service to
 * load a saved copy or expand the resources, and the playlist receiver installs the result.
 * onStart binds the audio and cache services and registers three receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so broadcasts are handled only between the two. Buttons,
 * the options menu and the list's context menu send play, pause, stop, next and previous intents
 * to the service, and shuffle and repeat choices persist in shared preferences.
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
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate; onClick also
 * handles the prev, next, shuffle and repeat ids.
 */
public class Radio89518 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean						enabled			= true;
	/**
	 * One instance shared by all activities of this class; onCreate uses it to resolve the action
	 * bar style.
	 */
	private static ThemeHelper					themeStyler		= new ThemeHelper();

	private Radio89518$AudioServiceReceiver		audioReceiver;
	/**
	 * Null until the playback connection supplies the service and again after onDestroy; the
	 * receivers read it directly, so each use checks it for null or goes through
	 * isPlayingFromPlaylist, which does.
	 */
	AudioService									audioService;
	/**
	 * Guards the cache service bind in onStart and the matching unbind in onStop, which clears it.
	 */
	boolean										cacheServiceBound;
	AudioCacheService							audioCacheService;
	private Radio89518$SetRingtoneReceiver		ringtoneReceiver;
	private Radio89518$PlaylistManagerReceiver	playlistReceiver;
	/**
	 * -1 means the theme id has not been looked up; onCreate fills it once.
	 */
	int											themeId			= -1;
	/**
	 * The activity's own playlist. For an expandable playlist it stays null until the playlist
	 * receiver installs the manager's result; otherwise onCreate builds it directly.
	 */
	Playlist									playlist;
	/**
	 * The running track-info metadata task, kept so onDestroy can cancel it; postTrackInfo and a
	 * failed asset open clear it.
	 */
	Cancelable									loadTask;
	/**
	 * List view state handed over from onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable							listState;
	/**
	 * Replaced on every player state change; the audio receiver cancels the previous task first
	 * and onStop cancels the last one.
	 */
	PlaylistCacheSyncTask						cacheSyncTask;
	CacheStore									cacheStore;
	private PlaybackMode							playerType		= PlaybackMode.STREAM;
	private Toast								toast			= null;

	/**
	 * serviceBound tells onStop whether to unbind the audio connection.
	 */
	boolean										serviceBound	= false;
	/**
	 * Set when a bind is requested so that onStart and playTrack do not bind a second time while
	 * one is in flight; onStop clears it with serviceBound.
	 */
	private boolean								bindPending		= false;

	/**
	 * Feature switches for the context menu: the ringtone, notification and alarm items are added
	 * only when their flag is true, and the ringtone item also needs a phone.
	 */
	private boolean								ringtoneEnabled			= false;
	private boolean								notificationEnabled		= false;
	private boolean								alarmEnabled			= false;
	private boolean								shareEnabled			= true;
	/**
	 * Decides whether the options menu keeps the share action provider or removes the share item.
	 */
	private boolean								showShareAction		= false;
	/**
	 * True when the track resources must be expanded by the playlist manager; it decides whether
	 * onStop saves the playlist and whether onRestart reloads or re-expands it.
	 */
	private boolean								playlistExpandable;
	boolean										blinkVisible	= false;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset to false in each onPause.
	 */
	private boolean								retainingConfiguration;
	
	/** A Handler for posting UI updates. */
	private final Handler						handler			= new Handler();

	/**
	 * Content view of the track info dialog, created in onCreateDialog and filled in
	 * onPrepareDialog.
	 */
	private View								trackInfoView;
	/**
	 * The track info fields are written to the instance state bundle and read back in onCreate, so
	 * the dialog can be refilled after recreation.
	 */
	boolean										showingTrackInfo;
	String										trackInfoTitle;
	String										trackInfoAlbum;
	String										trackInfoArtist;
	String										trackInfoYear;
	String										trackInfoShoutcast;
	String										trackInfoDescription;
	int											trackInfoScrollY;
	/**
	 * Track whose info is being fetched. onCreate treats a restored non-null value as showing
	 * track info, and postTrackInfo clears it once data arrives.
	 */
	AudioItem									pendingTrack;
	/**
	 * True only when onCreate had no saved state; updateListAdapter clears it after its auto-play
	 * check.
	 */
	boolean										firstLoad;
	/**
	 * Copy of the track title text; receivers compare it with the no_track string, and it is saved
	 * across recreation.
	 */
	String										statusText;
	
	/**
	 * Compared by hasNewHtml against stream URIs so a URI whose last attempt failed is not fetched
	 * again; volatile so a write from another thread is visible here.
	 */
	volatile String								lastBad7Html;

	/**
	 * bindService and unbindService must receive the same connection instance, so each connection
	 * is created once per activity.
	 */
	private ServiceConnection					audioConnection			= new Radio89518PlaybackConnection(this);
	private ServiceConnection					cacheConnection			= new Radio89518CacheConnection(this);

	/**
	 * -1 until onCreate reads the display rotation.
	 */
	private int									rotation		= -1;
	/**
	 * Added to list positions to get playlist indexes in list clicks and context menus.
	 */
	private int									listOffset;

	/**
	 * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean								startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist is expandable.
	 */
	private boolean								needRefreshAction;
	/**
	 * The refresh item found in onCreateOptionsMenu, or null when the menu has none, in which case
	 * spinner requests are deferred.
	 */
	private MenuItem							refreshMenuItem;

	/** Formats the given position as time text. */
	static String formatTime(int position) {
		// Delegates to TimeFormatter; the audio receiver uses it to show positions from
		// POSITION_CHANGED broadcasts.
		return TimeFormatter.format(position);
	}

	/** Gets now playing text for the given track */
	private String getNowPlayingText(AudioItem track) {
		// Builds the title followed by album, artist and year in parentheses, leaving out empty
		// parts, then appends the URI when the track asks for it. For example, title "Song", an
		// empty album, artist "Band" and year "1999" give "Song (Band, 1999)". The result always
		// passes through the listening_to format string, so even a null track yields that string
		// with an empty argument.
		String nowPlayingText = "";
		if (track != null) {
			String title = track.getTitle();
			if (title == null || title.length() <= 0) {
				// Without a title the URI alone is used, or an empty string when the URI is empty
				// too; the showsUri check below is not reached in this branch.
				title = track.getUri();
				if (title != null && title.length() > 0)
					title = track.getUri();
				else
					title = "";
			}
			else {
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// The parentheses appear only if at least one part is present; a lone year gives
				// "Song (1999)".
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist)
							title += ", " + artist;
						if (hasYear)
							title += ", " + year;
					} else if (hasArtist) {
						title += artist;
						if (hasYear)
							title += ", " + year;
					} else if (hasYear) {
						title += year;
					}
					title += ")";
				}
	
				// A space separates the URI only when some text is already present.
				if (track.showsUri()) {
					if (title.length() > 0)
						title += " ";
					title += track.getUri();
				}
			}
			nowPlayingText = title;
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/** Applies a playlist. */
	void applyPlaylist(Playlist newPlaylist) {
		// Hands newPlaylist to the service, carrying over the service's current track and playback
		// state when the service plays another instance of the same playlist. If the service plays
		// an unrelated playlist, nothing changes; a missing service or playlist also returns at
		// once.
		if (audioService == null || newPlaylist == null)
			return;

		Playlist currentPlaylist = audioService.getPlaylist();
		if (currentPlaylist != null) {
	
			// Check whether the service's playlist is this activity's playlist.
			if (!currentPlaylist.equals(playlist)) {

				// The service is on an unrelated playlist, so it keeps playing that one.
				if (!currentPlaylist.isSamePlaylist(newPlaylist))
					return;

				// Current song might have changed index
				int currentIndex = currentPlaylist.getCurrentIndex();
				// The old index is trusted only while it still points at the item the service is
				// playing. Otherwise the item is searched in newPlaylist, first as an item and
				// then by URI; a track that moved from index 2 to 5 ends up with index 5.
				if (currentIndex == -1 || 
						!AudioItem.isSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
					// Index doesn't match. Look up the track in the new playlist.
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						currentIndex = newPlaylist.indexOf(currentItem);
						if (currentIndex == -1)	// If no match, try by URI.
							currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
					} else {
						currentIndex = -1;	// No track.
					}
				}
	
				// Use the new playlist index for the current track.
				if (newPlaylist.isValidIndex(currentIndex))
					newPlaylist.setCurrentIndex(currentIndex);
			}
	
			// Use the service's playback state for the new playlist.
			newPlaylist.setPlaybackState(audioService.getState());
		}

		// Also reached when the service had no playlist, in which case newPlaylist is installed
		// with its own index and state.
		audioService.setPlaylist(newPlaylist);
		audioService.updatePlaylist();
	}

	/** Saves the current playlist. */
	final void savePlaylist() {
		// The intent carries only the file name; the playlist itself is passed by setting the
		// manager's static current playlist just before the service starts.
		Intent saveIntent = new Intent("com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.action.SAVE", null, this,
				Radio89518_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89518_playlist.json");
		Radio89518_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/** Sets the given shuffle mode in the current playlist and service. */
	private void setPlaylistMode(PlaylistMode newMode, String message) {
		// Set the playlist mode in the current playlist.
		if (playlist != null)
			playlist.setPlaylistMode(newMode);
		// The service's playlist may be a different object from the activity's, so both get the
		// mode.
		Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (currentPlaylist != null)
			currentPlaylist.setPlaylistMode(newMode);
	
		// Save the shuffle mode setting.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				// commit writes synchronously, so the stored mode is in place when this returns.
				editor.commit();
			}
		}
	
		// Menu items pass null and show no toast; the shuffle indicator passes a message.
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/** Sets the given repeat mode in the current playlist and service. */
	private void setRepeatMode(RepeatMode newMode, String message) {
		// Set the repeat mode in the service.
		if (audioService != null)
			audioService.setRepeatMode(newMode);
	
		// Set the repeat mode in the current playlist.
		if (playlist != null)
			playlist.setRepeatMode(newMode);
	
		// Save the repeat mode setting.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Read back by the repeat indicator in onClick to pick the next mode in its cycle.
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
	
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/** Indicates whether tracks from this activity are playing. */
	final boolean isPlayingFromPlaylist() {
		// True only with a bound service, a playlist of this activity and a service playlist that
		// isSamePlaylist accepts; the audio receiver ignores every broadcast otherwise.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/** Indicates whether the device has a phone, based on the phone type. */
	private boolean hasPhone() {
		boolean phonePresent = false;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as no
		// phone.
		if (telephonyManager == null 
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			phonePresent = true;
		}
		return phonePresent;
	}

	/** Displays the given message as text in a Toast. */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is created lazily and reused, its text replaced on each call.
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/** Creates a share intent. */
	private Intent createShareIntent() {
		// Get the share text.
		String shareText = "";
		// Prefers the service's now-playing text, skipping it when it equals the no_track string,
		// then appends the current item's URI when the item shows it. Without a current service
		// track it uses the playlist's current item, and as a last resort the activity title.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 
					&& !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (shareText.length() > 0)
					shareText += " ";
				shareText += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = getNowPlayingText(playlist.getCurrentItem());
		}
		// Reached when the service text was empty or no_track and no URI was added, or when
		// neither branch above applied.
		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));

		// Create the intent.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

		return sendIntent;
	}

	/**
	 * Fails with a toast naming the reason when storage is not mounted, there is no playlist, the
	 * index is invalid, the item is a live stream, or a ringtone is requested on a device without
	 * a phone; otherwise it hands the item to SetRingtoneService.
	 */
	private void setRingtone(int filePosition, int type) {
		// The ringtone type name in the toast comes from getRingtoneTypeName, which accepts only
		// the three RingtoneManager types.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null) {
			AudioItem file = null;
			if (playlist.isValidIndex(filePosition))
				file = playlist.getItem(filePosition);
			if (file != null) {
				// Check stream
				if (file.getTrackType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
							getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
				}
				else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
							Toast.LENGTH_LONG).show();
				}
				else {
					// The service receives the item, the playlist folder and the ringtone type as
					// extras.
					Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					setRingtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", file);
					setRingtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					setRingtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
					startService(setRingtoneIntent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, 
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/** Updates the list adapter with the current playlist. */
	void updateListAdapter(ListView listView) {
		
		// Without a list view nothing is done, including the first-load check below.
		if (listView == null)
			return;

		// The adapter is created on first use and afterwards only its playlist is swapped, so the
		// same adapter instance stays attached.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89518));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}

		// Scroll to last list position
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			// Restores the first visible row and its pixel offset saved by savePlaybackState; with
			// nothing saved both are 0 and the list shows its top.
			int lastListIndex = prefs.getInt("listIndex", 0);
			int lastListTop = prefs.getInt("listTop", 0);
			ListView list = getListView();
			list.setSelectionFromTop(lastListIndex, lastListTop);
		}

		// If first load, check if we need to play a track.
		if (firstLoad && playlist != null && audioService != null) {
			// Only on a fresh start: play track 0 if the service is idle, or if it is not playing
			// and on another playlist. firstLoad is cleared only when both the playlist and the service
			// exist, so if the service is not bound yet the check waits for a later call.
			boolean currentTrackOnPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.isIdle() || (!audioService.isPlaying() && !currentTrackOnPlaylist))
				playTrack(0);
			firstLoad = false;
		}
	}

	/** Sets the track info dialog data from the given track and stream metadata. */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Only non-empty metadata adds the stream song title and the listener lines. With song
		// title "X" the title becomes the item title, two line separators and then "X".
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// Online or offline is chosen by a non-zero status, followed by current and unique
			// listeners, peak listeners, maximum listeners and bitrate, one per line.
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
		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// tracks set through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/** Updates the play and pause buttons for the given playing state. */
	void updatePlayPauseButtons(boolean isPlaying) {

		// Show pause only while this activity's playlist is playing.
		boolean showPause = isPlaying && isPlayingFromPlaylist();

		// Each button is looked up lazily on first need; when both exist exactly one of them is
		// visible.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Fixed capability flag, false for this activity.
	 */
	static boolean isSeekingSupported() {
		return false;
	}

	/** Indicates whether the given track has been cached by the audio cache service. */
	boolean isCached(String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the local
		// path the cache service gives for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/** Indicates if the given HTML is not null and differs from the last bad HTML. */
	boolean hasNewHtml(String html) {
		// onPrepareDialog passes a stream URI; a URI equal to lastBad7Html is not fetched again
		// and the dialog shows empty metadata instead.
		return (html != null && !html.equals(lastBad7Html));
	}

	/** Plays the track at the given index in the adapter. */
	void playTrack(int position) {
		// Select the track in the playlist.
		if (playlist != null)
			playlist.setCurrentIndex(position);

		// Make sure it's a real track.
		AudioItem playItem = (AudioItem)getListAdapter().getItem(position);
		// The playlist index is set before this check, so it points at position even when the
		// adapter has no item there.
		if (playItem == null)
			return;

		// Get the service to start the track.
		if (audioService != null) {
			
			// Set the playlist
			audioService.setPlaylist(playlist);
			// The service gets this playlist before the play intent, so TRACK_INDEX refers to its
			// entries.
			audioService.updatePlaylist();

			audioService.setAutoResume(false);

			// Start playing the selected track.
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
			// startService keeps the service running independently of the binding, so playback
			// continues after onStop unbinds.
			startService(intent);

			// Clear track title so it will be loaded with track info again
			trackTitleView = null;

			// Bind to the service if not bound already.
			if (!serviceBound) {
				// When not bound yet, the same play intent is used to bind and bindPending blocks
				// another bind; when bound, the UI is refreshed at once.
				bindPending = true;
				bindService(intent, audioConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Fixed capability flag, true for this activity.
	 */
	static boolean isPositionDisplayed() {
		return true;
	}

	/** Gets the localized name for a given ringtone type. */
	private String getRingtoneTypeName(int type) {
		String typeName;
		// Only the alarm, notification and ringtone types are accepted; any other value throws
		// IllegalArgumentException.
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

	/** Updates the current time with the given text. */
	void setCurrentTime(String positionText) {
		// The time view is looked up lazily and text is dropped while it cannot be found.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(positionText);
	}

	/**
	 * Fixed capability flag, true for this activity.
	 */
	static boolean isNowPlayingTextDisplayed() {
		return true;
	}

	/** Sets the track title text. */
	final void setTrackTitle(String text) {
		
		// Save the new status text.
		statusText = text;
		
		// Set the new text.
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		// statusText is stored before the view check, so the text survives in the saved state even
		// while the view is missing.
		if (trackTitleView != null)
			trackTitleView.setText(text);

	}

	/**
	 * Fixed capability flag, false for this activity.
	 */
	static boolean isCachingSupported() {
		return false;
	}

	/**
	 * OFF is the repeat mode the playlist receiver applies after every load and the repeat
	 * indicator starts from when nothing is saved.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/** The TextView to show track information. */
	private TextView										trackTitleView;
	/** The current time TextView */
	TextView										currentTimeView;
	/** The ImageView to show the album art. */
	private ImageView										albumArtView;
	/** A SeekBar for the current position of the current track. */
	SeekBar											seekBar;
	/** A ImageButton for play. */
	private ImageButton										playButton;
	/** A ImageButton for pause. */
	private ImageButton									pauseButton;
	/** A ImageButton for stop. */
	private ImageButton										stopButton;

	/**
	 * Started while playback is paused and stopped on the preparing, playing and stopped states
	 * and in onStop.
	 */
	private RepeatingTask						progressTicker	= new RepeatingTask(
																new Radio89518BlinkRunnable(this));

	/** A Runnable to update the current position. */
	Runnable											positionUpdater	= new Radio89518ProgressRunnable(this);

	/** Redisplays the current track info dialog data. */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		
		// Clear the pending loader and data.
		loadTask = null;
		// Clearing pendingTrack means a later recreation does not restart this fetch.
		pendingTrack = null;
		
		// The handler was created with the activity, so the dialog update runs on the main thread
		// whichever thread calls this.
		if (handler != null)
			handler.post(new Radio89518PlaylistRunnable(this, item, metadata));
	}

	/** Stops the progress updates and shows the current time. */
	void stopProgressTicker() {
		// Does nothing until the time view has been found; otherwise it stops the ticker and makes
		// the time view visible again.
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** Resets the seek bar and the current time. */
	void resetSeekBar() {
		// The seek bar is looked up lazily because onStop clears it; the time is reset to 0:00
		// even without a seek bar.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTime("0:00");
	}

	/** Starts the progress updates. */
	void startProgressTicker() {
		if (progressTicker != null)
			progressTicker.start();
	}

	/** Loads the current playlist from file */
	private void loadPlaylist(long maxAgeMillis) {

		// The maximum age travels with the file name; onCreate and onRestart pass one day,
		// 24*60*60*1000 = 86,400,000 ms, and onCreate passes 0 while track info is showing.
		Intent loadIntent = new Intent("com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.action.LOAD", null,
				this, Radio89518_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89518_playlist.json");
		loadIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
		
	}

	/** Expands the raw playlist */
	final void expandPlaylist() {
		
		// Create the intent.
		Intent expandIntent = new Intent("com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.action.EXPAND", null,
					getApplicationContext(), Radio89518_PlaylistManager.class);
		// Builds a playlist with the same name, modes and owner as the resource-built one but
		// without setResources; the resource array ids travel in the intent instead.
		Playlist transitoryPlaylist = new PlaylistBuilder(this)
				.setName("Radio89518/radio_playlist_448077_260045_89518")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		if (transitoryPlaylist != null) {
			
			// Set playlist in static memory.
			Radio89518_PlaylistManager.setCurrentPlaylist(transitoryPlaylist);
			
			// Set the track resources.
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev260045.app448077.R.array.Radio89518_track_files);
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev260045.app448077.R.array.Radio89518_track_titles);
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev260045.app448077.R.array.Radio89518_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev260045.app448077.R.array.Radio89518_track_types);
			
			// Save the playlist after expanding.
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89518_playlist.json");
			// The manager is asked to save after expanding, which is why the expanded path in the
			// playlist receiver does not save.
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			// Start expanding the playlist
			startService(expandIntent);
			// Shows the spinner at once, or defers it until the options menu exists.
			showRefreshProgress();
		} else {
			
			Toast.makeText(this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();	
			
			// On a failed build the list keeps showing whatever playlist the activity already has.
			updateListAdapter(getListView());
		}
	}

	/** Gets the shuffle mode. */
	final PlaylistMode getPlaylistMode() {
		// Sources in order: the saved preference, this playlist's mode, the service's mode, then
		// SEQUENTIAL. A stored name that is not a PlaylistMode constant is ignored, so a bad value
		// falls through to the playlist.
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
		String savedMode = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		if (savedMode != null) {
			try {
				mode = PlaylistMode.valueOf(savedMode);
			} catch (IllegalArgumentException e) {}
		}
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

	/** Shows the animating progress spinner. */
	private void showRefreshProgress() {
		// When the refresh item exists the spinner replaces its icon; otherwise the request is
		// recorded for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/** Hides the animating progress spinner. */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Also cancels a deferred request, so a later onCreateOptionsMenu does not show the
		// spinner.
		startProgressWhenReady = false;
	}

	/** Updates the track title, time and buttons from the audio service. */
	final void updatePlaybackUi() {
		// Acts only for this activity's playlist. The title is set only when the title view has
		// not been looked up, as after playTrack or onStop cleared it, so text already set by the
		// receivers is kept.
		if (audioService != null && isPlayingFromPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				// -1 means the service has no position, which is shown as 0:00.
				if (position != -1)
					setCurrentTime(TimeFormatter.format(position));
				else
					setCurrentTime("0:00");
				// While playing, one position update is scheduled on the time view one second
				// later.
				if (audioService.isPlaying() && currentTimeView != null)
					currentTimeView.postDelayed(positionUpdater, 1000L);
			} else {
				setCurrentTime("0:00");
			}
			// Buttons follow the service's playing state even when it has no current track.
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}


	//////////////////////////////////////////////////////////////////////
	// Activity methods
	//////////////////////////////////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		// Dialog 2 is refilled from the track info fields each time it is shown; dialog 3 starts
		// the metadata fetch for pendingTrack.
		super.onPrepareDialog(id, dialog);

		// Handle track info dialog
		if (id == 2) {
			// Filled only while showingTrackInfo is set and the view exists from onCreateDialog.
			if (showingTrackInfo && trackInfoView != null) {
				// Set the title
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty title shows track_has_no_title; each section below hides its
					// heading, line and text when its field is empty.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				
				// Set the artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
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
				
				// Set the album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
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

				// Set the year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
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
				
				// Set the shoutcast info
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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

				// Set the description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// Posted so the scroll runs after the new description has been laid out.
						if (scrollView != null)
							scrollView.post(new Radio89518ScrollRunnable(this, scrollView));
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
		} else if (id == 3) {
			// pendingTrack decides the loader: live streams, asset files and network files each
			// use a different task, and a missing track posts the error runnable.
			AudioItem item = pendingTrack;
			if (item != null) {
				boolean isStream = item.getTrackType().isLiveStream();
				if (isStream) {
					// A stream whose URI matches the last failed attempt skips loading and shows
					// empty metadata.
					if (hasNewHtml(item.getUri())) {
						// Start loading the stream metadata
						pendingTrack = item;
						final Radio89518PlaybackListener listener = new Radio89518PlaybackListener(this, item);
						loadTask = new MetadataTask2(listener);
						((MetadataTask2)loadTask).execute(item.getUri());
					} else {
						// The last attempt for this URI failed. Don't load.
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					boolean loadingFromAsset = item.isAsset();
					if (loadingFromAsset) {
						// Loading from asset file
						pendingTrack = item;
						final Radio89518TrackInfoCallback callback = new Radio89518TrackInfoCallback(this, item);
						loadTask = new MetadataLoadTask(callback);
						try {
							AssetFileDescriptor descriptor = null;
							
							String filename = item.getUri();
							// The asset path is the folder plus the
							// file name, or the bare name when the folder is null or empty; folder
							// "a" with file "b.mp3" gives "a/b.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							String fullPath = 
									(folder == null || "".equals(folder)) ? filename 
											: (folder + '/' + filename);
							
							// openFd throws IOException for an asset it cannot open; the catch
							// clears the pending state and posts the load-failure runnable
							// instead.
							descriptor = getAssets().openFd(fullPath);
							
							((MetadataLoadTask)loadTask).execute(descriptor);
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingTrack = null;
							if (handler != null)
								handler.post(new Radio89518TrackLoadRunnable(this, item));
						}
					} else {
						// Load from network file
						pendingTrack = item;
						final Radio89518TrackInfoCallback callback = new Radio89518TrackInfoCallback(this, item);
						loadTask = new MetadataTask3(callback);
						((MetadataTask3)loadTask).execute(item.getUri());
					}
				}
			} else {
				if (handler != null)
					handler.post(new Radio89518TrackErrorRunnable(this));
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up the content view
		setContentView(com.mivorio.dev260045.app448077.R.layout.audio_list);

		// Set up the playback UI
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			// The controls layout is inflated into the stub; a null result hides the stub.
			musicControlsStub.setLayoutResource(com.mivorio.dev260045.app448077.R.layout.radio_controls);
			// The inflated layout keeps its own root id.
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicControlsView = musicControlsStub.inflate();
			if (musicControlsView == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView)musicControlsView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// parseColor throws IllegalArgumentException for bad text, which leaves
						// the default color.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}

		// Set up the play button
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		// Set up the pause button
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		// Set up the stop button
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		
		// Get theme id
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		// Update the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The action bar style comes from the shared theme helper before the icon is applied.
			ActionBarHelper.configure(actionBar,
					false, themeStyler.resolve(this, "classic"));
			// Set icon
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Register the list for the context menu
		ListView listView = getListView();
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
		// Style the background
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) 
			frostingView.setBackgroundColor(0x7f333333);

		// Restore instance state
		boolean isShowingTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState
					.getString("LastBad7Html");
			pendingTrack = 
					(AudioItem)savedInstanceState
							.getParcelable("GettingTrackInfo");
			// A restored pending fetch counts as showing track info, so the playlist is then
			// loaded with a maximum age of 0.
			isShowingTrackInfo =
					(pendingTrack != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			
			// Display status text
			statusText = savedInstanceState.getString("StatusText");
			// Restores the title text shown before recreation.
			if (statusText != null)
				setTrackTitle(statusText);

			// Refresh progress icon
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			isShowingTrackInfo = false;
		}

		// Load the playlist.
		firstLoad = (savedInstanceState == null);

		// When the manager is already loading or expanding, no new request is made; only the flags
		// and the spinner are set up.
		if (!Radio89518_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio89518_track_types,
					R.array.Radio89518_track_files);

			if (playlistExpandable) {
				// Load the saved playlist
				needRefreshAction = true;
				// One day is 24*60*60*1000 = 86,400,000 ms; while track info is showing 0 is
				// passed instead.
				loadPlaylist(!showingTrackInfo && !isShowingTrackInfo ? 24L * 60L * 60L * 1000L  : 0L);
				
			} else {
				// Build the playlist directly from the resources.
				playlist = new PlaylistBuilder(this)
						.setName("Radio89518/radio_playlist_448077_260045_89518")
						.setResources(this, R.array.Radio89518_track_files,
								R.array.Radio89518_track_titles,
								R.array.Radio89518_track_descriptions,
								R.array.Radio89518_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				// The resource-built playlist exists at once, so the adapter is set up now and the
				// first-load check runs if the service is already bound.
				updateListAdapter(listView);
			}
		} else {
			// After recreation the flags come from the saved bundle instead.
			if (savedInstanceState == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, 
						R.array.Radio89518_track_types,
						R.array.Radio89518_track_files);
			if (Radio89518_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Use the music stream for the volume buttons
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, 
				(LinearLayout)findViewById(R.id.contentLayout));
		
		ViewHelper.setup(this);

		// Get the initial screen orientation
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The rotation is stored only when the default display is available.
		if (display != null)
			rotation = display.getRotation();
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		
		// Update the action bar.
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		// Get the player type
		playerType = PodcastPreferences.getPlaybackMode(this);
		
		// Bind to audio service.
		if (!serviceBound && !bindPending) {
			// bindPending blocks a second bind from playTrack or a later onStart until onStop
			// clears it.
			bindPending = true;
			Intent intent = new Intent(
					"com.mivorio.dev260045.app448077.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra(
					"com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
					3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Bound whenever cacheServiceBound is false, since nothing in this method sets it.
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Register for audio service broadcasts
		if (audioReceiver == null) {
			// Each receiver is created and registered once per start; onStop unregisters it and
			// sets it to null, so the next onStart registers a new one.
			IntentFilter filt = 
					new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			filt.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filt.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			filt.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			filt.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			filt.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new Radio89518$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filt);
		}

		// Register for ringtone service broadcasts
		if (ringtoneReceiver == null) {
			IntentFilter filt = 
					new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			filt.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filt.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio89518$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filt);
		}
		

		// Register for playlist manager broadcasts
		if (playlistReceiver == null) {
			IntentFilter filt = new IntentFilter(
					"com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filt.addAction("com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filt.addAction("com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filt.addAction("com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filt.addAction("com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.broadcast.ERROR");
			filt.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Radio89518$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filt);
		}
		
		// Refreshes the UI from a service that is still bound; right after a fresh bind
		// audioService is null and this does nothing.
		updatePlaybackUi();
		if (audioService != null && isPlayingFromPlaylist()
				&& audioService.getState() == PlaybackState.Paused)
			startProgressTicker();
	}

	@Override
	public void onBackPressed() {
		
		ActivityHooks.onBackPressed(this);
	    
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService cachedService = audioService;
	}

	
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist
		if (playlistExpandable && !Radio89518_PlaylistManager
				.isSavingOrExpanding(this)) {
			// Saved only for expandable playlists and only when the manager is not already saving
			// or expanding.
			savePlaylist();
		}

		// The sync task is cancelled with interruption allowed and dropped, so the next state
		// change creates a new one.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (progressTicker != null)
			progressTicker.stop();

		// Unbind service
		if (serviceBound) {
			// Unbinding uses the same connection object passed to bindService.
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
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
		
		// Dismiss playlist manager receiver
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so setTrackTitle, updatePlaybackUi and resetSeekBar look
		// them up again after a restart.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onDestroy() {
		
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		AudioService cachedService = audioService;

		// The running metadata task is cancelled with interruption allowed.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingTrack = null;

		audioService = null;
		// Drops the album art image and background drawables before the view reference is
		// released.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onPause() {
		
		ActivityHooks.onPause(this);
		
		super.onPause();
		// Saves the list position and player state each time the activity leaves the foreground.
		savePlaybackState();
		retainingConfiguration = false;
	}

	/** Saves the current playback state */
	private void savePlaybackState() {
		// Save current state
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The top of the first visible child keeps a partly scrolled row in place, and 0 is used
		// with no children; first index 4 with its top at -12 is restored as row 4 scrolled up by
		// 12 pixels.
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// The playlist's playback state and index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// State handed over by onRestoreInstanceState is applied once and then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Reload or expand the playlist depending on its last status
		if (playlistExpandable) {
	
			ActivityHooks.onRestart();
			
			// The manager's last recorded status picks the action: EXPANDED re-expands the
			// resources, SAVED reloads with a one-day maximum age, and any other status does
			// nothing.
			PlaylistStatus status = Radio89518_PlaylistManager.readStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Add the playlist
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(
				com.mivorio.dev260045.app448077.R.menu.radio_list_options_menu, menu);

		// Set up the share provider.
		if (showShareAction) {
			// The share provider gets its intent only when showShareAction is set; otherwise the
			// share item is removed.
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} 
		else {
			menu.removeItem(R.id.share);
		}
		
		
		// Add the default options
		inflater.inflate(com.mivorio.dev260045.app448077.R.menu.default_options_menu, menu);
		
		
		// The refresh item is kept only when needRefreshAction is set, and a spinner deferred by
		// showRefreshProgress is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		// Shuffle items return false, so ActionBarHelper and the superclass also see them; repeat
		// items do the same only when there is no playlist.
		switch (item.getItemId()) {
		case com.mivorio.dev260045.app448077.R.id.stop:

			// Stop the audio playback.
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(stopIntent);
			}
			consumed = true;
			break;
		case com.mivorio.dev260045.app448077.R.id.refresh:
			// The list position is saved first so updateListAdapter can restore it once the
			// expanded playlist arrives.
			savePlaybackState();
			expandPlaylist();
			consumed = true;
			break;
		case com.mivorio.dev260045.app448077.R.id.share:
			startActivity(createShareIntent());
			consumed = true;
			break;
		case com.mivorio.dev260045.app448077.R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			consumed = false;
			break;
		case com.mivorio.dev260045.app448077.R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			consumed = false;
			break;
		case com.mivorio.dev260045.app448077.R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			} else {
				consumed = false;
			}
			break;
		case com.mivorio.dev260045.app448077.R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			} else {
				consumed = false;
			}
			break;
		case com.mivorio.dev260045.app448077.R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			} else {
				consumed = false;
			}
			break;
		case com.mivorio.dev260045.app448077.R.id.goto_current_track:
			if (playlist != null) {
				AudioService cachedService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			consumed = true;
			break;
		default:
			consumed = false;
			break;
		}

		return consumed || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch (id) {
		// Dialog ids: 0 for about, 2 for track info, 3 for progress while track info loads;
		// onPrepareDialog fills 2 and 3 each time they are shown.
		case 0:
			d = AboutDialogFactory.createAboutDialog(this); 
			break;
		case 2:
	
			// Track info dialog.
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(
					R.layout.audio_track_info,
					null);
			d = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio89518DismissClickListener(this))
				.setOnCancelListener(new Radio89518DismissCancelListener(this))
				.create();
			break;
		case 3:
			// Track info progress dialog
			ProgressDialog loadDialog = new ProgressDialog(this);
			d = loadDialog;
			loadDialog.setMessage(getString(R.string.getting_track_info));
			loadDialog.setIndeterminate(true);
			// Cancelling the progress dialog hands off to the task cancel listener.
			loadDialog.setOnCancelListener(new Radio89518TaskCancelListener(this));
			break;
		default:
			d = super.onCreateDialog(id);
			break;
		}

		return d;
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		
		Intent intent;
		// The item id is the list position given in onCreateContextMenu and the group id picks the
		// action; -1 goes straight to the superclass.
		int idx = item.getItemId();
		if (idx != -1) {
			idx += listOffset;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 14:
				playTrack(idx);
				break;
			case 12:	// Download
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(idx);
					// Live streams and non-cacheable items are skipped. A bound cache service gets
					// the download call directly; otherwise a DOWNLOAD intent with autoplay false
					// starts the service.
					if (cacheItem != null && cacheItem.isCacheable() 
							&& !cacheItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							
							audioCacheService.download(cacheItem.getUri(), false, false);
							
						} else {
							Intent cacheIntent = 
									new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
									cacheItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 11:	// Download and play
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(idx);
					// The same as a download, with autoplay true.
					if (cacheItem != null && cacheItem.isCacheable() 
							&& !cacheItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							
							audioCacheService.download(cacheItem.getUri(), false, true);
							
						} else {
							Intent cacheIntent = 
									new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
									cacheItem.getUri());
							cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			case 13:	// Cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem cacheItem = playlist.getItem(idx);
					if (cacheItem != null)
						audioCacheService.cancelDownload(cacheItem.getUri());
				}
				break;
			case 17:	// Stop
				if (audioService != null && playlist != null) {
					boolean selectedPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					// Stop and pause act only on the track that this playlist has current in the
					// service.
					if (selectedPlaying && playlist.isCurrentIndex(idx)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, 
								this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18:	// Prioritize
				if (audioService != null && playlist != null) {
					boolean updated = false;
					boolean selectedPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					// For the playing track the player is released before its URI gets priority 0;
					// for any other track only the priority is set, and only with a bound cache
					// service.
					if (selectedPlaying && playlist.isCurrentIndex(idx)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null)
							audioCacheService.setPriority(playlist.getItemUri(idx), 0);
						updated = true;
					}
					else if (audioCacheService != null) {
						updated = true;
						audioCacheService.setPriority(playlist.getItemUri(idx), 0);
					}
	
					if (updated) {
						// Update the list highlighting.
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:	// Delete from cache
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(idx);
					if (cacheItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(cacheItem.getUri());
						} else {
							Intent cacheIntent = 
									new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null,
											getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
									cacheItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			case 15:	// Play
				playTrack(idx);
				break;
			case 16:	// Pause
				if (audioService != null && playlist != null) {
					boolean selectedPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
					if (selectedPlaying && playlist.isCurrentIndex(idx)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, 
								this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 6:	// Track info
				if (playlist != null) {
					
					AudioItem trackItem = playlist.getItem(idx);
					if (trackItem != null) {
						trackItem.getTrackType().isLiveStream();
						
						// Update track info
						pendingTrack = trackItem;
	
						// Dialog 3 starts the metadata fetch for pendingTrack in onPrepareDialog.
						showDialog(3);
					}
				}
				break;
			case 4:	// Share
				if (shareEnabled) {
					AudioItem trackItem;
					if (playlist != null) {
						trackItem = playlist.getItem(idx);
						
						intent = null;
						if (trackItem != null) {
							String message = getNowPlayingText(trackItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to,
										ActionBarHelper.getTitle(this, themeId));
							}
							
							// Create the intent.
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, 
									R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
						intent = null;
					}
	
					// Send the intent.
					if (intent != null)
						startActivity(intent);
				}
				break;
			case 1:	// Ringtone
				// Ringtone, notification and alarm actions run only while their feature flag is
				// set.
				if (ringtoneEnabled)
					setRingtone(idx, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:	// Notification sound
				if (notificationEnabled)
					setRingtone(idx, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:	// Alarm sound
				if (alarmEnabled)
					setRingtone(idx, RingtoneManager.TYPE_ALARM);
				break;
			default:
				// An unknown group returns the superclass result directly.
				return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Items are added only for valid playlist indexes; each uses the list position as its id
		// and its action's group id, which onContextItemSelected maps back.
		int idx = info.position + listOffset;
		if (playlist != null 
				&& playlist.isValidIndex(idx)) {
			
			AudioItem item = playlist.getItem(idx);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also requires a phone, matching the check in setRingtone.
			if (ringtoneEnabled && hasPhone()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Play the selected track.
		int idx = position + listOffset;
		// Negative indexes are ignored.
		if (idx >= 0)
			playTrack(idx);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					
					// Set the playlist
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					// Without a playlist track 0 is requested; otherwise the playlist's current
					// index.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra(
							"com.mivorio.dev260045.app448077.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra(
							"com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
							3);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When this playlist is not the one playing, prev and next only move its current
				// index and refresh the list highlighting.
				if (isPlayingFromPlaylist()) {
					Intent playIntent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(playIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = 
							(BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent playIntent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(playIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = 
							(BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL; SEQUENTIAL switches to
				// SHUFFLE.
				PlaylistMode shuffleMode = getPlaylistMode();
				if (shuffleMode == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				// Starts from OFF, replaced by a saved mode whose name is a RepeatMode constant,
				// and cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = getDefaultRepeatMode();
				SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
				String savedRepeat = prefs != null ? prefs.getString("REPEAT_MODE", null) : null;
				if (savedRepeat != null) {
					try {
						repeatMode = RepeatMode.valueOf(savedRepeat);
					} catch (IllegalArgumentException e) {}
				}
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

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save instance state.
		listState = getListView().onSaveInstanceState();
		// listState is kept in the field as well as in the bundle.
		outState.putParcelable("listState", listState);
		if (pendingTrack != null)
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is showing; otherwise no
		// TrackInfoScrollY entry is written and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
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
		
		// Save progress state.
		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		
		// Save playlist state.
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		// Save track title.
		outState.putString("StatusText", statusText);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the configuration as retained until the next onPause resets the flag.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}
}
