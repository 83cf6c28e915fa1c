/*
 * A list screen that shows a radio playlist and drives playback through AudioService. onStart
 * binds AudioService and AudioCacheService and registers three broadcast receivers; onStop saves,
 * cancels, unbinds and unregisters them again. The playlist is either built at once from resource
 * arrays or loaded or expanded by the Radio89447_PlaylistManager service, which hands the list
 * back through a static current-playlist slot and a broadcast. Track information is fetched by
 * background metadata tasks for dialog 3. The results come back through postTrackInfo and the
 * handler, and dialog 2 then displays them. Package-private fields and static bridge methods let
 * the receivers and helper classes change the activity's state.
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
 * Acts as the click listener for the play, pause and stop buttons; onClick dispatches on the view
 * id and also handles the prev, next, shuffle and repeat ids.
 */
public class Radio89447 extends SherlockListActivity implements View.OnClickListener {
	private static boolean enabled = true;

	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * runnables posted through it run on that thread.
	 */
	private final Handler handler = new Handler();
    /**
     * Stays -1 until onCreate reads the rotation of the default display.
     */
    private int displayRotation = -1;
	
	private static ThemeHelper themeStyler = new ThemeHelper();
	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper only in that case.
	 */
	int themeId = -1;
	
	/**
	 * Null until the service connection supplies it, and null again after onDestroy; callers check
	 * for null before use.
	 */
	AudioService audioService;
	/**
	 * The list this screen shows; it is replaced whenever the PlaylistManager delivers a loaded or
	 * expanded list.
	 */
	Playlist playlist;
	/**
	 * Replaced on every state-change broadcast after the old one is cancelled, and cancelled and
	 * cleared in onStop.
	 */
	CacheRefreshTask22 cacheSyncTask;
	/**
	 * Refreshed from PodcastPreferences at every onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	/**
	 * Created lazily by showToast and reused, so a new message replaces the text of the one still
	 * on screen.
	 */
	private Toast toast = null;

    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(this);
    private Radio89447$AudioServiceReceiver audioServiceReceiver;
    private Radio89447$SetRingtoneReceiver setRingtoneReceiver;
    private Radio89447$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * onStop unbinds only when this is true and then clears it together with bindRequested.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as bindService is called, so a second onStart or playTrack does not bind again
	 * before serviceBound turns true.
	 */
	private boolean bindRequested = false;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Decides whether onStop saves the list and whether onRestart reloads or re-expands it; it is
	 * kept across recreation through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * These four flags gate both the context-menu entries and their handlers. No code in this
	 * class assigns them, so only sharing is ever offered.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * While false, onCreateOptionsMenu removes the share action from the menu.
	 */
	private boolean shareActionVisible = false;
	/**
	 * Holds the list scroll state from onRestoreInstanceState until onResume applies it once.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indices; nothing in this class assigns it, so it
	 * stays 0.
	 */
	private int listOffset;
	/**
	 * Null before the menu exists or when the refresh action was removed; showRefreshProgress then
	 * only records the request.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made while no refresh item existed; onCreateOptionsMenu applies it
	 * when the item is created.
	 */
	private boolean progressPending;
	/**
	 * True only when onCreate ran without saved state; populateList uses it to start track 0 once.
	 */
	boolean firstLaunch;
	private boolean needRefreshAction;
	boolean blinkVisible = false;
	
	/**
	 * The last title passed to setTrackTitle, kept even without a view so that onSaveInstanceState
	 * can save it.
	 */
	String statusText;
	/**
	 * Cached title view; onStop and playTrack clear it, which also makes updateNowPlaying write
	 * the service's text on its next run.
	 */
	private TextView trackTitleView;
	/**
	 * Cleared in onStop; the receiver and resetSeekBar handle the null case.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setTimeText; stopProgressBlink does nothing until it has been found.
	 */
	TextView timeCurrentView;
	private ImageView albumArtView;
	private ImageButton playButton, pauseButton, stopButton;
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	CacheRefreshTask22 backgroundTask;
	
	/**
	 * The content view of dialog 2, kept for onPrepareDialog and for saving its scroll position.
	 */
	private View trackInfoView;
	boolean showingTrackInfo;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear;
	String trackInfoShoutcast, trackInfoDescription;
	/**
	 * Saved and restored with the instance state so the dialog's scroll offset survives
	 * recreation.
	 */
	int trackInfoScrollY;

