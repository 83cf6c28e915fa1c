/*
 * Shows a fixed radio playlist as a list and drives playback through a bound AudioService, with
 * per-track context actions for sharing, ringtones, caching and track info. The playlist is either
 * built directly from resource arrays or loaded, expanded and saved by Radio89465_PlaylistManager,
 * which takes service intents and returns its result through a static current playlist plus a
 * broadcast. onStart binds the audio and cache services and registers four receivers, and onStop
 * releases them, so service and receiver references are live only between those calls. Title text,
 * track-info fields, the refresh spinner and the list scroll position survive in the instance
 * bundle or private preferences.
 */
package com.mivorio.dev260045.app448077;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * List activity that is also the click listener for the play, pause and stop buttons and the
 * shuffle and repeat indicators; playlist rows map to playlist indexes as listOffset plus list
 * position.
 */
public class Radio89465 extends SherlockListActivity implements View.OnClickListener {
	
    /**
     * Name of the shared preferences file that holds PLAYLIST_MODE and REPEAT_MODE. This file is
     * separate from the per-activity getPreferences file that savePosition writes.
     */
    public static final String SHARED_PREFERENCES = "com.mivorio.dev260045.app448077.AudioActivity";
    public static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    public static final String REPEAT_MODE = "REPEAT_MODE";

    /**
     * Keys under which savePosition stores the playlist's playback state name and current index in
     * the per-activity preferences.
     */
    public static final String PLAYER_STATE = "playerState";
    public static final String CURRENT_TRACK = "currentTrack";

    /**
     * -1 means the theme is not yet resolved; onCreate resolves it once, and it is later passed to
     * ActionBarHelper for the title and for action bar updates.
     */
    int themeId = -1;

    private static ThemeHelper themeHelper = new ThemeHelper();
    
    private TextView trackTitleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * The playlist this screen shows. It is replaced whenever the playlist manager broadcasts a
     * loaded or expanded playlist, and it is compared with the service's playlist by
     * isSamePlaylist to decide whether service broadcasts concern this screen.
     */
    Playlist playlist;
    private View trackInfoView;

    SeekBar seekBar;
    TextView timeCurrentView;

    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;
	AudioService audioService;
	/**
	 * audioBound and serviceStarting together keep onStart and playTrack from binding the audio
	 * service twice; onStop clears both after unbinding.
	 */
	boolean audioBound = false;
	private boolean serviceStarting = false;
	private ServiceConnection audioConnection = new PlayerServiceConnection2(this);
	
	/**
	 * Gate both the building of the context menu and the handling of its ringtone, notification
	 * and alarm items; they start false, so those items are neither added nor acted on unless the
	 * flags are changed.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;

	/**
	 * Enables the per-row share item in the context menu. shareProviderEnabled separately decides
	 * whether the options menu keeps its share action provider or removes the share item.
	 */
	private boolean shareAllowed = true;
    private boolean shareProviderEnabled = false;

	boolean blinkVisible = false;
	
	/**
	 * Created when the activity is constructed, so posted runnables run on the thread that created
	 * the activity, the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation captured at the end of onCreate; stays -1 if no default display is
	 * returned.
	 */
	private int displayRotation = -1;
	
    /**
     * Started while playback is paused and stopped in the other states and in onStop. Every stop
     * is followed by forcing the time view visible, so whatever the ticker does to that view is
     * undone when it stops.
     */
    RepeatingTask progressTicker = new RepeatingTask(new BlinkRunnable7(this));

    /**
     * Posted once, one second later, by updateNowPlaying while the service reports that it is
     * playing.
     */
    Runnable timeUpdater = new ProgressRunnable2(this);

    /**
     * Set true when a configuration change retains an instance and reset in onPause.
     */
    private boolean retainingConfig;
    
    /**
     * Added to list positions and to context menu item ids to get playlist indexes.
     */
    private int listOffset;
    /**
     * List scroll state captured in onRestoreInstanceState and applied, then cleared, in the next
     * onResume, after the adapter has been set up.
     */
    private Parcelable listState;

    /**
     * Refresh menu item, or null while the options menu has not been created or needRefreshAction
     * is false; showProgress and hideProgress put a spinner on it.
     */
    private MenuItem refreshMenuItem;
    
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
     * the bundle, and the receiver compares it with the no_track string to decide whether to blank
     * the title.
     */
    String statusText;
    
    /**
     * Marks a spinner that was requested before the refresh menu item existed; onCreateOptionsMenu
     * applies it once the item is found.
     */
    private boolean refreshInProgress;

	/**
	 * Whether the options menu keeps its refresh item. It is set when the playlist comes from the
	 * playlist manager, that is, when it can be expanded.
	 */
	private boolean needRefreshAction;

    /**
     * True when the resource arrays describe a playlist that the playlist manager must expand; it
     * decides whether onRestart and onStop call the manager at all.
     */
    private boolean playlistExpandable;

    /**
     * Running metadata task for the track info dialog; cleared when loading finishes or fails and
     * cancelled in onDestroy.
     */
    Cancelable trackInfoLoader;
    /**
     * Item whose info is being fetched. It is saved in the bundle, so a recreated activity can
     * fetch it again.
     */
    AudioItem gettingTrackInfoItem;
	/**
	 * These hold the text shown by the track info dialog; onPrepareDialog hides any section whose
	 * text is null or empty, and all of them round-trip through the instance bundle.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	private CacheRefreshTask4 cacheSyncTask;
	
    /**
     * URI for which metadata loading last failed; hasNewHtml compares against it so a live stream
     * with that URI skips the network task and shows empty metadata. Declared volatile so another
     * thread's write is seen by the UI thread.
     */
    volatile String lastBadHtml;
	
    /**
     * True while the track info dialog is showing. With gettingTrackInfoItem, it decides in
     * onCreate whether the playlist must be reloaded with a max age of 0.
     */
    boolean showingTrackInfo;
    
    /**
     * True only when onCreate ran without a saved bundle. updateListAdapter uses it to auto-start
     * track 0 at most once, and only after both the playlist and the audio service are present.
     */
    boolean firstResume;
	
	/**
	 * Bound cache service, or null. Every cache action checks it and falls back to sending an
	 * intent to AudioCacheService when it is null.
	 */
	AudioCacheService audioCacheService;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private AudioCacheServiceReceiver audioCacheServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

