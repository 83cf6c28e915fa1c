/*
 * Shows one radio playlist in a list and drives playback through a bound audio service, with a
 * bound audio cache service for per-track downloads. The playlist is either built straight from
 * resource arrays or, when those are expandable, loaded or expanded by the playlist manager
 * service, whose results come back as broadcasts. onStart binds both services and registers four
 * receivers; the audio, playlist manager and cache receivers call back into this class's
 * package-private fields and static helpers. onStop unbinds and unregisters what onStart set up
 * and clears the fields, so the next onStart sets them up again. Playback commands go out as
 * intents to the service's action names, and the resulting state, position and title changes come
 * back as broadcasts that update the controls. Track details are fetched by background tasks while
 * dialog 3 shows progress, and are held in the trackInfo fields, which survive recreation through
 * the saved instance state.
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
import android.content.res.Resources;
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

public class Radio89494 extends SherlockListActivity implements View.OnClickListener {

	// Fields
	private View trackInfoView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
    SeekBar seekBar;
	private TextView trackTitleView;
    TextView currentTimeView;
    private ImageView albumArtView;
	String statusText;
    private Radio89494$AudioServiceReceiver audioReceiver;
	private Radio89494$SetRingtoneReceiver ringtoneReceiver;
	private Radio89494$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio89494$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Added to a list row position to get the playlist index, both on a list click and in the
	 * context menu; menu items carry the row position, so the offset is added again when an item
	 * is chosen.
	 */
	private int listOffset;
	/**
	 * These flags decide both which entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on a chosen entry, so a disabled type is neither offered nor set.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = false;
	
	// Track info dialog state
	private static boolean trackInfoShown = true;
	/**
	 * True while the track info dialog is up. It is saved in the instance state; on recreation it
	 * makes onCreate pass a max age of 0 instead of one day to the playlist load, and
	 * onPrepareDialog fills dialog 2 only when it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * The trackInfo strings are what dialog 2 shows. applyTrackInfo fills them, an empty or null
	 * one hides its section, and all of them are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Read from the dialog's scroll view when the instance state is saved, and restored with it.
	 */
	int trackInfoScrollY;
	
	// Theming
    int themeId = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private PlaybackMode playerType = PlaybackMode.STREAM;
    boolean blinkVisible = false;
    
    // Metadata loading
    AudioItem pendingItem;
    /**
     * The running details task; onDestroy cancels it, and postTrackInfo clears it when a result
     * arrives.
     */
    Cancelable loadTask;
    /**
     * At most one is referenced: startCacheSync cancels the previous one before creating the next,
     * and onStop cancels and drops it.
     */
    private TrackInfoTask2 cacheSyncTask;
    /**
     * The url isNewHtml compares against, saved and restored as LastBad7Html. volatile makes a
     * write on one thread visible to reads on another.
     */
    volatile String lastHtml;
    
    // State
    private Toast toast = null;
    /**
     * bindRequested is set before bindService is called, and serviceBound decides whether onStop
     * unbinds; together they keep onStart and playTrack from binding twice while a bind is
     * pending, and onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
	private boolean retainingConfig;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume, which then
	 * clears it.
	 */
	private Parcelable listState;
	private int rotation = -1;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when the menu has no
	 * refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show refresh progress made while no refresh item exists;
	 * onCreateOptionsMenu replays it once the item is found, and the flag is saved across
	 * recreation.
	 */
	private boolean progressWanted;
	/**
	 * Keeps the refresh item in the options menu; set whenever the playlist turns out to be
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the resource arrays describe a playlist the manager must expand; it decides
	 * whether onStop saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;
    /**
     * True only for an activity created without saved state; updateList uses it for one auto-play
     * and then clears it.
     */
    boolean firstLaunch;
    boolean cacheServiceBound;

    // Audio
	AudioService audioService;
	/**
	 * Used for binding in onStart and playTrack and for unbinding in onStop.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection22(this);
  
  	// Cache
    AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection2(this);
    
    // Playlist
	Playlist playlist;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper; the
	 * details result and error runnables go through it.
	 */
	private final Handler handler = new Handler();

	CacheStore expandTask;
	
	// Blinks the current time while paused
	RepeatingTask timeBlinker = new RepeatingTask(new BlinkRunnable23(this));

	/**
	 * Posted one second ahead on the time view by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable23(this);
	
	/**
	 * Asks the playlist manager service to build the playlist from the four resource arrays and
	 * save it as Radio89494_playlist.json. The playlist object reaches the manager through its
	 * static current playlist, not through the intent. The result returns as PLAYLIST_EXPANDED or
	 * as an ERROR with ERROR_EXPANDING status, and the receiver hides the progress shown here in
	 * both cases. If the builder gives no playlist, a toast is shown and the list is redrawn with
	 * the current one.
	 */
	void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89494_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).setName("Radio89494/radio_playlist_448077_260045_89494")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
        		.setPlaylistMode(getPlaylistMode())
        		.setRepeatMode(RepeatMode.OFF)
        		.setOwner(getClass().getName())
        		.build();
		if (playlist != null) {
			Radio89494_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89494_track_files);
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89494_track_titles);
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89494_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89494_track_types);
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89494_playlist.json");
			expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateList(listView);
		}
	}

	//================================
	// Accessors used by the receivers and helper classes
	//================================

	static String formatTime(final int time) {
		return TimeFormatter.format(time);
	}

	static void refreshList(final Radio89494 activity, final ListView listView) {
		activity.updateList(listView);
	}

	/**
	 * Fills the dialog fields for one item. Metadata counts only when it is non-null and not the
	 * very StreamMetadata.empty() instance, a reference comparison. Then the title gets the song
	 * title as its own paragraph, e.g. item A and song B give A, two line separators, B; the
	 * shoutcast text gives online or offline by a nonzero status, then listeners, peak, max and
	 * bitrate, one per line. Artist, album and year are always cleared, so their dialog sections
	 * are hidden.
	 */
	static void applyTrackInfo(final Radio89494 activity, final AudioItem item, final StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Matches the rows' cache state to the cache and the player, in the background.
	 */
	final void startCacheSync() {
		// The old task is cancelled first, so only the newest task stays referenced.
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
		}
		cacheSyncTask = new TrackInfoTask2(this);
		cacheSyncTask.execute();
	}

	static boolean showsSeekBar() {
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty uri and an existing file at the service's
	 * local path for it; the check reads the file system on the calling thread.
	 */
	static boolean isCached(final Radio89494 activity, final String uri) {
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getLocalPath(uri)).exists();
	}

	static void deliverTrackInfo(final Radio89494 activity, final AudioItem item, final StreamMetadata metadata) {
		activity.postTrackInfo(item, metadata);
	}

	/**
	 * Hands a new playlist object to the audio service while keeping the service's place in it.
	 * When the service's playlist is a different object describing the same playlist, its current
	 * index is copied over; if that index is -1 or no longer points at the service's current item,
	 * the item is looked up in the new playlist by item and then by uri. A service playlist for a
	 * different playlist makes the method return and leaves the service as it is. With no service
	 * playlist the new one is handed over without any index or state copied.
	 */
	static void syncServicePlaylist(final Radio89494 activity, final Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The comparison is with activity.playlist, not the parameter; both receivers
				// assign the parameter to that field just before calling, so there they are the
				// same object.
				if (!servicePlaylist.equals(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int nowPlayingIndex = servicePlaylist.getCurrentIndex();
					if (nowPlayingIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(nowPlayingIndex), activity.audioService.getCurrentItem())) {
						AudioItem nowPlayingItem = activity.audioService.getCurrentItem();
						if (nowPlayingItem != null) {
							// Example: service index -1 and its current item at position 3 of the
							// new list; indexOf gives 3, which becomes the current index. If
							// neither lookup finds it, -1 fails isValidIndex and the new playlist
							// keeps its own index.
							nowPlayingIndex = playlist.indexOf(nowPlayingItem);
							if (nowPlayingIndex == -1) {
								nowPlayingIndex = playlist.indexOfUri(nowPlayingItem.getUri());
							}
						} else {
							nowPlayingIndex = -1;
						}
					}
					if (playlist.isValidIndex(nowPlayingIndex)) {
						playlist.setCurrentIndex(nowPlayingIndex);
					}
				}
				// The playback state is copied even when the two objects are equal, so the list
				// shows the service's state.
				playlist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.updatePlaylist();
		}
	}

	static void setPlayPauseButtons(final Radio89494 activity, final boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	static boolean showsCurrentTime() {
		return true;
	}

	static boolean checkNewHtml(final Radio89494 activity, final String url) {
		return activity.isNewHtml(url);
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static int resetTrackInfoScrollY(final Radio89494 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static boolean usesAudioCache() {
		return false;
	}

	static AudioItem clearPendingItem(final Radio89494 activity) {
		activity.pendingItem = null;
		return null;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static Cancelable clearLoadTask(final Radio89494 activity) {
		activity.loadTask = null;
		return null;
	}

	static void stopTimeBlink(final Radio89494 activity) {
		if (activity.timeBlinker != null && activity.currentTimeView != null) {
			activity.timeBlinker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void showTimeText(final Radio89494 activity, final String time) {
		activity.setTimeText(time);
	}

	static void resetProgress(final Radio89494 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeText("0:00");
	}

	static void startTimeBlink(final Radio89494 activity) {
		if (activity.timeBlinker != null) {
			activity.timeBlinker.start();
		}
	}

	static void playFirstTrack(final Radio89494 activity) {
		activity.playTrack(0);
	}

	static boolean clearFirstLaunch(final Radio89494 activity) {
		activity.firstLaunch = false;
		return false;
	}

	static CacheStore clearExpandTask(final Radio89494 activity) {
		activity.expandTask = null;
		return null;
	}
	
	//================================
	// Misc
	//================================
	
	private String buildNowPlayingText(final AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// The uri is appended only after a real title; the untitled case below uses the
				// uri as the whole text.
				if (item.showsUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a track that is not a
	 * live stream and, for a ringtone, a phone; the first failed check shows its toast and stops.
	 * When all pass, the set-ringtone service gets the item, the playlist folder and the type, and
	 * its outcome comes back as the broadcasts SetRingtoneReceiver listens for.
	 */
	private void setAsRingtone(final int trackIndex, final int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(trackIndex)) {
					audioItem = playlist.getItem(trackIndex);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", audioItem);
						ringtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to read the saved playlist file, giving the largest accepted age
	 * in milliseconds: one day is 1000 * 60 * 60 * 24 = 86400000, passed by onRestart and usually
	 * by onCreate, while onCreate passes 0 when track info is shown or being restored. The result
	 * comes back as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver start an
	 * expand.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.action.LOAD", null, this, Radio89494_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89494_playlist.json");
		loadIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);
	}

	/**
	 * Shows the current playlist in the list, creating the adapter on the first call and swapping
	 * the playlist into it after that, then scrolls back to the row and offset saveListPosition
	 * stored, 0 and 0 when none are stored. A null list view skips everything, including the
	 * first-launch auto-play.
	 */
	private void updateList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89494));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Auto-play happens on first launch only. It needs the service to be idle, or not
			// playing and not already holding this playlist.
			if (firstLaunch && playlist != null && audioService != null) {
				boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so this plays when the service is idle, or when it is
				// neither playing nor holding this playlist; either way the first-launch flag is
				// cleared below.
				if (audioService.isIdle() || !audioService.isPlaying() && !isServicePlaylist) {
					playTrack(0);
				}
				firstLaunch = false;
			}
		}
	}

	/**
	 * Clears the load state before posting, so a save or recreation after a result no longer sees
	 * a load under way; PlayTrackRunnable23 runs on the handler's thread whatever thread calls
	 * this.
	 */
	private void postTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		loadTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable23(this, item, metadata));
		}
	}

	/**
	 * Puts the mode on both the activity's and the service's playlist and stores its name as
	 * PLAYLIST_MODE in the AudioActivity preferences file; commit writes synchronously. A null or
	 * empty message, as from the options menu, skips the toast.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the mode on the service and on the playlist and stores it as REPEAT_MODE; onClick reads
	 * that stored value, not the playlist, to choose the next step of its cycle.
	 */
	private void setRepeatMode(final RepeatMode mode, final String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * When both views exist exactly one is visible: pause only when the caller says playing and
	 * the service holds this playlist. The buttons are looked up lazily because their fields can
	 * still be null.
	 */
	private void updatePlayPauseButtons(final boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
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
	 * A null url is never new. Otherwise a url is new when it differs from lastHtml.
	 */
	private boolean isNewHtml(final String url) {
		return url != null && !url.equals(lastHtml);
	}

	/**
	 * Makes trackIndex current, hands the playlist to the service and starts it playing with
	 * auto-resume off. trackTitleView is dropped so that updateNowPlaying, which sets the title
	 * only while that field is null, writes the new title. An unbound activity binds first; a
	 * bound one updates at once. Nothing is sent without a service or when the adapter has no item
	 * at trackIndex.
	 */
	private void playTrack(final int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		if ((AudioItem) getListAdapter().getItem(trackIndex) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", trackIndex);
			startService(playIntent);
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	/**
	 * Reuses one Toast, so a new message replaces the text of the toast on screen instead of
	 * queueing another.
	 */
	private void showToast(final String message) {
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
	 * Maps the three RingtoneManager types used here to their display names; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(final int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM :
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	private void setTimeText(final String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/**
	 * statusText keeps the last title even before the view exists; it is saved across recreation
	 * and compared with the no-track text by the receivers.
	 */
	final void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Takes the mode from the activity's playlist, else from the service, else SEQUENTIAL.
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
	 * Stores the first visible row and its top offset in pixels, which updateList reads back, plus
	 * the playlist's playback state name and current index. A list with no children stores a top
	 * of 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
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
	 * The gate the receivers and controls use: true only with a service and a playlist that
	 * isSamePlaylist matches to the service's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());	
	}
	
	/**
	 * Only a telephony manager reporting PHONE_TYPE_NONE counts as no phone; a missing manager
	 * counts as a phone.
	 */
	private boolean hasPhoneService() {
		boolean hasPhoneService = true;
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if ((tm != null) && (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
			hasPhoneService = false;
		}
		return hasPhoneService;
	}
    
    //================================
	// Action bar share provider
	//================================
	
	private Intent createShareIntent() {
		String text = "";
		final Resources resources = getResources();
		if (audioService != null && audioService.hasCurrentTrack()) {
	        String title = audioService.getNowPlayingText();
	        if (title != null && title.length() > 0 && !title.equals(resources.getString(R.string.no_track))) {
	        	text = resources.getString(R.string.listening_to, title);
	        }
	        AudioItem item = audioService.getCurrentItem();
	        if (item != null && item.showsUri()) {
	        	if (text.length() > 0) {
	        		text += " ";
	        	}
		        text += item.getUri();
	        }
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
	    if (text.length() == 0) {
	    	text = resources.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
	    }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
	}
	
	//================================
	// Actions
	//================================
	
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWanted = false;
		} else {
			progressWanted = true;
		}
	}

	/**
	 * Also drops a waiting request, so a later menu creation does not show the spinner again.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(null);
		}
		progressWanted = false;
	}

	/**
	 * Refreshes the title, time and buttons from the service, only while it holds this playlist. A
	 * position of -1 shows 0:00, as does a service with no current track. While playing,
	 * progressUpdater is scheduled one second later on the time view.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isPlayingPlaylist()) {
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
				if (audioService.isPlaying() &&currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater,  1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The playlist reaches the manager through its static current playlist; the intent carries
	 * only the file name, so the static value is set before the service starts.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.action.SAVE", null, this, Radio89494_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89494_playlist.json");
		Radio89494_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
    
    //================================
	// Activity Callbacks
	//================================
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays from the playlist's current index, or from 0 with no playlist.
					playIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist, previous and next go to it; otherwise only
				// the list's current item moves and the rows are redrawn, with nothing played.
				if (isPlayingPlaylist()) {
					final Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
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
	    		if (isPlayingPlaylist()) {
					final Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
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
		    	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
		    		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		    	} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		    	}
			} else if (id == R.id.indicator_repeat_box) {
		    	// The stored REPEAT_MODE, OFF by default, picks the next step of the cycle OFF,
		    	// ONE_TRACK, ALL_TRACKS and back to OFF.
		    	switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
	 * The item id is the row position and the group id the action. An id of -1 or an unknown group
	 * goes to the superclass; every listed group ends by returning true.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		final int index = item.getItemId();
		if (index != -1) {
			int trackIndex = index + listOffset;
			final int groupId = item.getGroupId();
			final Resources resources = getResources();
			switch (groupId) {
			default:
				return super.onContextItemSelected(item);
			case 19: // delete from cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// With the cache service bound the call is direct; without it the same
						// request goes as an intent that starts the service.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent deleteIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			case 13: // cancel download
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 12: // prefetch
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						// Only cacheable tracks that are not live streams are fetched; the two
						// download cases differ only in the autoplay flag.
						if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);
							} else {
								Intent prefetchIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								prefetchIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
								prefetchIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
								startService(prefetchIntent);
							}
						}
					}
				}
				break;
			case 11: // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			case 18: // release the track and reset its cache priority
				if (audioService != null && playlist != null) {
					boolean listChanged;
					// Releases the player only for the track the service is on in this playlist;
					// either way the track's cache priority goes to 0 when the cache service is
					// bound, and the rows are redrawn only if one of these happened.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setPriority(playlist.getItemUri(trackIndex), 0);
						}
						listChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService.setPriority(playlist.getItemUri(trackIndex), 0);
						listChanged = true;
					} else {
						listChanged = false;
					}
					if (listChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 17: // stop
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 16: // pause
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 14: // play
				playTrack(trackIndex);
				break;
			case 15: // go to
				playTrack(trackIndex);
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// onPrepareDialog for dialog 3 starts loading this pending item.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 1: // ringtone
				if (ringtoneEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmEnabled) {
					setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);
							if (text.length() == 0) {
						    	text = resources.getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
					        shareIntent = new Intent(Intent.ACTION_SEND);
					        shareIntent.setType("text/plain");
					        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}
			handled = true;
		} else {
			return super.onContextItemSelected(item);
		}

		return handled;
	}
	
	/**
	 * Sets up the controls, action bar and list, restores the dialog and refresh state from a
	 * saved bundle, and gets the playlist: read or expanded by the manager when the resource
	 * arrays are expandable, built straight from them otherwise.
	 */
	@Override
	public void onCreate(final Bundle bundle) {
   	 	super.onCreate(bundle);
        setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color parse failure leaves the title's layout color in place.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
        
        // Action bar
        
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        ActionBarHelper.configure(actionBar, false, themeHelper.resolve(this, "classic"));
	        ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        final ListView listView = getListView();
        registerForContextMenu(listView);
        
        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7f333333);
        }
        
        boolean restoringTrackInfo = false;
    	 if (bundle != null) {
 			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
 			lastHtml = bundle.getString("LastBad7Html");
 			final String lastBadMessage = "got mLastBad7Html: " + lastHtml;
 			pendingItem = bundle.getParcelable("GettingTrackInfo");
 			// A pending details load and a shown dialog both count as restoring track info.
 			restoringTrackInfo = pendingItem != null ? true : showingTrackInfo;
 			trackInfoTitle = bundle.getString("TrackInfoTitle");
 			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
 			trackInfoArtist = bundle.getString("TrackInfoArtist");
 			trackInfoYear = bundle.getString("TrackInfoYear");
 			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
 			trackInfoDescription = bundle.getString("TrackInfoDescription");
 			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
 			statusText = bundle.getString("StatusText");
 			if (statusText != null) {
 				setTrackTitle(statusText);
 			}
 			progressWanted = bundle.getBoolean("StartProgressWhenActionReady");
 			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
 			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        firstLaunch = bundle == null;
    	// When the manager is already loading or expanding, no new request is made here, and the
    	// refresh progress is shown while it expands.
    	if (!Radio89494_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this, R.array.Radio89494_track_types, R.array.Radio89494_track_files);
    		if (playlistExpandable) {
    			needRefreshAction = true;
    			// The max age is one day normally, and 0 while track info is shown or being
    			// restored.
    			loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 1000L * 60L * 60L * 24L : 0L);
    		} else {
    	        playlist = new PlaylistBuilder(this).setName("Radio89494/radio_playlist_448077_260045_89494")
				.setResources(this, R.array.Radio89494_track_files, R.array.Radio89494_track_titles, 
						R.array.Radio89494_track_descriptions, R.array.Radio89494_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
        		.setPlaylistMode(getPlaylistMode())
        		.setRepeatMode(RepeatMode.OFF)
        		.setOwner(getClass().getName())
        		.build();
    	        // A playlist built from resources is complete at once, so the list is filled here
    	        // rather than by a receiver.
    	        updateList(listView);
    		}
    	} else {
    		if (bundle == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Radio89494_track_types, R.array.Radio89494_track_files);
    			if (playlistExpandable) {
    				needRefreshAction = true;
    			}
    		}
    		if (Radio89494_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
    	}
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ViewHelper.setup(this);
        
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    	Display display = windowManager.getDefaultDisplay();
    	if (display != null) {
			rotation = display.getRotation();
	    }
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem audioItem = playlist.getItem(trackIndex);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
   	 	switch (id) {
		case 0: // about
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 3: // loading track info
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CacheTaskCancelListener(this));
			break;
		case 2: // track info
			final LayoutInflater layoutInflater = LayoutInflater.from(this);
			trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
			.setOnCancelListener(new DialogCancelListener2(this))
			.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	final MenuInflater inflater = getSupportMenuInflater();
    	
    	inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareVisible) {
	        final MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	        	final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
	        	if (shareActionProvider != null) {
		            shareActionProvider.setShareHistoryFileName("share_history.xml");
		            shareActionProvider.setShareIntent(createShareIntent());
	        	}
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
    	
    	inflater.inflate(R.menu.default_options_menu, menu);
    	if (needRefreshAction) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
    		if (progressWanted) {
    			showRefreshProgress();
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
		final AudioService theService = audioService;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		audioService = null;
    	
    	if (albumArtView != null) {
    		albumArtView.setImageDrawable(null);
    		albumArtView.setBackgroundDrawable(null);
    		albumArtView = null;
    	}
	}
    
    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		int trackIndex = position + listOffset;
		// A negative playlist index plays nothing.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
    	super.onListItemClick(l, v, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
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
			if (playlist != null) {
				final AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled && ActionBarHelper.handleOptionsItem(this, item)) {
			handled = true;
		}
		if (!handled) {
			return super.onOptionsItemSelected(item);
		}
		return true;
    }
    
    @Override
	protected void onPause() {
    	ActivityHooks.onPause(this); 
		super.onPause();
    	// Saving on every pause lets updateList bring the scroll position back when the list is
    	// filled again.
    	saveListPosition();
		retainingConfig = false;
	}
    
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == 2) {
        	if (showingTrackInfo && trackInfoView != null) {
    			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
    	        if (titleText != null) {
    	        	if (!(trackInfoTitle != null && trackInfoTitle.length() > 0)) {
    		        	titleText.setText(getString(R.string.track_has_no_title));
    	        	} else {
    		        	titleText.setText(trackInfoTitle);
    	        	}
    	        }
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if (!(trackInfoArtist != null && trackInfoArtist.length() > 0)) {
    				if (artistHeading != null) {
    					artistHeading.setVisibility(View.GONE);
    				}
    				if (artistLine != null) {
    					artistLine.setVisibility(View.GONE);
    				}
    				if (artistText != null) {
    					artistText.setVisibility(View.GONE);
    				}
    			} else {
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
    			}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
    			if (!(trackInfoAlbum != null && trackInfoAlbum.length() > 0)) {
    				if (albumHeading != null) {
    					albumHeading.setVisibility(View.GONE);
    				}
    				if (albumLine != null) {
    					albumLine.setVisibility(View.GONE);
    				}
    				if (albumText != null) {
    					albumText.setVisibility(View.GONE);
    				}
    			} else {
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
    			}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
    			if (!(trackInfoYear != null && trackInfoYear.length() > 0)) {
    				if (yearHeading != null) {
    					yearHeading.setVisibility(View.GONE);
    				}
    				if (yearLine != null) {
    					yearLine.setVisibility(View.GONE);
    				}
    				if (yearText != null) {
    					yearText.setVisibility(View.GONE);
    				}
    			} else {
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
    			}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
    			if (!(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)) {
    				if (shoutcastHeading != null) {
    					shoutcastHeading.setVisibility(View.GONE);
    				}
    				if (shoutcastLine != null) {
    					shoutcastLine.setVisibility(View.GONE);
    				}
    				if (shoutcastText != null) {
    					shoutcastText.setVisibility(View.GONE);
    				}
    			} else {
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
    			}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
    			if (!(trackInfoDescription != null && trackInfoDescription.length() > 0)) {
    				if (descriptionHeading != null) {
    					descriptionHeading.setVisibility(View.GONE);
    				}
    				if (descriptionLine != null) {
    					descriptionLine.setVisibility(View.GONE);
    				}
    				if (descriptionText != null) {
    					descriptionText.setVisibility(View.GONE);
    				}
    			} else {
    				if (descriptionHeading != null) {
    					descriptionHeading.setVisibility(View.VISIBLE);
    				}
    				if (descriptionLine != null) {
    					descriptionLine.setVisibility(View.VISIBLE);
    				}
    				if (descriptionText != null) {
    					descriptionText.setText(trackInfoDescription);
    					descriptionText.setVisibility(View.VISIBLE);
    					final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
    					if (scrollView != null) {
	    					scrollView.post(new ScrollToEndRunnable2(this, scrollView));
    					}
    				}
    			}
        	}
    	} else if (id == 3) {
			AudioItem itemToLoad = pendingItem;
			if (itemToLoad != null) {
				// Live streams are loaded only for a url isNewHtml reports as new; a repeated url
				// posts empty metadata at once.
				if (itemToLoad.getTrackType().isLiveStream()) {
					if (isNewHtml(itemToLoad.getUri())) {
						pendingItem = itemToLoad;
						ItemErrorListener itemErrorListener = new ItemErrorListener(this, itemToLoad);
						MetadataTask2 task = new MetadataTask2(itemErrorListener);
						loadTask = task;
						task.execute(new String[] { itemToLoad.getUri() });	
					} else {
						postTrackInfo(itemToLoad, StreamMetadata.empty());	
					}
				} else {
					pendingItem = itemToLoad;
					TrackInfoLoadListener2 loadListener = new TrackInfoLoadListener2(this, itemToLoad);
					if (itemToLoad.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(loadListener);
						loadTask = task;
						try {
							AssetFileDescriptor afd = null;
							String uri = itemToLoad.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The asset path is folder/uri when the playlist has a folder, e.g.
							// folder audio and uri a.mp3 open audio/a.mp3.
							if (folder != null && !"".equals(folder)) {
								uri = folder + '/' + uri;
							}
							afd = getAssets().openFd(uri);
							task.execute(new AssetFileDescriptor[] { afd } );
						} catch (IOException e) {
							// An asset that cannot be opened ends the load at once and posts
							// TrackInfoUpdater for the item instead of a task result.
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdater(this, itemToLoad));
							}
						}
					} else {
						MetadataTask3 task = new MetadataTask3(loadListener);
						loadTask = task;
						task.execute(new String[] { itemToLoad.getUri() });
					}
				}
			} else {
				// With no pending item, TrackInfoErrorToast4 is posted instead of starting a load.
				if (handler != null) {
					handler.post(new TrackInfoErrorToast4(this));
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
    	if (playlistExpandable) {
			ActivityHooks.onRestart();
    		PlaylistStatus status = Radio89494_PlaylistManager.readStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(1000L * 60L * 60L * 24L);
    		}
    	}
    }
    
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
	   	// Kept until onResume applies it to the list.
	   	listState = savedInstanceState.getParcelable("listState");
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
        retainingConfig = true;  
        return super.onRetainNonConfigurationInstance(); 
    } 
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
    	super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
		outState.putBoolean("StartProgressWhenActionReady", progressWanted);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

        // Action bar
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        
		playerType = PodcastPreferences.getPlaybackMode(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
        	final Intent startIntent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", 
        			   null, this, AudioService.class);
        	startIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
        	bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
        if (audioReceiver == null) {
        	IntentFilter audioFilter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
        	audioFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	audioFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
        	audioFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
        	audioFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
        	audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioReceiver = new Radio89494$AudioServiceReceiver(this);
        	if (audioReceiver != null) {
        		registerReceiver(audioReceiver, audioFilter);
        	}
        }
    	if (ringtoneReceiver == null) {
    		IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
    		ringtoneFilter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
        	ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new Radio89494$SetRingtoneReceiver(this);
        	if (ringtoneReceiver != null) {
        		registerReceiver(ringtoneReceiver, ringtoneFilter);
        	}
    	}
    	if (playlistManagerReceiver == null) {
        	IntentFilter expanderFilter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	expanderFilter.addAction("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	expanderFilter.addAction("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	expanderFilter.addAction("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	expanderFilter.addAction("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.ERROR");
        	expanderFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Radio89494$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, expanderFilter);
        	}
    	}
    	if (cacheReceiver == null) {
        	IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev260045.app448077.AudioCache.broadcast.LOADED");
        	cacheFilter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DOWNLOADED");
        	cacheFilter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DELETED");
        	cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	cacheReceiver = new Radio89494$AudioCacheServiceReceiver(this);
        	registerReceiver(cacheReceiver, cacheFilter);
    	}
    	updateNowPlaying();
    	if (audioService != null && isPlayingPlaylist() && audioService.getState() == PlaybackState.Paused && timeBlinker != null) {
    		timeBlinker.start();
    	}
    }
    
    @Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio89494_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (timeBlinker != null) {
			timeBlinker.stop();
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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
    	if (playlistManagerReceiver != null) {
    		unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}
    	if (cacheReceiver != null) {
    		unregisterReceiver(cacheReceiver);
    		cacheReceiver = null;
    	}
    	 
    	// Both views are found again lazily on their next use, after the layout may have changed.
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
