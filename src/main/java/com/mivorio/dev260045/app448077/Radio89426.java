/*
 * Runs a radio playlist screen. It lists tracks, plays them through a bound AudioService, fetches
 * per-track info for a dialog, and lets the user set tracks as ringtones or share them. In
 * onCreate the playlist is either built straight from resource arrays or, when it is expandable,
 * requested from Radio89426_PlaylistManager as a JSON file; PlaylistManagerReceiver installs the
 * result, syncs it with the service and refreshes the list. onStart binds the audio and cache
 * services and registers three receivers, and onStop undoes each of these steps.
 * AudioServiceReceiver updates title, time and buttons only while the service holds this screen's
 * playlist. Track info flows from context group 6 through pendingTrack, dialog 3's fetch task and
 * loadTrackInfo into the trackInfo fields that dialog 2 shows.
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

public class Radio89426 extends SherlockListActivity implements
		View.OnClickListener {

	private static boolean sDebugFlag = true;
	/**
	 * One static instance shared by every Radio89426; onCreate asks it to resolve the action bar
	 * style passed to ActionBarHelper.configure.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	// Parts
	private CacheStatusUpdateTask cacheSyncTask;
	/**
	 * Started when the service is paused on this screen's playlist (onStart, PLAYLIST_LOADED, the
	 * Paused broadcast). Stopped on Playing, Stopped and Preparing broadcasts and in onStop.
	 */
	RepeatingTask progressIndicator = new RepeatingTask(new ProgressListener(this));
	/**
	 * Registered in onStart only while null, and unregistered and nulled in onStop, so at most one
	 * registration exists at a time.
	 */
	private Radio89426.PlaylistManagerReceiver playlistManagerReceiver;

	// Dialog Parts
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog. onSaveInstanceState captures it only while that
	 * dialog is showing, and onCreate restores it with 0 as the default.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings feed dialog 2 and survive recreation through the saved bundle.
	 * setTrackInfo fills title, shoutcast and description and clears artist, album and year.
	 * onPrepareDialog hides each section whose string is null or empty.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. Context group 6 sets it before showing dialog 3, and
	 * onPrepareDialog reads it to start the fetch. loadTrackInfo, the asset error path and
	 * onDestroy clear it. While non-null it is saved under GettingTrackInfo.
	 */
	AudioItem pendingTrack;
	/**
	 * Metadata task currently running for pendingTrack. loadTrackInfo and the asset error path
	 * drop the reference, and onDestroy cancels the task before dropping it.
	 */
	Cancelable pendingLoadTask;
	/**
	 * Declared volatile so a write made on one thread is visible to reads on others. A live stream
	 * whose URI equals this value gets empty metadata instead of a new fetch (see isNewHtml).
	 */
	volatile String lastBadHtml;

	// configuration state
	private boolean playlistExpandable;
	/**
	 * True only when onCreate ran without a saved bundle. refreshList uses it once to decide on
	 * auto-play and then sets it false.
	 */
	boolean initialLoad;
	/**
	 * Set true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state taken from the restored bundle; onResume applies it once and then sets it
	 * to null.
	 */
	private Parcelable savedListState;
	/**
	 * Captured in onCreateOptionsMenu only when needRefreshAction is set; showProgress and
	 * hideProgress swap its action view.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a progress request made before the refresh menu item existed, so that
	 * onCreateOptionsMenu can replay it.
	 */
	private boolean progressWhenReady;
	/**
	 * Set for expandable playlists. It decides whether the refresh item stays in the options menu,
	 * and it is kept across recreation.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	Playlist playlist;
	/**
	 * Added to list positions to turn them into playlist indexes, in onListItemClick,
	 * onContextItemSelected and onCreateContextMenu.
	 */
	private int listOffset;
	CacheStore playlistLoadTask;
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTrackTitle. It is kept even when the title view is missing, saved
	 * across recreation, and compared with no_track by AudioServiceReceiver.
	 */
	String statusText;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper only in
	 * that case.
	 */
	int themeId = -1;
	/**
	 * Re-read from PodcastPreferences on each onStart.
	 */
	private PlaybackMode playbackType = PlaybackMode.STREAM;
	/**
	 * A single Toast is reused by showToast, so a quick run of messages replaces the text shown
	 * instead of queuing a new toast for each.
	 */
	private Toast toast = null;
	AudioService audioService;
	/**
	 * serviceBound marks a live binding to AudioService. bindRequested marks a pending bind, so
	 * onStart does not bind twice. onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These four flags decide which ringtone, notification, alarm and share entries
	 * onCreateContextMenu adds, and onContextItemSelected checks them again before acting.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * While false, onCreateOptionsMenu removes the share item and skips the ShareActionProvider
	 * setup.
	 */
	private boolean shareActionEnabled = false;
	private Radio89426.AudioServiceReceiver audioServiceReceiver;
	private Radio89426.SetRingtoneReceiver ringtoneReceiver;
	AudioCacheService audioCacheService;

	/**
	 * Set true elsewhere once the cache service connects; onStop unbinds only when it is set, then
	 * clears it.
	 */
	boolean cacheServiceBound = false;
	/**
	 * Created with the thread that constructs the activity, so the track info runnables posted to
	 * it run on that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * Both connections receive this activity when they are constructed; onStart binds with them
	 * and onStop unbinds with them.
	 */
	private ServiceConnection playerConnection = new PlayerConnection(
			this);
	private ServiceConnection audioCacheConnection = new AudioCacheConnection(
			this);

	boolean blinkVisible = false;
	/**
	 * Posted to the time view 1000 ms after updateNowPlaying runs while the service is playing.
	 */
	Runnable timeUpdater = new TimeUpdater(this);

	/**
	 * Builds the share text for one item. The title is followed by whichever of artist, album and
	 * year are non-empty, in brackets and separated by commas, then the URI when the item shows
	 * it. For example, title "Song", artist "A", no album and year "2001" gives "Song (A, 2001)".
	 * A missing title falls back to the URI alone, and a null item gives an empty string. Either
	 * way the result is wrapped in the listening_to resource.
	 */
	private String formatNowPlaying(AudioItem item) {
		String listeningTo;
		if(item != null) {
			listeningTo = item.getTitle();
			if(listeningTo != null && listeningTo.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The brackets appear only when at least one part is present, and a comma goes
				// only between parts that are present: album and year alone give "(B, 2001)", and
				// year alone gives "(2001)".
				if(hasArtist || hasAlbum || hasYear) {
					listeningTo += " (";
					if(hasArtist) {
						listeningTo += artist;
						if(hasAlbum) {
							listeningTo += ", " + album;
						}
						if(hasYear) {
							listeningTo += ", " + year;
						}
					} else if (hasAlbum) {
						listeningTo += album;
						if(hasYear) {
							listeningTo += ", " + year;
						}
					} else if (hasYear) {
						listeningTo += year;
					}
					listeningTo += ")";
				}
				// Inside this branch the title is non-empty, so the URI is always preceded by a
				// space.
				if(item.showsUri()) {
					if(listeningTo.length() > 0) {
						listeningTo += " ";
					}
					listeningTo += item.getUri();
				}
			} else {
				String url = item.getUri();
				if(url != null && url.length() > 0) {
					listeningTo = item.getUri();
				} else {
					listeningTo = "";
				}
			}
		} else {
			listeningTo = "";
		}
		return (this.getString(R.string.listening_to, listeningTo));
	}

	/**
	 * Needs mounted external storage and a valid playlist position. Live streams are always
	 * refused. The actual write is done by SetRingtoneService
	 * from the extras below.
	 */
	private void setAsRingtone(int position, int type) {
		// This string is the value of Environment.MEDIA_MOUNTED; any other storage state ends in
		// the no-external-storage toast naming the requested type.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem item;
				// The index is checked first, so an out-of-range position reaches the
				// could-not-get-item toast rather than getItem.
				if (this.playlist.isValidIndex(position)) {
					item = this.playlist.getItem(position);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								this.getString(R.string.unable_to_set_live_stream,
										this.getTypeLabel(type)), Toast.LENGTH_LONG)
								.show();
					} else {
						// Only TYPE_RINGTONE needs telephony; notification and alarm sounds are
						// still handed to the service on devices without a phone.
						if (!this.hasTelephony()
								&& type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
									.show();
						} else {
							// The item, the playlist's folder and the RingtoneManager type travel
							// as extras under SetRingtoneService keys.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
									this.playlist.getFolder());
							intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE",
									type);
							this.startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					this.getString(R.string.unable_to_set_no_external_storage,
							this.getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clears pendingLoadTask and pendingTrack first, so onSaveInstanceState no longer stores the
	 * track and onDestroy has nothing left to cancel. It then posts TrackInfoRunnable89426 with
	 * the item and metadata to the handler, so its work runs on the handler's thread rather than
	 * inside the caller.
	 */
	void loadTrackInfo(final AudioItem path, final StreamMetadata meta) {
		this.pendingLoadTask = null;
		this.pendingTrack = null;
		if (this.handler != null) {
			this.handler.post(new TrackInfoRunnable89426(this, path, meta));
		}
	}

	/**
	 * Fills the dialog strings from an item and its stream metadata. With metadata, the song title
	 * is appended to the item title after a blank line. The shoutcast text then lists online or
	 * offline status, current and unique listeners, peak, max and bitrate, one per line. Without
	 * metadata the title is used alone and the shoutcast text is empty. Artist, album and year are
	 * always cleared, so those dialog sections hide.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The != test compares references, so only the exact object returned by
		// StreamMetadata.empty() counts as having no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// getSongTitle() is called without a null check, so a metadata object must return a
			// non-null song title.
			if (metadata.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? this.getString(R.string.metadata_status_online)
							: this.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(this.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(this.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(this.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(this.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * Applies the mode to this screen's playlist and to whatever playlist the service holds, then
	 * persists it under PLAYLIST_MODE. A null or empty message shows no toast, which is how the
	 * options menu changes the mode silently.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		// The same preference file is written by setRepeatMode and read by onClick's repeat box.
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

	/**
	 * Applies the mode to the service and this playlist and persists it under REPEAT_MODE.
	 * onClick's repeat box reads that key back to choose the next mode in its cycle.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", mode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}

	/**
	 * Pause is shown only while playing this screen's playlist. Play is shown in every other case.
	 */
	private void updatePlayButtons(boolean playing) {
		boolean serviceBusy = playing && this.isServicePlayingPlaylist();
		// The buttons are looked up lazily because the cached references can be null, for example
		// before the control stub inflated them.
		if (this.playButton == null) {
			this.playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (serviceBusy) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (serviceBusy) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the service's local path
	 * for it exists as a file.
	 */
	boolean isCached(String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(this.audioCacheService.getLocalPath(uri)).exists();
	}

	/**
	 * False for null and for a value equal to lastBadHtml. onPrepareDialog passes a live stream
	 * URI here to decide whether to fetch metadata.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(this.lastBadHtml);
	}

	/**
	 * Moves the playlist to the index, then reads the item through the list adapter rather than
	 * the playlist. With a service present it hands over the playlist, turns auto-resume off and
	 * starts the play action with TRACK_INDEX. Without a service, only the local index changes.
	 */
	@SuppressWarnings("unchecked")
	private void playTrack(int index) {
		AudioItem item = null;
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(index);
		}
		item = (AudioItem) this.getListAdapter().getItem(index);
		if (item != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.updatePlaylist();
				this.audioService.setAutoResume(false);
				Intent intent = new Intent(this.audioService.getPlayAction(), null,
						this, this.audioService.getClass());
				intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
				this.startService(intent);

				// Clearing the cached view makes updateNowPlaying, which writes the title only
				// while trackTitleView is null, show the new track's now-playing text.
				this.trackTitleView = null;
				// When no binding is marked, a bind is requested with the same play intent;
				// otherwise the display is refreshed at once.
				if (!this.serviceBound) {
					this.bindRequested = true;
					this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
				} else {
					this.updateNowPlaying();
				}
			}
		}
	}

	// Hands the loaded playlist to the service, keeping its current track where possible.
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = this.audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service already holds this screen's playlist, no position matching is
				// needed and only the playback state is copied.
				if (!currentPlaylist.equals(this.playlist)) {
					// A service playing some unrelated playlist is left untouched: the method
					// returns before setPlaylist.
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept while it still points at the playing item.
					// Otherwise the playing item is searched in the new list, first as an item and
					// then by URI. For example, if index 3 no longer matches the playing item and
					// that item sits at 5 in the new list, 5 is used. With nothing playing the
					// position becomes -1.
					int newPosition = currentPlaylist.getCurrentIndex();
					if (newPosition == -1
							|| !AudioItem.isSame(currentPlaylist.getItem(newPosition),
									this.audioService.getCurrentItem())) {
						AudioItem playingItem = this.audioService.getCurrentItem();
						if (playingItem != null) {
							newPosition = newPlaylist.indexOf(playingItem);
							if (newPosition == -1) {
								newPosition = newPlaylist.indexOfUri(playingItem.getUri());
							}
						} else {
							newPosition = -1;
						}
					}
					// -1 or an out-of-range position leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(newPosition)) {
						newPlaylist.setCurrentIndex(newPosition);
					}
				}
				newPlaylist.setPlaybackState(this.audioService.getState());
			}
			// Reached also when the service had no playlist, so a first load is always handed
			// over.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.updatePlaylist();
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				// The Toast is created once with empty text; later calls only replace its text and
				// show it again.
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels for messages. Any other int throws
	 * IllegalArgumentException; onContextItemSelected passes only these three.
	 */
	private String getTypeLabel(int type) {
		String label;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				label = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	void setTimeText(String timeText) {
		// The time view is looked up lazily; if it cannot be found, the text is dropped.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(timeText);
		}
	}

	/**
	 * statusText is set before the view lookup, so the title survives recreation and can be
	 * compared by the receivers even when no view exists.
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
	 * Builds an empty playlist with the same name and owner as onCreate's and registers it as the
	 * manager's current playlist. It then starts the EXPAND action with the four resource array
	 * ids and the JSON file name, with saving afterwards requested. The result arrives as a
	 * PLAYLIST_EXPANDED broadcast. If build() returns null, the user is told and the list is
	 * redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio89426_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
				.setName("Radio89426/radio_playlist_448077_260045_89426")
				.setLoadMode(
						PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(
						RepeatMode.OFF)
				.setOwner(this.getClass().getName()).build();
		// showProgress runs only on this path; PLAYLIST_EXPANDED, or an ERROR_EXPANDING status,
		// hides it again.
		if (playlist != null) {
			Radio89426_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio89426_track_files);
			intent.putExtra(
							"com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
							R.array.Radio89426_track_titles);
			intent.putExtra(
							"com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Radio89426_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio89426_track_types);
			intent.putExtra(
							"com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
							"Radio89426_playlist.json");
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			this.startService(intent);
			this.showProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			this.refreshList(this.getListView());
		}
	}

	/**
	 * Prefers this screen's playlist, then the service, and falls back to SEQUENTIAL; the saved
	 * PLAYLIST_MODE preference is not read here. In onCreate, before either is set, this yields
	 * SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before super, which may finish the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Play re-sends the playlist to the service and starts it at the
	 * playlist's current index, or 0 with no playlist. Pause and stop use the service's own action
	 * names. Prev and next go through the service while it holds this playlist, otherwise they
	 * only move the local index and redraw the list. The shuffle and repeat boxes toggle or cycle
	 * the modes.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.updatePlaylist();
					Intent intent = new Intent(this.audioService.getPlayAction(), null,
							this, this.audioService.getClass());
					intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
							this.playlist != null ? this.playlist.getCurrentIndex() : 0);
					// PLAYER_TYPE 3 matches the value onStart sends when binding.
					intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(), null, this,
							this.audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (this.isServicePlayingPlaylist()) {
					this.startService(new Intent(this.audioService.getPreviousAction(), null, this,
							this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (this.isServicePlayingPlaylist()) {
					this.startService(new Intent(this.audioService.getNextAction(), null, this,
							this.audioService.getClass()));
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as shuffle and toggles back to SEQUENTIAL.
				if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					this.setPlaylistMode(PlaylistMode.SHUFFLE,
									this.getString(R.string.audio_shuffle_is_on));
				} else {
					this.setPlaylistMode(PlaylistMode.SEQUENTIAL,
									this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The cycle OFF, ONE_TRACK, ALL_TRACKS, OFF is driven by the saved preference,
				// defaulting to OFF, not by the playlist's own repeat mode. RepeatMode.valueOf
				// throws for a stored name that is not a constant.
				RepeatMode repeatMode = RepeatMode.valueOf(this.getSharedPreferences(
						"com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE",
						RepeatMode.OFF.name()));
				switch (repeatMode) {
					case OFF:
						this.setRepeatMode(RepeatMode.ONE_TRACK, this
										.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						this.setRepeatMode(RepeatMode.ALL_TRACKS, this
										.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						this.setRepeatMode(RepeatMode.OFF, this
										.getString(R.string.repeat_is_off));
						break;
					default:
						;
				}

			}
		}
	}

	/**
	 * The menu item id is the raw list position, turned into a playlist index by adding
	 * listOffset, and the group id picks the action. onCreateContextMenu in this class adds groups
	 * 1, 2, 3, 4 and 6. The other cases handle caching, playback control and deletion for items
	 * carrying those group ids. An id of -1 or an unknown group falls through to super.
	 */
	@Override public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int position = this.listOffset + itemId;
			switch (item.getGroupId()) {
				case 1:
					if (this.ringtoneMenuEnabled) {
						this.setAsRingtone(position,
								RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (this.notificationMenuEnabled) {
						this.setAsRingtone(position,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (this.alarmMenuEnabled) {
						this.setAsRingtone(position,
								RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (this.shareMenuEnabled) {
						Intent intent = null;
						if (this.playlist != null) {
							AudioItem audioItem = this.playlist
									.getItem(position);
							if (audioItem != null) {
								String listeningText = formatNowPlaying(audioItem);
								// An empty formatted text is replaced by listening_to with the
								// screen title from ActionBarHelper.
								listeningText = listeningText.length() != 0 ? listeningText
										: this.getString(R.string.listening_to,
												ActionBarHelper.getTitle(this, this.themeId));
								intent = new Intent("android.intent.action.SEND");
								intent.setType("text/plain");
								intent.putExtra("android.intent.extra.TEXT",
										listeningText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
						}
						if (intent != null) {
							this.startActivity(intent);
						}
					}
					break;
				case 6:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist
								.getItem(position);
						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Recording the track before showDialog(3) lets onPrepareDialog find
							// it and start the fetch.
							this.pendingTrack = audioItem;
							this.showDialog(3);
						}
					}
					break;
				case 11:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist
								.getItem(position);
						// Live streams and non-cacheable items are skipped. A bound cache service
						// gets a direct download call; otherwise a DOWNLOAD intent with AUTOPLAY
						// true starts the service.
						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(
										audioItem.getUri(),
										false, true);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY",
										true);
								this.startService(intent);
							}
						}
					}
					break;
				case 12:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist
								.getItem(position);
						// Same as group 11 but with AUTOPLAY false in the intent and false as the
						// last argument of the direct call.
						if (audioItem != null && audioItem.isCacheable()
								&& !audioItem.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.download(
										audioItem.getUri(),
										false, false);
							} else {
								Intent intent = new Intent(
										"com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY",
										false);
								this.startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; there is no intent fallback here.
					if (this.playlist != null
							&& this.audioCacheService != null) {
						AudioItem audioItem = this.playlist
								.getItem(position);
						if (audioItem != null) {
							this.audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					this.playTrack(position);
					break;
				case 15:
					this.playTrack(position);
					break;
				case 16:
					if (this.audioService != null && this.playlist != null) {
						// The pause is sent only when the service holds this playlist and the
						// chosen position is its current index; any other row is ignored.
						boolean isPlaying = this.playlist
								.isSamePlaylist(this.audioService.getPlaylist())
								&& this.playlist.isCurrentIndex(position);
						if (isPlaying) {
							this.audioService.updatePlaylist();
							this.audioService.setAutoResume(false);
							Intent intent = new Intent(
									this.audioService.getPauseAction(), null, this,
									this.audioService.getClass());
							this.startService(intent);
						}
					}
					break;
				case 17:
					if (this.audioService != null && this.playlist != null) {
						// Same rule as pause: only the current track of the playlist held by the
						// service is stopped.
						boolean isPlaying = this.playlist
								.isSamePlaylist(this.audioService.getPlaylist())
								&& this.playlist.isCurrentIndex(position);
						if (isPlaying) {
							this.audioService.updatePlaylist();
							this.audioService.setAutoResume(false);
							Intent intent = new Intent(
									this.audioService.getStopAction(), null, this,
									this.audioService.getClass());
							this.startService(intent);
						}
					}
					break;
				case 18:
					boolean handled = false;
					if (this.audioService != null && this.playlist != null) {
						boolean isPlaying = this.playlist
								.isSamePlaylist(this.audioService.getPlaylist())
								&& this.playlist.isCurrentIndex(position);
						// For the current track the player is released and its cache priority set
						// to 0. For any other track only the priority changes, and that needs the
						// cache service. The list is redrawn only when one of these happened.
						if (isPlaying) {
							this.audioService.updatePlaylist();
							this.audioService.setAutoResume(false);
							this.audioService.releasePlayer();
							if (this.audioCacheService != null) {
								this.audioCacheService.setPriority(
										this.playlist
												.getItemUri(position),
										0);
							}
							handled = true;
						} else if (this.audioCacheService != null) {
							this.audioCacheService.setPriority(
									this.playlist.getItemUri(
											position), 0);
							handled = true;
						}
						if (handled) {
							BaseAdapter adapter = (BaseAdapter) this
									.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist
								.getItem(position);
						if (audioItem != null) {
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteItem(audioItem.getUri());
							} else {
								// Without a bound cache service, deletion is requested through a
								// DELETE intent carrying the item's URI.
								Intent intent = new Intent(
										"com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
										null,
										this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
										audioItem.getUri());
								this.startService(intent);
							}
						}
					}
					break;
				default:
					result = false;
					break;
			}
		} else {
			result = false;
		}

		if (result) {
			result = true;
		} else {
			// Anything not handled above is passed on so the framework can process it.
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Inflates the radio control stub, wires the play, pause and stop buttons to onClick, themes
	 * the action bar and registers the list for context menus. It then restores saved dialog state
	 * and picks how the playlist is obtained. Finally it routes volume keys to the music stream
	 * and records the display rotation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID, so the inflated controls keep the id from their own layout instead
			// of the stub's.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the default color if it cannot be parsed
					}
				}
			}
		}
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
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = this.getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.configure(bar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, bar, this.themeId);
		}
		ListView listView = this.getListView();
		// Without this registration a long press would never reach onCreateContextMenu.
		this.registerForContextMenu(listView);
		View frosting = this.findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(2134061875);
		}
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			// A fetch counts as in progress when a pending track was saved or the info dialog was
			// showing. That lowers the playlist load's max age from 86,400,000 ms (24 hours) to 0.
			boolean showing = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// This key must stay identical to the one written in onSaveInstanceState.
			this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			gettingTrackInfo = this.pendingTrack != null ? true : showing;
			this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			this.statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
		this.initialLoad = savedInstanceState == null;
		// When the manager is idle: an expandable playlist is requested from the JSON file, and a
		// fixed one is built straight from the four arrays and shown at once. When the manager is
		// busy, the saved flags are kept, recomputed only on a fresh start, and progress is shown
		// if it is expanding.
		if (!Radio89426_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio89426_track_types,
					R.array.Radio89426_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				this.loadPlaylist(!this.showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
			} else {
				this.playlist = new PlaylistBuilder(this)
						.setName("Radio89426/radio_playlist_448077_260045_89426")
						.setResources(this, R.array.Radio89426_track_files,
								R.array.Radio89426_track_titles,
								R.array.Radio89426_track_descriptions,
								R.array.Radio89426_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName()).build();
				this.refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio89426_track_types, R.array.Radio89426_track_files);
			}
			if (Radio89426_PlaylistManager.isExpanding(this)) {
				this.showProgress();
			}
		}
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));
		ViewHelper.setup(this);
		// "window" is the value of Context.WINDOW_SERVICE.
		Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
		if (display != null) {
			this.lastRotation = display.getRotation();
		}
	}

	/**
	 * Dialog 0 is the about box, 2 the track info view and 3 the indeterminate progress shown
	 * while info is fetched. Cancelling dialog 3 goes to CancelTaskDialogListener. Dialog 2's
	 * inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can find
	 * its children.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 0:
				dialog = AboutDialogFactory
						.createAboutDialog(this);
				break;
			case 2:
				LayoutInflater inflater = LayoutInflater.from(this);

				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(
								R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(
								android.R.string.ok,
								new TrackInfoOkListener89426(this))
						.setOnCancelListener(
								new TrackInfoCancelListener89426(this))
						.create();
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskDialogListener(
						this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		// Cancels a metadata fetch still running and drops the track, service and frosting image
		// references as the activity goes away.
		if (this.pendingLoadTask != null) {
			this.pendingLoadTask.cancel(true);
			this.pendingLoadTask = null;
		}
		this.pendingTrack = null;
		this.audioService = null;
		if (this.frostingView != null) {
			this.frostingView.setImageDrawable(null);
			this.frostingView.setBackgroundDrawable(null);
			this.frostingView = null;
		}
	}

	@Override protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		// A negative index, possible only with a negative offset, is ignored rather than played.
		if (index >= 0) {
			this.playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position and the current track are written to preferences on every pause, so
		// refreshList can restore the scroll later.
		this.saveListPosition();
		this.retainingConfig = false;
	}

	/**
	 * For dialog 2 each of artist, album, year, shoutcast and description shows its heading, line
	 * and text together, or hides all three when the string is null or empty; an empty title uses
	 * track_has_no_title. For dialog 3 it starts the fetch for pendingTrack, whose result returns
	 * through loadTrackInfo or an error runnable.
	 */
	@Override protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleText = (TextView) this.trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (this.trackInfoTitle != null
							&& this.trackInfoTitle.length() > 0) {
						titleText.setText(this.trackInfoTitle);
					} else {
						titleText.setText(this
								.getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.trackInfoView
						.findViewById(R.id.artist_text);
				if (this.trackInfoArtist == null
						|| this.trackInfoArtist.length() <= 0) {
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
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) this.trackInfoView
						.findViewById(R.id.album_text);
				if (this.trackInfoAlbum == null
						|| this.trackInfoAlbum.length() <= 0) {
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
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) this.trackInfoView
						.findViewById(R.id.year_text);
				if (this.trackInfoYear == null
						|| this.trackInfoYear.length() <= 0) {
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
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				View shoutcastHeading = this.trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = this.trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) this.trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast == null
						|| this.trackInfoShoutcast.length() <= 0) {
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
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				View descriptionHeading = this.trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) this.trackInfoView
						.findViewById(R.id.description_text);
				if (this.trackInfoDescription == null
						|| this.trackInfoDescription.length() <= 0) {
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
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) this.trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted to the scroll view's queue rather than run at once, so the
							// scroll happens after this method has returned.
							scrollView.post(new ScrollToOffsetRunnable(this,
									scrollView));
						}
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = this.pendingTrack;
			if (item != null) {
				// Three fetch paths: a live stream fetches its URI with MetadataTask2, or gets
				// empty metadata at once when its URI equals lastBadHtml. An asset is opened
				// through AssetManager and read by MetadataLoadTask. Any other file URI is handed
				// to MetadataTask3.
				if (item.getTrackType().isLiveStream()) {
					if (this.isNewHtml(item.getUri())) {
						// pendingTrack stays set while the task runs, so a recreation saves it and
						// onCreate treats the fetch as in progress.
						this.pendingTrack = item;
						StreamMetadataListener listener = new StreamMetadataListener(this, item);
						MetadataTask2 task = new MetadataTask2(
								listener);
						this.pendingLoadTask = task;
						task.execute(new String[] {
								item.getUri() });
					} else {
						StreamMetadata meta = StreamMetadata.empty();
						this.loadTrackInfo(item, meta);
					}
				} else {
					this.pendingTrack = item;
					FileMetadataListener listener = new FileMetadataListener(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(
								listener);
						this.pendingLoadTask = task;
						try {
							String filePath = item.getUri();
							// Asset paths are resolved relative to the playlist folder. A null or
							// empty folder leaves the URI as given, as does a playlist that is
							// not loaded yet.
							String folder = this.playlist != null ? this.playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								// For example, folder "audio" and URI "a.mp3" give "audio/a.mp3".
								filePath = folder + "/" + filePath;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(
									filePath);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							this.pendingLoadTask = null;
							this.pendingTrack = null;
							if (this.handler != null) {
								this.handler.post(new TrackInfoErrorRunnable89426(this, item));
							}
						}
					} else {
						MetadataTask3 task = new MetadataTask3(
								listener);
						this.pendingLoadTask = task;
						String url = item.getUri();
						task.execute(new String[] { url });
					}
				}
			} else if (this.handler != null) {
				this.handler.post(new NoTrackInfoRunnable89426(this));
			}
		}
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The playlist is registered with the manager before the SAVE action starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.action.SAVE",
				null, this, Radio89426_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
				"Radio89426_playlist.json");
		Radio89426_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}

	@Override protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed on restart. An EXPANDED status re-runs the
		// expansion, SAVED reloads with a 24-hour max age, and any other status does nothing.
		if (this.playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio89426_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}

	@Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is only held here; onResume applies it to the list and then clears it.
		this.savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.savedListState != null) {
			this.getListView().onRestoreInstanceState(this.savedListState);
			this.savedListState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * pendingTrack is stored only when set, and the scroll offset only while the info dialog is
	 * showing. Every other field is stored each time, null included.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.savedListState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.savedListState);
		if (this.pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", this.pendingTrack);
		}
		outState.putString("LastBad7Html", this.lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView
					.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady",
				this.progressWhenReady);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds AudioService with the START action and PLAYER_TYPE 3 unless a bind is already active
	 * or pending, then binds the cache service. It registers the audio, ringtone and playlist
	 * receivers, each only while its field is null. It ends by refreshing the now-playing display
	 * and restarting the progress indicator when the service is paused on this playlist.
	 */
	@Override protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);

		this.playbackType = PodcastPreferences.getPlaybackMode(this);
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			Intent intent = new Intent(
					"com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			this.bindService(intent, this.playerConnection, BIND_AUTO_CREATE);
		}
		if (!this.cacheServiceBound) {
			this.bindService(new Intent(this, AudioCacheService.class), this.audioCacheConnection, BIND_AUTO_CREATE);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Radio89426.AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Radio89426.SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				this.registerReceiver(this.ringtoneReceiver, filter);
			}
		}

		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Radio89426.PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		this.updateNowPlaying();
		if (this.isServicePlayingPlaylist()
				&& this.audioService.getState() == PlaybackState.Paused
				&& this.progressIndicator != null) {
			this.progressIndicator.start();
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
	 * the cache status task. It then stops the indicator, unbinds both services and unregisters
	 * every receiver. The title and seek bar references are dropped so they are looked up again
	 * next time.
	 */
	@Override protected void onStop() {
		super.onStop();
		if (this.playlistExpandable
				&& !Radio89426_PlaylistManager.isSavingOrExpanding(this)) {
			this.savePlaylist();
		}
		if (this.cacheSyncTask != null) {
			this.cacheSyncTask.cancel(true);
			this.cacheSyncTask = null;
		}
		if (this.progressIndicator != null) {
			this.progressIndicator.stop();
		}
		if (this.serviceBound) {
			this.unbindService(this.playerConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.cacheServiceBound) {
			this.unbindService(this.audioCacheConnection);
			this.cacheServiceBound = false;
		}
		if (this.audioServiceReceiver != null) {
			this.unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			this.unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideProgress();
		ActivityHooks.onStop(this);
	}

	@Override protected void onUserLeaveHint() {
	}

	/**
	 * Clears both the visible refresh spinner and any spinner request still waiting for the menu.
	 */
	final void hideProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.progressWhenReady = false;
	}

	/**
	 * Acts only while the service holds this playlist. With a current track it writes the
	 * now-playing title when the title view is unset. It shows the formatted position, or "0:00"
	 * for -1, and schedules timeUpdater when playing. Without a track the time reads "0:00". The
	 * play and pause buttons follow isPlaying either way.
	 */
	final void updateNowPlaying() {
		if (this.audioService != null && this.isServicePlayingPlaylist()) {
			if (this.audioService.hasCurrentTrack()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				int currentPosition = this.audioService.getPosition();
				if (currentPosition != -1) {
					this.setTimeText(TimeFormatter.format(currentPosition));
				} else {
					this.setTimeText("0:00");
				}
				if (this.audioService.isPlaying() && this.timeCurrentView != null) {
					this.timeCurrentView.postDelayed(this.timeUpdater, 1000L);
				}
			} else {
				this.setTimeText("0:00");
			}
			this.updatePlayButtons(this.audioService.isPlaying());
		}
	}

	void refreshList(ListView listView) {
		if (listView != null) {
			// The adapter is created on the first call and only given the new playlist on later
			// ones, so the list keeps its adapter across reloads.
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist,
						R.layout.audio_list_row_radio89426));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			// The scroll position saved by saveListPosition is restored, starting at the top (0,
			// 0) when none was saved.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int savedIndex = prefs.getInt("listIndex", 0);
				int savedTop = prefs.getInt("listTop", 0);

				this.getListView().setSelectionFromTop(savedIndex, savedTop);
			}
			// Auto-play runs once per fresh start, on the first refresh that has both the playlist
			// and the service. initialLoad stays true until then, so a refresh that comes before
			// binding does not use it up. Track 0 starts either when the service is idle,
			// or when it is not playing and holds a different playlist.
			if (this.initialLoad && this.playlist != null
					&& this.audioService != null) {
				boolean playingThis = this.playlist.isSamePlaylist(this.audioService
						.getPlaylist());
				if (this.audioService.isIdle()) {
					this.playTrack(0);
				} else if (!this.audioService.isPlaying() && !playingThis) {
					this.playTrack(0);
				}
				this.initialLoad = false;
			}
		}
	}

	/**
	 * Starts the manager's LOAD action for the JSON file; the max age is passed through unchanged.
	 * Callers use 86,400,000 ms (24 hours) or 0.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.action.LOAD", null, this,
				Radio89426_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
				"Radio89426_playlist.json");
		intent.putExtra(
				"com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		this.startService(intent);
	}

	/**
	 * True whenever the service holds a playlist that isSamePlaylist matches, whatever its
	 * playback state; callers add their own playing or paused checks.
	 */
	final boolean isServicePlayingPlaylist() {
		return this.audioService != null
				&& this.playlist != null
				&& this.playlist.isSamePlaylist(this.audioService
						.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony; otherwise only PHONE_TYPE_NONE means
	 * no phone. "phone" is the value of Context.TELEPHONY_SERVICE.
	 */
	private boolean hasTelephony() {
		TelephonyManager tmManager = (TelephonyManager) this
				.getSystemService("phone");
		return tmManager == null ? true : tmManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, skipped when it equals no_track, plus the item URI
	 * when shown. Without a current service track it uses formatNowPlaying on this playlist's
	 * current item. When both give nothing, it falls back to listening_to with the screen title.
	 * The result is a plain-text SEND intent.
	 */
	private Intent createShareIntent() {
		String listeningText = "";
		if (this.audioService != null && this.audioService.hasCurrentTrack()) {
			String track = this.audioService.getNowPlayingText();
			if (track != null && track.length() > 0
					&& !track.equals(this.getString(R.string.no_track))) {
				listeningText = this.getString(R.string.listening_to, track);
			}
			AudioItem item = this.audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (listeningText.length() > 0) {
						listeningText += " ";
					}
					listeningText += item.getUri();
				}
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			listeningText = formatNowPlaying(this.playlist.getCurrentItem());
		}
		listeningText = listeningText.length() == 0 ? this.getString(R.string.listening_to,
				ActionBarHelper.getTitle(this, this.themeId)) : listeningText;
		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", listeningText);
		return intent;
	}

	/**
	 * When the refresh item does not exist yet, the request is remembered in progressWhenReady and
	 * replayed by onCreateOptionsMenu.
	 */
	private void showProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressWhenReady = false;
		} else {
			this.progressWhenReady = true;
		}
	}

	private void saveListPosition() {
		int index = this.getListView().getFirstVisiblePosition();
		View firstChild = this.getListView().getChildAt(0);
		// The first child's top edge is stored with the index, so a partly scrolled row is
		// restored at the same pixel offset; an empty list stores 0.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (this.playlist != null) {
					edit.putString("playerState", this.playlist.getPlaybackState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}

	/**
	 * The radio menu is inflated before the share item is handled, then the default menu, which is
	 * where the refresh item is captured or removed. A spinner requested earlier is shown once
	 * refreshMenuItem is set.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		ShareActionProvider shareActionProvider;
		if (this.shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = this.createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressWhenReady) {
				this.showProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The shuffle cases leave result false, so those items are also offered to ActionBarHelper and
	 * super after the mode changes. The repeat cases count as handled only when a playlist is
	 * loaded.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this,
							this.audioService.getClass()));
				}
				result = true;
				break;
			case R.id.refresh:
				this.saveListPosition();
				// The scroll position is saved before expanding so refreshList can restore it when
				// the expanded playlist arrives.
				this.expandPlaylist();
				result = true;
				break;
			case R.id.share:
				Intent shareIntent = this.createShareIntent();
				this.startActivity(shareIntent);
				result = true;
				break;
			case R.id.shuffle_mode_on:
				this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
				break;
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
						.show();
				result = true;
				break;
		}

		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Each entry's item id is the raw list position, and onContextItemSelected adds listOffset
	 * back. Entries are added only for a valid playlist index. The track info entry needs a
	 * non-null item, and the ringtone entry also needs telephony.
	 */
	@Override public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + this.listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			AudioItem item = this.playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneMenuEnabled && this.hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationMenuEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmMenuEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareMenuEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		Radio89426 activity;

		@Override public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Every broadcast is ignored unless the service holds this screen's playlist. STATE_CHANGED
	 * updates the controls for the new state, restarts the cache status task and redraws the list.
	 * Other actions update the time, the title or show an error message.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		final Radio89426 activity;

		public AudioServiceReceiver(Radio89426 activity) {
			this.activity = activity;
		}

		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (this.activity.isServicePlayingPlaylist()) {
				if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent
							.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
					int playerType = intent.getIntExtra(
							"com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
					// PlaybackState.valueOf needs the STATE extra to be a constant name; a missing
					// extra makes valueOf throw.
					PlaybackState state = PlaybackState.valueOf(stateName);
					switch (state) {
						// Playing refreshes the whole now-playing display and stops the paused
						// indicator, keeping the time visible.
						case Playing:
							this.activity.updateNowPlaying();
							this.activity.updatePlayButtons(true);
							if (this.activity.progressIndicator != null
									&& this.activity.timeCurrentView != null) {
								this.activity.progressIndicator.stop();
								this.activity.timeCurrentView
										.setVisibility(View.VISIBLE);
							}
							break;
						case Paused:
							this.activity.updatePlayButtons(false);
							if (this.activity.progressIndicator != null) {
								this.activity.progressIndicator.start();
							}
							break;
						// Stopped resets the seek bar and time to zero and blanks the title,
						// unless the title already reads no_track.
						case Stopped:
							if (this.activity.seekBar == null) {
								this.activity.seekBar = (SeekBar) this.activity
										.findViewById(R.id.seekbar);
							}
							if (this.activity.seekBar != null) {
								this.activity.seekBar.setProgress(0);
							}
							this.activity.setTimeText("0:00");
							this.activity.updatePlayButtons(false);
							if (this.activity.progressIndicator != null
									&& this.activity.timeCurrentView != null) {
								this.activity.progressIndicator.stop();
								this.activity.timeCurrentView
										.setVisibility(View.VISIBLE);
							}
							if (this.activity.statusText != null
									&& !this.activity.statusText
											.equals(this.activity
													.getString(R.string.no_track))) {
								this.activity.setTrackTitle("");
							}
							break;
						// Preparing shows the service's now-playing text and the pause button
						// before playback starts, and resets the position.
						case Preparing:
							if (this.activity.audioService != null) {
								this.activity
										.setTrackTitle(this.activity.audioService
												.getNowPlayingText());
							}
							this.activity.updatePlayButtons(true);
							if (this.activity.progressIndicator != null
									&& this.activity.timeCurrentView != null) {
								this.activity.progressIndicator.stop();
								this.activity.timeCurrentView
										.setVisibility(View.VISIBLE);
							}
							if (this.activity.seekBar != null) {
								this.activity.seekBar.setProgress(0);
							}
							this.activity.setTimeText("0:00");
							break;
					}

					// The cache states follow the player's new state.
					if (this.activity.cacheSyncTask != null) {
						this.activity.cacheSyncTask.cancel(true);
					}
					this.activity.cacheSyncTask = new CacheStatusUpdateTask(this.activity);
					this.activity.cacheSyncTask.execute();
					BaseAdapter adapter = (BaseAdapter) this.activity
							.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
					// The seek bar is updated only if it was already looked up; the time text is
					// updated either way.
					if (this.activity.seekBar != null) {
						int seekPosition = intent
								.getIntExtra(
										"com.mivorio.dev260045.app448077.extra.SEEK_POSITION",
										0);
						this.activity.seekBar.setProgress(seekPosition);
						this.activity.setTimeText(TimeFormatter
								.format(seekPosition));
					} else {
						int seekPosition = intent
								.getIntExtra(
										"com.mivorio.dev260045.app448077.extra.SEEK_POSITION",
										0);
						this.activity.setTimeText(TimeFormatter
								.format(seekPosition));
					}
				} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED"
						.equals(action)) {
					String text = intent
							.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
					// Empty text becomes no_track. While the service is stopped and the title is
					// something other than no_track, the new text is replaced by a blank.
					if (text == null || text.length() == 0) {
						text = this.activity.getString(R.string.no_track);
					} else if (this.activity.audioService != null
							&& this.activity.audioService.getState() == PlaybackState.Stopped
							&& this.activity.statusText != null
							&& !this.activity.statusText.equals(this.activity
									.getString(R.string.no_track))) {
						text = "";
					}
					this.activity.setTrackTitle(text);
				} else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
					String message = intent
							.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
					if (message != null) {
						this.activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Reacts to the manager's results. A loaded or expanded playlist replaces this screen's
	 * playlist, is synced with the service and shown, and a loaded one is saved back.
	 * PLAYLIST_NOT_LOADED falls back to expanding from resources. An ERROR with status
	 * ERROR_EXPANDING hides the progress spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		final Radio89426 activity;

		public PlaylistManagerReceiver(Radio89426 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_LOADED"
					.equals(action)) {
				// Measured before the playlist is replaced; it is true also when the service holds
				// no playlist, so that case is handed the new one too.
				boolean wasPlayingThis = this.activity.audioService != null
						&& (this.activity.audioService.getPlaylist() == null || this.activity.audioService
								.getPlaylist()
								.isSamePlaylist(
										this.activity.playlist));
				// A loaded playlist always gets repeat OFF. The playlist mode is read before the
				// assignment, so it comes from the old playlist or the service.
				RepeatMode mode = RepeatMode.OFF;
				PlaylistMode playlistMode = this.activity.getPlaylistMode();
				Playlist newPlaylist = Radio89426_PlaylistManager
						.getCurrentPlaylist();

				if (newPlaylist != null) {
					this.activity.playlist = newPlaylist;
					this.activity.playlist.setRepeatMode(mode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.refreshList(this.activity.getListView());
					// Saving right after loading writes the adopted playlist back to the JSON
					// file.
					this.activity.savePlaylist();
					if (wasPlayingThis) {
						this.activity.audioService
								.setPlaylist(this.activity.playlist);
						this.activity.audioService
								.updatePlaylist();
					}
					this.activity.updateNowPlaying();
					if (this.activity.audioService != null
							&& this.activity.isServicePlayingPlaylist()
							&& this.activity.audioService.getState() == PlaybackState.Paused) {
						if (this.activity.progressIndicator != null) {
							this.activity.progressIndicator
									.start();
						}
					}
				}
			} else if ("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				this.activity.expandPlaylist();
			} else if ("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean wasPlayingThis = this.activity.audioService != null
						&& (this.activity.audioService.getPlaylist() == null || this.activity.audioService
								.getPlaylist()
								.isSamePlaylist(
										this.activity.playlist));
				RepeatMode mode = RepeatMode.OFF;
				PlaylistMode playlistMode = this.activity.getPlaylistMode();
				Playlist newPlaylist = Radio89426_PlaylistManager
						.getCurrentPlaylist();
				if (newPlaylist != null) {
					this.activity.playlist = newPlaylist;
					this.activity.playlist.setRepeatMode(mode);
					this.activity.playlist.setPlaylistMode(playlistMode);
					this.activity.syncServicePlaylist(this.activity.playlist);
					this.activity.refreshList(this.activity.getListView());
					if (wasPlayingThis) {
						this.activity.audioService
								.setPlaylist(this.activity.playlist);
						this.activity.audioService
								.updatePlaylist();
					}
				}
				// The spinner is hidden even when the manager had no playlist to hand over.
				this.activity.hideProgress();
			} else if ("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
			} else if ("com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String statusStr = intent
						.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
				if (statusStr != null) {
					// PlaylistStatus.valueOf throws for a STATUS extra that is not a constant
					// name; only ERROR_EXPANDING causes any action.
					PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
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

	public class SetRingtoneReceiver extends BroadcastReceiver {

		final Radio89426 activity;

		public SetRingtoneReceiver(Radio89426 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

}