    /**
     * Builds the share text for an item as title followed by a bracketed list of whichever of
     * album, artist and year are non-empty. For example, title Song, album A, artist B and empty
     * year give Song (A, B). If the item shows its URI, a space and the URI are appended. Without
     * a title, the URI alone is used, and a null item gives an empty string. The result is then
     * placed into the listening_to format string.
     */
    private String getNowPlayingText(AudioItem item) {
        String title;
	    if (item != null) {
            title = item.getTitle();
	        if (title != null && title.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // The bracket is added only when at least one of the three fields exists, so a
                // bare title gets no empty parentheses.
                if ( hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (item.showsUri()) {
                    // The space is added only when the title is non-empty.
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            } else {
	        	title = item.getUri();
		        if (title == null || title.length() <= 0) {
			        title = "";
		        } else {
			        title = item.getUri();
		        }
	        }
	    } else {
	        title = "";
        }
        // Every path above leaves title non-null, so the format argument is always a string,
        // possibly empty.
        return getString(R.string.listening_to, title);
    }

	/**
	 * Receives the audio service's broadcasts and reflects them on the title, time text, seek bar,
	 * play and pause buttons and list rows. Every broadcast is ignored unless the service
	 * currently holds this screen's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Radio89465 activity;
		
		public AudioServiceReceiver(Radio89465 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Filters out broadcasts about a different playlist that the service may be playing
			// for another screen.
			if (this.activity.isPlayingPlaylist()) {
				if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
					final String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
					intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
					// valueOf throws if the STATE extra is missing or names no PlaybackState
					// constant.
					final PlaybackState state = PlaybackState.valueOf(stateName);
					switch (state) {
					// A new track is starting: the title is taken from the service, the pause
					// button is shown, and the seek bar and time are reset to zero.
					case Preparing:
						if (this.activity.audioService != null) {
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						}

						this.activity.updatePlayPauseButtons(true);
						// Stopping the ticker and forcing the time view visible clears any state
						// left by a previous pause.
						if (this.activity.progressTicker != null && this.activity.timeCurrentView != null) {
							this.activity.progressTicker.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setTimeText("0:00");
						break;
					// On Playing, the title and time are refreshed from the service and the pause
					// button is shown.
					case Playing:
						this.activity.updateNowPlaying();

						this.activity.updatePlayPauseButtons(true);
						if (this.activity.progressTicker != null && this.activity.timeCurrentView != null) {
							this.activity.progressTicker.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}

						break;
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts the ticker; the other three states
						// stop it.
						if (this.activity.progressTicker != null) {
							this.activity.progressTicker.start();
						}

						break;
					case Stopped:
						// onStop nulls seekBar, so it is looked up again here before being reset.
						if (this.activity.seekBar == null) {
							this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
						}
						if (this.activity.seekBar != null) {
							this.activity.seekBar.setProgress(0);
						}
						this.activity.setTimeText("0:00");

						this.activity.updatePlayPauseButtons(false);
						if (this.activity.progressTicker != null && this.activity.timeCurrentView != null) {
							this.activity.progressTicker.stop();
							this.activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// After a stop, the title is blanked unless it already shows the no_track
						// text, so a stopped player shows no stale track name.
						if (this.activity.statusText != null
								&& !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							this.activity.setTrackTitle("");
						}
						break;
					default:
						break;
					}
					// Rows are redrawn after every state change so the list reflects the new
					// playing state.
					final BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek position sets the bar's progress directly and is formatted as the
					// time text by TimeFormatter; a missing extra counts as 0.
					final int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					if (this.activity.seekBar != null) {
						this.activity.seekBar.setProgress(position);
						this.activity.setTimeText(TimeFormatter.format(position));
					} else {
						this.activity.setTimeText(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					final String titleText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
					String displayTitle;
					// Empty or missing text shows no_track. A non-empty text is blanked if the
					// service is stopped and the title is not already no_track, which agrees with
					// the Stopped case above.
					if (titleText != null && titleText.length() != 0) {
						if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped
								&& this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
							displayTitle = "";
						} else {
							displayTitle = titleText;
						}
					} else {
						displayTitle = this.activity.getString(R.string.no_track);
					}
					this.activity.setTrackTitle(displayTitle);
				} else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
					// Track changes need no handling on this screen.
				} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
					// Error text replaces the title; a broadcast with no message leaves the title
					// as it is.
					final String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						this.activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Any of the LOADED, DOWNLOADED or DELETED cache broadcasts it is registered for starts a full
	 * cache resync; the action is not inspected.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Radio89465 activity;

		public AudioCacheServiceReceiver(Radio89465 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A loaded, downloaded or deleted file changes the rows' cache state.
			this.activity.startCacheSync();
		}
		
	}
	
	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR actions of SetRingtoneService.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Radio89465 activity;
		
		public SetRingtoneReceiver(Radio89465 activity) {
			super();
			
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
			} else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
				
			}
		}
	}
	
	/**
	 * Sets the track at position as a ringtone, notification or alarm sound through
	 * SetRingtoneService. Checks run in order: external storage mounted, playlist present, valid
	 * index, not a live stream, and telephony present when the type is TYPE_RINGTONE. The first
	 * failing check shows a toast naming the problem.
	 */
	private void setRingtone(int position, int ringtoneType) {
		AudioItem item;
		
		// mounted is the value of Environment.MEDIA_MOUNTED, so the action needs writable external
		// storage.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			item = null;
			
			if (this.playlist != null) {
				if (this.playlist.isValidIndex(position)) { 
					item = this.playlist.getItem(position);
				}
				
				if (item != null) {
					// Live streams have no file to copy, so the toast names the sound type that
					// could not be set.
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The service gets the item, the playlist folder and the sound type.
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	private boolean hasTelephony() {
		boolean hasTelephony;
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		hasTelephony = telephonyManager == null;
		if (!hasTelephony) {
			// A phone type other than PHONE_TYPE_NONE counts as telephony.
			final int phoneType = telephonyManager.getPhoneType();
			hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return hasTelephony;
	}
	
	/**
	 * Turns one of the three RingtoneManager types into a display name for toasts.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = this.getString(R.string.alarm_sound);
			break;
		// Only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM are accepted; setRingtone passes
		// only these.
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Applies results from Radio89465_PlaylistManager. Loaded and expanded playlists replace the
	 * screen's playlist and are pushed to the audio service. A playlist not found on load triggers
	 * an expansion, and an expansion error only hides the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio89465 activity;
		
		public PlaylistManagerReceiver(Radio89465 activity) {
			super();
			
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean audioServiceIsPlaying;

				// Worked out before the playlist field is replaced, so it compares against the old
				// playlist: true when the service has no playlist or holds the same one as this
				// screen.
				if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
					audioServiceIsPlaying = true;
				} else {
					audioServiceIsPlaying = false;
				}

				// A loaded playlist always starts with repeat OFF; its playlist mode comes from
				// preferences through getPlaylistMode.
				final RepeatMode repeatMode = RepeatMode.OFF;
				final PlaylistMode playlistMode = this.activity.getPlaylistMode();
				// The manager returns the playlist through its static current playlist, not
				// through the intent, so this reads whatever the manager last set.
				final Playlist loadedPlaylist = Radio89465_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					this.activity.playlist = loadedPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					// Carries the service's current track into the new list before the adapter is
					// rebound, so the adapter shows the synced index.
					this.activity.syncServicePlaylist(this.activity.playlist);
				
					this.activity.updateListAdapter(this.activity.getListView());
					this.activity.savePlaylist();
					// Uses the value computed before the swap to hand the new playlist to the
					// service again.
					if (audioServiceIsPlaying) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.updatePlaylist();
					}
				
					this.activity.updateNowPlaying();
					// A restored paused session restarts the ticker, as onStart does.
					if (this.activity.audioService != null && this.activity.isPlayingPlaylist()) {
						if (this.activity.audioService.getState() == PlaybackState.Paused) {
							if (this.activity.progressTicker != null) {
								this.activity.progressTicker.start();
							}
						}
					}
					this.activity.startCacheSync();
				}
			} else if ("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No stored playlist, so one is built by expansion; its result arrives as
				// PLAYLIST_EXPANDED.
				this.activity.expandPlaylist();
			} else if ("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same as the loaded case, but without savePlaylist here, because expandPlaylist
				// already asks the manager to save after expanding.
				boolean audioServiceIsPlaying;

				if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
					audioServiceIsPlaying = true;
				} else {
					audioServiceIsPlaying = false;
				}

				final RepeatMode repeatMode = RepeatMode.OFF;
				final PlaylistMode playlistMode = this.activity.getPlaylistMode();
				final Playlist expandedPlaylist = Radio89465_PlaylistManager.getCurrentPlaylist();
				if (expandedPlaylist != null) {
					this.activity.playlist = expandedPlaylist;
					this.activity.playlist.setRepeatMode(repeatMode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					this.activity.syncServicePlaylist(this.activity.playlist);

					this.activity.updateListAdapter(this.activity.getListView());
					if (audioServiceIsPlaying) {
						this.activity.audioService.setPlaylist(this.activity.playlist);
						this.activity.audioService.updatePlaylist();
					}
					this.activity.startCacheSync();
				}
				
				// The spinner that expandPlaylist started is hidden even when no playlist came
				// back.
				this.activity.hideProgress();
			} else if ("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.ERROR".equals(action)) {
				// Status name from the manager; valueOf throws if it names no PlaylistStatus.
				final String statusText = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					final PlaylistStatus status = PlaylistStatus.valueOf(statusText);
					switch (status) {
					case ERROR_EXPANDING:
						this.activity.hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Asks the playlist manager service to load the stored playlist file. maxAge is passed in
	 * milliseconds as MAX_AGE_MILLISECS: onCreate passes 0 when track info is pending and
	 * otherwise 24 * 60 * 60 * 1000 = 86,400,000, one day. The answer comes back as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		final Intent intent = new Intent(this, Radio89465_PlaylistManager.class);
		intent.setAction("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.action.LOAD");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89465_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Binds the playlist to the list, restores the saved scroll position and, on the first resume
	 * of a fresh activity, may start playback. The first call creates a PlaylistAdapter on the row
	 * layout; later calls only swap the adapter's playlist.
	 */
	@SuppressWarnings("deprecation")
	private void updateListAdapter(final ListView listView) {
    	if (listView != null) {
    		if (getListAdapter() == null) {
    			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89465));
    		} else {
    			final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    			if (adapter != null) {
    				adapter.setPlaylist(this.playlist);
    			}
    		}
    		
            // Index and top are written by savePosition; a missing value defaults to 0, which puts
            // the list at its top.
            final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    		if (preferences != null) {
                final int index = preferences.getInt("listIndex", 0);
    			final int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);

			}

	        // If the service is not bound yet, firstResume stays true, so a later call after
	        // binding can still auto-start.
	        if (this.firstResume && this.playlist != null && this.audioService != null) {
    	        // Worked cases: idle service gives playback; service playing gives none; service
    	        // stopped holding this playlist gives none; service stopped holding another
    	        // playlist gives playback.
    	        boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	    	    // && binds tighter than ||. Playback starts at track 0 when the service is idle, or
	    	    // when it is not playing and holds a different playlist.
	    	    if (this.audioService.isIdle() || !this.audioService.isPlaying() && !samePlaylist) {
	    	        this.playTrack(0);
	    	    }
            	// Cleared whether or not playback started, so the auto-start is tried at most
            	// once.
            	this.firstResume = false;
	        }
    	}
	}

	/**
	 * Finishes a track-info fetch: both the loader and the pending item are cleared, then
	 * PreparePlaybackRunnable is posted to the UI thread with the item and its metadata.
	 */
	void loadTrackInfo(AudioItem item, StreamMetadata metadata) {
		this.trackInfoLoader = null;
		this.gettingTrackInfoItem = null;
		if (this.handler != null) {
			this.handler.post(new PreparePlaybackRunnable(this, item, metadata));
		}
	}

	/**
	 * Fills the track-info fields for a live stream. With metadata, the title becomes the item
	 * title, two line separators and the current song, when the song is known. The stream text
	 * lists online or offline from a non-zero status, current and unique listeners, peak, maximum
	 * and bitrate, one per line. Without metadata, only the title is set.
	 */
	void setStreamTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference here, so only that exact instance counts
		// as no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			if (metadata.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + NEW_LINE + NEW_LINE + metadata.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? this.getString(R.string.metadata_status_online)
							: this.getString(R.string.metadata_status_offline))
					.append(NEW_LINE)
					.append(this.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(NEW_LINE)
					.append(this.getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(NEW_LINE)
					.append(this.getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(NEW_LINE)
					.append(this.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year, so these are emptied and the dialog hides their
		// sections; the description still comes from the item.
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Matches the rows' cache state to the cache and the player, in the background.
	 */
	final void startCacheSync() {
		// The previous sync is cancelled first, so only the newest task updates the rows.
		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
		}
		// A new task object is made on each call.
		this.cacheSyncTask = new CacheRefreshTask4(this);
		this.cacheSyncTask.execute();
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the cache's
	 * local path for that URI exists. A null URI or an unbound cache gives false without touching
	 * the file system.
	 */
	boolean isCached(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Carries the audio service's current track over to the given playlist and hands it to the service.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service or a new playlist nothing happens. If the service has no playlist, the
		// new one is handed over with no index or state copied.
		if (this.audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service's playlist equals this screen's current playlist, the index
				// step is skipped and only the playback state is copied.
				if (!servicePlaylist.equals(this.playlist)) {
					// A different list that isSamePlaylist does not match is left alone: the
					// service keeps its own playlist and the method returns without handing
					// anything over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if its item is still the service's
					// current item. Otherwise the current item is looked up in the new list, first
					// by item and then by URI. For example, a track at index 3 in the old list and
					// index 5 in the new one makes index 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
						final AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or any other invalid index leaves the new playlist's current
					// index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's state, so rows show it as playing or
				// paused.
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			// The service then reloads the playlist it was just given.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.updatePlaylist();
		}
	}

	/**
	 * Starts a rebuild of the playlist from the resource arrays in the playlist manager service.
	 * An empty, named playlist is built first and published as the manager's current playlist, and
	 * the EXPAND intent carries the resource ids, the file name and a request to save afterwards.
	 * The result arrives as PLAYLIST_EXPANDED or ERROR, either of which hides the spinner shown
	 * here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(getApplicationContext(), Radio89465_PlaylistManager.class);
		intent.setAction("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.action.EXPAND");

        // Unlike onCreate's non-expandable path, no resources are set on the builder; the manager
        // fills the playlist from the arrays named in the intent.
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist = builder.setName("Radio89465/radio_playlist_448077_260045_89465")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName()).build();

	    if (playlist != null) {
	        // Published before startService so the manager finds it when it handles EXPAND.
	        Radio89465_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89465_track_files);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89465_track_titles);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89465_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89465_track_types);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89465_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
	    } else {
            // When no playlist could be built, the list is rebound to the existing playlist after
            // the toast.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        updateListAdapter(getListView());
	    }
	}

	/**
	 * Resolves the playlist mode in order: the stored preference, then this screen's playlist,
	 * then the service, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		final String modeName = this.getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE).getString(PLAYLIST_MODE, null);
		// valueOf throws if the stored name matches no PlaylistMode constant.
		PlaylistMode mode = modeName != null ? PlaylistMode.valueOf(modeName) : null;
    	if (mode == null) {
    		if (this.playlist != null) {
    			mode = this.playlist.getPlaylistMode();
    		} else if (this.audioService != null) {
    			mode = this.audioService.getPlaylistMode();
    		} else {
    			mode = PlaylistMode.SEQUENTIAL;
    		}
    	}
		return mode;
	}
	
	/**
	 * Stores the title in statusText even when no view is found, so it can be saved and reapplied
	 * later. The view is looked up again whenever playTrack or onStop has cleared the reference.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		
		if (this.trackTitleView == null) {
	        this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
	}
	
	/**
	 * Looks up the time view lazily, since receivers may call this before the view reference is
	 * set.
	 */
	void setTimeText(String timeText) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}
		
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(timeText);
		}
	}
	
	/**
	 * Refreshes the title, time text and buttons from the service, but only when it holds this
	 * screen's playlist.
	 */
	@SuppressWarnings("deprecation")
	final void updateNowPlaying() {
		if (this.audioService != null && this.isPlayingPlaylist()) {
			if (this.audioService.hasCurrentTrack()) {
				// The title is pushed only when the view reference was cleared, as playTrack and
				// onStop do, so a screen coming back shows the service's text while live updates
				// come through broadcasts.
				if (this.trackTitleView == null) {
			        this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				
				// A position of -1 means the service has none, shown as 0:00.
				final int time = this.audioService.getPosition();
				if (time != -1) {
					this.setTimeText(TimeFormatter.format(time));
				} else { 
					this.setTimeText("0:00");
				}
				
				// Schedules one run of timeUpdater a second later, and only while the service is
				// playing.
				if (this.audioService.isPlaying() && this.timeCurrentView != null) {
					this.timeCurrentView.postDelayed(this.timeUpdater, 1000);
				}
			} else {
				this.setTimeText("0:00");
			}
			
			// Buttons are updated for both the track and no-track cases.
			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}
	
	/**
	 * Shows either the play or the pause button. Pause is shown only when requested and the
	 * service holds this playlist. Each button is looked up lazily and its visibility is set to
	 * the opposite of the other's.
	 */
	private void updatePlayPauseButtons(boolean showPauseButton) {
		// A request to show pause is dropped when the service plays another playlist, so this
		// screen offers play instead.
		if (showPauseButton && this.isPlayingPlaylist()) {
			showPauseButton = true;
		} else {
			showPauseButton = false;
		}
    	if (this.playButton == null) {
    	    this.playButton = (ImageButton) this.findViewById(R.id.play);
    	}
    	if (this.playButton != null) {
	        if (showPauseButton) {
	        	this.playButton.setVisibility(View.GONE);
	        } else {
	        	this.playButton.setVisibility(View.VISIBLE);
	        }
    	}
    	
	    if (this.pauseButton == null) {
		    this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
	    }
		if (this.pauseButton != null) {
	        if (showPauseButton) {
	        	this.pauseButton.setVisibility(View.VISIBLE);
	        } else {
	        	this.pauseButton.setVisibility(View.GONE);
	        }
		}
    }
	
    /**
     * Tells whether the audio service currently holds this activity's playlist.
     * @return Whether the service's playlist matches this activity's playlist.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null 
        && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Stores the list scroll position and the playlist's state for the next updateListAdapter
     * call.
     */
    private void savePosition() {
        // Remember where we are in the list
        final int index = this.getListView().getFirstVisiblePosition();
        // The top of the first visible row keeps the pixel offset, so setSelectionFromTop can
        // restore a partly scrolled row; an empty list gives 0.
        final View v = this.getListView().getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();  
        final SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
            	editor.putInt("listIndex", index);
            	editor.putInt("listTop", top);
                // Playback state and current index are saved only when a playlist exists.
                if (this.playlist != null) {
                    editor.putString(PLAYER_STATE, this.playlist.getPlaybackState().name());
                    editor.putInt(CURRENT_TRACK, this.playlist.getCurrentIndex());
                }
                // commit writes synchronously before onPause returns.
                editor.commit();
            }
        }
    }

    /**
     * Builds the plain-text share intent for the options menu. Text is chosen in order: the
     * service's now-playing text, unless it is empty or no_track, with the item's URI appended
     * when it is shown; then the playlist's current item through getNowPlayingText; finally
     * listening_to with the action bar title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        // With a track in the service, the URI is appended even when the now-playing text was
        // rejected, so shareText may be just the URI.
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            shareText = this.getNowPlayingText(this.playlist.getCurrentItem());
        }
        // The action bar title fallback makes sure the shared text is never empty.
        if (shareText.length() == 0) {
            shareText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    /**
     * Shows the refresh spinner now if the menu item exists. Otherwise it records the request, and
     * onCreateOptionsMenu applies it once the item is created.
     */
    private void showProgress() {
    	if (this.refreshMenuItem != null) {
	    	this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    	this.refreshInProgress = false;
    	} else {
    		this.refreshInProgress = true;
    	}
	}
    
    /**
     * Clears both the visible spinner and any pending request.
     */
    final void hideProgress() {
    	if (this.refreshMenuItem != null) {
    		this.refreshMenuItem.setActionView(null);
    	}
    	this.refreshInProgress = false;
    }
    
    /**
     * Asks the playlist manager to save this playlist to the JSON file. The playlist goes through
     * the manager's static current playlist, so it is set before the service is started.
     */
    final void savePlaylist() {
    	final Intent intent = new Intent(this, Radio89465_PlaylistManager.class);
		intent.setAction("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.action.SAVE");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89465_playlist.json");
		Radio89465_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}
	
	/**
	 * Forwards to the base class only.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Lets ActivityHooks react before the default back handling finishes the activity.
	 */
	@Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches control clicks by view id. Play, pause and stop go to the service as intents, and
	 * play first hands over this screen's playlist. Previous and next go to the service when it
	 * holds this playlist and otherwise only move this playlist's current index. The shuffle and
	 * repeat indicators toggle and cycle the stored modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			// Play sends the playlist's current index as TRACK_INDEX, or 0 without a playlist; a
			// null service leaves the click with no effect.
			if (id == R.id.play) {
				if (this.audioService == null) {
	
				} else {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.updatePlaylist();
					Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService == null) {
				
				} else {
					startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService == null) {
	
				} else {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays another playlist, previous and next move only this list's
				// selection and redraw the rows, without sending anything to the service.
				if (this.isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				} else {
					if (this.playlist != null) {
						this.playlist.previous();
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (this.isPlayingPlaylist()) {
					startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				} else {
					if (this.playlist != null) {
						this.playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a tap turns shuffle off.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
				// stored value, which defaults to OFF.
				RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE).getString(REPEAT_MODE, RepeatMode.OFF.name()));
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			} 
		}
	}

	/**
	 * Runs a context menu choice: the item's group id selects the action and its item id is the
	 * list position, so the playlist index is listOffset plus that id. An id of -1 and unknown
	 * groups are passed to the base class. Every known group returns true even when its checks
	 * stop the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int id = item.getItemId();
		
		if (id != -1) {
			final int index = this.listOffset + id;
			final int groupId = item.getGroupId();
			switch (groupId) {
			// Groups 1 to 3 set the row as ringtone, notification or alarm sound, each only when
			// its allow flag is set.
			case 1:
				if (this.ringtoneAllowed) {
					this.setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (this.notificationAllowed) {
					this.setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (this.alarmAllowed) {
					this.setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Share builds its text from the chosen row rather than the playing track, falling
			// back to the action bar title if that text is empty.
			case 4:
				if (this.shareAllowed) {
					Intent intent = null;
					
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							String nowPlaying = this.getNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Track info records the item and shows the downloading dialog; onPrepareDialog for
			// that dialog starts the actual fetch.
			case 6:
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						this.gettingTrackInfoItem = audioItem;
						this.showDialog(TRACK_INFO_DOWNLOADING_DIALOG);
					}
				}
				break;
			// Groups 11 and 12 download a cacheable non-stream item, 11 with autoplay and 12
			// without. With no bound cache service, the same request goes as a DOWNLOAD intent to
			// AudioCacheService.
			case 11:
				if (this.playlist != null) {
					final AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (this.audioCacheService == null) {
							Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
							this.startService(intent);
						} else {
							this.audioCacheService.download(audioItem.getUri(), false, true);
						}
					}
				}
				break;
			case 12:
				if (this.playlist != null) {
					final AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (this.audioCacheService == null) {
							Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
							this.startService(intent);
						} else {
							this.audioCacheService.download(audioItem.getUri(), false, false);
						}
					}
				}
				break;
			// Cancelling a download needs the bound cache service; without it nothing happens.
			case 13:
				if (this.playlist != null && this.audioCacheService != null) {
					final AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						this.audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the row.
			case 14:
				this.playTrack(index);
				break;
			case 15:
				this.playTrack(index);
				break;
			// Pause and stop in groups 16 and 17 act only when the row is the current track of the
			// playlist the service holds. Auto-resume is turned off before the intent is sent.
			case 16:
				if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
				&& this.playlist.isCurrentIndex(index)) {
					this.audioService.updatePlaylist();
					this.audioService.setAutoResume(false);
					Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				break;
			case 17:
				if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())
				&& this.playlist.isCurrentIndex(index)) {
					this.audioService.updatePlaylist();
					this.audioService.setAutoResume(false);

					Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
					this.startService(intent);
				}
				break;
			// For the playing row, the player is released and the item's cache priority is set to
			// 0. For any other row, only the priority is reset, and only when the cache service is
			// bound. Rows are redrawn whenever something changed.
			case 18:
				if (this.audioService != null && this.playlist != null) {
					boolean updateListView = false;
					
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist())
					&& this.playlist.isCurrentIndex(index)) {
						this.audioService.updatePlaylist();
						this.audioService.setAutoResume(false);
						
						this.audioService.releasePlayer();
						
						if (this.audioCacheService != null) {
							this.audioCacheService.setPriority(this.playlist.getItemUri(index), 0);
						}
						
						updateListView = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setPriority(this.playlist.getItemUri(index), 0);
						updateListView = true;
					}
					
					if (updateListView) {
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Delete uses the bound cache service if present, otherwise sends a DELETE intent to
			// AudioCacheService.
			case 19:
				if (this.playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (this.audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
		    				intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
		    				this.startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			
			handled = true;
		} else {
			handled = super.onContextItemSelected(item); 
		}

		return handled;
	}
	
	/**
	 * Builds the screen and chooses how the playlist is obtained. If the playlist manager is idle
	 * and the resources describe an expandable playlist, the stored file is loaded. If they do
	 * not, the playlist is built directly from the resource arrays. If the manager is busy, its
	 * pending broadcast will supply the playlist. Saved bundle values are restored before that
	 * choice, because they change the load's max age.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean getTrackInfo = false;
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);

		// The control bar is a ViewStub filled with the radio controls layout; if inflation
		// returns nothing, the stub is hidden.
		final ViewStub viewStub = (ViewStub) this.findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID, so the inflated controls keep the id from their own layout.
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();
			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) view.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {
                        // Keep the default text color.
                    }
				}
			}
		}
		
        // Buttons are looked up once here and their clicks routed to onClick.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        
        // themeId is resolved only if still -1, then used to theme the action bar.
        if (this.themeId == -1) {
        	this.themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.resolve(this, "classic"));
        	ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        } 
        
        // Long presses on rows open the context menu built in onCreateContextMenu.
        final ListView listView = this.getListView();
        this.registerForContextMenu(listView);
		
        final View frostingView = this.findViewById(R.id.background_frosting);
        if (frostingView != null) {
        	// Semi-transparent dark gray.
		    frostingView.setBackgroundColor(2134061875);
        }
		
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending or visible track-info dialog means fresh data is needed, so the playlist
            // load below uses a max age of 0.
            getTrackInfo = this.showingTrackInfo || this.gettingTrackInfoItem != null;
			
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
            // A saved title is reapplied so the control bar shows it before the service
            // reconnects.
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
            	this.setTrackTitle(this.statusText);
            }
            
			// Refresh state is restored so a spinner requested before recreation is applied when
			// the menu is built.
			this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// A bundle means recreation, so auto-start in updateListAdapter is limited to fresh
		// starts.
		this.firstResume = savedInstanceState == null;

		if (!Radio89465_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio89465_track_types, R.array.Radio89465_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is one day in milliseconds; 0 is passed when track info must
				// be refetched.
				this.loadPlaylist(getTrackInfo ? 0 : 24 * 60 * 60 * 1000);
			} else {
                // The non-expandable playlist is built synchronously with the same name, modes and
                // owner as in expandPlaylist, but with resources set, and is bound immediately.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                this.playlist = builder.setName("Radio89465/radio_playlist_448077_260045_89465")
                        .setResources(this, R.array.Radio89465_track_files, R.array.Radio89465_track_titles,
                                R.array.Radio89465_track_descriptions, R.array.Radio89465_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName()).build();

				this.updateListAdapter(listView);
			}
		} else {
			// On recreation the flags come from the bundle. On a fresh start they are worked out
			// here, because the manager is busy and its broadcast will deliver the playlist.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio89465_track_types, R.array.Radio89465_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			// An expansion already in progress shows the spinner, pending until the menu exists.
			if (Radio89465_PlaylistManager.isExpanding(this)) {
				this.showProgress();
			}
		}
		
        // Volume keys on this screen adjust the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ViewHelper.setup(this);
        
        final WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        if (display != null) {
        	this.displayRotation = display.getRotation();
        }
	}
    
    /**
     * Builds the context menu for a row at listOffset plus its position, only for a valid index.
     * Each item's id is the raw list position and its group id names the action, which
     * onContextItemSelected decodes. A null item still gets a generic header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int indexToUse = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(indexToUse)) {
            final AudioItem item = this.playlist.getItem(indexToUse);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                // Track info is offered only when the row has an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
	            menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

			// The ringtone item additionally needs telephony.
			if (this.ringtoneAllowed && this.hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
                    
            if (this.notificationAllowed) {
            	menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            
            if (this.alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            
            if (this.shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
	
	/**
	 * Creates the three dialogs this screen uses: the indeterminate progress dialog while track
	 * info is fetched, the track info dialog and, for id 0, the about dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch(id) {
		case TRACK_INFO_DOWNLOADING_DIALOG:
            final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            // Cancelling the progress dialog goes to CancelTaskListener5 with this activity.
            progressDialog.setOnCancelListener(new CancelTaskListener5(this));
            dialog = progressDialog;
			break;
		case TRACK_INFO_DIALOG:
            // The inflated view is kept in trackInfoView, so onPrepareDialog and
            // onSaveInstanceState can reach its fields and scroll view.
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title)
                    .setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                    .setOnCancelListener(new CancelDismissListener(this));
            dialog = builder.create();
			break;
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
			
		return dialog;
	}
	
	/**
	 * Builds the options menu from the radio menu, then the default menu. The share item is backed
	 * by a provider holding the current share intent when shareProviderEnabled, and is removed
	 * otherwise. The refresh item is kept only when needRefreshAction.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = this.getSupportMenuInflater();
		
	    menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (this.shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once here, at menu creation.
                    shareProvider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

	    menuInflater.inflate(R.menu.default_options_menu, menu);
	    
	    // A spinner requested before the menu existed is applied as soon as the refresh item is
	    // found.
	    if (this.needRefreshAction) {
	    	this.refreshMenuItem = menu.findItem(R.id.refresh);
	    	if (this.refreshInProgress) {
	    		this.showProgress();
	    	}
	    } else {	    	
	    	this.refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }

	    return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info task, drops the pending item and the service reference, and
	 * clears the background image and drawable.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
        ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService audioService = this.audioService;
		if (this.trackInfoLoader != null) {
			this.trackInfoLoader.cancel(true);
			this.trackInfoLoader = null;
		}
		this.gettingTrackInfoItem = null;

		this.audioService = null;
		if (this.backgroundView != null) {
			this.backgroundView.setImageDrawable(null);
			this.backgroundView.setBackgroundDrawable(null);
			this.backgroundView = null;
		}
	}

	/**
	 * Plays the tapped row at listOffset plus its position; a negative index skips playback but
	 * still reaches the base class.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		final int index = this.listOffset + position;
		
		if (index >= 0) {
			this.playTrack(index);
		} 
		
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * Makes index the current track and asks the service to play it. The playlist index is set
	 * first, so the service receives a playlist already pointing at the track. Nothing is sent if
	 * the adapter row is null or no service is bound.
	 */
	void playTrack(int index) {
		if (this.playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// The adapter is read at index itself, without subtracting listOffset.
		final AudioItem selectedItem = (AudioItem) this.getListAdapter().getItem(index);
		if (selectedItem != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.updatePlaylist();
			// Auto-resume is switched off before the play intent, as in the pause and stop context
			// actions.
			this.audioService.setAutoResume(false);

			Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
            this.startService(intent);

			// Clearing the view reference makes updateNowPlaying push the service's title again.
			this.trackTitleView = null;
			// If the service is not bound yet, the same play intent is used to bind it; otherwise
			// the screen is refreshed at once.
			if (!this.audioBound) {
				this.serviceStarting = true;
                this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				this.updateNowPlaying();
			}
		}
	}
	
	/**
	 * Applies the repeat mode to the service and the playlist, stores its name under REPEAT_MODE,
	 * and toasts the message if one is given; menu callers pass null for no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		final SharedPreferences sharedPreferences = this.getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

	/**
	 * Applies the playlist mode to this playlist and to the service's playlist, which may be a
	 * different object, then stores the name under PLAYLIST_MODE and toasts if a message is given.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(playlistMode);
		}
		AudioService audioService = this.audioService;
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(playlistMode);
		}
		final SharedPreferences sharedPreferences = this.getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

    /**
     * Reuses one Toast, so quick repeated taps replace the shown text instead of queueing toasts.
     */
    private void showToast(String message) {
		if (message != null && message.length() > 0) {
	        if (this.toast == null) {
	            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        }
	        if (this.toast != null) {
	        	this.toast.setText(message);
		        this.toast.show();
	        }
		}
    }

	/**
	 * Handles the screen's options items. Anything left unhandled goes to ActionBarHelper and then
	 * to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
        // Refresh saves the scroll position first, so the list can return to it when the expanded
        // playlist is rebound.
        case R.id.refresh:
        	this.savePosition();
			this.expandPlaylist();
			handled = true;
        	break;
		case R.id.stop:
			if (this.audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			} 
			handled = true;
			break;
        case R.id.share:
        	startActivity(this.createShareIntent());
            handled = true;
            break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// Go to current track only shows the no_current_track toast.
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		
		if (!handled) {
			// Fall back to the default handling.
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * Saves the list position and playlist state every time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		this.savePosition();
		this.retainingConfig = false;
	}
	
	/**
	 * Fills the track info dialog from the stored fields, or starts the fetch when the downloading
	 * dialog is about to show. The fetch depends on the item: live streams use MetadataTask2,
	 * assets use MetadataLoadTask on an asset file descriptor, and other items use MetadataTask3.
	 * Each task is kept in trackInfoLoader.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Only filled while showingTrackInfo is set and the view exists; each section's heading,
		// line and text are hidden together when its text is empty.
		if (id == TRACK_INFO_DIALOG) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
                    // A missing title shows the track_has_no_title text, not an empty line.
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(this.trackInfoTitle);
                    }
                }
                		
				final View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
                final View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
				final TextView artistTextView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(this.trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
	                if (artistHeadingView != null) {
		                artistHeadingView.setVisibility(View.GONE);
	                }
	                if (artistLineView != null) {
		                artistLineView.setVisibility(View.GONE);
	                }
	                if (artistTextView != null) {
		                artistTextView.setVisibility(View.GONE);
	                }
                }

				final View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
	            final View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
				final TextView albumTextView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(this.trackInfoAlbum);
		                albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
		            }
                }

                final View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
                final View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
                final TextView yearTextView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(this.trackInfoYear);
		                yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
		            }
                }

                final View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastTextView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(this.trackInfoShoutcast);
		                shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
		            }
                }
                
                final View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionTextView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                    	descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(this.trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
                    
                        // The scroll is posted to the scroll view's queue, so it runs after the
                        // description text has been set.
                        final ScrollView subScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (subScrollView != null) {
						    subScrollView.post(new ScrollToRunnable2(this, subScrollView));
					    }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
				}
			}
		} else if (id == TRACK_INFO_DOWNLOADING_DIALOG) {
            // The item is read from the field set by the context menu or restored from the bundle;
            // without one, the error runnable is posted.
            final AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
                    // A stream whose URI matches lastBadHtml skips the network task and shows
                    // empty metadata at once.
                    if (this.hasNewHtml(item.getUri())) {
                        gettingTrackInfoItem = item;
						LoadCallbackHandler callback = new LoadCallbackHandler(this, item);
                        MetadataTask2 task = new MetadataTask2(callback);
						this.trackInfoLoader = task;
                        task.execute(item.getUri());
                    } else {
		                this.loadTrackInfo(item, StreamMetadata.empty());
                    }
				} else {
                    this.gettingTrackInfoItem = item;
                    final TrackInfoCallbackHandler callback = new TrackInfoCallbackHandler(this, item);
					// Asset paths are folder/uri when the playlist has a non-empty folder. For
					// example, folder radio and uri a.mp3 give radio/a.mp3, and an empty folder
					// gives a.mp3.
					if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
						this.trackInfoLoader = task;
						try {
                            String audioItemFilename = item.getUri();
                            String folderName = this.playlist != null ? this.playlist.getFolder() : null;
                            String audioFilename = audioItemFilename;
                            if (folderName != null && !"".equals(folderName)) {
                                audioFilename = folderName + "/" + audioItemFilename;
                            }

							task.execute(this.getAssets().openFd(audioFilename));
						} catch (IOException ex) {
							ex.printStackTrace();
							// If the asset cannot be opened, the loader and item are cleared and
							// ResetTrackInfoRunnable2 is posted.
							this.trackInfoLoader = null;
                            this.gettingTrackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ResetTrackInfoRunnable2(this, item));
                            }
						}
					} else {
                        MetadataTask3 task = new MetadataTask3(callback);
						this.trackInfoLoader = task;
						
                        task.execute(item.getUri());
					}
				}
			} else {
                if (this.handler != null) {
                    this.handler.post(new ShowTrackErrorRunnable(this));
                }
			}
		}
	}

    /**
     * False for null and for the value stored in lastBadHtml; callers pass a stream URI.
     */
    boolean hasNewHtml(String html) {
        return html != null && !html.equals(this.lastBadHtml);
    }

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * On return to the screen, an expandable playlist is refreshed according to the manager's
	 * stored status: EXPANDED expands again, SAVED reloads with a one-day max age, and any other
	 * status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
            ActivityHooks.onRestart();
			final PlaylistStatus playlistStatus = Radio89465_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				this.loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	/**
	 * Holds the saved list state until onResume, because the adapter may not be bound yet at this
	 * point.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		this.listState = savedInstanceState.getParcelable("listState");
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so later resumes keep the user's current scroll.
		if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}

        ActivityHooks.onResume(this);
    }

	/**
	 * Marks a configuration change in progress; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the list state and all track-info, title and refresh fields under the keys that
	 * onCreate and onRestoreInstanceState read back, so each key here must match its reader.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Save current ListView scroll and selection positions
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);		

		// The pending item is written only when a fetch is outstanding, so a recreation without
		// one restores null.
		if (this.gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is captured only while the track info dialog is showing; otherwise the
        // key is left out and onCreate reads 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
	        final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
	        if (scrollView != null) {
		        this.trackInfoScrollY = scrollView.getScrollY();
		        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
	        }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

        outState.putString("StatusText", this.statusText);
	}
	
	/**
	 * Cleared after unbinding in onStop; onStart binds the cache service only while it is false.
	 */
	boolean cacheServiceBound;
	/**
	 * Connects the screen to its services and broadcasts while it is visible. It binds the audio
	 * service with a START intent unless bound or already binding, binds the cache service, and
	 * registers each receiver only if its field is null, so repeated starts never register twice.
	 * It then refreshes the now-playing display.
	 */
	@Override
	protected void onStart() {
		super.onStart();
        ActivityHooks.onStart(this);

        final ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, this.themeId);

		// Playback mode is reread from preferences on every start.
		this.playerType = PodcastPreferences.getPlaybackMode(this);
		if (!this.audioBound && !this.serviceStarting) {
			this.serviceStarting = true;
			final Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (!this.cacheServiceBound) {
			bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (this.audioServiceReceiver == null) {
	    	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
	    	intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
	    	intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
	    	intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
	    	// Each filter also adds CATEGORY_DEFAULT.
	    	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	this.audioServiceReceiver = new AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
            	this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
		}

		if (this.setRingtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
			}
		}
		
		if (this.playlistManagerReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89465.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, playlistFilter);
			}
		}

		if (this.audioCacheServiceReceiver == null) {
			final IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev260045.app448077.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DELETED");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioCacheServiceReceiver = new AudioCacheServiceReceiver(this);
			this.registerReceiver(this.audioCacheServiceReceiver, cacheFilter);
		}

		// On a fresh start the service is usually not bound yet, so this does nothing until a
		// later call.
		this.updateNowPlaying();
		// isPlayingPlaylist is checked first and proves audioService is non-null before getState
		// is called.
		if (this.isPlayingPlaylist() && this.audioService.getState() == PlaybackState.Paused && this.progressTicker != null) {
			this.progressTicker.start();
		}
	}
	
    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding. The cache sync task and ticker are stopped, both services unbound, all four
     * receivers unregistered, view references dropped and the spinner hidden.
     */
    @SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		super.onStop();
        if (this.playlistExpandable) {
    	    if (!Radio89465_PlaylistManager.isSavingOrExpanding(this)) {
		        this.savePlaylist();
	        }
        }
        
        // The sync task is dropped so no cache results arrive while the screen is stopped.
        if (this.cacheSyncTask != null) {
        	this.cacheSyncTask.cancel(true);
        	this.cacheSyncTask = null;
        }
        if (this.progressTicker != null) {
        	this.progressTicker.stop();
        }
        
        // serviceStarting is cleared with audioBound, so the next onStart binds again.
        if (this.audioBound) {
			this.unbindService(this.audioConnection);
			this.audioBound = false;
			this.serviceStarting = false;
		}
		if (this.cacheServiceBound) {
			this.unbindService(this.cacheConnection);
			this.cacheServiceBound = false;
		}

		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		if (this.audioCacheServiceReceiver != null) {
			this.unregisterReceiver(this.audioCacheServiceReceiver);
			this.audioCacheServiceReceiver = null;
		}
		
		// Dropping these references makes the next setTrackTitle and Stopped broadcast look the
		// views up again.
		this.trackTitleView = null;
		this.seekBar = null;
		
		this.hideProgress();
		
        ActivityHooks.onStop(this);
    }
	
	@Override
	protected void onUserLeaveHint() {
		if (this.audioService != null) {

		}
	}
	
    /**
     * Dialog ids for showDialog and onCreateDialog; id 0 is the about dialog.
     */
    protected static final int TRACK_INFO_DIALOG = 2;
	protected static final int TRACK_INFO_DOWNLOADING_DIALOG = 3;
	
	/**
	 * The platform line separator, used between the lines of the stream info text.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");
	
}
