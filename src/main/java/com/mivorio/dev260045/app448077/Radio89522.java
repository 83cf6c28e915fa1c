/*
 * Drives a radio playlist screen: it builds or loads the playlist, lists it, and controls playback
 * through a bound AudioService and downloads through a bound AudioCacheService. onStart binds both
 * services and registers three receivers that push service and playlist-manager events back into
 * the package-private fields here; onStop saves, cancels tasks, unbinds and unregisters. Loading
 * and expansion run in Radio89522_PlaylistManager through startService, with results returned
 * through its static current playlist and a broadcast. Preferences hold the playlist and repeat
 * modes and the list scroll position, while the instance-state bundle carries the track-info
 * dialog across recreation.
 */
package com.mivorio.dev260045.app448077;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

public class Radio89522 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance; onCreate asks it whether the "classic" theme resolves, and the
     * answer configures the action bar.
     */
    private static ThemeHelper helper = new ThemeHelper();
    private static boolean enabled = true;
    
	/**
	 * Base name of the saved playlist; every request to the playlist manager appends ".json", so
	 * load, expand and save all use the same file.
	 */
	final static String PLAYLIST_FILENAME = "Radio89522_playlist";
	/**
	 * Shared preferences holding PLAYLIST_MODE and REPEAT_MODE, separate from the activity-private
	 * preferences where savePlaybackState keeps the list position.
	 */
	final static String PREFS_NAME = "com.mivorio.dev260045.app448077.AudioActivity";

	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	final static int DIALOG_ABOUT = 0;
	final static int DIALOG_TRACK_INFO = 2;
	final static int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Stays -1 until onCreate resolves the theme through ActionBarHelper; the value is then reused
	 * for the action bar and share fallback text.
	 */
	int themeId = -1;
	private PlaybackMode playerMode = PlaybackMode.STREAM;
	/**
	 * Context-menu group ids: onContextItemSelected switches on the group id, while the item id
	 * carries the list row.
	 */
	private static final int CONTEXT_PLAY = 14;
	private static final int CONTEXT_PLAYLATER = 15;
	private static final int CONTEXT_MYDOWNLOADS = 18;

	private static final int CONTEXT_TRACKINFO = 6;
	private static final int CONTEXT_PAUSE = 16;
	private static final int CONTEXT_STOP = 17;
	private static final int CONTEXT_DOWNLOAD_MP3 = 11;
	private static final int CONTEXT_DOWNLOAD_INTENT = 12;
	private static final int CONTEXT_DELETE_MP3 = 13;
	private static final int CONTEXT_RINGTONE = 1;
	private static final int CONTEXT_ALARM = 3;
	private static final int CONTEXT_NOTIFICATION = 2;
	private static final int CONTEXT_SHARE = 4;
    private static final int CONTEXT_DELETE = 19;

	/**
	 * The playlist shown in the list; it may be a different object from the one the service holds,
	 * so the two are compared with isSamePlaylist.
	 */
	Playlist playlist;
	SeekBar seekBar;
	TextView currentTimeView;
	/**
	 * Last text given to setTrackTitle, kept so the receiver can compare it with the no-track
	 * string and so it survives recreation.
	 */
	String statusText;
	private TextView trackTitleView;
	private ImageView artView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private View trackInfoView;
	
	/**
	 * True when the resource arrays describe a playlist the manager must expand; it decides
	 * loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	boolean firstLoad;
	/**
	 * Set when showProgressAction runs before the refresh menu item exists; onCreateOptionsMenu
	 * replays the request once the item is inflated.
	 */
	private boolean progressRequested;
	/**
	 * Whether the options menu keeps the refresh item; only expandable playlists set it.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	private boolean retainingConfig;
	/**
	 * Added to list row positions to turn them into playlist indexes.
	 */
	private int listOffset;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
	 * applied once.
	 */
	private Parcelable listState;
	CacheStore cacheStore;
    
	/**
	 * Newest cache refresh task, replaced on every player state change and cancelled in onStop.
	 */
	CacheRefreshTask5 cacheSyncTask;
	/**
	 * True while the track-info dialog is open; saved so onCreate can reopen it, and it gates
	 * onPrepareDialog's filling of the dialog.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Running metadata load for the track-info dialog; onDestroy cancels it.
	 */
	Cancelable loadTask;
	/**
	 * Item whose info is being fetched; non-null means the progress dialog is pending, and it is
	 * saved so the fetch can resume after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * URI whose metadata fetch last failed; isNewHtml refuses to fetch it again. Volatile, so a
	 * value written from another thread is visible on the main thread.
	 */
	volatile String lastBadHtml;
	
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	private static final String KEY_LIST_STATE = "listState";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PROGRESS_REQUESTED = "StartProgressWhenActionReady";
	private static final String KEY_STATUS_TEXT = "StatusText";
    
    AudioService audioService;
    private Radio89522$AudioServiceReceiver audioServiceReceiver;
    private Radio89522$SetRingtoneReceiver setRingtoneReceiver;
	private Radio89522$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * onStop unbinds the cache service only while this is true, then clears it.
     */
    boolean cacheServiceBound;
    private Toast toast = null;
    /**
     * serviceConnected decides whether onStop unbinds and whether playTrack binds; serviceBinding
     * keeps onStart and playTrack from starting a second bind while one is in progress.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;

	/**
	 * Gate the ringtone, notification, alarm and share entries in the context menu and their
	 * actions in onContextItemSelected.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the share item with its ShareActionProvider or
	 * removes it.
	 */
	private boolean shareAvailable = false;
	AudioCacheService cacheService;

	boolean blinkVisible = false;
	/**
	 * Created with the activity, so posted tasks run on the thread that created it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded once in onCreate; stays -1 if no display is returned.
	 */
	private int displayRotation = -1;
	
	/**
	 * Asks SetRingtoneService to install the item at position as a ringtone, alarm or notification
	 * sound; SetRingtoneReceiver gets the result. It refuses with a toast when external storage
	 * isn't mounted, there is no playlist or item, the item is a live stream, or a ringtone is
	 * requested on a device without a phone.
	 */
	private void setAsSound(int position, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An out-of-range position yields a null item and the could-not-get-item toast
				// rather than an exception.
				AudioItem item = (playlist.isValidIndex(position) ? playlist.getItem(position) : null);
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String typeName = getSoundTypeName(type);
						CharSequence text = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, text, Toast.LENGTH_LONG).show();
					} else {
						boolean phonePresent = hasPhone();
						if (!phonePresent && type == RingtoneManager.TYPE_RINGTONE) {
							CharSequence text = getText(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(
								this, text, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					CharSequence text = getText(R.string.error_could_not_get_selected_item);
					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
				getString(R.string.unable_to_set_no_external_storage,
					getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Starts the manager's LOAD of the saved JSON file; the outcome arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED. maxAgeMillis is passed through unchanged for the manager to judge the
	 * file's age.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.action.LOAD", null, Radio89522.this, Radio89522_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME + ".json");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	/**
	 * Creates the adapter on first use, or hands it the current playlist, then restores the scroll
	 * position savePlaybackState stored. On the first load of a fresh activity it may also start
	 * track 0. A null list makes the call do nothing.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_radio89522);
				setListAdapter(adapter);
			} else {
				// An existing adapter is cast to PlaylistAdapter, so any other adapter type would
				// throw ClassCastException.
				PlaylistAdapter playlistAdapter =
					(PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			
			// Activity-private preferences; the "listIndex" and "listTop" keys are
			// written by savePlaybackState.
			SharedPreferences playerState = getPreferences(MODE_PRIVATE);
			// Defaults of 0 put the list at its first row when no position was saved.
			if (playerState != null) {
				int index = playerState.getInt("listIndex", 0);
				int top = playerState.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(index, top);
			}
			
			if (firstLoad && playlist != null && audioService != null) {
				boolean forThis = playlist.isSamePlaylist(audioService.getPlaylist());
				// Track 0 starts when the service is idle, or when it is not playing and holds a
				// different playlist.
				if (audioService.isIdle() ||
						(!audioService.isPlaying() && !forThis)) {
					playTrack(0);
				}
				// Cleared only inside the bound-service branch, so a refresh before the service
				// connects leaves the autostart for a later call.
				firstLoad = false;
			}
		}
	}
	
    /**
     * Called when a metadata load finishes: it clears the pending-load state and posts
     * TrackStartRunnableAlt with the result to the handler, so the dialog work runs on the
     * handler's thread.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
    	loadTask = null;
    	trackInfoItem = null;
    	if (handler != null) {
    		handler.post(new TrackStartRunnableAlt(this, item,
    			metadata));
    	}
    }
    
    // Fills the track info fields from the item and, if present, the stream's metadata.
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
    	// StreamMetadata.empty() is compared by reference, so only that shared instance counts as
    	// having no metadata.
    	if (metadata != null && metadata != StreamMetadata.empty()) {
    		String newline = System.getProperty("line.separator");
    		// With a song title the item title and song are separated by a blank line, e.g.
    		// "Radio" and "Song" give "Radio", two line separators, then "Song".
    		if (metadata.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
    		} else {
    			trackInfoTitle = item.getTitle();
    		}
    		// Shows the online text when getStatus is nonzero, then current/unique, peak and
    		// max listeners and the bitrate, one per line.
    		trackInfoShoutcast = new StringBuilder()
    			.append(metadata.getStatus() != 0
    				? getString(R.string.metadata_status_online)
    				: getString(R.string.metadata_status_offline))
    			.append(newline)
    			.append(getString(R.string.metadata_current_listeners,
    				Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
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
    	} else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always cleared here, so onPrepareDialog hides those sections
    	// for info built this way.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }
	
	/**
	 * Applies the mode to the shown playlist and to the service's playlist, stores its name under
	 * PLAYLIST_MODE, which getPlaylistMode reads first, and shows toastText only when it is
	 * non-empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
			
		if (audioService != null) {
			Playlist mediaPlaylist = audioService.getPlaylist();
			if (mediaPlaylist != null) {
				mediaPlaylist.setPlaylistMode(mode);
			}
		}
					
		SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor ed = state.edit();
			if (ed != null) {
				ed.putString("PLAYLIST_MODE", mode.name());
				ed.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Applies the mode to the service and the shown playlist and stores its name under
	 * REPEAT_MODE, the value onClick's repeat cycle reads; toastText is shown only when non-empty.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
			
		SharedPreferences state = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor ed = state.edit();
			if (ed != null) {
				ed.putString("REPEAT_MODE", mode.name());
				ed.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
    
    /**
     * Exactly one of the two buttons is visible: pause only when playing is true and the service
     * holds this playlist, otherwise play. For example, playing=true while another playlist plays
     * still shows play.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlayingThis = (playing && isPlayingFromPlaylist());
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * True for a non-null URI other than lastBadHtml; false makes onPrepareDialog open the dialog
     * with empty metadata instead of fetching.
     */
    boolean isNewHtml(String html) {
    	return (html != null && !html.equals(lastBadHtml));
    }
    
    /**
     * True only when the cache service is bound, uri is non-empty and the local file the service
     * maps it to exists on disk.
     */
    boolean isCached(String uri) {
    	return cacheService != null && uri != null && uri.length() > 0
    		&& new File(cacheService.getLocalPath(uri)).exists();
    }
	
	/**
	 * Selects position in the playlist, hands the playlist to the service and sends its play
	 * action with TRACK_INDEX. Auto-resume is turned off for a track the user starts. If the
	 * service isn't connected yet the same intent is used to bind; otherwise the UI refreshes at
	 * once.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
        // Position indexes the adapter, so the adapter must already be set, as refreshList does
        // before any track can be chosen.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
		
		// Without a bound service nothing is started, although the playlist index above has
		// already moved.
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(),
                null, Radio89522.this, 
                audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the view makes refreshPlaybackUi rewrite the title from the service's
            // now-playing text.
            trackTitleView = null;
            
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
		}
	}
	
	// Hands the playlist to the audio service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// When the service already holds this activity's playlist object only its state is
				// copied. A different playlist in the service causes an early return; for the same
				// playlist the service's current track is located again in newPlaylist.
				if (!current.equals(playlist)) {
					if (!current.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					// The service's index is trusted only when its item matches getCurrentItem;
					// otherwise the item is searched with indexOf, then by URI, e.g. a reloaded
					// list where the track moved from 3 to 5 gets index 5.
					if (index == -1 ||
							!AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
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
					// An index of -1 or out of range leaves newPlaylist's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copies the service's playback state so the new list shows the playing or paused
				// track.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist, so a fresh service always receives
			// newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
    
    /**
     * One Toast is reused, so quick successive messages replace its text instead of queueing
     * separate toasts.
     */
    private void showToast(String text) {
    	if (text != null && text.length() > 0) {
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
     * Passed to bindService in onStart and playTrack and to unbindService in onStop; unbinding
     * needs the same object that was bound.
     */
    private ServiceConnection audioConnection =
        new AudioServiceConnectionAlt2(this);
    
    private ServiceConnection cacheConnection =
        new CacheServiceConnectionAlt3(this);

	/**
	 * Started while the service is paused and stopped on any other player state and in onStop.
	 */
	RepeatingTask progressTicker = new RepeatingTask(
        new BlinkRunnableAlt2(this));
    
    /**
     * Posted one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable progressUpdater =
        new ProgressUpdateRunnableAlt3(this);
    
    /**
     * Looks the time view up lazily, so callers such as the receiver may run before it has been
     * found.
     */
    void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }
	
	/**
	 * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException, so
	 * setAsSound must be given one of the three types.
	 */
	private String getSoundTypeName(int type) {
		String name = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		default:
		    throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * statusText is recorded even when no title view is found, so the text is still saved and
	 * compared later.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	/**
	 * Builds a playlist without resources, publishes it through setCurrentPlaylist, and asks the
	 * manager to fill it from the four resource arrays and save it afterwards; PLAYLIST_EXPANDED
	 * later hides the progress action shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio89522_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Radio89522/radio_playlist_448077_260045_89522")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (playlist != null) {
			Radio89522_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89522_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89522_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89522_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89522_track_types);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME + ".json");
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		} else {
			// If the builder returns nothing, the list is refreshed with the existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Lookup order is the saved PLAYLIST_MODE, then the shown playlist's mode, then the service's,
	 * then SEQUENTIAL. A saved name that isn't a PlaylistMode makes valueOf throw.
	 */
	final PlaylistMode getPlaylistMode() {
		String savedMode = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode result =
			(savedMode != null ? PlaylistMode.valueOf(savedMode) : null);
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}
	
	/**
	 * Stores the first visible row and its top offset, e.g. row 7 scrolled 12 px up gives
	 * listIndex 7 and listTop -12, which refreshList reads back; also stores the playlist's state
	 * and index.
	 */
	private void savePlaybackState() {
		ListView listView = getListView();
		int position = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(0);
		int offset = (view == null ? 0 : view.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt("listIndex", position);
				ed.putInt("listTop", offset);
				if (playlist != null) {
					ed.putString("playerState", playlist.getPlaybackState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}
	
	/**
	 * False until both the service and a playlist exist; then true only when the service holds the
	 * same playlist. It does not check whether anything is playing.
	 */
	final boolean isPlayingFromPlaylist() {
		boolean result = (audioService != null && playlist != null);
		if (result) {
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}
		return result;
	}
	
	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE gives false.
	 */
	private boolean hasPhone() {
		boolean result = false;
		TelephonyManager manager = (TelephonyManager)
			getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Share text prefers the service's now-playing title plus the item URI when the item shows it,
	 * then the playlist's current item; if both give nothing it falls back to the action bar
	 * title.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			text = buildNowPlayingText(item);
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to,
				ActionBarHelper.getTitle(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
	/**
	 * Formats title with any of artist, album and year in parentheses, e.g. "Song", artist "A",
	 * year "1999" and no album give "Song (A, 1999)", then wraps it in listening_to. A titleless
	 * item uses its URI, and a null item an empty string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String artist = null;
		String album = null;
		String year = null;
		String trackTitle = null;
		if (item != null) {
			trackTitle = item.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				artist = item.getArtist();
				album = item.getAlbum();
				year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					trackTitle += " (";
					if (hasArtist) {
						trackTitle += artist;
						if (hasAlbum) {
							trackTitle += ", " + album;
						}
						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasAlbum) {
						trackTitle += album;
						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasYear) {
						trackTitle += year;
					}
					trackTitle += ")";
				}
    			// The URI, when the item shows it, goes after the parenthesised details, separated
    			// by a space.
    			if (item.showsUri()) {
    				if (trackTitle.length() > 0) {
    					trackTitle += " ";
    				}
    				trackTitle += item.getUri();
    			}
			} else {
				trackTitle = item.getUri();
				if (trackTitle == null || trackTitle.length() <= 0) {
				    trackTitle = "";
				}
			}
		} else {
			trackTitle = "";
		}
		trackTitle = getString(R.string.listening_to, trackTitle);
		return trackTitle;
	}
	
	/**
	 * If the refresh item isn't inflated yet, the request is remembered in progressRequested and
	 * replayed by onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {	
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
		}
	}
	
	/**
	 * Clears progressRequested too, so a pending request is not replayed when the menu is next
	 * built.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRequested = false;
	}
	
	/**
	 * Acts only when the service holds this playlist. A position of -1 shows 0:00; while playing,
	 * progressUpdater is scheduled one second later on the time view, which must already exist for
	 * that to happen.
	 */
	final void refreshPlaybackUi() {
		if (audioService != null && isPlayingFromPlaylist()) {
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
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The playlist is published through setCurrentPlaylist before SAVE is sent, because the intent
	 * carries only the filename.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.action.SAVE", null,
				Radio89522.this, Radio89522_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME + ".json");
		Radio89522_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Currently no activities we care about the result of!
	}
	
	/**
	 * The hook runs before the default back handling finishes the activity.
	 */
	@Override
    public void onBackPressed() {
    	ActivityHooks.onBackPressed(this);
    	super.onBackPressed();
    }
	
	/**
	 * Handles the transport buttons and the shuffle and repeat indicators; every action except
	 * local prev and next goes to the service as an intent.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) { 
				if (audioService != null) {
					// Play always hands the playlist to the service again and plays its current
					// index, or 0 when no playlist exists.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
                        (playlist == null ? 0 : playlist.getCurrentIndex()));
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
                    startService(intent);
				}
			} else if (id == R.id.pause) { 
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Prev and next go to the service when it holds this playlist; otherwise they only
				// move the local selection and redraw the list.
				if (isPlayingFromPlaylist()) {
				    Intent intent = new Intent(audioService.getPreviousAction(),
				        null, this, audioService.getClass());
				    startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
		        if (isPlayingFromPlaylist()) { 
		        	Intent intent = new Intent(audioService.getNextAction(),
		        		null, this, audioService.getClass());
		        	startService(intent);
		        } else if (playlist != null) {
		        	playlist.next(AdvanceReason.MANUAL);
		        	BaseAdapter adapter = (BaseAdapter) getListAdapter();
		        	if (adapter != null) {
		        		adapter.notifyDataSetChanged();
		        	}
		        } else {
		        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        }
			} else if (id == R.id.indicator_shuffle_box) {
			    // Any mode other than SEQUENTIAL counts as shuffle on, so the tap switches it back
			    // to SEQUENTIAL.
			    PlaylistMode mode = getPlaylistMode();
			    if (mode == PlaylistMode.SEQUENTIAL) {
			    	setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			    } else {
			    	setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			    }
			} else if (id == R.id.indicator_repeat_box) {
			    // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, based on the saved
			    // preference rather than the playlist's mode; a missing preference counts as OFF,
			    // and an unknown stored name makes valueOf throw.
			    RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(PREFS_NAME, MODE_PRIVATE)
			    	.getString("REPEAT_MODE", RepeatMode.OFF.name()));
			    switch (mode) {
			    case ONE_TRACK:
			    	setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
			    	break;
			    case ALL_TRACKS:
			    	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
			    	break;
		    	case OFF:
		    		setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		    		break;
		    	}
		    }
		}
	}
	
	/**
	 * The item id holds the list row and the group id the action, as set in onCreateContextMenu;
	 * listOffset turns the row into a playlist index. Each known group returns true even when its
	 * guard lets nothing happen.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		final int position = item.getItemId();
		if (position != -1) {
		    final int adapterIndex = position + listOffset;
			switch (item.getGroupId()) {
			case CONTEXT_PLAY:
				playTrack(adapterIndex);
				result = true;
				break;
			case CONTEXT_PLAYLATER:
				playTrack(adapterIndex);
				result = true;
				break;
			case CONTEXT_PAUSE:
				// Pause and stop apply only when the chosen row is the service's current track of
				// this same playlist.
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(adapterIndex)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(),
								null, Radio89522.this, audioService.getClass());
						startService(intent);
					}
				}
				result = true;
				break;
			case CONTEXT_STOP:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
							playlist.isCurrentIndex(adapterIndex)) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(),
	                        null, Radio89522.this, audioService.getClass());
	                    startService(intent);
					} 
				}
				result = true;
				break;
			case CONTEXT_MYDOWNLOADS:
			    // If the row is playing, the player is released first; either way the item's cache
			    // priority is set to 0, and the list is redrawn only when something changed.
			    if (audioService != null && playlist != null) {
	                boolean refreshList = false;
	                if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
	                        playlist.isCurrentIndex(adapterIndex)) {
	                    audioService.updatePlaylist();
	                    audioService.setAutoResume(false);
	                    audioService.releasePlayer();
	                    refreshList = true;
	                    if (cacheService != null) {
	                        cacheService.setPriority(playlist.getItemUri(adapterIndex), 0);
	                    }
	                } else {
	                    if (cacheService != null) {
	                        cacheService.setPriority(playlist.getItemUri(adapterIndex), 0);
	                        refreshList = true;
	                    }
	                }
	                if (refreshList) {
	                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }
	                }
			    }
			    result = true;
			    break;
			case CONTEXT_TRACKINFO:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(adapterIndex);
					if (trackItem != null) {
						trackItem.getTrackType().isLiveStream();
						// Remembering the item lets onPrepareDialog start the metadata load when
						// the progress dialog appears.
						trackInfoItem = trackItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				result = true;
				break;
			case CONTEXT_DOWNLOAD_INTENT:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(adapterIndex);
					// Downloads skip live streams and non-cacheable items; without a bound cache
					// service the request goes as a DOWNLOAD intent with AUTOPLAY false.
					if (cacheItem != null && cacheItem.isCacheable() &&
							!cacheItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(cacheItem.getUri(), false, false); 
						} else {
							Intent intent = new Intent(
								"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
								null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
								cacheItem.getUri());
							intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				result = true;
				break;
			case CONTEXT_DOWNLOAD_MP3:
			    if (playlist != null) {
                    AudioItem cacheItem = playlist.getItem(adapterIndex);
                    // Same checks as the download entry above, but the service call's last flag
                    // and the intent's AUTOPLAY are true.
                    if (cacheItem != null && cacheItem.isCacheable() &&
                            !cacheItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.download(cacheItem.getUri(), false, true); 
                        } else {
                            Intent intent = new Intent(
								"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(),
                                AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
                                cacheItem.getUri());
                            intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
				result = true;
				break;
			case CONTEXT_DELETE_MP3:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem cacheItem = playlist.getItem(adapterIndex);
					if (cacheItem != null) {
				        cacheService.cancelDownload(cacheItem.getUri());
					}
				}
				result = true;
				break;
			case CONTEXT_DELETE:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(adapterIndex);
					if (cacheItem != null) {
					    // Deletion uses the bound service directly, or a DELETE intent when it
					    // isn't bound.
					    if (cacheService != null) {
					        cacheService.deleteItem(cacheItem.getUri());
					    } else {
							Intent intent = new Intent(
								"com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
								null, getApplicationContext(),
								AudioCacheService.class);
							intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
								cacheItem.getUri());
							startService(intent);
					    }
					}
				}
				result = true;
				break;
			case CONTEXT_RINGTONE:
				// setAsSound performs the storage, live-stream and phone checks for each of these
				// three entries.
				if (ringtoneAllowed) {
				    setAsSound(adapterIndex,
				    	RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;
			case CONTEXT_NOTIFICATION:
				if (notificationAllowed) {
					setAsSound(adapterIndex,
						RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;
			case CONTEXT_ALARM:
				if (alarmAllowed) {
					setAsSound(adapterIndex,
						RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;
			case CONTEXT_SHARE:
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(adapterIndex);
						if (trackItem != null) {
						    String text = buildNowPlayingText(trackItem);
							// Share text for a row comes from buildNowPlayingText, falling back to
							// the action bar title when it is empty.
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
									ActionBarHelper.getTitle(this, themeId));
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
				result = true;
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Builds the controls and list, restores track-info and menu state from a saved bundle, then
	 * decides whether to wait for a running manager job, load the saved playlist or build a fixed
	 * one from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.audio_list);
	    
        // The radio controls replace the music_controls stub; setInflatedId(View.NO_ID) keeps the
        // inflated layout's own id, and a failed inflate hides the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View musicControlsView = stub.inflate();
            if (musicControlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView =
                    (TextView) musicControlsView.findViewById(
                        R.id.track_title);
        	    if (titleView != null) {
        	        // A parse failure is swallowed, leaving the title's default color.
        	        try {
        	            titleView.setTextColor(
        	                ColorParser.parseColor("#bebebe"));
        	        } catch (IllegalArgumentException e) {}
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
	    if (themeId == -1) {
	        themeId = ActionBarHelper.getThemeId(this);
	    }
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
		    boolean theme = helper.resolve(this, "classic");
		    ActionBarHelper.configure(actionBar, false, theme);
		    ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
	    
	    ListView list = getListView();
	    registerForContextMenu(list);
	    
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

	    boolean pendingShowTrackInfoDialog = false;
	    
	    // Restores the track-info fields, title and menu flags; a pending fetch or open dialog
	    // also makes the playlist load below use a max age of 0.
	    if (savedInstanceState != null) {
	        showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
	        lastBadHtml = savedInstanceState.getString("LastBad7Html");
	        String lastBadHtmlMessage = "got mLastBad7Html: " + lastBadHtml;
	        trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
		    pendingShowTrackInfoDialog = showingTrackInfo || trackInfoItem != null;
	        trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
	        trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
	        trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
	        trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
	        trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
	        trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
	        trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
	        statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
	        if (statusText != null) {
	            setTrackTitle(statusText);
	        }
	        progressRequested = savedInstanceState.getBoolean(KEY_PROGRESS_REQUESTED);
	        needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
	    }
	    
	    // Lets refreshList autostart track 0 only on a fresh launch, not on recreation.
	    firstLoad = (savedInstanceState == null);
	    
	    // While the manager is already loading or expanding, no new request is sent; only a fresh
	    // start recomputes playlistExpandable, and the progress action shows during expansion.
	    if (Radio89522_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio89522_track_types,
						R.array.Radio89522_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio89522_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
	    } else {
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Radio89522_track_types,
				R.array.Radio89522_track_files);
			// Expandable playlists load from the saved JSON, accepting a copy up to 86400000 ms
			// (24 hours) old; fixed ones are built directly from the resource arrays and listed at
			// once.
			if (playlistExpandable) {
				needRefreshAction = true;
		        long freshness = (showingTrackInfo ||
		        	pendingShowTrackInfoDialog ? 0 : 86400000L);
				loadPlaylist(freshness);
			} else {
				playlist = new PlaylistBuilder(this)
					.setName("Radio89522/radio_playlist_448077_260045_89522")
					.setResources(this,
						R.array.Radio89522_track_files,
						R.array.Radio89522_track_titles,
						R.array.Radio89522_track_descriptions,
						R.array.Radio89522_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				refreshList(list);
			}
	    }

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
        ActivityHooks.onCreate(this,
            (LinearLayout) findViewById(R.id.contentLayout));
        ViewHelper.setup(this);
        
        WindowManager wm = (WindowManager) getSystemService(
        	Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
	}
	
	/**
	 * The item id is set to the raw row position and the group id to the action;
	 * onContextItemSelected adds listOffset back. Without a valid playlist index the menu gets no
	 * entries. The ringtone entry also requires hasPhone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;
        int offset = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(offset)) {
			AudioItem item = playlist.getItem(offset);
			if (item != null) {
                menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_TRACKINFO,
					info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhone()) {
				menu.add(CONTEXT_RINGTONE, info.position, 0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(CONTEXT_NOTIFICATION, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(CONTEXT_ALARM, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(CONTEXT_SHARE, info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * showDialog creates each dialog once and reuses it, so per-show content is filled in
	 * onPrepareDialog; that is why trackInfoView is kept in a field.
	 */
	@Override
	protected android.app.Dialog onCreateDialog(int id) {
		android.app.Dialog result = null;
		switch (id) {
		case DIALOG_ABOUT:
			result = AboutDialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			result = null;
			AlertDialog.Builder builder = null;
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept for onPrepareDialog, which fills it, and onSaveInstanceState, which reads its
			// scroll offset.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			builder = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickFlagListener(this))
				.setOnCancelListener(new DialogCancelFlagListener(this));
			result = builder.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadDialogListener(this));
			result = progressDialog;
			break;
		default:
			result = super.onCreateDialog(id);
		}
		return result;
	}
	
	/**
	 * The share provider gets a fresh intent each time the menu is built, so its text reflects the
	 * track at that moment.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareAvailable) {
        	MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
        		final ShareActionProvider actionProvider =
        			(ShareActionProvider) shareItem.getActionProvider();
        		if (actionProvider != null) {
        			actionProvider.setShareHistoryFileName("share_history.xml");
        			Intent intent = createShareIntent();
        			actionProvider.setShareIntent(intent);
        		}
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
	    inflater.inflate(R.menu.default_options_menu, menu);
	    // The refresh item is kept only when needRefreshAction is set; a progress request made
	    // before the menu existed is applied now.
	    if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
	        if (progressRequested) {
	        	showProgressAction();
	        }
	    } else {
	    	refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
	    }
	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running metadata load and drops the references to the service, the pending item
	 * and the art view's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
	    super.onDestroy();
	    
	    AudioService temp = audioService;
	    if (loadTask != null) {
	    	loadTask.cancel(true);
	    	loadTask = null;
	    }
	    trackInfoItem = null;
	    audioService = null;
	    if (artView != null) {
	    	artView.setImageDrawable(null);
	    	artView.setBackgroundDrawable(null);
	    	artView = null;
	    }
	}
	
	/**
	 * A tap plays the tapped row, shifted by listOffset; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Refresh saves the scroll position before expanding again, so refreshList reopens the rebuilt
	 * list at the same row.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			result = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
                    null, Radio89522.this, audioService.getClass());
                startService(intent);
			}
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null); 
			// The shuffle items return false, so the final expression still passes them to
			// ActionBarHelper and the superclass.
			result = false;
			break;
		case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null); 
			result = false;
			break;
		case R.id.repeat_mode_off:
			// Without a playlist the repeat items are left unhandled here and go on to
			// ActionBarHelper and the superclass.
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
			if (playlist != null) {
                AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
			result = true;
		}
		// Items not handled here go to ActionBarHelper first, then to the superclass.
		return (result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
	}
	
	/**
	 * The scroll position is saved on every pause, so refreshList can restore it later.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}
	
	/**
	 * For the info dialog each section (artist, album, year, stream info, description) shows its
	 * heading, line and text only when its value is non-empty. For the progress dialog it starts
	 * the metadata load that suits trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, android.app.Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Content is filled only while showingTrackInfo is set; otherwise the dialog keeps
			// what it showed before.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)
					trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null &&
							trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)
					trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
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
				TextView albumText = (TextView)
					trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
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
				TextView yearText = (TextView)
					trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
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
				TextView shoutcastText = (TextView)
					trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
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
				TextView descriptionText = (TextView)
					trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)
							trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
						    // Posted so the scroll runs after the dialog has been laid out.
						    scrollView.post(new ScrollToPositionTask(this,
						        scrollView));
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
			AudioItem item = trackInfoItem;
			if (item != null) {
			    // Live streams fetch stream metadata from their URI unless that URI last failed,
			    // in which case the dialog opens with empty metadata.
			    if (item.getTrackType().isLiveStream()) {
			        String html = item.getUri();
                    if (isNewHtml(html)) {
                		trackInfoItem = item;
		                MetadataTask2 task = new MetadataTask2(
							new RadioItemErrorListener(this, item));
		                loadTask = task;
		                task.execute(html);
		            } else {
		            	showTrackInfo(item, StreamMetadata.empty());
		            }
			    } else {
		        	trackInfoItem = item;
		        	TrackInfoLoadedCallback callback =
		        		new TrackInfoLoadedCallback(this, item);
		            // Asset tracks are read through a file descriptor under the playlist folder,
		            // e.g. folder "music" and URI "a.mp3" open "music/a.mp3"; other tracks load by
		            // URI.
		            if (item.isAsset()) {
		            	MetadataLoadTask task =
		            		new MetadataLoadTask(callback);
		            	loadTask = task;
						try {
							String path = item.getUri();
							String folder = (playlist != null ? playlist.getFolder() : null);
							if (folder != null && !"".equals(folder)) {
						        path = folder + "/" + path;
						    }
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(
									new ShowTrackInfoTask3(this, item));
							}
						}
		            } else {
		            	MetadataTask3 task = new MetadataTask3(callback);
		            	loadTask = task;
		            	task.execute(item.getUri());
		            }
			    }
			} else {
				// With no item to look up, ShowTrackInfoErrorTask is posted instead.
				if (handler != null) {
					handler.post(new ShowTrackInfoErrorTask(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    return super.onPrepareOptionsMenu(menu);
	}
	
    /**
     * For expandable playlists the manager's saved status picks the action: EXPANDED expands
     * again, SAVED reloads the JSON with the same 86400000 ms max age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
    	super.onRestart();
    	if (playlistExpandable) {
    		ActivityHooks.onRestart();
    		PlaylistStatus status = Radio89522_PlaylistManager.readStatus(this);
    		if (status == PlaylistStatus.EXPANDED) {
    			expandPlaylist();
    		} else if (status == PlaylistStatus.SAVED) {
    			loadPlaylist(86400000L);
    		}
    	}
    }
	
	/**
	 * The list state is held until onResume, where the list applies it and the field is cleared.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	    listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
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
	
	/**
	 * Marks a restart for a configuration change; onPause clears the flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
	    retainingConfig = true;
	    return super.onRetainNonConfigurationInstance();
	}
    
    /**
     * Saves the list state, pending fetch item, last failed URI, track-info fields and dialog
     * scroll offset, plus the menu flags and title; onCreate and onRestoreInstanceState read the
     * same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

	    listState = getListView().onSaveInstanceState();
	    outState.putParcelable(KEY_LIST_STATE, listState);
	    
	    if (trackInfoItem != null) {
	    	outState.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
	    }
	    
        // This key literal must match the one onCreate reads.
        outState.putString("LastBad7Html", lastBadHtml);
	    
	    outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
	    if (showingTrackInfo && trackInfoView != null) {
	    	View scrollView = trackInfoView.findViewById(R.id.scrollview);
	    	if (scrollView != null) {
	    	    // The scroll offset is written only while the dialog is showing and its scroll
	    	    // view is found.
	    	    trackInfoScrollY = scrollView.getScrollY();
	    	    outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
	    	}
	    }
	    outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
	    outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
	    outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
	    outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
	    outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
	    outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

	    outState.putBoolean(KEY_PROGRESS_REQUESTED, progressRequested);
	    outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
	    outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
	    outState.putString(KEY_STATUS_TEXT, statusText);
    }
	
	/**
	 * Binds the services once per start, guarded by both flags, registers each receiver only if it
	 * isn't registered yet, then brings the controls up to date.
	 */
	@Override
	protected void onStart() {
	    super.onStart();
	    
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        
        playerMode = PodcastPreferences.getPlaybackMode(this);
        
        if (!serviceConnected && !serviceBinding) {
        	serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START",
                null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);

            // The START intent is used only to bind the audio service; the cache service is bound
            // alongside with its own connection.
            bindService(intent, audioConnection,
                Context.BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                Context.BIND_AUTO_CREATE);
	    }
        
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
    		// Each filter also requires CATEGORY_DEFAULT, so only broadcasts matching both the
    		// action and this category reach the receiver.
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new Radio89522$AudioServiceReceiver(this);
    		if (audioServiceReceiver != null) {
    			registerReceiver(audioServiceReceiver, filter);
    		}
        }
        
        if (setRingtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter();
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver = new Radio89522$SetRingtoneReceiver(this);
    		if (setRingtoneReceiver != null) {
    			registerReceiver(setRingtoneReceiver, filter);
    		}
        }
        
        if (playlistManagerReceiver == null) {
        	IntentFilter filter = new IntentFilter();
        	filter.addAction("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		playlistManagerReceiver = new Radio89522$PlaylistManagerReceiver(this);
    		if (playlistManagerReceiver != null) {
    			registerReceiver(playlistManagerReceiver, filter);
    		}
        }
        
        // Brings the controls up to date and restarts the ticker for a paused service, because
        // broadcasts sent while the receivers were unregistered were never received.
        refreshPlaybackUi();
        if (audioService != null && isPlayingFromPlaylist() &&
        		audioService.getState() == PlaybackState.Paused) {
        	if (progressTicker != null) {
        		progressTicker.start();
        	}
        }
	}
	
	/**
	 * Undoes onStart: saves, cancels the cache task and ticker, unbinds both services and
	 * unregisters the three receivers.
	 */
	@Override
	protected void onStop() {
	    super.onStop();
	    // An expandable playlist is saved unless the manager is already saving or expanding it.
	    if (playlistExpandable && !Radio89522_PlaylistManager.isSavingOrExpanding(this)) {
	    	savePlaylist();
	    }
	    if (cacheSyncTask != null) {
	    	cacheSyncTask.cancel(true);
	    	cacheSyncTask = null;
	    }
	    if (progressTicker != null) {
	    	progressTicker.stop();
	    }
        
        // Both flags are cleared, so the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        
    	if (audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
    		audioServiceReceiver = null;
    	}
        
    	if (setRingtoneReceiver != null) {
    		unregisterReceiver(setRingtoneReceiver);
    		setRingtoneReceiver = null;
    	}
        
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        
    	if (playlistManagerReceiver != null) {
    		unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}
    	
        // Views are dropped so they are looked up afresh after a restart; hiding the progress
        // action also clears progressRequested.
        trackTitleView = null;
    	seekBar = null;
        hideProgressAction();
        ActivityHooks.onStop(this);
	}
	 
	@Override
	protected void onUserLeaveHint() {
	    AudioService service = audioService;
	}

	// The repeat mode a playlist handed to the service starts with.
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}
	
}