	/**
	 * The item whose information dialog 3 is fetching; it is saved as "GettingTrackInfo" so a
	 * fetch in progress survives recreation.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata task, cancelled in onDestroy and cleared once results are posted.
	 */
	Cancelable currentTask;

	/**
	 * volatile so a value written from another thread is visible here; isDifferentUrl skips
	 * metadata fetches for a stream URL equal to it.
	 */
	volatile String lastBadUrl;
	/**
	 * Runs BlinkRunnable5 repeatedly; it is started while paused and stopped on the other states
	 * and in onStop.
	 */
	RepeatingTask progressIndicator = new RepeatingTask(new BlinkRunnable5(this));

	// Refreshes the elapsed time while a track is playing
	Runnable positionUpdater = new ProgressUpdateRunnable5(this);

    /**
     * Builds the controls, action bar and list, restores saved fields, then either builds the
     * playlist at once or asks the PlaylistManager to load it.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before any findViewById below can find the stub, the
		// buttons or the list.
		setContentView(R.layout.audio_list);

		// Inflate our UI from its XML layout description
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		// After an inflation the stub is replaced in the hierarchy, so a lookup by its id returns
		// null and this block is skipped.
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID, so the inflated view keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
			    TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a string it cannot parse;
                        // the catch keeps the view's default color.
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ignored) {
                        // Keep the default color
                    }
                }
			}
		}

		// Each button is looked up only if not already cached and is given this activity as its
		// listener, so onClick dispatches on the ids.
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
		
		// -1 is the not-yet-resolved marker.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    ActionBarHelper.configure(actionBar, false, themeStyler.resolve(this, "classic"));
		    ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Lets a long press on a row build the menu in onCreateContextMenu.
		registerForContextMenu(listView);

		View v = findViewById(R.id.background_frosting);
		if (v != null) {
			// An ARGB int: alpha 0x7f (127 of 255) makes the gray about half transparent.
			v.setBackgroundColor(0x7f333333);
		}
		
		// True when a track-info fetch was in progress before recreation; it forces a max age of 0
		// for the playlist load.
		boolean gotTrackInfo = false;

		// Restore track info, if it was being displayed
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadUrl = savedInstanceState.getString("LastBad7Html");
			String debugText = "got mLastBad7Html: " + lastBadUrl;

			// A restored pendingItem means dialog 3 will restart its fetch in onPrepareDialog.
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				gotTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			// Restoring the title keeps it after rotation; without a saved value the layout's own
			// text stays.
			if (statusText != null) {
			    setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a launch without saved state counts as the first, so rotation never triggers the
		// auto-play in populateList.
		firstLaunch = savedInstanceState == null;

		// When the manager is not already working, decide here between loading and building;
		// otherwise only restore the flags and possibly show the spinner.
		if (!Radio89447_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio89447_track_types, R.array.Radio89447_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, which fits in an int; it is sent
				// as the load's MAX_AGE_MILLISECS.
				long maxAgeMillis = 24 * 60 * 60 * 1000;
				if (showingTrackInfo || gotTrackInfo) {
					// 0 is passed instead of one day when a track-info dialog was showing or
					// fetching.
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			}
			else {
				PlaylistMode playlistMode = getPlaylistMode();
				RepeatMode repeatMode = RepeatMode.OFF;
                // The list comes straight from the resource arrays with repeat OFF, so it can be
                // shown at once without waiting for a broadcast.
                playlist = new PlaylistBuilder(this)
                        .setName("Radio89447/radio_playlist_448077_260045_89447")
                .setResources(this, R.array.Radio89447_track_files, R.array.Radio89447_track_titles,
                        R.array.Radio89447_track_descriptions, R.array.Radio89447_track_types)
                                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(playlistMode)
                        .setRepeatMode(repeatMode)
                                .setOwner(this.getClass().getName())
                                .build();
                populateList(listView);
			}
		}
		else {
			// On a fresh launch expandability is recomputed; after recreation the restored value
			// is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio89447_track_types, R.array.Radio89447_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio89447_PlaylistManager.isExpanding(this)) {
				// The menu does not exist yet during onCreate, so this only sets progressPending,
				// and onCreateOptionsMenu later shows the spinner.
				showRefreshProgress();
			}
		}
        
        // Routes the volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, layout);
		ViewHelper.setup(this);
		
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	// The rotation is read only when a default display is returned.
        	displayRotation = display.getRotation();
        }
	}

	/**
	 * Builds a list with only name, modes and owner, stores it as the manager's current playlist
	 * and starts the EXPAND action with the resource array ids. The result comes back as a
	 * PLAYLIST_EXPANDED broadcast or an ERROR status.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89447_PlaylistManager.class);
		PlaylistBuilder expander = new PlaylistBuilder(this);
        Playlist expandedPlaylist = expander
                .setName("Radio89447/radio_playlist_448077_260045_89447")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
		// If the builder returns null, a toast is shown and the existing playlist is shown again
		// instead.
		if (expandedPlaylist != null) {
		    Radio89447_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89447_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89447_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89447_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89447_track_types);

			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89447_playlist.json");
			// With this extra set, the PLAYLIST_EXPANDED handler does not start another save.
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        
	        // The spinner is hidden by the PLAYLIST_EXPANDED or ERROR_EXPANDING handler in the
	        // receiver, and by onStop.
	        showRefreshProgress();
		}
		else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            populateList(getListView());
		}
	}

	/**
	 * Returns the playlist's mode, else the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;

		if (mode == null) {
			// The activity's own list wins over the service's; SEQUENTIAL applies only when
			// neither a list nor a service exists.
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * The intent carries only the file name, so the list to write is handed to the manager through
	 * setCurrentPlaylist before the service starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.action.SAVE",
				null, this, Radio89447_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
				"Radio89447_playlist.json");
        Radio89447_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	/**
	 * Asks the manager to load the JSON file, passing maxAgeMillis; the outcome arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.action.LOAD",
				null, this, Radio89447_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
				"Radio89447_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

		startService(intent);
	}

	private void populateList(ListView listView) {
		if (listView != null) {
		    // The adapter is created once and afterwards only given the new playlist, so the
		    // ListView keeps the same adapter instance.
		    if (getListAdapter() == null) {
	            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89447));
		    }
		    else {
		    	PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
		    	if (adapter != null) {
		    		adapter.setPlaylist(playlist);
		    	}
		    }
		
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Restores the row and pixel offset that saveListPosition stored; with nothing
				// stored it scrolls to row 0 at offset 0.
				getListView().setSelectionFromTop(index, top);
			}
	
	        // On the first launch, start playing the first track if the service asks for it
			if (firstLaunch && playlist != null && audioService != null) {
				boolean audioServiceIsThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Track 0 starts when the service is idle, or when it is not playing and holds
				// some other list; a service paused on this list is left alone.
				if (audioService.isIdle() || (!audioService.isPlaying() && !audioServiceIsThisPlaylist)) {
					playTrack(0);
				}
				// The flag is cleared only once a service was present, so a populateList before
				// binding still allows the auto-play later.
				firstLaunch = false;
			}
        }
	}

	/**
	 * Static bridge so PlaylistManagerReceiver can reach the private populateList.
	 */
	static void showPlaylist(Radio89447 radio, ListView listView) {
		radio.populateList(listView);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// When the last saved status is EXPANDED the expansion runs again; when it is SAVED the
		// file is loaded with a one-day max age.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus playlistStatus = Radio89447_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getPlaybackMode(this);

		// Both flags are checked so onStart does not bind a second time while an earlier bind is
		// still pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound at every onStart without a guard, matching the unconditional
		// unbind in onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

		// Register for updates from the AudioService
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio89447$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
		}
		
