/*
 * A list screen for one radio playlist that controls an AudioService through start-service intents
 * for play, pause, stop, next and previous. The playlist is either built straight from resource
 * arrays or, when it is expandable, loaded or expanded by the playlist manager service, which
 * answers through broadcasts. onStart binds the audio and cache services and registers three
 * receivers, and onStop undoes each of these; the receivers call back into package-visible fields
 * and methods such as refreshNowPlaying, updatePlayButtons and setTrackTitle. Track details come
 * from background metadata tasks started in onPrepareDialog, and their fields survive restarts
 * through onSaveInstanceState. Shuffle and repeat choices go to shared preferences and to both the
 * local and the service playlist.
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

public class Radio89536 extends SherlockListActivity implements View.OnClickListener {

	static private boolean sEnabled = true;
    static private ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means the theme has not been resolved yet; onCreate resolves it only once.
	 */
	int themeId = -1;

    private Radio89536$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * The audio service receiver replaces this task on every state change, and onStop cancels it.
	 */
	AltCacheSyncTask cacheSyncTask;

	/**
	 * Dialog ids for showDialog: 0 is the about dialog, TRACK_INFO_DIALOG is 2 and PROGRESS_DIALOG
	 * is 3.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = TRACK_INFO_DIALOG + 1;
    /**
     * Refreshed from preferences in each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

	private Toast toast = null;

	// Context menu groups
	private static final int SET_AS_RINGTONE = android.view.Menu.FIRST;
	/**
	 * The group id of a context menu item selects the action, and its item id carries the list
	 * position; Menu.FIRST is 1, so these three are 1, 2 and 3 and do not collide with the fixed
	 * ids below.
	 */
	private static final int SET_AS_NOTIFICATION_SOUND = SET_AS_RINGTONE + 1;
	private static final int SET_AS_ALARM_SOUND = SET_AS_NOTIFICATION_SOUND + 1;
	private static final int MENU_SHARE_CONTEXT = 4;
	private static final int GET_TRACK_INFO = 6;
	private static final int MENU_CACHE_AND_PLAY = 11;
	private static final int MENU_CACHE = 12;
	private static final int MENU_FORGET_CACHE = 13;
	private static final int PLAY_CONTEXT = 14;
	private static final int REFRESH_CONTEXT = 15;
	private static final int PAUSE_CONTEXT = 16;
	private static final int STOP_CONTEXT = 17;
	private static final int MENU_UNCACHE = 18;
	private static final int MENU_DELETE = 19;

	/**
	 * Bundle key under which lastHtml is saved and restored.
	 */
	private static final String LAST_BAD7_HTML = "LastBad7Html";

	/**
	 * Added to an adapter position to get the matching playlist index.
	 */
	private int listOffset;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * True only when the activity was created without saved state; refreshList starts track 0 once
	 * and then clears it.
	 */
	boolean freshStart;
	/**
	 * Text shown by the track info dialog; onPrepareDialog hides any section whose string is null
	 * or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	TextView currentTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * The last text passed to setTrackTitle, kept even when no title view exists and saved across
	 * restarts.
	 */
	String statusText;
	boolean cacheServiceBound;
	SeekBar seekBar;
	Playlist playlist;

	CacheStore cacheStore;

    /**
     * Together with bindRequested this keeps onStart and playTrackAt from binding the audio
     * service twice; onStop resets both.
     */
    boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * The item whose details are being fetched. GET_TRACK_INFO sets it before showing the progress
	 * dialog, and showTrackInfo clears it.
	 */
	AudioItem pendingTrack;

	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean hasShareAction = false;

	boolean blinkVisible = false;
	boolean showingTrackInfo;
	/**
	 * Created with the activity, so the runnables posted to it run on the thread that built the
	 * activity.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	private boolean retainingConfig = false;

	/**
	 * Both connections are built here once and reused for every bind and unbind.
	 */
	private ServiceConnection playerConnection = new AltPlaybackServiceConnection(this);

	private ServiceConnection cacheConnection = new AltCacheServiceConnection(this);

	/**
	 * onStart and the Paused state start this ticker; the Playing, Stopped and Preparing states
	 * and onStop stop it.
	 */
	RepeatingTask progressTicker = new RepeatingTask(new AltBlinkRunnable(this));
	Runnable timeTicker = new AltProgressRunnable(this);
    AudioService audioService;
    private Radio89536$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService audioCacheService;
    private Radio89536$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * True when the playlist comes through the playlist manager rather than straight from the
	 * resource arrays; saved across restarts.
	 */
	private boolean playlistExpandable;

	/**
	 * Null until the menu is built with a refresh item; while it is null, showRefreshSpinner only
	 * records the request in progressPending.
	 */
	private MenuItem refreshItem;
	/**
	 * The list scroll state from onRestoreInstanceState, applied once in onResume.
	 */
	private Parcelable listState;

	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub is replaced by the controls layout; with NO_ID as the inflated id, the inflated
		// view keeps the id from its own layout.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			viewStub.setInflatedId(View.NO_ID);
			View view = viewStub.inflate();

			if (view == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) view.findViewById(R.id.track_title);

				if (title != null) {
					// If the color cannot be parsed, the title keeps its default color.
					try {
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
						
					}
				}
			}
		}

		// Each button is looked up only if not yet known; a missing button is skipped, and
		// updatePlayButtons repeats the lookup later.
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
			ActionBarHelper.configure(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View background = findViewById(R.id.background_frosting);

		if (background != null) {
			background.setBackgroundColor(0x7f333333);
		}

		// These keys must match the ones written in onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString(LAST_BAD7_HTML);

			String message = "got mLastBad7Html: " + lastHtml;

			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState
					.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// A spinner that was asked for before the menu existed is shown once
			// onCreateOptionsMenu runs.
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			refreshNeeded = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		freshStart = savedInstanceState == null;

		// When the manager is idle, an expandable list is loaded from its saved file and a fixed
		// list is built at once from the resource arrays.
		if (!Radio89536_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =  Playlist.isExpandable(this,
					R.array.Radio89536_track_types,
					R.array.Radio89536_track_files);

			if (playlistExpandable) {
				refreshNeeded = true;

				// While the track info dialog is showing or a fetch is pending, the maximum age is
				// 0 instead of one day (DateUtils.DAY_IN_MILLIS, 86,400,000 ms).
				loadPlaylist(showingTrackInfo || pendingTrack != null ? 0
						: DateUtils.DAY_IN_MILLIS);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Radio89536/radio_playlist_448077_260045_89536")
						.setResources(this, R.array.Radio89536_track_files,
								R.array.Radio89536_track_titles,
								R.array.Radio89536_track_descriptions,
								R.array.Radio89536_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				
				refreshList(listView);
			}
		} else {
			// The manager is already loading or expanding, so no new request is sent. On a
			// restore, playlistExpandable already came from the bundle, so it is worked out only
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable =  Playlist.isExpandable(this,
						R.array.Radio89536_track_types,
						R.array.Radio89536_track_files);

				refreshNeeded = playlistExpandable;
			}

			if (Radio89536_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}
		
		// The hardware volume keys change the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ViewHelper.setup(this);
		
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist, unless it is
	 * older than the given age.
	 */
    private void loadPlaylist(long maxAgeMillis) {
        // start service asynchronously
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.action.LOAD", null, this, Radio89536_PlaylistManager.class);

        // The same file name is used by loadPlaylist, expandPlaylist and savePlaylist, so all
        // three work on one saved list.
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89536_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

	/**
	 * Creates the adapter the first time and otherwise only swaps its playlist. It then scrolls
	 * back to the position saved by savePosition and, on a fresh start, may start playback.
	 */
	void refreshList(ListView listView) {
        // update list of tracks
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_radio89536
						));
			} else {
				PlaylistAdapter playlistAdapter =
						(PlaylistAdapter) getListAdapter();

				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = this.getPreferences(android.content.Context.MODE_PRIVATE);

			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);

				// listIndex and listTop are written by savePosition; without them the list starts
				// at the top (0, 0).
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// This needs the service to be connected already; if it is not, freshStart stays true
			// and a later call can still start playback.
			if (freshStart && playlist != null && audioService != null) {
				boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// This reads as idle || (!playing && !playingThisList). For example, a stopped
				// service on another list starts track 0 here, while a service that is still
				// playing any list is left alone.
				if (audioService.isIdle() || !audioService.isPlaying() && !playingThisList) {
					playTrackAt(0);
				}
				
				freshStart = false;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Without a share action provider the share item is removed, and sharing goes through
		// onOptionsItemSelected or the context menu instead.
		if (hasShareAction) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();

				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

        inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only for lists the manager can refresh. A spinner requested
		// earlier is applied now that the item exists.
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshSpinner();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// Negative indexes are ignored, so only real rows start playback.
		int listIndex = listOffset + position;

		if (listIndex >= 0) {
			playTrackAt(listIndex);
		}

		super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			// about dialog
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
			// scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok,
					new AltDialogClickListener(this))
			.setOnCancelListener(new AltDismissCancelListener(this))
            .create();
			break;
		case PROGRESS_DIALOG:
			// Indeterminate progress while metadata is fetched. Cancelling is handled by
			// AltCancelTaskListener.
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getString(
					R.string.getting_track_info));

			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog)
					.setOnCancelListener(new AltCancelTaskListener(this));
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

		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView title = (TextView) trackInfoView
							.findViewById(R.id.title_text);

					if (title != null) {
						// The title falls back to the "no title" text; each section below shows
						// its heading, divider line and text when its string is non-empty and
						// hides all three otherwise.
						if ((trackInfoTitle != null)
								&& (trackInfoTitle.length() > 0)) {
							title.setText(trackInfoTitle);
						} else {
							title.setText(getString(
									R.string.track_has_no_title));
						}
					}

					View artistHeading =
							trackInfoView.findViewById(R.id.artist_heading);
					View artistLine =
							trackInfoView.findViewById(R.id.artist_line);
					TextView artistText =
							(TextView) trackInfoView
									.findViewById(R.id.artist_text);

					if ((trackInfoArtist != null)
							&& (trackInfoArtist.length() > 0)) {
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
					
					View albumHeading =
							trackInfoView.findViewById(R.id.album_heading);
					View albumLine =
							trackInfoView.findViewById(R.id.album_line);
					TextView albumText =
							(TextView) trackInfoView
									.findViewById(R.id.album_text);

					if ((trackInfoAlbum != null)
							&& (trackInfoAlbum.length() > 0)) {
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
					
					View yearHeading =
							trackInfoView.findViewById(R.id.year_heading);
					View yearLine =
							trackInfoView.findViewById(R.id.year_line);
					TextView yearText =
							(TextView) trackInfoView
									.findViewById(R.id.year_text);

					if ((trackInfoYear != null)
							&& (trackInfoYear.length() > 0)) {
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
					
					View shoutcastHeading =
							trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine =
							trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText =
							(TextView) trackInfoView
									.findViewById(R.id.shoutcast_text);

					if ((trackInfoShoutcast != null)
							&& (trackInfoShoutcast.length() > 0)) {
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

					View descriptionHeading =
							trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine =
							trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText =
							(TextView) trackInfoView.findViewById(R.id.description_text);

					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}

						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							
							if (scrollView != null) {
								// The scroll is posted so it runs after this call returns, once
								// the new description text is set.
								scrollView.post(new AltScrollRunnable(this, scrollView));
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
			}
		} else if (id == PROGRESS_DIALOG) {
			// Opening the progress dialog starts the metadata fetch for pendingTrack; the task is
			// kept in trackInfoTask so onDestroy can cancel it.
			AudioItem pending = pendingTrack;
			
			if (pending != null) {
				// if live stream
				if (pending.getTrackType().isLiveStream()) {
					// A live stream is fetched again only when its URI differs from lastHtml;
					// otherwise it gets empty metadata at once.
					if (isNewHtml(pending.getUri())) {
						pendingTrack = pending;

						MetadataTask2 metadataTask =
								new MetadataTask2(
										new AltTrackResultListener(
												this, pending));

						trackInfoTask = metadataTask;

						metadataTask.execute(pending.getUri());
					} else {
						showTrackInfo(pending, StreamMetadata.empty());
					}
				} else {
					pendingTrack = pending;

					AltTrackInfoCallback listener =
							new AltTrackInfoCallback(this, pending);

					if (pending.isAsset()) {
						MetadataLoadTask loadTask =
								new MetadataLoadTask(listener);

						trackInfoTask = loadTask;

						try {
							String fileName = pending.getUri();
							// A non-empty playlist folder is put in front of the asset name; for
							// example, folder "radio" and URI "a.mp3" open "radio/a.mp3".
							String assetFolder = playlist != null ? playlist.getFolder() : null;

							if (assetFolder != null && !"".equals(assetFolder)) {
								fileName = assetFolder + "/" + fileName;
							}

							AssetFileDescriptor afd = getAssets().openFd(fileName);
							loadTask.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened, the fetch state is cleared and the
							// dialog is filled from the item alone through a posted runnable.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrack = null;

							if (handler != null) {
								handler.post(
										new AltApplyInfoRunnable(this, pending));
							}
						}

					} else {
						MetadataTask3 audioLoader =
								new MetadataTask3(listener);

						trackInfoTask = audioLoader;
						audioLoader.execute(pending.getUri());
					}
				}
			} else {
				// With no pending item there is nothing to fetch, so only a message is posted.
				if (handler != null) {
					handler.post(new AltToastRunnable(this));
				}
			}
		}
	}

	/**
	 * The local variable always starts null, so the mode comes from the local playlist, then from
	 * the service, and otherwise is SEQUENTIAL.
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
	 * Used by the repeat indicator when no REPEAT_MODE preference has been stored.
	 */
	static RepeatMode getDefaultRepeatMode() {
		return RepeatMode.OFF;
	}

	private boolean progressPending;

	private boolean refreshNeeded;

	private View trackInfoView;

	private TextView trackTitleView;

	private ImageView artView;

	/**
	 * A null value never counts as new; any other string counts as new unless it equals lastHtml.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}

	/**
	 * False while the cache service is not bound or the URI is empty; otherwise the answer is
	 * whether the cached file exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * Marks the index as current, hands the whole playlist to the service and sends a play intent
	 * carrying that index; getListAdapter must already be set, since its item is read here.
	 */
	void playTrackAt(int listIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(listIndex);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(listIndex);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			
			intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", listIndex);
			startService(intent);

			// Clearing the view reference makes refreshNowPlaying write the new title, because it
			// sets the title only when this reference is null.
			trackTitleView = null;

			// If the service is not bound yet, the same play intent is used to bind it; otherwise
			// the display is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// info.position is a position in the adapter; each item's id keeps it so
		// onContextItemSelected can add listOffset back.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int trackIndex = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(GET_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only on devices that report telephony.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(SET_AS_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(SET_AS_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(SET_AS_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(MENU_SHARE_CONTEXT, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean invoked = false;
		int trackIndex = item.getItemId();

		// An item id of -1 did not come from this menu's rows, so the superclass handles it.
		if (trackIndex != (-1)) {
			trackIndex += listOffset;

			switch (item.getGroupId()) {
			case SET_AS_RINGTONE:
				if (ringtoneEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				
				break;
			case SET_AS_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				
				break;
			case SET_AS_ALARM_SOUND:
				if (alarmEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				
				break;
			case PLAY_CONTEXT:
				playTrackAt(trackIndex);
				break;
			case REFRESH_CONTEXT:
				playTrackAt(trackIndex);
				break;
			case STOP_CONTEXT:
				// Stop and pause act only when the service is playing this list and the chosen row
				// is the current track.
				if (audioService != null && playlist != null) {
					boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean handled = false;

					if (playingThisList) {
						handled = playlist.isCurrentIndex(trackIndex);
					}

					if (handled) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						
						startService(stopIntent);
					}
				}

				break;
			case PAUSE_CONTEXT:
				if (audioService != null && playlist != null) {
					boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean handled = false;

					if (playingThisList) {
						handled = playlist.isCurrentIndex(trackIndex);
					}

					if (handled) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						
						startService(pauseIntent);
					}
				}

				break;
			case MENU_SHARE_CONTEXT:
				if (shareEnabled) {
					Intent intent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						
						if (audioItem != null) {
							String subject = describeItem(audioItem);

							if (subject.length() == 0) {
								subject = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, subject);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}

				break;
			case GET_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);

					if (audioItem != null) {
						boolean shoutcast = audioItem.getTrackType().isLiveStream();

						// pendingTrack is set before the dialog opens because onPrepareDialog
						// reads it to start the fetch.
						pendingTrack = audioItem;

						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			case MENU_CACHE_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);

					if (audioItem != null && audioItem.isCacheable() &&
							!audioItem.getTrackType().isLiveStream()) {
						// A bound cache service is called directly; otherwise a DOWNLOAD intent
						// starts it, with AUTOPLAY true for this entry and false for MENU_CACHE.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);

							startService(intent);
						}
					}
				}

				break;
			case MENU_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);

					if (audioItem != null && audioItem.isCacheable() &&
							!audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);

							startService(intent);
						}
					}
				}

				break;
			case MENU_FORGET_CACHE:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);

					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}

				break;
			case MENU_UNCACHE:
				if (audioService != null && playlist != null) {
					boolean playingThisList = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean handled = false;

					if (playingThisList) {
						handled = playlist.isCurrentIndex(trackIndex);
					}

					// For the current track of this list the player is released first, then the
					// cache priority is set to 0; for any other row only the priority changes. The
					// list is redrawn in both cases.
					if (handled) {
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						
						if (audioCacheService != null) {
							audioCacheService.setPriority(playlist.getItemUri(trackIndex), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setPriority(playlist.getItemUri(trackIndex), 0);
						handled = true;
					}

					if (handled) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}

				break;
			case MENU_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(trackIndex);

					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
									null,
									this.getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
									audioItem.getUri());

							startService(intent);
						}
					}
				}
				
				break;
			default:
				return super.onContextItemSelected(item);
			}

			// Any recognised group counts as handled, even when its action did nothing.
			invoked = true;
		} else {
			invoked = super.onContextItemSelected(item);
		}

		return invoked;
	}

	Cancelable trackInfoTask;
	volatile String lastHtml;

	/**
	 * Clears the fetch state right away and applies the result on the handler's thread.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		pendingTrack = null;

		if (handler != null) {
			handler.post(new AltLoadTrackRunnable(this, item, metadata));
		}
	}

	void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference, so only that exact object takes the
		// fallback branch.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				// The song title goes below the item title after a blank line; for example
				// "Station" and "Song" become "Station", an empty line, then "Song".
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// These are cleared so onPrepareDialog hides the artist, album and year sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Hands the given playlist to the audio service, keeping the track the
	 * service is currently on selected when the service plays the same list.
	 */
	void syncPlaylistWithService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				// When the service already holds an object equal to the activity's current
				// playlist, the index step is skipped. A different list that is not the same
				// playlist is left with the service as it is.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int trackIndex = servicePlaylist.getCurrentIndex();

					// The service's index is kept only if it still points at the item being
					// played; otherwise the item is looked up in the new list, first as an item
					// and then by URI. For example, with a stale index 3 and the item found at 5,
					// index 5 is selected.
					if (trackIndex == (-1) ||
							!AudioItem.isSame(servicePlaylist.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();

						if (currentTrack != null) {
							trackIndex = newPlaylist.indexOf(currentTrack);

							if (trackIndex == (-1)) {
								trackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							trackIndex = (-1);
						}
					}

					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// The playback state is copied so the new list's rows show what the service is
				// doing.
				newPlaylist.setPlaybackState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}
	
	private void setAsSound(int trackIndex, int ringtoneType) {
		// Setting a sound needs mounted external storage, a valid index and a track that is not a
		// live stream; a ringtone also needs telephony.
		if (Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						// The result comes back as a broadcast handled by SetRingtoneReceiver.
						Intent setRingtoneIntent = new Intent(this,
								SetRingtoneService.class);

						setRingtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM",
								item);
						setRingtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				
				startService(stopIntent);
			}

			consumed = true;
			break;
        // The scroll position is saved first so refreshList can restore it after the rebuilt list
        // arrives.
        case R.id.refresh:
            savePosition();
            expandPlaylist();
            
            consumed = true;
            break;
        case R.id.share:
        	startActivity(buildShareIntent());

        	consumed = true;

        	break;
		case R.id.shuffle_mode_on:
			// The shuffle cases leave consumed false, so ActionBarHelper and the superclass also
			// see them.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF,
						null);
				consumed = true;
			}

			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK,
						null);
				consumed = true;
			}

			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,
						null);
				
				consumed = true;
			}

			break;
		case R.id.goto_current_track:
			Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();

			consumed = true;
			break;
		}

		// Short-circuit: ActionBarHelper only sees items that are not yet consumed.
		consumed = consumed || ActionBarHelper.handleOptionsItem(this, item);

		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	private Intent buildShareIntent() {
		String text = "";

		// A current track on the service gives "listening to" plus its now-playing text, unless
		// that text is the "no track" placeholder; the URI is added when the item allows it.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}

			AudioItem audioItem = audioService.getCurrentItem();
			
			if (audioItem != null && audioItem.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}

				text += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != (-1)) {
			text = describeItem(playlist.getCurrentItem());
		}

		// Without any track text the message falls back to the activity's title.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio89536.this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	/**
	 * Builds the title with whatever of artist, album and year is present, then the URI if the
	 * item shows it. For example, title "Jazz", artist "A", no album and year "1999" give "Jazz
	 * (A, 1999)". With no title only the URI is used, with no brackets. The result is wrapped in
	 * the "listening to" string.
	 */
	private String describeItem(AudioItem audioItem) {
		String text = "";
		
		if (audioItem != null) {
			text = audioItem.getTitle();

			if (text == null || text.length() <= 0) {
				text = audioItem.getUri();

				if (text == null || text.length() <= 0) {
					text = "";
				} else {
					text = audioItem.getUri();
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				if (haveArtist || haveAlbum || haveYear) {
					text += " (";

					if (haveArtist) {
						text += artist;

						if (haveAlbum) {
							text += ", " + album;
							if (haveYear) {
								text += ", " + year;
							}
						} else if (haveYear) {
							text += ", " + year;
						}
					} else if (haveAlbum) {
						text += album;

						if (haveYear) {
							text += ", " + year;
						}
					} else if (haveYear) {
						text += year;
					}

					text += ")";
				}

				if (audioItem.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}

					text += audioItem.getUri();
				}
			}
		}

		return getString(R.string.listening_to, text);
	}

	private void savePosition() {
		// The first visible row and its top offset in pixels are what refreshList passes back to
		// setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();

        SharedPreferences settings = this.getPreferences(android.content.Context.MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
        ActivityHooks.onPause(this);
		super.onPause();

		// Saving here means the scroll position is kept however the activity is left.
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		// Cancelling the fetch stops it from reporting into an activity that is being destroyed.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrack = null;
		audioService = null;

		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable lists are reloaded: an expanded status expands again, and a saved status
		// loads the file if it is at most one day old.
		if (playlistExpandable) {
			ActivityHooks.onRestart();

			PlaylistStatus status =
					Radio89536_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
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
		
		// Applied once and then cleared, so later resumes keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

        ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set while a configuration change retains state, and reset in onPause.
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The keys written here must match the ones onCreate and onRestoreInstanceState read.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}
		
		outState.putString(LAST_BAD7_HTML, lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
				// The scroll is read from the live dialog view, so it is saved only while the
				// dialog is showing.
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
		
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", refreshNeeded);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", 
				statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlaybackMode(this);

		// bind to the audio service unless already bound or binding
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
			Intent intent =
					new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
			
			intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only when its field is null, and onStop sets the field back
		// to null, so every onStart registers it once.
		if (audioServiceReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");

			filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio89536$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio89536$SetRingtoneReceiver(this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter =
					new IntentFilter("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver =
					new Radio89536$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// The cache service is bound on every onStart, matching the unbind on every onStop.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

		refreshNowPlaying();
		// A paused track of this list restarts the ticker when the screen returns.
		if (audioService != null && isPlayingPlaylist()
				&& audioService.getState() == PlaybackState.Paused && progressTicker != null) {
			progressTicker.start();
		}
	}

	final void refreshNowPlaying() {
		// This does nothing unless the service is bound and playing this list.
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				int currentPosition = audioService.getPosition();

				// A position of -1 shows as "0:00".
				if (currentPosition != -1) {
					setTimeText(TimeFormatter.format(currentPosition));
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					if (currentTimeView != null) {
						// While playing, the time ticker first runs one second (1,000 ms) later.
						currentTimeView.postDelayed(timeTicker, DateUtils.SECOND_IN_MILLIS);
					}
				}
			} else {
				setTimeText("0:00");
			}
			
			updatePlayButtons(audioService.isPlaying());
		}
	}
	
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null &&
				this.playlist.isSamePlaylist(audioService.getPlaylist());
	}

	void updatePlayButtons(boolean playing) {
		// Playing counts only for this list; for example, while the service plays another list the
		// play button shows and the pause button hides.
		boolean isPlaying = playing && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The list is saved only when the manager is not already saving or expanding it.
		if (playlistExpandable) {
			if (!Radio89536_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (progressTicker != null) {
			progressTicker.stop();
		}

		// Unbinding the player and resetting both flags lets the next onStart bind again.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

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
		
		// These view references are cleared so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshSpinner();
		
		ActivityHooks.onStop(this);

	}

	final void expandPlaylist() {
		int filesId = R.array.Radio89536_track_files;
		int titlesId = R.array.Radio89536_track_titles;
		int descriptionsId = R.array.Radio89536_track_descriptions;
		int trackTypesId = R.array.Radio89536_track_types;

		Intent intent = new Intent(
				"com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.action.EXPAND",
				null,
				this.getApplicationContext(),
				Radio89536_PlaylistManager.class);

		// An empty playlist with only a name and modes is given to the manager as its current
		// list, together with the resource ids it fills the list from. The manager saves it
		// afterwards, and the PLAYLIST_EXPANDED broadcast brings it back.
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Radio89536/radio_playlist_448077_260045_89536")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();

		if (newPlaylist != null) {
			Radio89536_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", filesId);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", titlesId);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descriptionsId);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesId);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89536_playlist.json");
			
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			
			showRefreshSpinner();
		} else {
			Toast.makeText(
					Radio89536.this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			
			refreshList(getListView());
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.action.SAVE",
				null,
				this,
				Radio89536_PlaylistManager.class);
		
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89536_playlist.json");
		
		// The manager's current playlist is set before the service starts, so the save request
		// works on this list.
		Radio89536_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			
			if (id == R.id.play) {
				if (audioService != null) {
	                audioService.setPlaylist(playlist);
	                audioService.updatePlaylist();
	                
					// Without a playlist the play request asks for index 0.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					
					playIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service when it plays this list; otherwise only the
				// local current index moves and the list is redrawn.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
	
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
	
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode playlistMode = getPlaylistMode();

				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The stored mode cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF;
				// Enum.valueOf throws if the stored string is not a RepeatMode name.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE)
						.getString("REPEAT_MODE", getDefaultRepeatMode().name()));
				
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
			}
		}
	}

	/**
	 * The mode goes to the service, to the local playlist and to the preference that the repeat
	 * indicator reads back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences preferences =
				getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The mode goes to both the local and the service playlist, so shuffle stays the same in both.
	 */
	private void setPlaylistMode(PlaylistMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(shuffleMode);
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;

		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(shuffleMode);
		}
		
		SharedPreferences preferences =
				getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * One toast is reused, so quick repeated toggles replace its text instead of stacking
	 * messages.
	 */
	private void showToast(String message) {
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

	private boolean hasTelephony() {
		TelephonyManager manager =
				(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// When no telephony manager is available, the device is treated as having telephony.
		return manager == null ||
				manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Only the three RingtoneManager types have a label; any other type throws.
	 */
	private String ringtoneTypeLabel(int type) {
		String result = null;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

	/**
	 * The view is looked up again if onStop or a missing layout left the reference null.
	 */
	void setTimeText(String timeStr) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(timeStr);
		}
	}
	
	final void setTrackTitle(String trackName) {
		// statusText is updated even when no title view exists, so the text survives into
		// onSaveInstanceState.
		statusText = trackName;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(trackName);
		}
	}

	private void showRefreshSpinner() {
		// Without a refresh item the request is only recorded, and onCreateOptionsMenu shows the
		// spinner later.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		
		// Clearing the flag keeps a spinner request made earlier from being shown later.
		progressPending  = false;
	}
}
