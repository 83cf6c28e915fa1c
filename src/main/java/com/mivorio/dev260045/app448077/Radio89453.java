/*
 * Runs a list screen for a radio playlist with an in-line player, driving playback through a bound
 * audio service and downloads through a bound cache service. onCreate inflates the player controls
 * and either asks the playlist manager service to load a stored playlist or builds one from
 * resource arrays. onStart binds both services and registers three receivers, and onStop undoes
 * all of this, so the receivers are live only between those calls. Taps and menus send play,
 * pause, stop and skip intents to the audio service, while receivers and runnables update the
 * title, seek bar, time and buttons. Track info is fetched in the background and shown in a dialog
 * whose fields survive recreation.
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
import android.widget.ListAdapter;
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
 * Implements OnClickListener itself, so the play, pause and stop buttons wired in onCreate share
 * the one handler, onClick.
 */
public class Radio89453 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugMode = true;
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	/**
	 * The playlist this screen lists. The playlist manager receiver replaces it after a load or an
	 * expansion, and isPlayingPlaylist compares it with the service's playlist to decide whether
	 * player broadcasts apply.
	 */
	Playlist playlist;
	/**
	 * Null-checked before most uses; onDestroy clears it.
	 */
	AudioService audioService;
	/**
	 * When null, download and delete requests are sent to the cache service as start intents
	 * instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Each receiver is created and registered in onStart, then unregistered and cleared in onStop;
	 * a non-null value means it is registered.
	 */
	private Radio89453$AudioServiceReceiver audioServiceReceiver;
	private Radio89453$SetRingtoneReceiver ringtoneReceiver;
	private Radio89453$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * A value of -1 means not yet resolved; onCreate fills it once from ActionBarHelper and keeps
	 * any value already set.
	 */
	int themeId = -1;
	
	// Which kind of player are we using?
    private PlaybackMode playerType = PlaybackMode.STREAM;

    // Reused by showToast for every message
    private Toast toast = null;

    // Service connection state
    boolean serviceBound = false;
    /**
     * Set when a bind request is sent, so onStart doesn't bind a second time before the connection
     * reports. onStop clears it together with serviceBound.
     */
    private boolean serviceBinding = false;
    
    // Used to decide whether or not to display some menu items
    private boolean ringtoneEnabled = false;
    /**
     * Each flag gates both adding its context menu item in onCreateContextMenu and acting on that
     * item in onContextItemSelected.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item altogether.
     */
    private boolean shareProviderEnabled = false;

    // Added to list positions to get playlist positions.
    private int listOffset;
    /**
     * Holds the list's saved scroll state from onRestoreInstanceState until onResume applies it
     * and clears it.
     */
    private Parcelable listState;
    
    /** The in-line player's track title. */
    private TextView trackTitleView;
    
    /** The in-line player's seek bar and elapsed time. */
    SeekBar seekBar;
    /**
     * Looked up lazily by setTimeText; stopTimeBlink does nothing while it is still null.
     */
    TextView timeCurrentView;

    /** The in-line player's buttons. */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    private ImageView albumArtView;
    
    /** Started while paused, stopped otherwise. */
    RepeatingTask timeBlink = new RepeatingTask(new TimeBlinkRunnable89453(this));
    
    /** What's happening now? */
    String statusText;

    /** For running at regular intervals on the UI thread */
    private final Handler handler = new Handler();
    /** Updates the elapsed time while playing */
    Runnable progressRunnable = new TimeUpdateRunnable89453(this);
    
    boolean cacheServiceBound;

    boolean blinkVisible = false;
    
    /** The content view of the track info dialog. */
    private View trackInfoView;

    /** The dialog's scroll position, in pixels. */
    int trackInfoScrollY;
    
    /** If we're retrieving track info, this holds a reference to the track
     * we're obtaining info about. */
    AudioItem pendingTrack;
    /** The task obtaining track info, if one is running. */
    Cancelable trackInfoTask;
    
    /** The stream whose metadata could not be read last time. */
    volatile String lastBadHtml;
    
    private MenuItem refreshMenuItem;
    /**
     * The most recent cache sync, started by a state broadcast; onStop cancels and clears it.
     */
    CacheSyncTask4 cacheSyncTask;
    /**
     * True when refresh progress was asked for before the refresh menu item existed;
     * onCreateOptionsMenu then shows it. It is kept across recreation through the saved state.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. It is set when the playlist can be expanded
     * and is saved across recreation.
     */
    private boolean needsRefreshAction;
    /**
     * Decides whether the playlist goes through the playlist manager (load, save, expand, restart
     * refresh) instead of being built directly from the resource arrays.
     */
    private boolean playlistExpandable;
    
    /**
     * True only on a fresh start. restoreListView may then autoplay the first track once, and
     * clears the flag once both the playlist and the service exist.
     */
    boolean pendingSelectionRestore;
    /**
     * Saved and restored so that onPrepareDialog can refill the track info dialog after
     * recreation; onPrepareDialog fills nothing while it is false.
     */
    boolean showingTrackInfo;

    CacheSyncTask4 playlistTask;
    
    // Set true in onRetainNonConfigurationInstance, false in onPause.
    private boolean retainingInstance;

    /**
     * Rotation of the default display, recorded at the end of onCreate; it stays at -1 when no
     * display was found.
     */
    private int displayRotation = -1;
    
    /** Called when the audio service is connected or disconnected. */
    private ServiceConnection audioConnection = new AudioServiceConnection89453(this);

    /**
     * Bound on every onStart and unbound on every onStop without a guard flag, unlike
     * audioConnection.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection89453(this);
    
    /**
     * Builds the screen: it inflates the player controls, wires the buttons, themes the action bar
     * and restores the saved track-info and refresh state. It then gets a playlist in one of three
     * ways. If the manager is idle and the playlist is expandable, it asks the manager to load it;
     * if the manager is idle and the playlist isn't expandable, it builds the playlist from
     * resources. If the manager is already busy, it only sets flags and progress, because the
     * manager's broadcast delivers the playlist later.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// Inflate the actual player layout so it's there when we need it
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// The stub is replaced by the player layout. NO_ID leaves the inflated root's own id
			// in place, so later lookups use the ids from that layout.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View controlView = stub.inflate();
			// If nothing was inflated, the control area is hidden rather than left empty.
			if (controlView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				// Make sure the text is the right color
				TextView trackTitle = (TextView) controlView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// keep the default color
					}
				}
			}
		}

        // Each button is looked up only if it isn't already known; updatePlayButtons repeats the
        // same lazy lookup.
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

        // Only an unresolved id is filled, so an id set earlier is kept.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(Radio89453.this);
        }
        
        // Project theme
        ActionBar theBar = getSupportActionBar();
        if (theBar != null) {
            ActionBarHelper.configure(theBar, false, themeHelper.resolve(this, "classic"));
        	ActionBarHelper.applyTheme(this, theBar, themeId);
        }
        
        // Set up the context menu for tracks in the list
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

		// Swap in new frosting
        View frost = findViewById(R.id.background_frosting);
        if (frost != null) {
        	frost.setBackgroundColor(0x7F333333);
        }
        
        // True when the saved state shows a track info fetch or dialog in progress. The load below
        // then passes a maximum age of 0 instead of a day.
        boolean gettingTrackInfo = false;
        
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending track and an open dialog both count as fetching track info.
            gettingTrackInfo = pendingTrack != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            // Restoring the title before any playlist arrives keeps the last status visible across
            // recreation.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start, with no saved state, may autoplay the first track in
        // restoreListView.
        pendingSelectionRestore = savedInstanceState == null;
        
        // When the manager isn't already loading or expanding, this activity starts the work
        // itself. Otherwise it waits for the manager's broadcast and restores only the flags and
        // the progress.
        if (!Radio89453_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio89453_track_types,
                    R.array.Radio89453_track_files);
            
            // An expandable playlist must be built by the manager. Otherwise the else branch
            // builds it here from the resource arrays, with repeat OFF, and lists it at once.
            if (playlistExpandable) {
                // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. The maximum age
                // of 24*60*60*1000 = 86,400,000 ms is one day, and it drops to 0 while track info
                // is being fetched or shown.
                needsRefreshAction = true;
                
                // The saved playlist may be a day old, or not old at all
                // while track info is involved.
                loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 24*60*60*1000L : 0L);
            }
            else {
                // Create a new Playlist instance using settings from the
                // resources
                playlist = new PlaylistBuilder(this)
                    .setName("Radio89453/radio_playlist_448077_260045_89453")
                    .setResources(this,
                            R.array.Radio89453_track_files,
                            R.array.Radio89453_track_titles,
                            R.array.Radio89453_track_descriptions,
                            R.array.Radio89453_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();

                // Load the current state of the list into the adapter
                restoreListView(listView);
            }
        }
        else {
            // Only a fresh start recomputes the expandable flags; after recreation, the saved
            // values read above are kept.
            if (savedInstanceState == null) {
                boolean validPlaylistOnStorage = Playlist.isExpandable(this,
                        R.array.Radio89453_track_types,
                        R.array.Radio89453_track_files);
                
                playlistExpandable = validPlaylistOnStorage;
                needsRefreshAction = validPlaylistOnStorage;
            }
            
            // An expansion that is already running gets its progress shown. The PLAYLIST_EXPANDED
            // or expansion-error broadcast hides it again.
            if (Radio89453_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
		
        // Prefer using the volume controls to control media.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        ViewHelper.setup(this);
        // The cast assumes the window service is a WindowManager; a null display leaves the
        // rotation at -1.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * The hooks run first, then the default back handling.
	 */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/** Handles tap actions on player buttons in the in-line player */
    public void onClick(View v) {
	    // Dispatches on the clicked view's id; a null view or an unknown id does nothing.
	    if (v != null) {
	    	int id = v.getId();
	        if (id == R.id.play) {
	            // Play first hands this playlist to the service, so a tap always plays this
	            // screen's playlist from its current index, or from 0 when there is no playlist.
	            // Without a service, the tap is ignored.
	            if (audioService != null) {
	            	// Tell the service it has a new playlist, if it doesn't
	            	// know about it already
	            	audioService.setPlaylist(playlist);
	            	audioService.updatePlaylist();
	                
	            	Intent intent = new Intent(audioService.getPlayAction(), null,
	                        Radio89453.this, audioService.getClass());
	                intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
	                intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
	                startService(intent);
	            }
	        }
	        else if (id == R.id.pause) {
	            if (audioService != null) {
	                Intent intent = new Intent(audioService.getPauseAction(), null,
	                        Radio89453.this, audioService.getClass());
	                startService(intent);
	            }   
	        }
	        else if (id == R.id.stop) {
	            if (audioService != null) {
	                Intent intent = new Intent(audioService.getStopAction(), null,
	                        Radio89453.this, audioService.getClass());
	                startService(intent);
	            }   
	        }
	        else if (id == R.id.prev) {
                // Previous and next go through the service only when it holds this playlist.
                // Otherwise they move the playlist's current index locally and redraw the rows
                // without starting playback. With no playlist, they show an error toast.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null,
                            Radio89453.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
	            else {
	                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
	        }
	        else if (id == R.id.next) {
	            if (isPlayingPlaylist()) {
	                Intent intent = new Intent(audioService.getNextAction(), null,
	                        Radio89453.this, audioService.getClass());
	                startService(intent);
	            }   
	            else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
	            }
	            else {
	                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
	        }
	        else if (id == R.id.indicator_shuffle_box) {
	            // Toggle shuffle
	            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
	                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	            }
	            else {
	                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	            }
	        }
	        else if (id == R.id.indicator_repeat_box) {
	            // Cycle through no repeat, repeat one, repeat all
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
	            // The current mode comes from the stored preference rather than the playlist, with
	            // OFF as the default. Each tap advances OFF to ONE_TRACK to ALL_TRACKS and back to
	            // OFF, and setRepeatMode stores the result for the next tap.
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

    /** Handle clicks on options items in the context menu that results from
     * a long click on one of the list items. */
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id carries the list position given in onCreateContextMenu, and the group id
        // carries the action. Adding listOffset turns the list position into a playlist position;
        // for example, position 3 with an offset of 2 acts on track 5. An id of -1 skips every
        // action and defers to the superclass.
        boolean handled = true;

        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
            // User selected Play
            case 14 :
                playTrack(position);
                break;
    
            // User selected Set as Ringtone
            case 1 :
                if (ringtoneEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
    
            // User selected Set as Notification Sound
            case 2 :
                if (notificationEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
    
            // User selected Set as Alarm Sound
            case 3 :
                if (alarmEnabled) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
    
            // User selected Share
            case 4 :
                if (shareEnabled) {
                    // Sharing builds a plain-text send intent from describeItem. A missing
                    // playlist or item shows an error toast instead, and no activity is started.
                    Intent sendIntent = null;

                    if (playlist != null) {
                        AudioItem playedItem = playlist.getItem(position);
                        if (playedItem != null) {
                            String shareString = describeItem(playedItem);

                            // Always offer something to share
                            if (shareString.length() == 0) {
                                shareString = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio89453.this, themeId));
                            }
                            sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                break;

            case 15 :
                playTrack(position);
                break;
            
            case 16 :
                if (audioService != null && playlist != null) {
                    // Groups 16 and 17 send the pause or the stop action, but only when the chosen
                    // row is the current track of the playlist the service holds. Auto-resume is
                    // switched off first in both cases.
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isPlaying) {
                        audioService.updatePlaylist();
    
                        audioService.setAutoResume(false);
    
                        Intent intent = new Intent(audioService.getPauseAction(), null, Radio89453.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            
            case 17 :
                if (audioService != null && playlist != null) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    if (isPlaying) {
                        audioService.updatePlaylist();

                        audioService.setAutoResume(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, Radio89453.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
    
            case 18 :
                if (audioService != null && playlist != null) {
                    boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                    // When the row is playing, group 18 releases the player and resets the row's
                    // cache priority to 0 if the cache service is bound. When the row isn't
                    // playing, only the priority changes. The list redraws only if one of these
                    // happened.
                    boolean hasReprioritized = false;
                    if (isPlaying) {
                        audioService.updatePlaylist();

                        audioService.setAutoResume(false);

                        audioService.releasePlayer();

                        if (audioCacheService != null) {
                            String uri = playlist.getItemUri(position);
                            audioCacheService.setPriority(uri, 0);
                        }
                        
                        hasReprioritized = true;
                    }
                    else if (audioCacheService != null) {
                        String uri = playlist.getItemUri(position);
                        audioCacheService.setPriority(uri, 0);
                        
                        hasReprioritized = true;
                    }
                    
                    if (hasReprioritized) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
    
            // User selected Download
            case 12 :
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        // Only cacheable tracks that aren't live streams can be downloaded; other
                        // rows ignore the request silently. Groups 12 and 11 differ only in the
                        // autoplay flag, false or true.
                        if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, false);
                            }
                            else {
                                // Start AudioCacheService to make a request
                                Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                // Without a bound cache service, the request goes out as a start
                                // intent carrying the uri and the autoplay flag, and startService
                                // also starts the service if needed.
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
    
            // User selected Download & Play
            case 11 :
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(audioItem.getUri(), false, true);
                            }
                            else {
                                // Start AudioCacheService to make a request
                                Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
    
            // User selected Stop Download
            case 13:
                // Stopping a download needs the bound cache service; unlike download and delete,
                // there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            // User selected Delete Download
            case 19 :
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        }
                        else {
                            // Start AudioCacheService to make a request
                            Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            // User selected Get Info
            case 6 :
                if (playlist != null) {
                    AudioItem clickedAudio = playlist.getItem(position);
                    if (clickedAudio != null) {
                        // Streams and files alike set the pending track and show the progress
                        // dialog. onPrepareDialog then chooses the fetch method from the track
                        // type.
                        boolean clickedTrackIsStream = clickedAudio.getTrackType().isLiveStream();
                        if (clickedTrackIsStream) {
                            // Display a progress indicator while we get the
                            // track info.
                            pendingTrack = clickedAudio;
                            showDialog(3);
                        }
                        else {
                            // Display a progress indicator while we get the
                            // track info.
                            pendingTrack = clickedAudio;
                            showDialog(3);
                        }
                    }
                }
                break;

            default :
                // Unknown groups go to the superclass, whose answer becomes the result.
                handled = super.onContextItemSelected(item);
            }
        }
        else if (!super.onContextItemSelected(item)) {
            // For id -1, the result is true unless the superclass declines the item.
            handled = false;
        }
    
        return handled;
    }

    /**
     * Builds the per-row menu. Each item's id is the list position and its group is the action id
     * that onContextItemSelected reads back. Rows outside the playlist get no items and no header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds for the list view registered in onCreate, whose menu info gives adapter
        // positions.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
    
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // Get Info is offered only for rows that have an item; the other rows keep a
                // generic header.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item also needs a phone, as decided by hasTelephony.
            if (ringtoneEnabled && hasTelephony()) {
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
    
	/**
	 * Creates dialog 3, the indeterminate progress shown while track info is fetched (the fetch
	 * itself starts in onPrepareDialog). It also creates dialog 0, the about box, and dialog 2,
	 * the track info dialog. The track info view is kept in trackInfoView so onPrepareDialog and
	 * onSaveInstanceState can reach its fields.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog = null;
	    
	    switch (id) {
            case 3 :
                ProgressDialog progFrag = new ProgressDialog(this);
                progFrag.setMessage(getString(R.string.getting_track_info));
                progFrag.setIndeterminate(true);
                progFrag.setOnCancelListener(new ProgressCancelListener89453(this));
                dialog = progFrag;
                break;
            case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
            case 2 :
                LayoutInflater factory = LayoutInflater.from(this);
                // Inflated without a parent because the AlertDialog provides the container.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener89453(this))
                    .setOnCancelListener(new TrackInfoCancelListener89453(this))
                    .create();
                break;
            default :
                dialog = super.onCreateDialog(id);
	    }
	    
	    return dialog;
	}

	/**
	 * Inflates the shared items, keeps share only while the share provider is enabled and keeps
	 * refresh only while a refresh action is needed. The refresh item is remembered so that
	 * progress can be shown on it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        // Inflate the shared menu items
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The provider's share intent is built once, at menu creation, from whatever
                    // is current at that moment.
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        // Inflate the optional menu items
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // A progress request made before the menu existed is honoured now that the item
            // exists.
            if (progressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            // Clearing the field makes showRefreshProgress record a pending request rather than
            // touch a removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any running track info fetch and drops the references the activity holds to the
	 * service and the album art.
	 */
	@Override
    protected void onDestroy() {
	    ActivityHooks.onDestroy(this);
	    
        super.onDestroy();

        AudioService tmpService = audioService;
        
        if (trackInfoTask != null) {
            // A fetch that is still running is cancelled, and both track-info references are
            // cleared.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;

        // Release the service
        audioService = null;
        
        // Release the remaining view references
        if (albumArtView != null) {
            // Clearing both drawables lets their images be freed along with the activity.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Tapping a row plays it. listOffset turns the list position into a playlist position, and
     * negative results are ignored; for example, position 2 with an offset of -1 plays track 1.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int playlistPosition = position + listOffset;
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Handles the player's menu actions. Ids not marked handled go first to ActionBarHelper and
     * then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        
        case R.id.refresh:
            // The scroll and playback state are saved before refreshing, because the expansion
            // relists through restoreListView, which reads the saved scroll position.
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            // Shares the service's current track, or the playlist's current item, or else this
            // screen's title.
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        
        case R.id.repeat_mode_off:
            // Repeat items count as handled only when there is a playlist; without one, they go on
            // to the fallbacks.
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
                AudioService currentService = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        // See if we handled
        if (!handled) {
            // No match. Try app
            if (!ActionBarHelper.handleOptionsItem(Radio89453.this, item)) {
                // Still no match. Try the default options menu
                handled = super.onOptionsItemSelected(item);
            }
            else {
                handled = true;
            }
        }
        
        return handled;
    }

	/**
	 * Saves the scroll and playback state each time the activity leaves the foreground, so
	 * restoreListView can apply it later.
	 */
	@Override
	protected void onPause() {
	    ActivityHooks.onPause(this);
	    
		super.onPause();

        savePlaybackState();

        retainingInstance = false;
	}

	/** Saves the list's scroll position and the playlist's state to the
	 * preferences. */
    private void savePlaybackState() {
	    // Save the list's scroll state
	    int listIndex = getListView().getFirstVisiblePosition();
	
	    // The first visible row's top offset restores the exact scroll position, not just the row;
	    // with no rows it is 0.
	    View view = getListView().getChildAt(0);
	    int listTop = (view == null) ? 0 : view.getTop();
	
	    SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
	    if (settings != null) {
	        SharedPreferences.Editor editor = settings.edit();
	        
	        if (editor != null) {
	            editor.putInt("listIndex", listIndex);
	            editor.putInt("listTop", listTop);
	            
	            if (playlist != null) {
	                // The playlist's playback state is stored by enum name and its current index
	                // as an int.
	                editor.putString("playerState", playlist.getPlaybackState().name());
	                editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }

	            // commit writes synchronously, so the values are stored before onPause returns.
	            editor.commit();
	        }
	    }
	}

    /**
     * Fills a dialog just before it appears. The track info dialog shows a section for each
     * non-empty field and hides that section's heading, line and text otherwise. The progress
     * dialog starts the fetch for pendingTrack: a live stream uses the stream metadata task unless
     * its uri last failed, a packaged asset is read through the asset manager, and any other track
     * uses a uri-based task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_ID_TRACK_INFO) {
            // Nothing is filled unless the dialog is marked as showing and its view has been
            // created.
            if (showingTrackInfo && trackInfoView != null) {
                TextView v = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (v != null) {
                    // A missing title is replaced by a placeholder, so the title row never shows
                    // empty.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        v.setText(trackInfoTitle);
                    }
                    else {
                        v.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist section: shown with its text when non-empty, otherwise its heading, line
                // and text are all hidden. The album, year, shoutcast and description sections
                // below follow the same rule.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                }
                else {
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
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                }
                else {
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
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                }
                else {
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
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                }
                else {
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
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        
                        // Restore the dialog's scroll position once it is laid out
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is restored in a posted runnable, so it runs after the
                            // new text has been laid out.
                            scrollView.post(new ScrollRestoreRunnable89453(this, scrollView));
                        }
                    }
                }
                else {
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
        }
        else if (id == DIALOG_ID_RUN_TRACK_INFO_TASK) {
            AudioItem track = pendingTrack;
            if (track != null) {
                boolean isStream = track.getTrackType().isLiveStream();
                if (isStream) {
                    String html = track.getUri();
                    // A uri equal to lastBadHtml, the last stream whose metadata could not be
                    // read, skips the fetch and shows the info with empty metadata.
                    if (hasNewHtml(html)) {
                        pendingTrack = track;
                        StreamMetadataCallback89453 callback = new StreamMetadataCallback89453(this, track);
                        MetadataTask2 task = new MetadataTask2(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { track.getUri() });
                    }
                    else {
                        showTrackInfo(track, StreamMetadata.empty());
                    }
                }
                else {
                    // Request fresh info for the track.
                    pendingTrack = track;
                    TrackInfoCallback89453 callback = new TrackInfoCallback89453(this, track);
                    if (track.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        try {
                            String infoPath = track.getUri();
                            // Asset paths are relative to the playlist's folder when it has one;
                            // for example, folder radio and uri a.mp3 open radio/a.mp3.
                            String infoFolder = playlist != null ? playlist.getFolder() : null;
                            if (infoFolder != null && !"".equals(infoFolder)) {
                                infoPath = infoFolder + "/" + infoPath;
                            }
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(infoPath) });
                        }
                        catch (IOException ex) {
                            // A missing asset clears the pending fetch and posts
                            // MissingAssetRunnable to the UI thread.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrack = null;
                            if (handler != null) {
                                handler.post(new MissingAssetRunnable(this, track));
                            }
                        }
                    }
                    else {
                        MetadataTask3 task = new MetadataTask3(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { track.getUri() });
                    }
                }
            }
            else {
                // With no pending track, NoTrackInfoRunnable89453 is posted rather than run
                // inline, so it runs after the dialog finishes preparing.
                if (handler != null) {
                    handler.post(new NoTrackInfoRunnable89453(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the activity returns from the stopped state with an expandable playlist, the playlist
     * is refreshed based on the manager's last status. EXPANDED triggers a new expansion, SAVED
     * triggers a load that accepts a file up to a day old, and any other status leaves the list
     * alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            
            PlaylistStatus playlistStatus = Radio89453_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                // 24 * 60 * 60 * 1000 is computed as an int, 86,400,000, well within range, and
                // then widened to long.
                long maxAgeMillis = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAgeMillis);
            }
        }
    }

    /**
     * Only stores the list state; onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Cleared after use, so a later resume doesn't jump back to an old position.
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
     * Saves the list scroll state, the track info fetch and dialog contents, the refresh flags and
     * the status text under the keys that onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        
        outState.putParcelable("listState", listState);
        
        // A null pending track is not written, so onCreate reads null and assumes no fetch is
        // running.
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
                if (trackInfoScrollView != null) {
                    // The scroll offset is saved only while the dialog shows; otherwise onCreate
                    // falls back to 0.
                    trackInfoScrollY = trackInfoScrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }
    
	/**
	 * Binds the audio and cache services, registers the three receivers and then refreshes the
	 * in-line player. onStop undoes every step, and the null check on each receiver field prevents
	 * registering it twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);
		
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
        // Determine what kind of player we're using
        playerType = PodcastPreferences.getPlaybackMode(this);
        
        // Bind to the audio service, starting it if it is not already running
        if (!serviceBound && !serviceBinding) {
            // Both flags are checked, so a bind that hasn't connected yet isn't repeated.
            // playTrack also sets serviceBinding when it binds.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start without a flag, and onStop unbinds it
        // unconditionally, which keeps the pair balanced.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Receiver for AudioService's broadcasts
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            // Adding CATEGORY_DEFAULT still lets broadcasts without categories match, since only
            // the intent's own categories must appear in the filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89453$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        // Receiver for SetRingtoneService's broadcasts
        if (this.ringtoneReceiver == null) {
            // Create a new IntentFilter and initialize it
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            ringtoneReceiver = new Radio89453$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        // Receiver for Radio89453_PlaylistManager's broadcasts. Created/destroyed in onStart/onStop
        if (playlistManagerReceiver == null) {
            // Create a new IntentFilter and initialize it
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Radio89453$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        // The player state is read now because broadcasts sent while the receivers were
        // unregistered were missed. A paused service that holds this playlist also restarts the
        // time blink that onStop stopped.
        updateNowPlaying();
        if (isPlayingPlaylist() && audioService.getState() == PlaybackState.Paused) {
            startTimeBlink();
        }
    }
	
    /**
     * Releases everything onStart set up. It saves an expandable playlist unless the manager is
     * already saving or expanding, stops the cache sync and the time blink, unbinds the services
     * and unregisters the receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio89453_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (timeBlink != null) {
            timeBlink.stop();
        }

        // Release the service
        if (serviceBound) {
            // Both flags are reset, so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        unbindService(cacheConnection);

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Release the view references
        trackTitleView = null;
        // The lazily found views are cleared and looked up again on next use; updateNowPlaying
        // resets the title because the title view is null.
        seekBar = null;
        
        // Any refresh progress is hidden, because the expansion broadcast can't arrive while the
        // receiver is unregistered.
        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Asks the playlist manager to load the stored JSON playlist, passing the maximum age as a
     * long. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the playlist manager
     * receiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.action.LOAD", null,
                this, Radio89453_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89453_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    /**
     * Shows the current playlist in the list: it creates the adapter on first use, otherwise hands
     * the adapter the new playlist, and then restores the saved scroll position. On a fresh start
     * it may also autoplay track 0, when the service is idle or is neither playing nor holding
     * this playlist. A null view skips all of this.
     */
    void restoreListView(ListView v) {
        if (v != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89453);
                setListAdapter(adapter);
            }
            else {
                // An existing adapter is assumed to be a PlaylistAdapter, the only kind set here.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Restore the saved scroll state.
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);

                // The saved first row and its top offset are reapplied; both default to 0, the top
                // of the list.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // On a fresh start, play the first track when the service is idle
            // or busy with another playlist.
            if (pendingSelectionRestore) {
                if (playlist != null && audioService != null) {
                    boolean playingSelectedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (audioService.isIdle() || (!audioService.isPlaying() && !playingSelectedPlaylist)) {
                        playTrack(0);
                    }
                    
                    // Cleared only once both the playlist and the service exist, so an early call
                    // before the service connects leaves the autoplay for a later call.
                    pendingSelectionRestore = false;
                }
            }
        }
    }
    
    /**
     * Clears the finished task and the pending track at once, so onSaveInstanceState no longer
     * records the fetch as in progress. The display itself is posted to the handler.
     */
    void showTrackInfo(AudioItem track, StreamMetadata metadata) {
        trackInfoTask = null;
        
        pendingTrack = null;

        if (handler != null) {
            // Post the update back to the UI thread
            handler.post(new ShowTrackInfoRunnable89453(this, track, metadata));
        }
    }

    /** Fills the track info fields from a track and its stream metadata. */
    void storeTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Metadata counts only when it is not the shared empty instance; the check compares
        // identity, not equals.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With a song title, the dialog title is the item's title, two line separators and
                // then the song.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // The shoutcast section lists online when the status is nonzero and offline otherwise,
            // then current and unique listeners, peak, maximum and bitrate, one per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank, so their dialog sections are hidden; only the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /** Whether the cache service holds a downloaded file for the uri. */
    boolean isCached(String uri) {
        // Needs a bound cache service and a non-empty uri. The answer is whether the file at the
        // local path the service gives for that uri exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /** Hands a newly loaded playlist to the audio service, carrying over the
     * current track and state when the service plays a matching playlist. */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist latestPlaylist = audioService.getPlaylist();
            if (latestPlaylist != null) {
                // When the service's playlist equals this activity's current playlist, only the
                // state is copied. Otherwise the new playlist must be the same playlist as the
                // service's, or the method returns without handing anything over.
                if (!latestPlaylist.equals(playlist)) {
                    if (!latestPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = latestPlaylist.getCurrentIndex();
                    // The service playlist's index is trusted only if its item matches the
                    // service's current item. Otherwise the current item is looked up in the new
                    // playlist, first by identity and then by uri, giving -1 when absent. For
                    // example, an index of 4 whose item differs from the playing one is replaced
                    // by wherever the playing item sits in the new playlist.
                    if (currentTrack == -1 || !AudioItem.isSame(latestPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrack = newPlaylist.indexOf(audioItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else {
                            currentTrack = -1;
                        }
                    }
                    // An index of -1, or one out of range, leaves the new playlist's own index
                    // unchanged.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // The service's state is copied whenever the service had a playlist, so the new
                // list reports the same playback state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Reached in every case except the early return above, including when the service had
            // no playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Makes position the current index and starts that track through the service. The item is
     * fetched from the list adapter with the same position, so list and playlist positions must
     * line up. Nothing happens without an item or a service.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
        if (audioItem != null) {
            if (audioService != null) {
                // Tell the service it has a new playlist
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();

                // Remove the MediaPlayer if there was one
                audioService.setAutoResume(false);

                // Start it
                Intent intent = new Intent(audioService.getPlayAction(), null, Radio89453.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
                startService(intent);

                // Clearing the cached title view makes updateNowPlaying set the title from the
                // service again.
                trackTitleView = null;

                // When not yet bound, binding is requested with the play intent and serviceBinding
                // stops onStart from binding again; when already bound, the display updates now.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Applies the playlist mode to this playlist and to the service's playlist, which can be
     * different objects. It then stores the mode under PLAYLIST_MODE and shows the toast when one
     * is given.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastString) {
        // Pass new mode to the playlist
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        // Pass new mode to the audio service's playlist
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }

        // Save the new modes to the preferences
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Like setPlaylistMode, except the service itself receives the mode. The stored REPEAT_MODE
     * value is what the repeat indicator tap cycles from.
     */
    private void setRepeatMode(RepeatMode mode, String toastString) {
        // Pass new mode to the audio service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // Pass new mode to the playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save the new modes to the preferences
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
     * it. Empty text shows nothing.
     */
    private void showToast(String toastString) {
        if (toastString != null && toastString.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Radio89453.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastString);
                toast.show();
            }
        }
    }

    /** Shows the pause button instead of the play button while this
     * playlist is playing.
     * 
     * @param isPlaying Whether pause button should be displayed.
     */
    void updatePlayButtons(boolean isPlaying) {
        // Pause shows only when the service is playing and holds this playlist; in every other
        // case play shows, so another playlist that is playing never shows pause here.
        boolean playingPlaylist = isPlaying && isPlayingPlaylist();
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            int visibility = View.VISIBLE;
            if (playingPlaylist) {
                visibility = View.GONE;
            }
            playButton.setVisibility(visibility);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            int visibility = View.GONE;
            if (playingPlaylist) {
                visibility = View.VISIBLE;
            }
            pauseButton.setVisibility(visibility);
        }
    }

    /**
     * True for a non-null uri other than the one whose metadata last failed; null is never new.
     */
    boolean hasNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /** Builds the "listening to" text for an item. */
    private String describeItem(AudioItem item) {
        String description = "";
        
        if (item != null) {
            // Build the string
            description = item.getTitle();
            // Without a title, the uri is used, or nothing if the uri is empty too. Details and
            // the uri are appended only when there is a title.
            if (description == null || description.length() <= 0) {
                description = item.getUri();
                if (description != null && description.length() > 0) {
                    description = item.getUri();
                }
                else {
                    description = "";
                }
            }
            else {
                // Append the details that are available
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0); 
                boolean hasYear = (year != null && year.length() > 0);
                // Details are joined in artist, album, year order with commas inside parentheses,
                // and empty ones are skipped; for example, artist A and year 1999 with no album
                // give Title (A, 1999).
                if (hasArtist || hasAlbum || hasYear) {
                    description += " (";
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasYear) {
                            description += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        description += album;
                        if (hasYear) {
                            description += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        description += year;
                    }
                    description += ")";
                }
                
                // Append the uri
                if (item.showsUri()) {
                    // The uri is added after a space when the item asks for it to be shown.
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
        }

        // The result is always wrapped in the listening_to string, even when the description is
        // empty.
        return getString(R.string.listening_to, description);
    }

    /**
     * Checks external storage, the item, live streams and telephony in that order, and each
     * failure becomes a toast. On success it sends the item, its folder and the type to
     * SetRingtoneService, whose outcome is broadcast to the ringtone receiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (storageAvailable) {
            if (playlist != null) {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // A live stream can't be used as a ringtone
                        Toast.makeText(Radio89453.this,
                                    getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                                    Toast.LENGTH_LONG)
                            .show();
                    }
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // A ringtone needs a phone
                        Toast.makeText(Radio89453.this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG)
                            .show();
                    }
                    else {
                        Intent intent = new Intent(Radio89453.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(Radio89453.this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG)
                        .show();
                }
            }
            else {
                Toast.makeText(Radio89453.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Alert the user that there is no external storage
            Toast.makeText(Radio89453.this,
                        getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                        Toast.LENGTH_LONG)
                .show();
        }
    }

    /**
     * Looks up the time view lazily, so calls made before the player layout exists do nothing.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /** Stops the time blinking and makes the elapsed time visible. */
    void stopTimeBlink() {
        // While the time view is still unknown, the blink is not stopped either.
        if (timeBlink != null && timeCurrentView != null) {
            timeBlink.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (timeBlink != null) {
            timeBlink.start();
        }
    }

    /** Resets the seek bar and the elapsed time. */
    void resetProgress() {
        // The seek bar is looked up again after onStop cleared it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /** Returns the text used in Toasts for a RingtoneManager type.
     *
     * @param type the RingtoneManager type (e.g., RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, or TYPE_ALARM)
     * @return the string describing that type
     */
    private String getTypeLabel( int type) {
        String label = null;
        
        // Any other type throws IllegalArgumentException. The callers pass only the three
        // RingtoneManager types chosen in the context menu.
        switch (type) {
            case (RingtoneManager.TYPE_RINGTONE) :
                label = getString(R.string.ringtone);
                break;
            case (RingtoneManager.TYPE_NOTIFICATION) :
                label = getString(R.string.notification_sound);
                break;
            case (RingtoneManager.TYPE_ALARM) :
                label = getString(R.string.alarm_sound);
                break;
            default :
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        
        return label;
    }

    /** Sets the text displayed for the current track.
     * 
     * @param text The text that reflects the current track being played.
     */
    final void setTrackTitle(String text) {
        // Update the stored value
        statusText = text;
        
        // statusText is kept even when no view exists, so it is still saved in onSaveInstanceState
        // and reapplied in onCreate.
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays and save it
     * afterwards. The playlist built here without resource arrays is placed in the manager's
     * static current playlist before the service starts. The PLAYLIST_EXPANDED broadcast later
     * returns it to the activity, and the refresh progress shows until then.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Radio89453_PlaylistManager.class);

        final Playlist playlist = new PlaylistBuilder(this)
            .setName("Radio89453/radio_playlist_448077_260045_89453")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        // The else branch runs only when the builder returns null: it shows an error and lists the
        // current playlist again.
        if (playlist != null) {
            Radio89453_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89453_track_files);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89453_track_titles);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                        R.array.Radio89453_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                        R.array.Radio89453_track_types);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89453_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            
            showRefreshProgress();
        }
        else {
            // Show a Toast
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            // Show the current list again
            restoreListView(getListView());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.action.SAVE", null,
                this, Radio89453_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89453_playlist.json");
        // Set before the service starts because the intent carries only the file name, not the
        // playlist.
        Radio89453_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Takes the mode from this playlist, otherwise from the service, otherwise SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode mode = null;
    	
        if (mode == null) {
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
    
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Counts the device as a phone unless it reports PHONE_TYPE_NONE; a missing telephony
        // manager also counts as a phone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    private Intent createShareIntent() {
        Intent shareIntent = null;
        String shareString = "";

        AudioService service = audioService;
        // With a current service track, the text is the now-playing text (skipped when it is the
        // no-track string), plus the item's uri when the item shows it. This branch is taken for
        // any current service track, even one from another playlist. Without one, the playlist's
        // current item is described.
        if (service != null && service.hasCurrentTrack()) {
            String trackInfo = service.getNowPlayingText();
            if (trackInfo != null && trackInfo.length() > 0) {
                if (!trackInfo.equals(getString(R.string.no_track))) {
                    shareString = getString(R.string.listening_to, trackInfo);
                }
            }
            
            AudioItem audioItem = service.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (shareString.length() > 0) {
                    shareString += " ";
                }
                shareString += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem playedItem = playlist.getCurrentItem();
            shareString = describeItem(playedItem);
        }

        // Always offer something to share
        if (shareString.length() == 0) {
            shareString = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio89453.this, themeId));
        }
        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
        
        return shareIntent;
    }
    
    private void showRefreshProgress() {
        // Shows progress on the refresh item when it exists. Before the menu is created, it sets
        // progressWhenReady so that onCreateOptionsMenu shows it later.
        if (refreshMenuItem != null) {    
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }
    
    final void hideRefreshProgress() {
        // Also cancels any pending request, so a menu created later won't show progress.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressWhenReady = false;
    }

    /** Shows the current track's title and elapsed time in the in-line player. */
    final void updateNowPlaying() {
        // Does nothing unless the service holds this playlist.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set only when the cached view is null (after onStop or playTrack
                // cleared it), so a title a receiver set is not overwritten.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }
                // The progress runnable is scheduled one second out, only while playing and only
                // once the time view exists.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressRunnable, 1000L);
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    final boolean isPlayingPlaylist() {
        // True when the service's playlist is the same playlist as this one, whatever the playback
        // state; the receivers use it to ignore other playlists.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /** The track's title */
    String trackInfoTitle;
    /** The track's album */
    String trackInfoAlbum;
    /** The track's artist */
    String trackInfoArtist;
    /** The track's year */
    String trackInfoYear;
    /** The shoutcast metadata of the stream */
    String trackInfoShoutcast;
    /** The track's description */
    String trackInfoDescription;
    
    /**
     * Dialog ids used with showDialog: 3 is the progress dialog that starts the fetch, and 2 is
     * the track info dialog.
     */
    private static final int DIALOG_ID_RUN_TRACK_INFO_TASK = 3;
    static final int DIALOG_ID_TRACK_INFO = 2;
}