		// Register for updates from the SetRingtoneService
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio89447$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
		}
		
		// Register for updates from the PlaylistManager
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio89447$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
		}

        // Refreshes the title, time and buttons from a service that is still bound; before any
        // binding it changes nothing.
        updateNowPlaying();
		// isPlayingThisPlaylist being true implies a service, so getState cannot run on null here.
		if (isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused) {
			startProgressBlink(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The list is saved unless the manager is already saving or expanding; an expansion saves
		// by itself.
		if (playlistExpandable && !Radio89447_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		// Stopping the blink here keeps it from touching views while the screen is hidden.
		if (progressIndicator != null) {
			progressIndicator.stop();
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// Unbinds the cache service that every onStart binds.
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

		// Cached views are dropped so the next lookups find the views again after the activity
		// restarts.
		trackTitleView = null;
		seekBar = null;

		// Also clears progressPending, so a restart does not bring back a stale spinner.
		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		
		// Saved on every pause so populateList can restore the scroll position later.
		saveListPosition();

		retainingConfig = false;
	}

	private void saveListPosition() {
		// For example, with row 5 scrolled 40 px out of view, index is 5 and top is -40; with no
		// rows shown, top falls back to 0.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The playback state name and current index are stored next to the scroll position
				// whenever a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				// commit writes synchronously before onPause returns.
				editor.commit();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

        // Applied once and then cleared, so later resumes do not jump back to an old scroll
        // position.
        if (listState != null) {
        	this.getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
		ActivityHooks.onResume(this);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only stored here; onResume applies it after the list is populated.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Records that the activity is being recreated with retained state; onPause resets it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Also kept in the field so a quick resume without recreation can apply it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		// Uses the same key that onCreate reads back.
		outState.putString("LastBad7Html", lastBadUrl);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog scroll is saved only while it is showing; otherwise the key is absent and
		// onCreate restores 0.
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

		// A spinner still waiting for its menu item is shown again after recreation.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// The share provider gets its intent when the menu is built, so it reflects the track at
		// that moment.
		if (shareActionVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareAction = (ShareActionProvider)shareItem.getActionProvider();
				if (shareAction != null) {
					shareAction.setShareHistoryFileName("share_history.xml");
					shareAction.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for expandable lists. A pending spinner is applied now
		// that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Prefers the service's current track text and URI, then the playlist's current item, then the
	 * screen title in the listening_to format.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no_track placeholder never becomes share text.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();
			// A space separates the title text from the URI only when there is title text.
			if (item != null && item.showsUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return intent;
	}

    /**
     * Show a progress spinner in the Action Bar.
     */
	private void showRefreshProgress() {
		// Setting the action view replaces the refresh icon with the indeterminate spinner layout.
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			this.progressPending = true;
		}
	}

	/**
	 * Hide the progress spinner in the Action Bar.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
	        refreshMenuItem.setActionView(null);
		}

		// Clearing the pending flag as well stops a later onCreateOptionsMenu from showing a
		// spinner.
		progressPending = false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
        case R.id.stop:
        	if (audioService != null) {
	    		Intent intent = new Intent(audioService.getStopAction(), null,
				        this, audioService.getClass());
		        startService(intent);
        	}
			handled = true;
        	break;

        case R.id.refresh:
			// The position is saved first so that populateList, after the expansion, restores the
			// same scroll.
			saveListPosition();
        	expandPlaylist();
		    handled = true;
			break;

		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			handled = true;
			break;

		// The shuffle cases leave handled false, so the item is also passed to ActionBarHelper and
		// the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		// The repeat items count as handled only when a playlist exists.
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
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		// Short-circuit order: a handled item skips ActionBarHelper, and ActionBarHelper returning
		// true skips the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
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

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Converts the row to a playlist index; an index the playlist rejects gives no entries
		// beyond the superclass's.
		int position = info.position + listOffset;
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		AudioItem item = playlist.getItem(position);
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			// The group id selects the action in onContextItemSelected, and the item id carries
			// the row position without the offset, which is added back there.
			menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		// hasTelephony() is true when the phone type is not NONE or there is no TelephonyManager.
		if (ringtoneAllowed && hasTelephony()) {
			menu.add(1, info.position, 0,
					R.string.audio_context_menu_ringtone);
		}
		if (notificationAllowed) {
			menu.add(2, info.position, 0,
					R.string.audio_context_menu_notification_sound);
		}
		if (alarmAllowed) {
			menu.add(3, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
		}
		if (shareAllowed) {
			menu.add(4, info.position, 0,
					R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the about dialog, 2 shows track information, 3 is the progress dialog shown
		// while it is fetched, and other ids go to the superclass.
		Dialog dialog = null;

		switch (id) {
		case 0: {
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		}

		case 2: {
			View v = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			// Kept so that onPrepareDialog can fill it and onSaveInstanceState can read its scroll
			// offset.
			trackInfoView = v;
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(v)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener2(this)).setOnCancelListener(new DialogCancelListener(this))
					.create();

			break;
		}

		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog hands control to CancelTaskListener3 with this
			// activity.
			progressDialog.setOnCancelListener(new CancelTaskListener3(this));
			break;
		}

		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each section shows its heading, rule and text only when its string is non-empty and
		// hides all three otherwise; the title falls back to track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					}
					else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Show the track information, if any
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the runnable runs after the new description text has been
							// laid out.
							scrollView.post(new ScrollRunnable2(this, scrollView));
						}
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the fetch: live streams use MetadataTask2 unless the URL equals
			// lastBadUrl, assets use a file descriptor, and other items use MetadataTask3.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					String url = item.getUri();
					if (isDifferentUrl(url)) {
						this.pendingItem = item;
						TrackLoadListener3 listener = new TrackLoadListener3(this, item);
						MetadataTask2 task = new MetadataTask2(listener);
						currentTask = task;
						task.execute(new String[]{item.getUri()});
					}
					else {
						// A URL equal to lastBadUrl is not fetched again; empty metadata is posted
						// straight away.
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					this.pendingItem = item;
					TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);

					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						currentTask = task;
                        try {
                            String fileName = item.getUri();
                            String playlistAssetDirectory = playlist != null ? playlist.getFolder() : null;
                            // An empty or null folder leaves the name as is; folder "radio" and
                            // URI "a.mp3" become "radio/a.mp3".
                            if (playlistAssetDirectory != null && !"".equals(playlistAssetDirectory)) {
                                fileName = playlistAssetDirectory + "/" + fileName;
                            }
                        	AssetFileDescriptor afd = getAssets().openFd(fileName);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                            	handler.post(new ShowTrackInfoRunnable3(this, item));
                            }
                        }
					}
					else {
						MetadataTask3 task = new MetadataTask3(callback);
						currentTask = task;
						task.execute(new String[]{item.getUri()});
					}
				}
			}
			else if (handler != null) {
            	// Without a pending item, TrackInfoErrorRunnable2 is posted instead.
            	handler.post(new TrackInfoErrorRunnable2(this));
			}
		}
	}

	boolean isDifferentUrl(String url) {
		// False for null and for the URL recorded as lastBadUrl; any other string is true.
		return url != null && !url.equals(lastBadUrl);
	}

	static boolean isNewUrl(Radio89447 radio, String url) {
		return radio.isDifferentUrl(url);
	}

	static boolean isCached(Radio89447 radio, String uri) {
		// Needs a bound cache service and a non-empty URI, then checks that the service's local
		// file exists on disk.
		return radio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(radio.audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Applies the mode to the service and to this list and stores its name under REPEAT_MODE,
	 * which the repeat box in onClick reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String promptText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (promptText != null && promptText.length() > 0) {
			showToast(promptText);
		}
	}

	final boolean isPlayingThisPlaylist() {
        // Compares with isSamePlaylist rather than by reference, so an equivalent reloaded list
        // still counts as playing.
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Applies the mode to this list and to the service's list, which can be different lists, and
	 * stores it under PLAYLIST_MODE.
	 */
	private void setPlaylistMode(PlaylistMode mode, String promptText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioServicePlaylist = null; 
		if (audioService != null) { 
			audioServicePlaylist = audioService.getPlaylist(); 
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (promptText != null && promptText.length() > 0) {
			showToast(promptText);
		}
	}

	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Clears the fetch state first so a state save after this point does not restart the
		// fetch; PlayTrackRunnable3 then runs on the handler's thread.
		currentTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable3(this, item, metadata));
		}
	}

	static void deliverTrackInfo(Radio89447 radio, AudioItem item, StreamMetadata metadata) {
		radio.postTrackInfo(item, metadata);
	}

	/**
	 * Fill the track info fields from the item and, for streams, the server metadata.
	 */
	static void applyTrackInfo(Radio89447 radio, AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference. With a song title, trackInfoTitle
		// becomes the item title, a blank line, then the song title.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				radio.trackInfoTitle = item.getTitle();
			}
			// Five lines: online when getStatus is non-zero and offline otherwise, then the
			// current and unique, peak and maximum listener counts, and the bitrate.
			radio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? radio.getString(R.string.metadata_status_online)
							: radio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(radio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so dialog 2 hides those sections; the
		// description comes from the item.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Hand the given playlist to the AudioService, keeping its current track if it is the same list.
	 */
	static void syncServicePlaylist(Radio89447 radio, Playlist newPlaylist) {
		// Callers assign radio.playlist to newPlaylist first, so the equals check compares the
		// service's list with the new one.
		if (radio.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this activity's list, its index is kept. A list
				// that is not the same playlist returns without any handover.
				if (!servicePlaylist.equals(radio.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackNum = servicePlaylist.getCurrentIndex();
					// For example, if the service is at index 3 playing X and the new list has X
					// at 5, the index becomes 5; a search by URI follows when the item is not
					// found.
					if (trackNum == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackNum), radio.audioService.getCurrentItem())) {
						AudioItem nowPlaying = radio.audioService.getCurrentItem();
						if (nowPlaying != null) {
							trackNum = newPlaylist.indexOf(nowPlaying);
							if (trackNum == -1) {
								trackNum = newPlaylist.indexOfUri(nowPlaying.getUri());
							}
						}
						else {
							trackNum = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves its current index as it
					// was.
					if (newPlaylist.isValidIndex(trackNum)) {
						newPlaylist.setCurrentIndex(trackNum);
					}
				}
				// The new list takes over the service's playback state so the rows show the right
				// state.
				newPlaylist.setPlaybackState(radio.audioService.getState());
			}
			radio.audioService.setPlaylist(newPlaylist);
			radio.audioService.updatePlaylist();
		}
	}

	private void updatePlayPauseButtons(boolean showPause) {
		// The pause button can appear only while this list is the one being played; exactly one of
		// play and pause stays visible.
		showPause = showPause && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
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
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Static bridge so the receivers can reach the private button update.
	 */
	static void setPlayPauseButtons(Radio89447 radio, boolean showPause) {
		radio.updatePlayPauseButtons(showPause);
	}

	/**
	 * Constant answers: no album art, elapsed time and now-playing text shown, no audio cache, and
	 * repeat OFF as the default.
	 */
	static boolean hasAlbumArt() {
		return false;
	}

	static boolean showsElapsedTime() {
		return true;
	}

	static boolean showsNowPlayingText() {
		return true;
	}

	static boolean usesAudioCache() {
		return false;
	}

	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	/**
	 * Each of these clears its field and returns the same cleared value, 0, null or false.
	 */
	static int resetTrackInfoScrollY(Radio89447 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearPendingItem(Radio89447 radio) {
		radio.pendingItem = null;
		return null;
	}

	static Cancelable clearCurrentTask(Radio89447 radio) {
		radio.currentTask = null;
		return null;
	}

	static void stopProgressBlink(Radio89447 radio) {
		// Does nothing until timeCurrentView has been found. It makes the time visible again in
		// case a blink left it hidden.
		if (radio.progressIndicator != null && radio.timeCurrentView != null) {
			radio.progressIndicator.stop();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void startProgressBlink(Radio89447 radio) {
		if (radio.progressIndicator != null) {
			radio.progressIndicator.start();
		}
	}

	static void resetSeekBar(Radio89447 radio) {
		if (radio.seekBar == null) {
			// The seek bar is looked up again after onStop cleared it, and the time text resets to
			// "0:00" even if no seek bar exists.
			radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null) {
			radio.seekBar.setProgress(0);
		}
		radio.setTimeText("0:00");
	}

	static void updateTimeText(Radio89447 radio, String value) {
		radio.setTimeText(value);
	}

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void playFirstTrack(Radio89447 radio) {
		radio.playTrack(0);
	}

	static boolean clearFirstLaunch(Radio89447 radio) {
		radio.firstLaunch = false;
		return false;
	}

	static CacheRefreshTask22 clearBackgroundTask(Radio89447 radio) {
		radio.backgroundTask = null;
		return null;
	}

    @Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
		        if (audioService != null) {
		        	// The service gets this list first so the index in the play intent refers to
		        	// it; the index is 0 when there is no playlist.
		        	audioService.setPlaylist(playlist);
		        	audioService.updatePlaylist();
		            Intent intent = new Intent(audioService.getPlayAction(), null,
				            this, audioService.getClass());
		        	int currentPos = playlist != null ? playlist.getCurrentIndex() : 0;
	            	intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", currentPos);
	            	intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
		            startService(intent);
		        }
			}
			else if (id == R.id.pause) {
		        if (audioService != null) {
		            Intent intent = new Intent(audioService.getPauseAction(), null,
				            this, audioService.getClass());
		            startService(intent);
		        }
			}
			else if (id == R.id.stop) {
		        if (audioService != null) {
		            Intent intent = new Intent(audioService.getStopAction(), null,
				            this, audioService.getClass());
		            startService(intent);
		        }
			}
			else if (id == R.id.prev) {
		        // While another list or nothing is playing, prev and next only move this list's
		        // cursor and refresh the rows.
		        if (isPlayingThisPlaylist()) {
		            Intent intent = new Intent(audioService.getPreviousAction(), null,
				            this, audioService.getClass());
		            startService(intent);
		        }
		        else {
		        	// If we're not playing, move to the previous item in the list
		        	// (but don't start playing)
		        	if (playlist != null ) {
		        		playlist.previous();
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
		        	}
		        	else {
		        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        	}
		        }
			}
			else if (id == R.id.next) {
		        if (isPlayingThisPlaylist()) {
		            Intent intent = new Intent(audioService.getNextAction(), null,
				            this, audioService.getClass());
		            startService(intent);
		        }
		        else {
		        	// If we're not playing, move to the next item in the list
		        	// (but don't start playing)
		        	if (playlist != null ) {
		        		playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
		        	}
		        	else {
		        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        	}
		        }
	        } else if (id == R.id.indicator_shuffle_box) {
		    	// Flips between SEQUENTIAL and SHUFFLE, starting from the mode getPlaylistMode
		    	// returns, and shows the matching message.
		    	if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
		    		setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
		    	} else {
		    		setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
		    	}
		    } else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, based on the stored name;
				// valueOf throws if the stored name is not a RepeatMode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The adapter must already be set, because the row item is read from it; without a
		// service, only the playlist index changes.
		AudioItem trackInfo = (AudioItem) getListAdapter().getItem(position);
		if (trackInfo != null) {
            if (audioService != null) {
            	audioService.setPlaylist(playlist);
            	audioService.updatePlaylist();
            	// The service is told not to resume by itself before the explicit play request is
            	// sent.
            	audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null,
			            this, audioService.getClass());
                intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
				startService(intent);
				// Clearing the cached view makes updateNowPlaying write the service's now-playing
				// text as the title.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					// The play intent doubles as the bind intent when no binding exists yet.
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
            }
		}
	}

	private String ringtoneTypeLabel(int ringtoneType) {
		String label = null;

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
        	// Any type other than ringtone, notification or alarm throws, and so does setRingtone
        	// when it builds a message with such a type.
        	throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return label;
	}

	/**
	 * Show a short message, reusing a single Toast.
	 *
	 * @param message
	 */
	private void showToast(String message) {
		// Null or empty messages are ignored; otherwise the single Toast is reused so its text is
		// replaced.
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
	 * Build descriptive text based on playlist item.
	 * 
	 * @param audioItem
	 * @return The "listening to" text for the item.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";
		if (audioItem != null) {
			String trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				nowPlaying = trackTitle;
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				// With title "Song", artist "A" and year "1999" the text is "Song (A, 1999)"; with
				// only an album "B" it is "Song (B)"; the parenthesis is left out when all three
				// are empty.
				if (artist != null && artist.length() > 0
						|| album != null && album.length() > 0
						|| year != null && year.length() > 0) {
					nowPlaying += " (";
					if (artist != null && artist.length() > 0) {
						nowPlaying += artist;
						if (album != null && album.length() > 0) {
							nowPlaying += ", " + album;
						}
						if (year != null && year.length() > 0) {
							nowPlaying += ", " + year;
						}
					}
					else if (album != null && album.length() > 0) {
						nowPlaying += album;
						if (year != null && year.length() > 0) {
							nowPlaying += ", " + year;
						}
					}
					else if (year != null && year.length() > 0) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}

				if (audioItem.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			} else {
				// Resort to the file name, if necessary
				String fileName = audioItem.getUri();
				if (fileName != null && fileName.length() > 0) {
					nowPlaying = audioItem.getUri();
				}
			}
		}

		return getString(R.string.listening_to, nowPlaying);
	}

    /**
     * Tell the system to set to ringtone for a list item.
     * 
     * @param position Position within the list.
     * @param ringtoneType Type of ringtone to set.
     */
	private void setRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		// External storage must be mounted. Live streams are refused, and the ringtone type is
		// refused when hasTelephony() is false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					// Live streams are refused with a message that names the kind of sound, built
					// through ringtoneTypeLabel.
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// SetRingtoneService receives the item, the playlist folder and the type;
						// its answer arrives as a RINGTONE_SET or ERROR broadcast.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM",
								audioItem);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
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
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Check whether the device has a phone radio.
     * 
     * @return <code>false</code> only if the phone type is NONE
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	final void setTrackTitle(String title) {
		// statusText is updated even when no title view exists, so the text survives recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void updateNowPlaying() {
		// Acts only while this list is the one the service holds. The title is written only when
		// no title view is cached.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int position = audioService.getPosition();
				// A position of -1 shows "0:00".
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying() && timeCurrentView != null) {
					// While the service is playing, the position refresh is scheduled one second
					// later on the time view.
					timeCurrentView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

    @Override
    protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		// The metadata task is cancelled and the service reference dropped so that late callbacks
		// find no pending work.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingItem = null;
		audioService = null;

		// Clears both the image and the background drawable before dropping the view.
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
    }

    void setTimeText(String value) {
		// The time view is looked up lazily and cached; a layout without it makes this a no-op.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(value);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackPosition = listOffset + position;
		// Negative positions are ignored, and the superclass is still called.
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        
        int itemId = item.getItemId();
        // The item id holds the row position set in onCreateContextMenu; an id of -1 goes straight
        // to the superclass.
        if (itemId != -1) {
			int position = listOffset + itemId;

			// Groups 1–3 set sounds, 4 shares, 6 opens track info, 11 and 12 download with or
			// without autoplay, 13 cancels a download, 14 and 15 play, 16 and 17 pause and stop,
			// 18 resets, 19 deletes; other groups go to the superclass.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationAllowed) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmAllowed) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				// The share text comes from buildNowPlayingText; if it is empty, the screen title
				// in the listening_to format is used.
				if (shareAllowed) { 
					Intent intent = null;
					if (playlist != null) {
			            AudioItem audioItem = playlist.getItem(position);
			            if (audioItem != null) {
					    	String nowPlaying = buildNowPlayingText(audioItem);
		
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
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
				
			case 6:
				// Display track info
		        if (playlist != null) {
		            AudioItem audioItem = playlist.getItem(position);
		            if (audioItem != null) {
		            	audioItem.getTrackType().isLiveStream();
		            	pendingItem = audioItem;
		            	// Only the pending item is set here; onPrepareDialog for id 3 then starts
		            	// the fetch.
		            	showDialog(3);
		            }
		        }
		        break;

			case 11:
		        if (playlist != null) {
		            AudioItem audioItem = playlist.getItem(position);
		            // Only cacheable items that are not live streams download, through the bound
		            // cache service or, without one, through a DOWNLOAD start intent.
		            if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
			        	if (audioCacheService != null) {
				            audioCacheService.download(audioItem.getUri(), false, true);
			        	}
			    		else {
			        		Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
			                intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
			                startService(intent);
			    		}
		            }
		        }
		        break;

			case 12:
		        if (playlist != null) {
		            AudioItem audioItem = playlist.getItem(position);
		            if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
			        	if (audioCacheService != null) {
				            audioCacheService.download(audioItem.getUri(), false, false);
			        	}
			        	else {
			        		Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
			                intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
			                startService(intent);
			        	}
		            }
		        }
		        break;
		        
			case 13:
				if (playlist != null && audioCacheService != null) {
		            AudioItem audioItem = playlist.getItem(position);
		            if (audioItem != null) {
		        		audioCacheService.cancelDownload(audioItem.getUri());
		            }
				}
		        break;
		        
			case 14:
				playTrack(position);
				break;
		        
			case 15:
				playTrack(position);
				break;
				
			case 16:
				// If this is the currently playing item, send a PAUSE command
				// to the AudioService
				if (audioService != null && playlist != null ) {
					// Pause applies only when this list is the service's and the row is its
					// current index; any other row changes nothing.
					boolean sameItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position); 
					if (sameItem) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						
				        Intent intent = new Intent(audioService.getPauseAction(), null,
						        this, audioService.getClass());
				        startService(intent);
					}
				}
				break;
				
			case 17:
				// If this is the currently playing item, send a STOP command
				// to the AudioService
				if (audioService != null && playlist != null ) {
					// Stop uses the same rule: only the service's current row of this list is
					// stopped.
					boolean sameItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position); 
					if (sameItem) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						
				        Intent intent = new Intent(audioService.getStopAction(), null,
						        this, audioService.getClass());
				        startService(intent);
					}
				}
				break;
				
			case 18:
				// Reset the saved position for this item to the beginning
				if (audioService != null && playlist != null ) {
					boolean changed;
					boolean sameItem = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position); 
					if (sameItem) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						// For the current row the player is released and the cache priority reset
						// to 0. For other rows only the priority is reset, which needs the cache
						// service.
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setPriority(playlist.getItemUri(position), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setPriority(playlist.getItemUri(position), 0);
						changed = true;
					}
					else {
						changed = false;
					}
					// The rows are redrawn only when something was reset.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case 19:
				// Delete this item from the cache
	            if (playlist != null) {
		            AudioItem audioItem = playlist.getItem(position);
		            if (audioItem != null) {
		            	// Deletes through the bound cache service, or, when none is bound, through
		            	// a DELETE start intent with the item's URI.
		            	if (audioCacheService != null) {
				        	audioCacheService.deleteItem(audioItem.getUri());
		            	}
			    		else {
				        	Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
			                startService(intent);
			            }
		            }
		        }
		        break;

			default:
				return super.onContextItemSelected(item);
			}
			// Every group handled above reports true, even when a guard skipped the action.
			handled = true;
        }
        else {
			handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }
}
