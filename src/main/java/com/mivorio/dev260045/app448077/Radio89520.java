/*
 * A list activity that shows a radio playlist built from string-array resources, lets the user
 * play, pause, stop and step through it, and mirrors the state of a bound audio service. onCreate
 * either asks the playlist manager service to load a saved copy, for expandable playlists, or
 * builds the playlist at once. The manager's broadcasts then install the playlist through
 * syncServicePlaylist and setupListView. onStart binds the audio and cache services and registers
 * three receivers, and onStop undoes each of these steps. Player broadcasts drive the buttons,
 * seek bar, time and title, while the context menu sends per-row ringtone, share, track info and
 * cache actions to services.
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

public class Radio89520
    extends SherlockListActivity
    implements View.OnClickListener {

	/**
	 * Shared by every instance; onCreate asks it about the "classic" theme to decide how
	 * ActionBarHelper configures the icon.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
    private static boolean defaultEnabled = true;

	private Radio89520$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Keeps the refresh item in the options menu. It is set when the playlist is expandable and is
     * carried across recreation in the saved state.
     */
    private boolean needRefreshAction;
	/**
	 * True when the track type and file arrays need the playlist manager to expand them. It gates
	 * loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
    private MenuItem refreshMenuItem;
    /**
     * Records a showProgress call made before the options menu existed; onCreateOptionsMenu
     * replays it once refreshMenuItem is found.
     */
    private boolean progressPending;

    /**
     * Ids passed to showDialog; onCreateDialog builds the dialog for each id and onPrepareDialog
     * fills it.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-private so the receivers can reset them. onStop drops seekBar, and both views are
     * looked up again by id whenever they are null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    /**
     * Null until the service connection supplies it, and cleared again in onDestroy; callers test
     * it before use.
     */
    AudioService audioService;
    /**
     * serviceBindingStarted covers the gap between bindService and the connection callback, and
     * onStop resets both flags when it unbinds.
     */
    boolean serviceBound = false;
    private boolean serviceBindingStarted = false;
    /**
     * Read again from the podcast preferences on each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
	private Radio89520$AudioServiceReceiver audioServiceReceiver;
	private Radio89520$SetRingtoneReceiver ringtoneReceiver;
	private TextView trackTitleView;
	private ImageView frostingView;
    /**
     * These flags gate both the context menu entries and their handling; as initialised, only
     * sharing is on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareMenuEnabled = true;
	/**
	 * The playlist shown in the list. The playlist receiver replaces it with the manager's copy,
	 * and isPlayingPlaylist compares it with the service's playlist.
	 */
	Playlist playlist;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * Text shown in the track info dialog; setTrackInfo fills these fields and they survive
     * recreation through the saved state.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, 
    	trackInfoYear, trackInfoDescription, trackInfoShoutcast;
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. If it is present in a restored state, onCreate loads
     * the playlist with a maximum age of 0.
     */
    AudioItem pendingTrackItem;

    /**
     * A single toast that showToast reuses.
     */
    private Toast toast = null;

	private boolean showShareAction = false;
	/**
	 * Last text given to setTrackTitle. It is kept even when the title view is missing, so it can
	 * be saved and shown again after recreation.
	 */
	String statusText;

	int trackInfoScrollY;
	/**
	 * At most one sync task is kept: the state receiver cancels the old task before starting
	 * another, and onStop cancels it.
	 */
	PlaylistCacheSyncTaskAlt cacheSyncTask;
	AudioCacheService audioCacheService;
	CacheStore cacheStore;
    /**
     * -1 means the theme is not yet resolved; onCreate asks ActionBarHelper only while it is -1.
     */
    int themeId = -1;
    /**
     * The running metadata task; onDestroy cancels it, and postTrackInfo clears it.
     */
    Cancelable trackInfoTask;
    /**
     * True only for a create without saved state; setupListView uses it to auto-play the first
     * track once.
     */
    boolean firstLoad;
	private boolean retainingInstance;
    /**
     * Added to list positions to turn them into playlist indices for clicks and context menus.
     */
    private int listOffset;
    
	/**
	 * Created along with the activity, so runnables posted through it run on the thread that
	 * created the activity.
	 */
	private final Handler uiHandler = new Handler();
    private View trackInfoView;
    /**
     * Holds one url; hasNewHtml returns false for that url, so a track info request for that
     * stream skips the fetch.
     */
    volatile String lastBad7Html;
	/**
	 * Keys for the saved instance state, written in onSaveInstanceState and read in onCreate.
	 */
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LAST_BAD7_HTML = "LastBad7Html";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_SCROLL_POS = "TrackInfoScrollY";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATUS_TEXT = "StatusText";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	boolean blinkVisible;

	/**
	 * Tells onStop whether cacheConnection must be unbound.
	 */
	boolean cacheServiceBound = false;
	private int displayRotation = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

        // The stub in audio_list is replaced by the radio_controls layout; if inflation returns
        // null, the stub is hidden instead.
        ViewStub musicControls =
        	(ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
        	musicControls.setLayoutResource(R.layout.radio_controls);
        	// The inflated controls keep the id given in radio_controls rather than taking a new
        	// one.
        	musicControls.setInflatedId(View.NO_ID);
        	View inflatedView = musicControls.inflate();
        	if (inflatedView == null) {
        		musicControls.setVisibility(View.GONE);
        	}
        	else {
        		TextView trackTitle = (TextView) inflatedView.findViewById(R.id.track_title);
        		if (trackTitle != null) {
    				try {
    			        // If parsing throws, the exception is swallowed and the title keeps the
    			        // colour from its layout.
    			        int color = ColorParser.parseColor("#bebebe");
    					trackTitle.setTextColor(color);
    				} catch (IllegalArgumentException e) {
    				}
        		}
        	}
        }
        
        // Each button is looked up only while its field is unset, and this activity handles its
        // clicks in onClick.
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
        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean mangleIcon = themeHelper.resolve(this, "classic");
			ActionBarHelper.configure(actionBar, false, mangleIcon);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(listView);

		View frostingBackground = findViewById(R.id.background_frosting);
		// In 0x7F333333 the alpha is 0x7F, 127 of 255 or about half opacity, and red, green and
		// blue are 0x33 each.
		if (frostingBackground != null) {
			// translucent dark grey
			frostingBackground.setBackgroundColor(0x7F333333);
		}
		
		// Set when a track info request was in progress at recreation; it forces a maximum age of
		// 0 for the playlist load below.
		boolean hadTrackInfo = false;
		if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
	    	lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML);

	    	pendingTrackItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
	    	if (pendingTrackItem != null) {
	    		hadTrackInfo = true;
	    	}
	    	trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
	    	trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
	    	trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
	    	trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
	    	trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST );
	    	trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
	    	trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_POS, 0);

	    	statusText = savedInstanceState.getString(STATUS_TEXT);
			// A saved title is shown again at once, before any service broadcast arrives.
			if (statusText != null) {
    			setTrackTitle(statusText);
			}

    		progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
    		needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
    		playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
    	firstLoad = savedInstanceState == null;

    	// When the manager is idle, an expandable playlist is loaded from its saved file and any
    	// other playlist is built straight from the resource arrays. When the manager is busy, its
    	// broadcast delivers the playlist later.
    	if (!Radio89520_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, 
    				R.array.Radio89520_track_types, 
    				R.array.Radio89520_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;

		    	// a cached playlist up to a day old is fine unless track info was showing
		    	long maxAge;
		    	if (showingTrackInfo || hadTrackInfo) {
		    		maxAge = 0;
		    	}
		    	else {
		    		// 24*60*60*1000 = 86,400,000 milliseconds.
		    		maxAge = 24*60*60*1000L;
		    	}
        		loadPlaylist(maxAge);
        	}
        	else {
		        // Without expansion the playlist is built at once from the four resource arrays,
		        // and setupListView installs it and may start playback.
		        playlist = new PlaylistBuilder(this)
    		    	.setName("Radio89520/radio_playlist_448077_260045_89520")
		        	.setResources(this, R.array.Radio89520_track_files, 
					        R.array.Radio89520_track_titles, 
					        R.array.Radio89520_track_descriptions, 
					        R.array.Radio89520_track_types)
		    		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		    		.setPlaylistMode(getPlaylistMode())
		            .setRepeatMode(RepeatMode.OFF)
		            .setOwner(getClass().getName())
		            .build();
		        setupListView(listView);
        	}
    	}
    	else {
    		// the playlist manager is already loading or expanding the playlist
    		if (savedInstanceState == null) {
    	    	// A restored state already holds these flags, so they are recomputed only on a
    	    	// fresh create.
    	    	playlistExpandable = Playlist.isExpandable(this, 
    					R.array.Radio89520_track_types, 
    					R.array.Radio89520_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		// While the manager is expanding, the refresh spinner is shown, or queued until the
    		// options menu exists.
    		if (Radio89520_PlaylistManager.isExpanding(this)) {
    			showProgress();
    		}
    	}
    	
        // The volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ViewHelper.setup(this);

	    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    if (display != null) {
	    	displayRotation = display.getRotation();
	    }
     }

    /**
     * Builds the share text "title (artist, album, year) uri", leaving out empty parts and
     * the uri unless it is marked visible. Example: title "Jazz", empty artist, album
     * "Blue", year "1959" gives "Jazz (Blue, 1959)". With no title only the uri is
     * used, and a null item yields an empty name. The result is always wrapped in
     * R.string.listening_to.
     */
    private String buildListeningText(AudioItem audioItem) {
    	String listeningTo = "";
    	if (audioItem != null) {
			listeningTo = audioItem.getTitle();
			if (listeningTo != null && listeningTo.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();

				int artistLen = 0;
				if (artist != null && artist.length() > 0) {
					artistLen = artist.length();
				}
				int albumLen = 0;
				if (album != null && album.length() > 0) {
					albumLen = album.length();
				}
				int yearLen = 0;
				if (year != null && year.length() > 0) {
					yearLen = year.length();
				}
				// With an artist present, album and year follow after commas; without one, the
				// album leads. Example: artist "Miles", no album and year "1959" give "Jazz
				// (Miles, 1959)".
				if (artistLen > 0 || albumLen > 0 || yearLen > 0) {
					listeningTo += " (";
					if (artistLen > 0) {
						listeningTo += artist;
						if (albumLen > 0) {
							listeningTo += ", " + album;
						}
						if (yearLen > 0) {
							listeningTo += ", " + year;
						}
					}
					else if (albumLen > 0) {
						listeningTo += album;
						if (yearLen > 0) {
							listeningTo += ", " + year;
						}
					}
					else if (yearLen > 0) {
						listeningTo += year;
					}
					listeningTo += ")";
				}
				// The title is non-empty on this path, so the uri always follows after a space,
				// even when no details were added.
				if (audioItem.showsUri()) {
					if (listeningTo.length() > 0) {
						listeningTo += " ";
					}
					listeningTo += audioItem.getUri();
				}
			}
			else {
				String url = audioItem.getUri();
				if (url != null && url.length() > 0) {
					listeningTo = audioItem.getUri();
				}
				else {
					listeningTo = "";
				}
			}
    	}
		return getString(R.string.listening_to, listeningTo);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index gives an
     * item, the item is not a live stream and, for a ringtone, that the device has telephony; the
     * first failed check shows a long toast. Otherwise SetRingtoneService does the work, and the
     * ringtone receiver listens for its set and error actions. type must be one of the three
     * RingtoneManager types, or getTypeLabel throws while building a message.
     */
    private void setRingtone(int position, int type) {
    	String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
	        if (playlist != null) {
	        	AudioItem audioItem = null;
	        	if (playlist.isValidIndex(position)) {
	        		audioItem = playlist.getItem(position);
	        	}
	        	if (audioItem != null) {
	        		if (audioItem.getTrackType().isLiveStream()) {
	        			Toast.makeText(this, 
	        					getString(R.string.unable_to_set_live_stream, 
	        							getTypeLabel(type)), 
								Toast.LENGTH_LONG).show();
	        		}
	        		else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
	        			Toast.makeText(this, 
	        					R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();	                	
	        		}
	        		else {
		            	Intent intent = new Intent(this, SetRingtoneService.class);
		            	intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", audioItem);
		            	intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		            	intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
		            	startService(intent);
	        		}
	        	}
	        	else {
	    			Toast.makeText(this, 
					R.string.error_could_not_get_selected_item, 
					Toast.LENGTH_LONG).show();	                	
	        	}
	        }
	        else {
    			Toast.makeText(this, 
    					R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();	                	
	        }
		}
		else {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, 
							getTypeLabel(type)),
							Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
	}

    @Override
    public void onClick(View view) {
    	if (view != null) {
    		int viewId = view.getId();
    		if (viewId == R.id.play) {
				if (audioService != null) {
					// The service is given this playlist first, so play always starts on this list
					// at its current index, or at index 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
	    			Intent intent = new Intent(
	    					audioService.getPlayAction(),
	    					null, 
	    			        this, 
	    			        audioService.getClass());
		            int index = playlist != null ? playlist.getCurrentIndex() : 0;
	    			intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
	    			intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
	    			startService(intent);
				}
    		}
    		else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getPauseAction(),
						null, 
					        this, 
					        audioService.getClass());
					startService(intent);
				}
    		}
    		else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getStopAction(),
						null, 
					        this, 
					        audioService.getClass());
					startService(intent);
				}
    		}
    		else if (viewId == R.id.prev) {
    			// While this playlist is loaded in the service, the service steps back. Otherwise
    			// only the local current index moves and the rows are redrawn, and no playback
    			// starts; next below works the same way.
    			if (isPlayingPlaylist()) {
    				Intent intent = new Intent(
    					audioService.getPreviousAction(),
    					null, 
    				        this, 
    				        audioService.getClass());
    				startService(intent);
    			}
    			else if (playlist != null) {
    				playlist.previous();
    				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
    				if (listAdapter != null) {
    					listAdapter.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(this, 
    						R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();	                	
    			}
    		}
    		else if (viewId == R.id.next) {
    			if (isPlayingPlaylist()) {
    				Intent intent = new Intent(
    					audioService.getNextAction(),
    					null, 
    				        this, 
    				        audioService.getClass());
    				startService(intent);
    			}
    			else if (playlist != null) {
    				playlist.next(AdvanceReason.MANUAL);
    				BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
    				if (listAdapter != null) {
    					listAdapter.notifyDataSetChanged();
    				}
    			}
    			else {
    				Toast.makeText(this, 
    						R.string.error_no_playlist, 
							Toast.LENGTH_LONG).show();	                	
    			}
    		}
    		else if (viewId == R.id.indicator_shuffle_box) {
    			PlaylistMode playlistMode = getPlaylistMode(); 
    			// Any mode other than SEQUENTIAL turns shuffle off.
    			if (playlistMode == PlaylistMode.SEQUENTIAL) {
    				setPlaylistMode(PlaylistMode.SHUFFLE,
    						getString(R.string.audio_shuffle_is_on));
    			}
    			else {
    				setPlaylistMode(PlaylistMode.SEQUENTIAL,
    						getString(R.string.audio_shuffle_is_off));
    			}
    		}
    		else if (viewId == R.id.indicator_repeat_box) {
    			RepeatMode newRepeatMode = RepeatMode.OFF;
    			RepeatMode repeatMode = RepeatMode.OFF;
    			// The cycle reads the stored REPEAT_MODE preference rather than the playlist and
    			// defaults to OFF; a stored name that is not a RepeatMode constant makes valueOf
    			// throw. The order is OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
    			SharedPreferences repeatPrefs = getSharedPreferences(
    					"com.mivorio.dev260045.app448077.AudioActivity", 
    					MODE_PRIVATE);
    			if (repeatPrefs != null) {
    				repeatMode = RepeatMode.valueOf(
    						repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    			}

    			switch (repeatMode) {
    			case OFF:
    				newRepeatMode = RepeatMode.ONE_TRACK;
    				setRepeatMode(newRepeatMode, 
    						getString(R.string.repeating_current_song));
    				break;
    			case ONE_TRACK:
    				newRepeatMode = RepeatMode.ALL_TRACKS;
    				setRepeatMode(newRepeatMode, 
    						getString(R.string.repeating_all_songs));
    				break;
    			case ALL_TRACKS:
    				newRepeatMode = RepeatMode.OFF;
    				setRepeatMode(newRepeatMode, 
    						getString(R.string.repeat_is_off));
    				break;
    			default:
    				break;
    			}
    		}
    	}

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Example: with listOffset 0, tapping row 2 plays playlist index 2; a negative sum is
    	// ignored.
    	int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		
        super.onListItemClick(l, v, position, id);
    }
    
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The list position and playback state are written to preferences on every pause, so
        // setupListView can restore the scroll later.
        savePlayerState();
        retainingInstance = false;
    }

	@Override
	protected void onDestroy() {
        ActivityHooks.onDestroy(this);
		super.onDestroy();
    	AudioService ls = audioService;
    	// Cancels any track info fetch and drops the service reference; unbinding is left to
    	// onStop.
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	pendingTrackItem = null;

        audioService = null;
    	// Releases the frosting image and background drawables together with the view reference.
    	if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
    	}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status starts another expansion,
		// and a SAVED status starts a load that accepts a copy up to a day old.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio89520_PlaylistManager.readStatus(this);
	        if (status == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        }
			else if (status == PlaylistStatus.SAVED) {
		        loadPlaylist(24*60*60*1000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
    protected void onResume() {
        super.onResume();
        // The saved list state is applied once and then cleared, so later resumes keep the current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

	@Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance  = true;
        return super.onRetainNonConfigurationInstance();
    }

	@Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null) {
        	outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
        }
        outState.putString(LAST_BAD7_HTML, lastBad7Html);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The dialog's scroll offset is read only while the dialog is showing; otherwise no offset
        // is saved, and onCreate restores 0.
        if (showingTrackInfo && trackInfoView != null) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
            	trackInfoScrollY = scrollView.getScrollY();
            	outState.putInt(TRACK_INFO_SCROLL_POS, trackInfoScrollY);
            }    		
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

	/**
	 * Binds to the two services and registers the three receivers; onStop undoes every step.
	 * serviceBindingStarted stops a second bindService call before the connection callback has set
	 * serviceBound. Each receiver is registered only when its field is null, so registering and
	 * unregistering stay paired.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        // Read on each start, so a changed preference takes effect when the user returns.
        playerType = PodcastPreferences.getPlaybackMode(this);

		if (!serviceBound && !serviceBindingStarted) {
			serviceBindingStarted = true;

        	Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", 
									null,
									this, 
									AudioService.class);
    		intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
        	// Both services are bound with BIND_AUTO_CREATE, which creates a service that is not
        	// already running.
        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        	bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio89520$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio89520$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_LOADED");
	    	intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio89520$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
        // Refreshes the now-playing line and restarts the blinking helper if the service is paused
        // on this playlist, as the state receiver does for a Paused broadcast.
        updateNowPlaying();
        if (audioService != null && isPlayingPlaylist()
        		&& audioService.getState() == PlaybackState.Paused
        		&& progressHelper != null) {
        	progressHelper.start();
        }
	}

    @Override
    protected void onStop()  {
        super.onStop();
		// Saves only when the manager is not already saving or expanding, so a second save is not
		// started on top of one in progress.
		if (playlistExpandable) {
	    	if (!Radio89520_PlaylistManager.isSavingOrExpanding(this)) {
		        savePlaylist();
	    	}
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (progressHelper != null) {
			progressHelper.stop();
		}
    	// Unbinding uses the same connection objects that were given to bindService, and both
    	// flags are reset so onStart binds again.
    	if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindingStarted = false;
    	}
        if (audioServiceReceiver != null) {
	        unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
    	if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
    	}
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
       	// The cached views are dropped so they are looked up again after a restart.
       	trackTitleView = null;
       	seekBar = null;

        // Hides the spinner and clears any pending request for it.
        hideProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

	/**
	 * Puts a named playlist, built without resource arrays, into the manager's static current
	 * slot. It then asks the manager to fill that playlist from the four resource arrays and save
	 * it to Radio89520_playlist.json, and the PLAYLIST_EXPANDED broadcast later installs the
	 * result. The spinner stays until that broadcast or an expanding error arrives. If the builder
	 * returns null, a toast appears and the list is set up with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.action.EXPAND", 
				null,
				getApplicationContext(), 
				Radio89520_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistBuilder(this)
			.setName("Radio89520/radio_playlist_448077_260045_89520")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
	    	.setOwner(this.getClass().getName())
			.build();
		if (expandedPlaylist != null) {
			Radio89520_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio89520_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio89520_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio89520_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio89520_track_types);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
            		"Radio89520_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            		true);
        	startService(intent);
            showProgress();
		}
		else {
	        Toast.makeText(this, 
	        		R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();	                	
	        setupListView(getListView());
		}
	}

	/**
	 * maxAge is in milliseconds. The playlist receiver handles PLAYLIST_LOADED by installing the
	 * result and PLAYLIST_NOT_LOADED by expanding instead.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.action.LOAD", 
				null,
				this, 
				Radio89520_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
        		"Radio89520_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS",
        		maxAge);
    	startService(intent);
	}

	/**
	 * Prefers the activity's playlist, then the service's playlist, and falls back to SEQUENTIAL
	 * when neither exists.
	 */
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
     * The item id is the list position that onCreateContextMenu stored, so adding listOffset gives
     * the playlist index, and the group id picks the action. An id of -1 or an unknown group goes
     * to the superclass. Each matched group reports the item as handled even when its action was
     * skipped.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId != -1) {
	        boolean handled = false;
        	itemId += listOffset;
	        switch (menuItem.getGroupId()) {
	        case 1:
	        	// set as ringtone
        		if (ringtoneEnabled ) {
        			setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
        		}
        		handled = true;
                break;
	        case 2:
	        	// set as notification sound
        		if (notificationEnabled ) {
        			setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
        		}
        		handled = true;
                break;
	        case 3:
	        	// set as alarm sound
        		if (alarmEnabled) {
        			setRingtone(itemId, RingtoneManager.TYPE_ALARM);
        		}
        		handled = true;
                break;
	        case 4:
	        	// share
	        	if (shareMenuEnabled) {
	            	// Shares the same text that buildListeningText gives for the row, falling back
	            	// to the theme title when that text is empty.
	            	Intent intent = null;
	                if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(itemId);
		            	if (audioItem != null) {
		            		String listeningTo = buildListeningText(audioItem);
	        				if (listeningTo.length() == 0) {
	        	            	String themeName = ActionBarHelper.getTitle(this, themeId);
	        	            	listeningTo = getString(R.string.listening_to, themeName);
	        				}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
				       		intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
						}
		                else {
		        			Toast.makeText(this, 
		        					R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();	                	
		                }
	                }
	                else {
	        			Toast.makeText(this, 
	        					R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();	                	
	                }
		            if (intent != null) {
		            	startActivity(intent);
		            }	            	
	        	}
        		handled = true;
                break;
	        case 6:
	        	// track info
				if (playlist != null) {
	            	AudioItem audioItem = playlist.getItem(itemId);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Storing the item and showing the progress dialog makes onPrepareDialog
						// start the fetch for it.
						pendingTrackItem = audioItem;
		    			showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
	        case 11:
	        	// cache and play
		        {
		        	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(itemId);
		            	if (audioItem != null) {
		            		// Only cacheable items that are not live streams are downloaded. A
		            		// bound cache service is called directly; otherwise a DOWNLOAD intent
		            		// starts it. The third download argument matches the AUTOPLAY extra,
		            		// and case 12 passes false for both.
		            		if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
		            			if (audioCacheService != null) {
		            				audioCacheService.download(audioItem.getUri(), false, true);
		            			}
		            			else {
				            		Intent intent = new Intent(
				            				"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", 
				            				null,
				            				getApplicationContext(), 
				            				AudioCacheService.class);
				            		intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
				            		intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
				            		startService(intent);
		            			}
		            		}
						}
		        	}
	        	}
        		handled = true;
	        	break;
	        case 12:
	        	// cache
		        {
		        	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(itemId);
		            	if (audioItem != null) {
		            		if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
		            			if (audioCacheService != null) {
		            				audioCacheService.download(audioItem.getUri(), false, false);
		            			}
		            			else {
				            		Intent intent = new Intent(
				            				"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", 
				            				null,
				            				getApplicationContext(), 
				            				AudioCacheService.class);
				            		intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
				            		intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
				            		startService(intent);
		            			}
		            		}
						}
		        	}
	        	}
        		handled = true;
	        	break;
	        case 13:
	        	// delete cached audio
		        {
		        	// Cancelling needs the bound cache service; without it, nothing happens.
		        	if (playlist != null && audioCacheService != null) {
		            	AudioItem audioItem = playlist.getItem(itemId);
		            	if (audioItem != null) {
		            		audioCacheService.cancelDownload(audioItem.getUri());
						}
		        	}
	        	}
        		handled = true;
	        	break;
	        case 14:
	        	{
					playTrackAt(itemId);
		        	handled = true;
	        		break;
	        	}
	        case 15:
				playTrackAt(itemId);
	        	handled = true;
        		break;
	        case 16:
	        	// pause
		        {
			        // Pause, and stop below, act only when this row is the current track of the
			        // playlist loaded in the service, and auto-resume is turned off first.
			        if (audioService != null && playlist != null
			        		&& playlist.isSamePlaylist(audioService.getPlaylist())
			        		&& playlist.isCurrentIndex(itemId)) {
						audioService.updatePlaylist();
                    	audioService.setAutoResume(false);
						Intent intent = new Intent(
								audioService.getPauseAction(),
								null, 
								this, 
								audioService.getClass());
	            		startService(intent);
			        }
			        handled = true;
			        break;
		        }
	        case 17:
	        	// stop
		        {
			        if (audioService != null && playlist != null
			        		&& playlist.isSamePlaylist(audioService.getPlaylist())
			        		&& playlist.isCurrentIndex(itemId)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(
								audioService.getStopAction(),
								null, 
								this, 
								audioService.getClass());
	            		startService(intent);
			        }
			        handled = true;
			        break;
		        }
	        case 18:
	        	// cancel downloads
		        {
			        if (audioService != null && playlist != null) {
				        boolean stopped = false;
				        // For the playing row, the player is released and the row's cache priority
				        // is set to 0. For another row, only the priority changes, and only when
				        // the cache service is bound. The rows are redrawn whenever either path
				        // ran.
				        if (playlist.isSamePlaylist(audioService.getPlaylist())
				        		&& playlist.isCurrentIndex(itemId)) {
							audioService.updatePlaylist();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							if (audioCacheService != null) {
								audioCacheService.setPriority(playlist.getItemUri(itemId), 0);
							}
							stopped = true;
			        	}
				        else if (audioCacheService != null) {
							audioCacheService.setPriority(playlist.getItemUri(itemId), 0);
							stopped = true;
				        }
				        if (stopped) {
				        	BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
	    					if (listAdapter != null) {
	    						listAdapter.notifyDataSetChanged();
	    					}
				        }
			        }
	        		handled = true;
			        break;
		        }
	        case 19:
	        	// delete cached audio with details
		        {
		        	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(itemId);
		            	if (audioItem != null) {
		            		// Deletion goes through the bound service when it is present,
		            		// otherwise through a DELETE intent.
		            		if (audioCacheService != null) {
		            			audioCacheService.deleteItem(audioItem.getUri());
		            		}
		            		else {
				            	Intent intent = new Intent(
				            			"com.mivorio.dev260045.app448077.AudioCache.action.DELETE", 
				            			null,
				            			getApplicationContext(), 
				            			AudioCacheService.class);
				            	intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
				            	startService(intent);
		            		}
						}
		        	}
                }
        		handled = true;
	        	break;
	        default:
	        	return super.onContextItemSelected(menuItem);
        	}
        	return handled;
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast expects the menu to come from the list registered in onCreate. The raw
        // position, without listOffset, is stored as each item id, and onContextItemSelected adds
        // the offset. Only groups 1, 2, 3, 4 and 6 are added here.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;
        index += listOffset;
        if (playlist != null) {
        	if (playlist.isValidIndex(index)) {
            	AudioItem audioItem = playlist.getItem(index);
            	if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
		            // Track info is offered only when the index gives an item; a null item still
		            // gets the other entries under a generic title.
		            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            	}
            	else {
            		menu.setHeaderTitle(R.string.audio_context_menu_title);
            	}
            	if (ringtoneEnabled && hasTelephony()) {
            		// ringtones only on devices with telephony
            		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            	}
            	if (notificationEnabled) {
            		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            	}
            	if (alarmEnabled) {
            		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            	}
            	if (shareMenuEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            	}
        	}
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share action provider is kept only when showShareAction is set, and otherwise the
		// item is removed. Its intent is built once here, so it reflects the track playing when
		// the menu was created.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown now that refreshMenuItem exists.
		if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
		}
		else {
            refreshMenuItem = null;
			menu.removeItem(R.id.refresh);                
		}

        return (super.onCreateOptionsMenu(menu));
    }

	/**
	 * Prefers the service's now-playing text when the service has a current track and the text is
	 * not no_track, adding the uri when the item shows it. Otherwise it uses the playlist's
	 * current item through buildListeningText. If both give nothing, the share text names the
	 * theme title.
	 */
	private Intent buildShareIntent() {
		String listeningTo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String audioTitle = audioService.getNowPlayingText();
			if (audioTitle != null && audioTitle.length() > 0 
					&& !audioTitle.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, audioTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += audioItem.getUri();
			}
		}
		else if (playlist != null 
				&& playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			listeningTo = buildListeningText(audioItem);
		}
		if (listeningTo.length() == 0) {
        	String themeName = ActionBarHelper.getTitle(this, themeId);
        	listeningTo = getString(R.string.listening_to, themeName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return intent;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The shuffle cases leave handled false, so after the mode changes the item is still
        // offered to ActionBarHelper and the superclass. The repeat items act only when a playlist
        // exists, and the return expression stops at the first true.
        switch (item.getItemId()) {
	        case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(
						audioService.getStopAction(),
						null, 
					        this, 
					        audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
	        case R.id.refresh:
				// Refresh saves the list position and playback state, then expands the playlist
				// again.
				savePlayerState();
				expandPlaylist();
				handled = true;
				break;
            case R.id.share:
            	Intent intent = buildShareIntent();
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
	        // Going to the current track only shows a toast.
	        case R.id.goto_current_track:
	        	Toast.makeText(this, 
	        			R.string.no_current_track, 
						Toast.LENGTH_LONG).show();	                	
	        	handled = true;
	        	break;
	        default:
	        	break;
        }

        return handled 
        		|| ActionBarHelper.handleOptionsItem(this, item) 
        		|| super.onOptionsItemSelected(item);
    }

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return (super.onPrepareOptionsMenu(menu));
    }

	/**
	 * The managed dialog mechanism builds this dialog once for the id, and onPrepareDialog refills
	 * it each time it is shown.
	 */
	private Dialog createTrackInfoDialog(Context context) {
        View trackInfoView = initializeTrackInfo();

		Dialog dialog = new AlertDialog.Builder(context)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DialogButtonListener(this))
			.setOnCancelListener(new DialogDismissListener(this))
			.create();

		return dialog;
	}

	private View initializeTrackInfo() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		// Kept in a field so onPrepareDialog and onSaveInstanceState can find its child views.
		this.trackInfoView = trackInfoView;
		return trackInfoView;
	}

	private Dialog createGettingTrackInfoDialog(Context context) {
	        ProgressDialog dialog = new ProgressDialog(context);
	        dialog.setMessage(getString(R.string.getting_track_info));
	        dialog.setIndeterminate(true);
	        // Cancelling the progress dialog is handed to SearchCancelListener together with this
	        // activity.
	        dialog.setOnCancelListener(new SearchCancelListener(this));
	        return dialog;
		}
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Unknown ids go to the superclass.
        switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
	        case DIALOG_TRACK_INFO:
	        	dialog = createTrackInfoDialog(this);
		        break;
	        case DIALOG_GETTING_TRACK_INFO:
	        	dialog = createGettingTrackInfoDialog(this);
				break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        // The info dialog is filled only while showingTrackInfo is set. Each optional field shows
        // its heading, separator line and text when it is non-empty, and hides all three when it
        // is null or empty. The title falls back to track_has_no_title.
        if (id == DIALOG_TRACK_INFO) {
        	if (showingTrackInfo) {
    			if (trackInfoView != null) {
    		       	TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
    		       	if (title != null) {
		                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
    		           		title.setText(trackInfoTitle);
		                }
		                else {
    		           		title.setText(getString(R.string.track_has_no_title));
		                }
    		       	}
    		       	
    		       	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    		       	View artistLine = trackInfoView.findViewById(R.id.artist_line);
    		       	TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
		            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        		       	if (artistHeading != null) {
	            			artistHeading.setVisibility(View.VISIBLE);
        		       	}
        		       	if (artistLine != null) {
	            			artistLine.setVisibility(View.VISIBLE);
        		       	}
	            		if (artist != null) {
    		           		artist.setText(trackInfoArtist);
	            			artist.setVisibility(View.VISIBLE);
	            		}
		            }
		            else {
	        	       	if (artistHeading != null) {
            				artistHeading.setVisibility(View.GONE);
	        	       	}
	        	       	if (artistLine != null) {
            				artistLine.setVisibility(View.GONE);
	        	       	}
	        	       	if (artist != null) {
            				artist.setVisibility(View.GONE);
        	       		}
		            }
		            
    		       	View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    		       	View albumLine = trackInfoView.findViewById(R.id.album_line);
    		       	TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
		            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        		       	if (albumHeading != null) {
	            			albumHeading.setVisibility(View.VISIBLE);
        		       	}
        		       	if (albumLine != null) {
	            			albumLine.setVisibility(View.VISIBLE);
        		       	}
	            		if (album != null) {
    		           		album.setText(trackInfoAlbum);
	            			album.setVisibility(View.VISIBLE);
	            		}
		            }
		            else {
	        	       	if (albumHeading != null) {
            				albumHeading.setVisibility(View.GONE);
	        	       	}
	        	       	if (albumLine != null) {
            				albumLine.setVisibility(View.GONE);
	        	       	}
	        	       	if (album != null) {
            				album.setVisibility(View.GONE);
        	       		}
		            }

		            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    		       	View yearLine = trackInfoView.findViewById(R.id.year_line);
    		       	TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
		            if (trackInfoYear != null && trackInfoYear.length() > 0) {
        		       	if (yearHeading != null) {
	            			yearHeading.setVisibility(View.VISIBLE);
        		       	}
        		       	if (yearLine != null) {
	            			yearLine.setVisibility(View.VISIBLE);
        		       	}
	            		if (year != null) {
    		           		year.setText(trackInfoYear);
	            			year.setVisibility(View.VISIBLE);
	            		}
		            }
		            else {
	        	       	if (yearHeading != null) {
            				yearHeading.setVisibility(View.GONE);
	        	       	}
	        	       	if (yearLine != null) {
            				yearLine.setVisibility(View.GONE);
	        	       	}
	        	       	if (year != null) {
            				year.setVisibility(View.GONE);
        	       		}
		            }

		            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    		       	View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    		       	TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        		       	if (shoutcastHeading != null) {
	            			shoutcastHeading.setVisibility(View.VISIBLE);
        		       	}
        		       	if (shoutcastLine != null) {
	            			shoutcastLine.setVisibility(View.VISIBLE);
        		       	}
	            		if (shoutcast != null) {
    		           		shoutcast.setText(trackInfoShoutcast);
	            			shoutcast.setVisibility(View.VISIBLE);
	            		}
		            }
		            else {
	        	       	if (shoutcastHeading != null) {
            				shoutcastHeading.setVisibility(View.GONE);
	        	       	}
	        	       	if (shoutcastLine != null) {
            				shoutcastLine.setVisibility(View.GONE);
	        	       	}
	        	       	if (shoutcast != null) {
            				shoutcast.setVisibility(View.GONE);
        	       		}
		            }

		       		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    		       	View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    		       	TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
		            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        		       	if (descriptionHeading != null) {
	            			descriptionHeading.setVisibility(View.VISIBLE);
        		       	}
        		       	if (descriptionLine != null) {
	            			descriptionLine.setVisibility(View.VISIBLE);
        		       	}
	            		if (description != null) {
    		           		description.setText(trackInfoDescription);
	            			description.setVisibility(View.VISIBLE);
	            					            			
	            			final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				            if (scrollView != null) {
				            	// The scroll is posted so it runs after the new text has been laid
				            	// out, restoring trackInfoScrollY from the saved state.
				            	scrollView.post(new Runnable() {
				                    @Override
				                    public void run() {
				                    	scrollView.scrollTo(0, trackInfoScrollY);
				                    }
				                });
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
	        	       	if (description != null) {
            				description.setVisibility(View.GONE);
        	       		}
		            }
    			}
        	}

		}
        else if (id == DIALOG_GETTING_TRACK_INFO) {
        	// The pending item decides the fetch. A live stream fetches stream metadata unless
        	// hasNewHtml rejects its url. Any other track loads metadata from an asset descriptor
        	// or from its uri. With no pending item, a failure message is posted.
        	AudioItem audioItem = pendingTrackItem;
        	if (audioItem != null) {
        		if (audioItem.getTrackType().isLiveStream()) {
	            	String url = audioItem.getUri();

					if (hasNewHtml(url)) {
		        		pendingTrackItem = audioItem;

		   				AudioLoadListener listener = new AudioLoadListener(this, 
		   						audioItem);
		   				MetadataTask2 streamTask = new MetadataTask2(listener);
		               	trackInfoTask = streamTask;
		               	streamTask.execute(url);
					}
    	        	else {
    	        		// this url failed before, so show the item's own info
		        		postTrackInfo(audioItem, StreamMetadata.empty());
    	        	}
        		}
        		else {
            		String trackUrl = audioItem.getUri();
					pendingTrackItem = audioItem;
		   			AudioPrepareListener listener = new AudioPrepareListener(this, 
	           				audioItem);
            		if (audioItem.isAsset()) {
	            		MetadataLoadTask metadataTask = new MetadataLoadTask(listener);
		               	trackInfoTask = metadataTask;

		               	// add asset path to file before loading
        				try {
        					String path = audioItem.getUri();
        					String audioFolder = playlist != null ? playlist.getFolder() : null;
        					// Example: folder "radio" and uri "song.mp3" open the asset
        					// "radio/song.mp3"; a null or empty folder uses the uri alone.
        					if (audioFolder != null && !"".equals(audioFolder)) {
        						path = audioFolder + "/" + path;
        					}
							AssetFileDescriptor descriptor = getAssets().openFd(path); 
							metadataTask.execute(descriptor);
						} catch (IOException e) {
							// On failure, the task fields are cleared before the failure runnable
							// is posted, so a later request starts from a clean state.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackLoadFailureRunnable(this, audioItem));
							}
						}
            		}
            		else {
	            		MetadataTask3 metadataTask = new MetadataTask3(listener);
	            		trackInfoTask = metadataTask;
		               	metadataTask.execute(trackUrl);
					}
        		}
			}
			else if (uiHandler != null) {
				uiHandler.post(new UnableToGetTrackInfoRunnable3(this));
			}
        }
	}

    /**
     * A null url is never new; any other url counts as new unless it equals lastBad7Html.
     */
    boolean hasNewHtml(String trackUrl) {
		return trackUrl != null && !trackUrl.equals(lastBad7Html);
	}

	/**
	 * Clears the task fields first, then hands the item and metadata to TrackStartRunnable on the
	 * UI handler.
	 */
	void postTrackInfo(AudioItem trackItem, StreamMetadata info) {
    	trackInfoTask = null;
    	pendingTrackItem = null;
    	if (uiHandler != null) {
			uiHandler.post(new TrackStartRunnable(this, trackItem, info));
    	}
	}

	// fills the track info fields from the stream metadata, or from the item alone
	void setTrackInfo(AudioItem audioItem, StreamMetadata info) {
		// Metadata is used only when it is not the shared empty instance, compared by identity.
		// Example: item title "Station" and song "Song" give "Station", two line separators, then
		// "Song".
		if (info != null && info != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}
			// A status of 0 reads offline and any other value online. Current and unique
			// listeners, peak listeners, maximum listeners and bitrate each follow on their own
			// line.
			trackInfoShoutcast = new StringBuilder()
					.append(info.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							info.getCurrentListeners(), info.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							info.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							info.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							info.getBitrate()))
					.toString();
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so the dialog hides those rows; the
		// description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * True only when the cache service is bound, the uri is non-empty and the file at the cache's
	 * local path exists.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}
        
    /**
     * Sets the playlist's current index, then reads the row item from the list adapter, which
     * setupListView must already have installed. With the service bound, it hands over this
     * playlist, turns off auto-resume and starts the play action for the index. Clearing
     * trackTitleView makes updateNowPlaying take the title from the service. If the service is not
     * bound yet, the same intent is used to bind it.
     */
    void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null) {
	        if (audioService != null) {
		        audioService.setPlaylist(playlist);
		        audioService.updatePlaylist();
		        audioService.setAutoResume(false);
			    Intent intent = new Intent(
			    		audioService.getPlayAction(),
			    		null, 
			    		this, 
			    		audioService.getClass());
				intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
				startService(intent);
				trackTitleView = null;
				if (!serviceBound) {
					serviceBindingStarted = true;
    	        	bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateNowPlaying();
				}
			}
		}
    }

    /**
     * True only when the service is bound and holds a playlist that isSamePlaylist matches with
     * this one; most control paths check this before acting.
     */
    final boolean isPlayingPlaylist() {
		return audioService != null 
				&& playlist != null 
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

    /**
     * Assumes telephony when TelephonyManager is unavailable; otherwise any phone type except
     * PHONE_TYPE_NONE counts.
     */
    private boolean hasTelephony() {
    	boolean hasTelephony = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int phoneType = manager.getPhoneType();
            hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
		return hasTelephony;
	}

    /**
     * The same connection objects must be passed to unbindService, so they live as long as the
     * activity.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection12(this);

    private ServiceConnection audioConnection = new AudioServiceConnection8(this);

    /**
     * Example: with row 5 first visible and scrolled 30 pixels above the top, it stores listIndex
     * 5 and listTop -30, which setupListView passes to setSelectionFromTop. commit writes the
     * values before it returns.
     */
    private void savePlayerState() {
    	// save position of list in preferences
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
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
     * The view is looked up again when null, because onStop and playTrackAt clear it.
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
	 * Creates the adapter once and afterwards only points it at the current playlist, then
	 * restores the saved scroll position. firstLoad is cleared only when the service was bound at
	 * this point, so a later call can still auto-play.
	 */
	void setupListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
		    	setListAdapter(new PlaylistAdapter(
		    			Radio89520.this, 
		    			playlist,
		    			R.layout.audio_list_row_radio89520));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

	        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
            }

            // on a fresh launch, start playing the first track if the service is free
            if (firstLoad && playlist != null && audioService != null) {
            	boolean ownPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            	// Reads as isIdle() || (!isPlaying() && !ownPlaylist): an idle service always
            	// auto-plays, one not playing only if it holds another playlist.
            	if (audioService.isIdle() || !audioService.isPlaying() && !ownPlaylist) {
            		playTrackAt(0);
            	}
            	firstLoad = false;
            }
       	}

	}

    void setTimeText(String text) {
        if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
        if (currentTimeView != null) {
			currentTimeView.setText(text);

        }
	}

    /**
     * updateNowPlaying posts it one second ahead while the service is playing.
     */
    Runnable timeUpdater = new ProgressUpdateRunnable11(this);

	/**
	 * Started while paused, and stopped on other states and in onStop.
	 */
	RepeatingTask progressHelper = new RepeatingTask(new BlinkRunnable12(this));

	/**
	 * Acts only when this playlist is loaded in the service. The title is taken from the service
	 * only while trackTitleView is unset, and a position of -1 shows 0:00. Each call made while
	 * the service plays posts one more timeUpdater run after 1000 ms.
	 */
	final void updateNowPlaying() {
	    if (audioService != null) {
	    	if (isPlayingPlaylist()) {
            	if (audioService.hasCurrentTrack()) {
            		if (trackTitleView == null) {    		
			       		setTrackTitle(audioService.getNowPlayingText());
			        }
				    int milliSeconds = audioService.getPosition();
				    if (milliSeconds != -1) {
				    	setTimeText(TimeFormatter.format(milliSeconds));
				    }
					else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying() && currentTimeView != null) {
			    		currentTimeView.postDelayed(timeUpdater, 1000L);
            		}
            	}
            	else {
	    			setTimeText("0:00");
            	}
				updatePlayPauseButtons(audioService.isPlaying());
	    	}
    	}
	}

	void updatePlayPauseButtons(boolean playing) {
		// playing is forced to false unless this playlist is loaded in the service; after that,
		// exactly one of play and pause is visible when both views are found.
		playing &= isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			// show it once the options menu is ready
			progressPending = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.action.SAVE", 
				null,
				this, 
				Radio89520_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
        		"Radio89520_playlist.json");
		// The intent carries only the file name, and the playlist reaches the manager through its
		// static current slot, so the slot must be set before the service starts.
		Radio89520_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
	}

	// hands a freshly loaded playlist to the audio service, keeping the current track if possible
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no running playlist, the new one is installed directly. If the running playlist is
		// a different object from the activity's playlist and isSamePlaylist does not match it
		// with the new one, nothing changes.
		if (audioService != null && newPlaylist != null) {
    		Playlist runningPlaylist = audioService.getPlaylist();
    		if (runningPlaylist != null) {
    			if (!runningPlaylist.equals(playlist)) {
    				if (!runningPlaylist.isSamePlaylist(newPlaylist)) {
    					return;
    				}
					// Keeps the running index when its item still matches the service's current
					// item; otherwise the item is searched by identity, then by uri. Example:
					// index 3 no longer matches and the item's uri is at 5 in the new list, so 5
					// becomes current.
					int index = runningPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(runningPlaylist.getItem(index), 
							audioService.getCurrentItem())) {
                		AudioItem audioItem = audioService.getCurrentItem();
                		if (audioItem != null) {
		                    index = newPlaylist.indexOf(audioItem);
		                    if (index == -1) {
			                    index = newPlaylist.indexOfUri(audioItem.getUri());
		                    }
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
    			}
    			// Copies the service's playback state so the new playlist reports the same state.
    			newPlaylist.setPlaybackState(audioService.getState());
    		}
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

    /**
     * Applies the mode to both playlists and stores PLAYLIST_MODE; menu callers pass a null
     * message, so only taps on the indicator show a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
		    playlist.setPlaylistMode(mode);
		}
        if (audioService != null) {
        	Playlist audioPlaylist = audioService.getPlaylist();
        	if (audioPlaylist != null) {
        		audioPlaylist.setPlaylistMode(mode);
        	}
        }
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev260045.app448077.AudioActivity", 
				MODE_PRIVATE);
		if (prefs != null) {
	   		SharedPreferences.Editor ed = prefs.edit();
	    	if (ed != null) {
	   			ed.putString("PLAYLIST_MODE", mode.name());
	   			ed.commit();
	    	}
		}
        if (message != null && message.length() > 0) {
	        showToast(message);
		}
    }

    /**
     * Also sets the service's mode, and the stored REPEAT_MODE decides the next step of the cycle
     * in onClick.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
    	if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
		}
	    if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app448077.AudioActivity", 
                MODE_PRIVATE);
		if (prefs != null) {
	   		SharedPreferences.Editor ed = prefs.edit();
	    	if (ed != null) {
                ed.putString("REPEAT_MODE", repeatMode.name());
	   			ed.commit();
	    	}
		}
        if (message != null && message.length() > 0) {
	        showToast(message);
		}
    }

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One toast object is reused, so each call replaces the text instead of creating
			// another toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}		
	}

	private String getTypeLabel(int type) {
		String typeLabel;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			// Any other type throws, so callers must pass one of the three RingtoneManager types.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}

	/**
	 * These methods give fixed answers for this activity.
	 */
	boolean supportsArtwork() {
		return false;
	}

	boolean showsPosition() {
		return true;
	}

	boolean showsNowPlayingText() {
		return true;
	}

	boolean usesAudioCache() {
		return false;
	}

	/**
	 * The playlist receiver applies this OFF to every loaded or expanded playlist.
	 */
	RepeatMode getRepeatMode() {
		return RepeatMode.OFF;
	}
}
