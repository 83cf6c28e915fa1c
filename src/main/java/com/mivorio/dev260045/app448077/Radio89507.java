/*
 * Shows a radio playlist with playback controls and hands playback to AudioService and downloads
 * to AudioCacheService, both bound in onStart and unbound in onStop. The playlist is built from
 * resource arrays or, when Playlist.isExpandable says so, loaded or expanded by the
 * Radio89507_PlaylistManager service. That service's broadcasts make the playlist receiver store
 * the playlist, sync the audio service and call refreshList. Audio-service broadcasts drive the
 * title, time and buttons through setTrackTitle, setTimeText and updatePlayPauseButtons. Track
 * info is fetched when the progress dialog is prepared and shown in a second dialog, and its
 * fields survive recreation through the saved-state bundle.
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
 * The activity is also the click listener for the control buttons; onClick picks the action from
 * the clicked view's id.
 */
public class Radio89507 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Null until the playback service is connected and again after onDestroy, so callers check it
     * before use.
     */
    AudioService audioService;
	Playlist playlist;
	
	private static boolean debugMode = true;

	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper.getThemeId, and it then
	 * themes the action bar, supplies the share fallback title and feeds updateActionBar in
	 * onStart.
	 */
	int themeIndex = -1;
	
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	
	private static ThemeHelper themeHelper = new ThemeHelper();
	
	CacheStore cacheStore;

	/**
	 * Null while the cache service is unbound. Download and delete menu actions then fall back to
	 * starting AudioCacheService with an intent, while cancel and priority changes need the bound
	 * service.
	 */
	AudioCacheService cacheService;

	private Radio89507AudioServiceReceiver audioReceiver;
	private Radio89507PlaylistManagerReceiver playlistReceiver;
	private Radio89507SetRingtoneReceiver ringtoneReceiver;
	Radio89507CacheSyncTask cacheSyncTask;
	
	private Toast toast = null;
	
	/**
	 * serviceBound marks a live binding to the audio service, and bindRequested stops onStart from
	 * asking again while a bind is still pending; onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean cacheServiceBound;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * True only when onCreate ran without saved state. refreshList may then autoplay track 0 once,
	 * and it clears this flag after a service was present.
	 */
	boolean initialSelect;
	/**
	 * Each flag gates both adding its context-menu entry in onCreateContextMenu and acting on it
	 * in onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	
	/**
	 * When false, onCreateOptionsMenu removes the share item, so no ShareActionProvider is set up.
	 */
	private boolean showShare = false;
	
	boolean blinkVisible = false;
    
	private TextView trackTitle;
	SeekBar seekBar;
	TextView timeCurrent;
	private ImageView artImage;
	
	
    /**
     * Created with the activity on the main thread, so runnables posted by postTrackInfo and
     * onPrepareDialog run there after the current call returns.
     */
    private final Handler handler = new Handler();

	/**
	 * Ids for showDialog. Android calls onCreateDialog once per id and reuses the dialog, and
	 * onPrepareDialog refreshes it before every show.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;
	
	private int lastRotation = -1;
	

	/**
	 * Context-menu group ids. onCreateContextMenu puts the action in the group id and the adapter
	 * position in the item id, and onContextItemSelected switches on the group.
	 */
	private static final int RINGTONE_MENU = 1;
	private static final int NOTIFICATION_MENU = 2;
	private static final int ALARM_MENU = 3;
	private static final int SHARE_ITEM = 4;
	private static final int TRACK_INFO_ITEM = 6;
	private static final int DOWNLOAD_AND_PLAY_ITEM = 11;
	private static final int SAVE_FOR_OFFLINE_ITEM = 12;
	private static final int CANCEL_DOWNLOAD_ITEM = 13;
	private static final int PLAY_ITEM = 14;
	private static final int RESUME_ITEM = 15;
	private static final int PAUSE_ITEM = 16;
	private static final int STOP_ITEM = 17;
	private static final int SET_PRIORITY_ITEM = 18;
	private static final int DELETE_FROM_CACHE_ITEM = 19;
	
	/**
	 * Passed to bindService in onStart and playTrackAt, and to unbindService in onStop.
	 */
	private ServiceConnection playbackConnection = new Radio89507PlaybackConnection(this);
	
	private ServiceConnection cacheConnection = new Radio89507CacheConnection(this);
	
	/**
	 * Inflated by onCreateDialog for the track-info dialog; onPrepareDialog fills it, and
	 * onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	
	/**
	 * Track-info dialog contents, kept as fields so that onSaveInstanceState can store them and
	 * onCreate can restore them. onPrepareDialog hides each section whose text is null or empty.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	
	/**
	 * Item whose info is being fetched. It is set before PROGRESS_DIALOG is shown, read by
	 * onPrepareDialog and saved under GettingTrackInfo. postTrackInfo, the asset failure path and
	 * onDestroy clear it.
	 */
	AudioItem pendingItem;
	/**
	 * Running metadata task; onDestroy cancels it and postTrackInfo clears it.
	 */
	Cancelable infoTask;
	
	/**
	 * A stream URL equal to this makes isNewLastBad false, so onPrepareDialog skips the metadata
	 * fetch and posts empty metadata. The field is volatile so that a write from another thread is
	 * seen here, and it is saved as LastBad7Html.
	 */
	volatile String lastBadHtml;
	
	/**
	 * refreshNeeded keeps the refresh item in the options menu; progressPending records a spinner
	 * request made before that item existed.
	 */
	private boolean refreshNeeded;
	private boolean progressPending;
	
	/**
	 * Whether the playlist goes through the playlist manager; it enables saving in onStop and
	 * reloading in onRestart.
	 */
	private boolean playlistExpandable;
	
	private boolean retainingConfig;
	
	/**
	 * Refresh menu item that hosts the progress spinner. It is null before the menu is built and
	 * when refreshNeeded removed the item.
	 */
	private MenuItem refreshItem;
	
	
	/**
	 * List state from the bundle; onResume applies it to the ListView once and then drops it.
	 */
	private Parcelable listState;
	/**
	 * Last text passed to setTrackTitle, recorded even when the title view was missing. It is
	 * saved in the bundle, and the audio receiver compares it with no_track.
	 */
	String statusText;
	/**
	 * True while the track-info dialog content should be shown; onPrepareDialog fills the view
	 * only then.
	 */
	boolean showingTrackInfo;

	
    /**
     * Blinks the time display while paused. It is started from onStart, the paused broadcast and a
     * playlist load, and stopped in onStop and on the other playback states.
     */
    RepeatingTask timeBlinker = new RepeatingTask(new Radio89507BlinkRunnable(this));

    /**
     * Added to every list position to turn it into a playlist index, in both the context menus and
     * list clicks.
     */
    private int listOffset;

    /**
     * refreshPlaybackView posts this one second ahead on the time view while the service is
     * playing.
     */
    Runnable progressUpdater = new Radio89507ProgressUpdater(this);

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, pos is valid and the
     * item is not a live stream; for TYPE_RINGTONE only, it also checks that the device has a
     * phone radio. The first failing check shows a long toast. Otherwise SetRingtoneService
     * receives the item, the playlist folder and the type, and the receiver registered in onStart
     * listens for its RINGTONE_SET and ERROR broadcasts.
     */
    private void setRingtone(int pos, int type) {
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		if (playlist != null) {
    			// An invalid index yields null, which leads to the could-not-get-item toast
    			// further down.
    			AudioItem item = playlist.isValidIndex(pos) ? playlist.getItem(pos) : null;
    			if (item != null) {
    				if (item.getTrackType().isLiveStream()) {
    					// Can't set ringtone from live streaming audio
    					Toast.makeText(Radio89507.this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
    				} else if (!hasCellRadio() && type == RingtoneManager.TYPE_RINGTONE) {
    					// Can't set ringtone on Wi-Fi-only device
    					Toast.makeText(Radio89507.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				} else {
    					Intent intent = new Intent(Radio89507.this, SetRingtoneService.class);
    					intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
    					intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    					intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
    					startService(intent);
    				}
    			} else {
    				Toast.makeText(Radio89507.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    			}
    		} else {
    			Toast.makeText(Radio89507.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	} else {
			Toast.makeText(Radio89507.this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
    	}
    }

    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onBackPressed() {
		// Lets ActivityHooks see the back press before the default handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	
	/**
	 * Returns false only when the phone type is PHONE_TYPE_NONE; a missing TelephonyManager counts
	 * as having a radio.
	 */
	private boolean hasCellRadio() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}
	
	
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
	            // Play first hands this playlist to the service so that the index sent below
	            // refers to it; with no playlist, index 0 is sent.
	            if (audioService != null) {
	                audioService.setPlaylist(playlist);
	                audioService.updatePlaylist();
	                
	            	Intent intent = new Intent(audioService.getPlayAction(), null, Radio89507.this, audioService.getClass())
	                	.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0)
	                	.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(intent);
	            }
				break;
			case R.id.pause:
	            if (audioService != null) {
	            	startService(new Intent(audioService.getPauseAction(), null, Radio89507.this, audioService.getClass()));
	            }
				break;
			case R.id.stop:
	            if (audioService != null) {
	            	startService(new Intent(audioService.getStopAction(), null, Radio89507.this, audioService.getClass()));
	            }
				break;
			// Previous and next go to the service when it is playing this playlist. Otherwise only
			// the local cursor moves, and the list redraws to show it.
			case R.id.prev:
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Radio89507.this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Radio89507.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Radio89507.this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Radio89507.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the box acts as a
				// two-state toggle.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF starting from the stored REPEAT_MODE,
				// which defaults to OFF. A stored name that is not a RepeatMode constant makes
				// valueOf throw.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
				}
				break;
			default:
				break;
			}
		}


	}


	/**
	 * The item id is the adapter position set by onCreateContextMenu, and the group id picks the
	 * action; for example, row 3 with listOffset 0 acts on playlist index 3. Known groups return
	 * true even when a guard stops the action, and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		
		final int index = item.getItemId();
		if (index != -1) { // -1 means user canceled menu
			final int pos = listOffset + index;
			final int type = item.getGroupId();

			Intent sendIntent;
			AudioItem audioItem;
			boolean isCurrentTrack;
							
			switch (type) {
			case RINGTONE_MENU:
				if (ringtoneAllowed) {
					setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_MENU:
				if (notificationAllowed) {
					setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_MENU:
				if (alarmAllowed) {
					setRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				break;
			case SHARE_ITEM:
				if (shareAllowed) {
					sendIntent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(pos);
						if (audioItem != null) {
							String shareString = formatItemTitle(audioItem);
							if (shareString.length() == 0) {
								shareString = getString(R.string.listening_to, 
										ActionBarHelper.getTitle(this, themeIndex));
							}
							
							sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
						} else {
							Toast.makeText(Radio89507.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Radio89507.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (sendIntent != null) {
						startActivity(sendIntent);
					}
				}
				break;
			case TRACK_INFO_ITEM:
				// Only records the item and opens the progress dialog; the fetch itself starts in
				// onPrepareDialog.
				if (playlist != null) {
					audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						boolean isStream = audioItem.getTrackType().isLiveStream();
						pendingItem = audioItem;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			case DOWNLOAD_AND_PLAY_ITEM:
				if (playlist != null) {
					audioItem = playlist.getItem(pos);
					// Live streams and non-cacheable items are skipped. When the cache service is
					// not bound, a DOWNLOAD intent with AUTOPLAY true starts it instead.
					if ((audioItem != null) && (audioItem.isCacheable()) && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class)
								.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri())
								.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case SAVE_FOR_OFFLINE_ITEM:
				if (playlist != null) {
					audioItem = playlist.getItem(pos);
					// Same checks as download-and-play, but the fallback intent sets AUTOPLAY
					// false.
					if ((audioItem != null) && (audioItem.isCacheable()) && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class)
								.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri())
								.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case CANCEL_DOWNLOAD_ITEM:
				// Cancelling needs a bound cache service and has no intent fallback.
				if ((playlist != null) && (cacheService != null)) {
					audioItem = playlist.getItem(pos);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case PLAY_ITEM:
				playTrackAt(pos);
				break;
			case RESUME_ITEM:
				playTrackAt(pos);
				break;
			case PAUSE_ITEM:
				// Pause acts only when pos is the current index of the playlist the service is
				// playing; other rows are ignored. Auto-resume is turned off before the action is
				// sent.
				isCurrentTrack = false;
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(pos)) {
								isCurrentTrack = true;
							}
						}
					}
				}
				if (isCurrentTrack) {
					audioService.updatePlaylist();
            		audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, Radio89507.this, audioService.getClass()));
				}
				break;
			case STOP_ITEM:
				// Same current-track test as pause, followed by the stop action.
				isCurrentTrack = false;
				if (audioService != null) {
					if (playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(pos)) {
								isCurrentTrack = true;
							}
						}
					}
				}
				if (isCurrentTrack) {
					audioService.updatePlaylist();
            		audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, Radio89507.this, audioService.getClass()));
				}
				break;
			// For the current track, the player is released before the priority is set, and the
			// list redraws even without a cache service. For other tracks, a bound cache service
			// is required.
			case SET_PRIORITY_ITEM:
				BaseAdapter adapter;
				
				boolean changed = false;
				isCurrentTrack = false;
				if ((audioService != null) && (playlist != null)) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(pos)) {
							isCurrentTrack = true;
						}
					}
					if (isCurrentTrack) {
						audioService.updatePlaylist();
	            		audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (cacheService != null) {
							cacheService.setPriority(playlist.getItemUri(pos), 0);
						}
						changed = true;
					} else {
						if (cacheService != null) {
							cacheService.setPriority(playlist.getItemUri(pos), 0);
							changed = true;
						}
					}
					if (changed) {
						adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes through the bound cache service or, when it is unbound, through a DELETE
			// intent to AudioCacheService.
			case DELETE_FROM_CACHE_ITEM:				
	            if (playlist != null) {
	            	audioItem = playlist.getItem(pos);
	            	if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
			                Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class)
			                	.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
			                startService(intent);
						}
	            	}
	            }
				break;
			default:
				return super.onContextItemSelected(item);
			}
			
			handled = true;
		}
		
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	
	/**
	 * Asks the playlist manager to load Radio89507_playlist.json, passing maxAge in milliseconds.
	 * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the
	 * receiver call expandPlaylist.
	 */
	private void loadPlaylistFile(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.action.LOAD", null, this, Radio89507_PlaylistManager.class)
			.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89507_playlist.json")
			.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	
    /**
     * Builds the controls and action bar, restores saved fields, then picks the playlist source.
     * Expandable playlists are loaded through the manager, and others are built from resources and
     * shown at once. If the manager is already loading or expanding, no new request is made, and
     * the spinner shows only for an expansion.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
		
		// The stub takes the radio controls layout; if inflation yields no view, the stub is
		// hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID lets the inflated view keep the id from its own
			// layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView tv = (TextView)inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// An unparsable colour leaves the default text colour.
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Leave it as default
					}
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		
			
		// Each control button that is found gets this activity as its click listener; a missing
		// view is skipped.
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
			
    	
		boolean isShowingTrackInfo = false;
		
		
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.configure(ab, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, ab, themeIndex);
		}
		
		ListView listView = getListView();
		
		// Long-presses on rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);
		
		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			// The ARGB value is dark grey with alpha 0x7F, which is 127 of 255 or about half
			// opacity.
			backgroundFrostingView.setBackgroundColor(0x7F333333);
		}
		
		
    	if (savedInstanceState != null) {
    		// A true showingTrackInfo or a saved pending item both mark track info as in progress,
    		// which later selects a zero maxAge for the load.
    		isShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		lastBadHtml = savedInstanceState.getString("LastBad7Html");
    		String msg = "got mLastBad7Html: " + lastBadHtml;
    		
    		pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
    		if (pendingItem != null) {
    			isShowingTrackInfo = true;
    		}
    		
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		
    		
    		// The saved status text is written back to the title view right away.
    		statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
    		
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    	
		initialSelect = (savedInstanceState == null);
    	
    	// While the manager is idle, a new request is made. While it is busy, its broadcast will
    	// deliver the playlist.
    	if (!Radio89507_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio89507_track_types, R.array.Radio89507_track_files);
        	if (playlistExpandable) {
        		refreshNeeded = true;
        		// Either load the playlist file (generating/updating it if needed) and then expand,
        		//  or expand then load then playlist file.
                long maxAge = isShowingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;
                loadPlaylistFile(maxAge);
        	} else {

            	// Non-expandable playlists are built at once from the resource arrays, using the
            	// stored shuffle mode and repeat off.
            	playlist = new PlaylistBuilder(this)
				.setName("Radio89507/radio_playlist_448077_260045_89507").setResources(this, R.array.Radio89507_track_files, R.array.Radio89507_track_titles, R.array.Radio89507_track_descriptions, R.array.Radio89507_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
            	
            	refreshList(listView);
        	}
        } else {
        	// Only a fresh start recomputes the flags; after recreation, the values restored from
        	// the bundle stand.
        	if (savedInstanceState == null) {
            	refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Radio89507_track_types, R.array.Radio89507_track_files);
        	}
        	if (Radio89507_PlaylistManager.isExpanding(this)) {
        		showProgressAction();
        	}
        }
        
        // Hardware volume keys adjust music volume while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ViewHelper.setup(this);
    	
        
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
		
 	}


	/**
	 * The menu item id is the raw adapter position, not pos, so onContextItemSelected adds
	 * listOffset exactly once. Entries are added only for a valid index, and the ringtone entry
	 * also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		final int pos = info.position + listOffset;
		
		if ((playlist != null && playlist.isValidIndex(pos))) {
			AudioItem audioItem = playlist.getItem(pos);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				
				menu.add(TRACK_INFO_ITEM, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneAllowed && hasCellRadio()) {
				menu.add(RINGTONE_MENU, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(NOTIFICATION_MENU, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(ALARM_MENU, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(SHARE_ITEM, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	
	/**
	 * Per-show content is filled in onPrepareDialog, because the dialog built here is reused.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog ret = null;
		
		switch (id) {
		case ABOUT_DIALOG:
			ret = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			ret = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Radio89507ClickListener(this))
					.setOnCancelListener(new Radio89507DismissListener(this)).create();
			break;
		case PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handled by Radio89507CancelTaskListener with this
			// activity.
			progressDialog.setOnCancelListener(new Radio89507CancelTaskListener(this));
			ret = progressDialog;
			break;
		default:
			ret = super.onCreateDialog(id);
			break;
		}
		
		return ret;
	}

	
	/**
	 * The share menu is inflated before the default menu, so its items come first. The refresh
	 * item stays only when refreshNeeded, and a spinner requested earlier is shown now that the
	 * item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.radio_list_options_menu, menu);
		
    	if (showShare) {
			// Find the MenuItem that we know has the ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
    	} else {
    		menu.removeItem(R.id.share);
    	}
    	
    	inflater.inflate(R.menu.default_options_menu, menu);
    	
    	if (refreshNeeded) {
    		refreshItem = menu.findItem(R.id.refresh);
    		if (progressPending) {
    			showProgressAction();
    		}
    	} else {
    		refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	
	    return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Cancels any running metadata task, then drops the pending item, the service reference and
	 * the art image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		
		audioService = null;
		
		if (artImage != null) {
			artImage.setImageDrawable(null);
			artImage.setBackgroundDrawable(null);
			artImage = null;
		}
	}


	/**
	 * Negative playlist indexes are ignored, and the superclass still sees the click.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int pos = listOffset + position;
		
		if (pos >= 0) {
			playTrackAt(pos);
		}

		
		super.onListItemClick(l, v, position, id);
	}
	
    
    /**
     * Refresh saves the scroll position before expanding, so that refreshList can restore it. The
     * shuffle items leave handled false, so after the mode changes the item still goes to
     * ActionBarHelper and then the superclass. Repeat items count as handled only when there is a
     * playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

	boolean handled = false;
	
	switch (item.getItemId()) {
	case R.id.stop:
		if (audioService != null) {
        	startService(new Intent(audioService.getStopAction(), null, Radio89507.this, audioService.getClass()));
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
		if ((playlist != null) && (audioService != null)) {
		}
		
		Toast.makeText(Radio89507.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		
		handled = true;
		break;
		
	default:
	    break;
	}

	if (!handled) {
	    handled = ActionBarHelper.handleOptionsItem(this, item);
	}

	if (!handled) {
	    handled = super.onOptionsItemSelected(item);
	}
	return handled;
    }


    /**
     * Saves the list's scroll position and playback state to preferences on each pause.
     */
    @Override
    protected void onPause() {
    	ActivityHooks.onPause(this);
        super.onPause();
		
        saveListState();
		retainingConfig = false;
    }


	/**
	 * For the track-info dialog, each section's heading, divider and text show only when that
	 * section's text is non-empty, and the title falls back to track_has_no_title. For the
	 * progress dialog, it starts the fetch for pendingItem: stream metadata for live streams, and
	 * asset or URI metadata otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						// Queued on the scroll view's message queue, so it runs after this
						// preparation finishes.
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new Radio89507ScrollRunnable(this, sv));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
				
			}
		} else if (id == PROGRESS_DIALOG) {
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					final String url = item.getUri();
					
					// A URL equal to lastBadHtml skips the network fetch and posts empty metadata
					// at once.
					if (isNewLastBad(url)) {
						pendingItem = item;
						
						Radio89507TrackCallback callback = new Radio89507TrackCallback(this, item);
						MetadataTask2 task = new MetadataTask2(callback);
						infoTask = task;
						task.execute(url);
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					Radio89507TrackInfoCallback callback = new Radio89507TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;
						try {
							String fileName = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// A non-empty folder is prefixed: folder "tracks" and file "a.mp3"
							// open "tracks/a.mp3".
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();

							infoTask = null;
							pendingItem = null;

				        	if (handler != null) {
				        		handler.post(new Radio89507TrackInfoTask(this, item));
				        	}
						}
					} else {
						MetadataTask3 task = new MetadataTask3(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item, Radio89507ErrorToast is posted to the handler.
				if (handler != null) {
					handler.post(new Radio89507ErrorToast(this));
				}
			}
		}
	}
	
	/**
	 * False for a null URL or for one equal to lastBadHtml; with lastBadHtml null, any non-null
	 * URL counts as new.
	 */
	boolean isNewLastBad(String url) {
		
		return url != null && !url.equals(lastBadHtml);
	}

	
	// True when the cache service has a downloaded file for the given URL
	boolean isCached(String url) {
		// Requires a bound cache service and a non-empty URL, then checks only that a file exists
		// at the service's local path.
		return cacheService != null && url != null && url.length() > 0 && new File(cacheService.getLocalPath(url)).exists();
	}

	
	// Fills the track info fields from the item and, if available, the stream's server metadata
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Compared by reference with what StreamMetadata.empty() returns. A non-empty song title
		// goes below the item title after a blank line, so "Station" and "Song" become "Station",
		// two line separators, then "Song".
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Status 0 reads offline and any other value reads online; listener counts, peak,
			// maximum and bitrate follow on separate lines.
			trackInfoShoutcast = new StringBuilder()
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
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared, so onPrepareDialog hides those sections for items
		// shown this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		return super.onPrepareOptionsMenu(menu);
	}

	
	/**
	 * Only expandable playlists react. Status EXPANDED triggers a new expansion, SAVED a reload
	 * with a one-day max age, and any other status nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
    	if (playlistExpandable) {
			ActivityHooks.onRestart();

			PlaylistStatus status = Radio89507_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		loadPlaylistFile(DateUtils.DAY_IN_MILLIS);
        	}
    	}
    }


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");		
	}


	@Override
    protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so a later resume does not jump back.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The live list state is saved as well, for onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
		// A pending item is saved only when present, so its absence reads back as null.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while the dialog is shown; otherwise the key
		// is absent, and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }
	
	
	/**
	 * Clears the fetch state before posting, so onSaveInstanceState no longer stores a pending
	 * item. Radio89507PlayTrackTask then runs later on the main thread.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
            handler.post(new Radio89507PlayTrackTask(this, item, metadata));
        }
	}
	

	/**
	 * Creates the adapter on the first call and only swaps its playlist on later calls. Restores
	 * the scroll position stored by saveListState. On a fresh start with a bound service, track 0
	 * starts if the service is stopped, or not playing and on another playlist. initialSelect is cleared
	 * only once a service was present, so a later call can still do this.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
    		if (getListAdapter() == null) {
    			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89507));
    		} else {
    			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    			if (adapter != null) {
    				adapter.setPlaylist(playlist);
    			}
    		}
			
		    // Uses the listIndex and listTop saved by saveListState; both default to 0, which
		    // scrolls to the top.
		    SharedPreferences settings = getPreferences(MODE_PRIVATE);
		    if (settings != null) {
        		int listIndex = settings.getInt("listIndex", 0);
        		int listTop = settings.getInt("listTop", 0);
        		
        		ListView lv = getListView();
        		
        		lv.setSelectionFromTop(listIndex, listTop);
		    }
	        
		    if (initialSelect && (playlist != null) && (audioService != null)) {					            
		    	boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
		    	// Starts track 0 when the service is idle, or when it is not playing and holds a
		    	// different playlist. A paused service on this same playlist is left alone.
		    	if (audioService.isIdle() || (!audioService.isPlaying() && !isSame)) {
		    		playTrackAt(0);
		    	}
		    	initialSelect = false;
		    }
		}
	}
	
	
	// Hands the given playlist to the audio service, keeping the service's current track and state
	void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
        	Playlist audioPlaylist = audioService.getPlaylist();
        	if (audioPlaylist != null) {

        		// When the service already holds this very playlist object, the index matching
        		// below is skipped.
        		if (!audioPlaylist.equals(playlist)) {
        			// When the content differs, the early return skips setPlaylist, so the service
        			// keeps its own playlist.
        			if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
        				// Playlists differ in content
        				return;
        			}
        			// Current playlist might have been shuffled, match the audio service's
            		int index = audioPlaylist.getCurrentIndex();
            		// If the service's index is -1 or points at another item, the service's
            		// current item is looked up in the new playlist, first by item and then by
            		// URI. With no current item, the index is -1.
            		if (index == -1 || !AudioItem.isSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
            			AudioItem item = audioService.getCurrentItem();
            			if (item != null) {
            				index = newPlaylist.indexOf(item);
            				if (index == -1) {
            					index = newPlaylist.indexOfUri(item.getUri());
            				}
            			} else {
            				index = -1;
            			}
            		}
            		
            		// An index that was not found leaves the new playlist's own current index
            		// unchanged.
            		if (newPlaylist.isValidIndex(index)) {
            			newPlaylist.setCurrentIndex(index);
            		}
        		}
                
            	// The service's playback state is copied onto the new playlist before the service
            	// takes it.
            	newPlaylist.setPlaybackState(audioService.getState());
        	}
            
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
	}
	
	
	/**
	 * Binds both services once and registers the three receivers that onStop unregisters. It then
	 * redraws playback and restarts the blinker if this playlist is paused.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityHooks.onStart(this);
		
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlaybackMode(this);

		
		if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class)
            	.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		
		// Receivers are registered only when null; onStop unregisters and nulls them, so each
		// start registers each receiver once.
		if (audioReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
	        filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
	        filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
	        filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioReceiver = new Radio89507AudioServiceReceiver(this);
		
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
	        filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio89507SetRingtoneReceiver(this);
		
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
	        IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        filter.addAction("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        filter.addAction("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        filter.addAction("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        filter.addAction("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Radio89507PlaylistManagerReceiver(this);
		
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		refreshPlaybackView();
		if ((audioService != null) && isPlayingPlaylist()
				&& (audioService.getState() == PlaybackState.Paused)
				&& (timeBlinker != null)) {
			timeBlinker.start();
		}
	}
	
    
    /**
     * Updates only when the service plays this playlist. The title is read from the service only
     * when trackTitle is null, as after onStop or playTrackAt. A position of -1 shows 0:00, and
     * while playing, progressUpdater is posted one second later.
     */
    final void refreshPlaybackView() {
		if (audioService != null) {
			if (isPlayingPlaylist()) {
	        	if (audioService.hasCurrentTrack()) {
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getPosition();
				if (pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.postDelayed(progressUpdater, DateUtils.SECOND_IN_MILLIS);
				}
	        	} else {
					setTimeText("0:00");
	        	}
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
    }
    
    
    /**
     * Without the refresh item, the request waits in progressPending until onCreateOptionsMenu.
     */
    private void showProgressAction() {
    	if (refreshItem != null) {
	    	refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressPending = false;
    	} else {
    		progressPending = true;
    	}
	}
	

	/**
	 * Clears progressPending in both branches, so a waiting request is dropped as well.
	 */
	final void hideProgressAction() {
    	if (refreshItem != null) {
	    	refreshItem.setActionView(null);
	    }
    	progressPending = false;
    }
    
    
	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio89507_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		
		if (timeBlinker != null) {
			timeBlinker.stop();
		}
		
		if (serviceBound) {
			unbindService(playbackConnection);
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
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so that they are looked up again after the next start.
		trackTitle = null;

		seekBar = null;

		hideProgressAction();
		
		ActivityHooks.onStop(this);
	}

	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	
	/**
	 * Prefers the service's now-playing text unless it is no_track, and appends the item URI when
	 * showsUri. With no current track, it uses the local current item. An empty result falls back
	 * to listening to the app title.
	 */
	private Intent createShareIntent() {
		String shareString = "";
		
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				shareString = getString(R.string.listening_to, nowPlaying);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (shareString.length() > 0) {
					shareString += " ";
				}
				shareString += item.getUri();
			}
		} else {
			if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
				shareString = formatItemTitle(playlist.getCurrentItem());
			}
		}
		
		if (shareString.length() == 0) {
			String title = ActionBarHelper.getTitle(this, themeIndex);
			shareString = getString(R.string.listening_to, title);
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
		return shareIntent;
	}

	
	/**
	 * A titled item becomes its title followed by artist, album and year in parentheses; "Song",
	 * "Artist", no album and "2001" give "Song (Artist, 2001)". The URI is appended if showsUri.
	 * An untitled item uses its URI, or "" without one. The result is wrapped in listening_to.
	 */
	private String formatItemTitle(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if (label == null || label.length() == 0) {
				label = item.getUri();
				if (label != null && label.length() > 0) {
					label = item.getUri();
				} else {
					label = "";
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				if (hasArtist || hasAlbum || hasYear) {
					String details = label + " (";
					if (hasArtist) {
						details += artist;
						if (hasAlbum) {
							details += ", " + album;
						}
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasAlbum) {
						details += album;
						if (hasYear) {
							details += ", " + year;
						}
					} else if (hasYear) {
						details += year;
					}
					
					details += ")";
					label = details;
				}
				
				if (item.showsUri()) {
					if (label.length() > 0) {
						label = label + " ";
					}
					label = label + item.getUri();
				}
			}
		}
		
		return getString(R.string.listening_to, label);
	}
	
	
	/**
	 * One Toast is reused, so a new message replaces the text of the same toast.
	 */
	private void showToast(String s) {
		if (s != null && s.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio89507.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(s);
				toast.show();
			}
		}
	}
	
	
	/**
	 * True only when the service is bound, a playlist exists and the service's playlist has the
	 * same content. Several controls and receivers route to the service only then.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	
	/**
	 * The playlist is handed over through the manager's static holder before the service starts,
	 * so the save can read it.
	 */
	final void savePlaylistFile() {
    	Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.action.SAVE", null, this, Radio89507_PlaylistManager.class)
    		.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89507_playlist.json");
    	Radio89507_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
	}

	
	/**
	 * Stores the first visible row and its top offset, plus the playback state and current track;
	 * row 5 scrolled 12 px up gives listIndex 5 and listTop -12. commit writes synchronously.
	 */
	private void saveListState() {
	    int listIndex = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
	    
	    SharedPreferences settings = getPreferences(MODE_PRIVATE);
	    if (settings != null) {
	        SharedPreferences.Editor ed = settings.edit();
	        if (ed != null) {
	        	ed.putInt("listIndex", listIndex);
	        	ed.putInt("listTop", top);
	        
		        if (playlist != null) {
		        	ed.putString("playerState", playlist.getPlaybackState().name());
		        	ed.putInt("currentTrack", playlist.getCurrentIndex());
		        }
		        
		        ed.commit();
	        }
	    }
	}

	
	/**
	 * A stored PLAYLIST_MODE takes priority; otherwise it uses the local playlist's mode, then the
	 * service's, then SEQUENTIAL. An unknown stored name makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		String saved = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = (saved != null) ? PlaylistMode.valueOf(saved) : null;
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
	 * Applies the mode to both the local and the service's playlist, then stores it so
	 * getPlaylistMode finds it. The toast shows only for a non-empty message, and menu items pass
	 * null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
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
	 * Same order for repeat mode: the service, the local playlist, the REPEAT_MODE preference,
	 * then an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	
	/**
	 * statusText is updated even when the view is missing, so the text survives into the saved
	 * state.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(text);
		}
	}

	
	/**
	 * When both buttons exist, exactly one of play and pause is visible; pause shows only while
	 * the service plays this playlist.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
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
	 * Looks up the time view on first use and skips the update if it is absent.
	 */
	void setTimeText(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}


	/**
	 * Sets the local index first, so the service receives the playlist already pointing at pos. A
	 * list adapter with a non-null item at pos and a service are needed; playback then starts. If
	 * unbound, it binds with the same intent; otherwise it redraws. trackTitle is reset so the
	 * redraw reloads the title.
	 */
	void playTrackAt(int pos) {
		if (playlist != null) {
			playlist.setCurrentIndex(pos);
		}
		
		if ((AudioItem) getListAdapter().getItem(pos) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, Radio89507.this, audioService.getClass())
				.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", pos);
			startService(intent);
			
			trackTitle = null;
			
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playbackConnection, BIND_AUTO_CREATE);
			} else {
				refreshPlaybackView();
			}
		}
	}


	/**
	 * Throws IllegalArgumentException for any other type.
	 */
	private String getTypeLabel(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}
	
	
	/**
	 * Places a new base playlist in the manager's holder, carrying the name and modes but no
	 * resource arrays, then sends the array ids and SAVE_AFTER_EXPANDING. The spinner runs until a
	 * PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89507_PlaylistManager.class);
		
		Playlist basePlaylist = new PlaylistBuilder(this)
		.setName("Radio89507/radio_playlist_448077_260045_89507")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistMode())
		.setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName())
		.build();
		if (basePlaylist != null) {
			Radio89507_PlaylistManager.setCurrentPlaylist(basePlaylist);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89507_track_files)
				.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89507_track_titles)
				.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89507_track_descriptions)
				.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89507_track_types)
				.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89507_playlist.json")
				.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(Radio89507.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

}
