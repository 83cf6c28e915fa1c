/*
 * onCreate inflates the radio controls into the shared list layout, then either asks the playlist
 * manager for its stored copy or, when the track resources are not expandable, builds the playlist
 * straight from the resource arrays. onStart binds the audio and cache services and registers
 * three receivers, and onStop undoes each of these after saving an expandable playlist, so the
 * broadcast handlers only run between the two. Shuffle and repeat choices persist in the
 * AudioActivity preferences file, while list scroll, player state and current track go to this
 * activity's own preferences. Track info is fetched in two steps: the context menu stores
 * pendingItem and opens the progress dialog, whose onPrepareDialog starts a metadata task, and
 * postTrackInfo hands the result to the UI thread.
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
 * List screen for one radio playlist. It binds to AudioService for playback and asks
 * Radio89441_PlaylistManager, through service intents, to load, expand and save the playlist. It
 * learns the results from broadcasts. Row positions map to playlist indices by adding listOffset.
 */
public class Radio89441 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean useDefaultLayout = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means not yet resolved; onCreate asks ActionBarHelper once and the value is then reused
	 * for theming and for the share text.
	 */
	private int themeId = -1;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;
	/**
	 * serviceBinding marks a bindService call still waiting on its connection, so onStart does not
	 * bind a second time; onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * These flags are private and never reassigned, so the ringtone, notification and alarm
	 * entries never appear or act, the share entry does, and the options menu always drops its
	 * share item.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareEnabled = false;
	/**
	 * Last text passed to setTrackTitle; saved under STATUS_TEXT and compared with the no-track
	 * string by the audio receiver.
	 */
	String statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	TextView currentTimeView;
	SeekBar seekBar;
	boolean initialLoad;
	private boolean configChanging;
	/**
	 * Non-null only while the inflated options menu keeps its refresh item; the spinner action
	 * view is set on it.
	 */
	private MenuItem refreshMenuItem;
	Playlist playlist;
	CacheStore playlistLoader;
	/**
	 * A spinner asked for before the options menu exists; onCreateOptionsMenu shows it once the
	 * refresh item is there. Saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the options menu keeps its refresh item; set when the playlist comes from
	 * the manager.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the resource arrays describe a playlist the manager must expand; onRestart and the
	 * save in onStop act only in that case.
	 */
	private boolean playlistExpandable;
	/**
	 * cacheServiceBound guards the bind in onStart and the unbind in onStop; audioCacheService is
	 * null until the cache connection sets it and again after handleCacheDisconnect.
	 */
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private ImageView frostingView;

	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, item not a
	 * live stream, and a phone radio for the ringtone type; the first failure shows its toast.
	 * Otherwise SetRingtoneService gets the item, the playlist folder and the type, and reports
	 * back by broadcast to the ringtone receiver.
	 */
	private void setAsRingtone(int index, int type)
	{
		String storageStatus = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageStatus))
		{
			if (playlist != null)
			{
				// An out-of-range index yields null and so the could-not-get-item toast, rather
				// than an exception from getItem.
				AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
					else if (!isPhoneCapable() && (type == RingtoneManager.TYPE_RINGTONE))
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
			else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
				Toast.LENGTH_LONG).show();
	}

	private void requestPlaylistLoad(long maxAge)
	{
		// The manager reads the file name and the age limit in milliseconds from these extras;
		// loads and the save in savePlaylist use the same file name.
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.action.LOAD", null, this,
			Radio89441_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89441_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Shows the current playlist and, on the first load, may start playback; called after the list
	 * is built from resources, loaded, expanded, or fails to expand.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created once; later calls hand it the new playlist object, so the
			// list view keeps the same adapter.
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89441));
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null)
			{
				// Restores the scroll saved by savePosition: listIndex 5 and listTop -12 place row
				// 5 twelve pixels above the list's top edge. With nothing saved the list goes to
				// row 0 at offset 0.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// initialLoad is true only after a create without saved state. It is cleared only
			// once both playlist and service exist, so whichever of them arrives second runs this
			// check, and runs it at most once.
			if (initialLoad && (playlist != null) && (audioService != null))
			{
				boolean isSame = playlist.isSamePlaylist(audioService.getPlaylist());
				// A service that reports idle, or is not playing and holds another list, starts
				// this one at track 0. Example: a service paused on this same list fails the
				// second test and, unless it reports idle, keeps its track and position.
				if (audioService.isIdle() || (!audioService.isPlaying() && !isSame))
					playItem(0);
				initialLoad = false;
			}
		}
	}

	private int displayRotation = -1;
	private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);

	/**
	 * Builds the listening_to line from the title with artist, album and year in brackets joined
	 * by commas, plus the URI when the item shows it. Example: title Jazz, album Live, no artist
	 * or year gives "Jazz (Live)". With no title, the URI alone is used whatever showsUri says,
	 * and a null item gives an empty name.
	 */
	private String describeItem(AudioItem item)
	{
		String title = "";
		if (item != null)
		{
			title = item.getTitle();
			if ((title != null) && (title.length() > 0))
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					title += " (";
					if (hasArtist)
					{
						title += artist;
						if (hasAlbum)
							title += ", " + album;
						if (hasYear)
							title += ", " + year;
					}
					else if (hasAlbum)
					{
						title += album;
						if (hasYear)
							title += ", " + year;
					}
					else if (hasYear)
						title += year;
					title += ")";
				}
				if (item.showsUri())
				{
					if (title.length() > 0)
						title += " ";
					title += item.getUri();
				}
			}
			else
			{
				String location = item.getUri();
				title = ((location != null) && (location.length() > 0)) ? item.getUri() : "";
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Any type but the three RingtoneManager constants throws; setAsRingtone is only called with
	 * those three.
	 */
	private String ringtoneTypeName(int type)
	{
		String name;
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE: name = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION: name = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM: name = getString(R.string.alarm_sound); break;
			default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Exactly one of play and pause ends up visible. Pause shows only when playing is true and the
	 * service is playing this playlist. The views are looked up lazily and skipped if absent.
	 */
	void updatePlayPauseButtons(boolean playing)
	{
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
	}

	// Fills the track info fields from the item and, for streams, the server metadata.
	void fillTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// Compared by reference, so only the very object empty() returns counts as no metadata; a
		// null metadata takes the same branch.
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String newline = System.getProperty("line.separator");
			// A song title goes under the item title after a blank line: "Station" and "Song" give
			// "Station", two line separators, then "Song".
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// A status of 0 reads as offline and any other value as online, followed by listeners,
			// peak, maximum and bitrate, one per line.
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
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so onPrepareDialog hides those three sections
		// for every item shown through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	boolean isCached(String location)
	{
		// False while the cache service is unbound or the location is empty; otherwise true only
		// if the file at the service's local path for it exists.
		return (audioCacheService != null) && (location != null) && (location.length() > 0)
			&& new File(audioCacheService.getLocalPath(location)).exists();
	}

	/**
	 * True when the URL is not the last one whose status page failed. A null URL is never new.
	 * lastHtml survives recreation through the saved instance state.
	 */
	boolean isNewUrl(String url)
	{
		return (url != null) && !url.equals(lastHtml);
	}

	/**
	 * Resets the track info dialog's scroll offset, so the next dialog opens at the top.
	 */
	void resetTrackInfoScroll()
	{
		trackInfoScrollY = 0;
	}

	/**
	 * Drops the finished or cancelled track info lookup task.
	 */
	void clearActiveTask()
	{
		activeTask = null;
	}

	/**
	 * Drops the item whose track info was being looked up.
	 */
	void clearPendingItem()
	{
		pendingItem = null;
	}

	/**
	 * The cache service is gone, so its reference is dropped.
	 */
	void handleCacheDisconnect()
	{
		audioCacheService = null;
	}

	/**
	 * Marks the index current on the local list even when no service is bound yet; only a bound
	 * service is asked to play it.
	 */
	void playItem(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);
		// Reads the row from the adapter at the same index, which needs the adapter refreshList
		// installs; a null item starts nothing.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.updatePlaylist();
				audioService.setAutoResume(false);
				// The play action goes through startService with TRACK_INDEX, so the service
				// learns the track to start from the intent itself.
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
				startService(intent);
				// Clearing the cached view makes the next updateControls read the title from the
				// service again.
				trackTitleView = null;
				// When not yet bound, binds with the same intent; only the already-bound case
				// refreshes the controls here.
				if (!serviceBound)
				{
					serviceBinding = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
					updateControls();
			}
		}
	}

	// Brings the playlist handed in in line with the one the audio service is playing.
	void syncPlaylistWithService(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null)
			{
				// Runs only when the service holds a playlist object other than this screen's. If
				// that list is a different one by isSamePlaylist, the method returns at once: the
				// new list is not handed over and the service keeps its own.
				if (!audioPlaylist.equals(playlist))
				{
					if (!audioPlaylist.isSamePlaylist(newPlaylist))
						return;
					// Carries the service's position across. Its own index is kept when the item
					// there is the one playing; otherwise the playing item is looked up in the new
					// list, first as an item, then by URI. Example: service index -1 while item X
					// plays, X at position 5 in the new list, so index 5 is set. If X is found
					// neither way, -1 fails isValidIndex and the index is left unchanged.
					int index = audioPlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSame(audioPlaylist.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							index = -1;
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// Copies the service's playback state onto the new list.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service holds no playlist, which then receives this one.
			audioService.setPlaylist(newPlaylist);
			audioService.updatePlaylist();
		}
	}

	private void showToast(String s)
	{
		// Empty or null text shows nothing. One Toast is created on first use and reused, its text
		// replaced on each call.
		if ((s != null) && (s.length() > 0))
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(s);
				toast.show();
			}
		}
	}

	void setTimeElapsed(String s)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(s);
	}

	private TextView trackTitleView;
	/**
	 * Shows the text as the track title. statusText is recorded even when the view is missing, so
	 * onSaveInstanceState can still store the title.
	 */
	final void setTrackTitle(String s)
	{
		statusText = s;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(s);
	}

	final void expandPlaylist()
	{
		// Sent with the application context to the same manager class that handles loads and
		// saves.
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Radio89441_PlaylistManager.class);
		// Same name, load mode, owner and modes as the list onCreate builds, but without resource
		// arrays; the manager fills it from the ids in the extras below.
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Radio89441/radio_playlist_448077_260045_89441")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (playlist != null)
		{
			// The list reaches the manager through its static current playlist, set before the
			// intent is sent so the EXPAND request finds it.
			Radio89441_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89441_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89441_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89441_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89441_track_types);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89441_playlist.json");
			// The manager is asked to save the expanded list under the same file name that loads
			// read.
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
			showProgressAction();
		}
		else
		{
			// When no list could be built, the old playlist stays and the list is redrawn with it.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Used by the shuffle toggle, by every playlist build and by both playlist manager results, so
	 * the stored choice wins over whatever mode a loaded list carried.
	 */
	final PlaylistMode getPlaylistMode()
	{
		// The saved mode comes first; the fallbacks apply when none is stored.
		PlaylistMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
		String saved = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
		if (saved != null)
		{
			// An unknown stored name is ignored, as if none were stored. Example: nothing stored,
			// no playlist, service bound in SHUFFLE gives SHUFFLE; with neither playlist nor
			// service the result is SEQUENTIAL.
			try { mode = PlaylistMode.valueOf(saved); }
			catch (IllegalArgumentException x) { }
		}
		if (mode == null)
			mode = playlist != null ? playlist.getPlaylistMode() :
				(audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL);
		return mode;
	}

	private void setPlaylistMode(PlaylistMode playlistMode, String text)
	{
		// The mode goes onto the local list and onto the service's list, which may be a different
		// object, then is stored for getPlaylistMode.
		if (playlist != null)
			playlist.setPlaylistMode(playlistMode);
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null)
			audioPlaylist.setPlaylistMode(playlistMode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit stores the value before returning, so the next getPlaylistMode call
				// already sees it.
				editor.commit();
			}
		}
		// Only the toolbar toggles pass text; the options menu passes null and shows no toast.
		if ((text != null) && (text.length() > 0))
			showToast(text);
	}

	/**
	 * Sets the mode on the service and on the local list and stores it under REPEAT_MODE, the key
	 * the repeat box reads to pick the next mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String text)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((text != null) && (text.length() > 0))
			showToast(text);
	}

	private void savePosition()
	{
		// Records the first visible row and its child's top offset, which is 0 or negative when
		// that row is partly scrolled off. Example: row 4 first with 20 pixels hidden saves
		// listIndex 4 and listTop -20, which refreshList restores.
		int listIndex = getListView().getFirstVisiblePosition();
		View view = this.getListView().getChildAt(0);
		int listTop = view == null ? 0 : view.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				// Without a playlist only the scroll position is written.
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * progressTimer makes the time blink while paused. positionUpdater is re-posted every 1000
	 * ms by updateControls while the service runs.
	 */
	RepeatingTask progressTimer = new RepeatingTask(new BlinkVisibilityRunnableAlt(this));
	Runnable positionUpdater = new ProgressUpdateRunnableAlt(this);

	/**
	 * True only when both the service and the playlist exist and the service's playlist isSamePlaylist
	 * this one. The audio receiver ignores every broadcast otherwise.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean thisOne = false;
		if (audioService != null && playlist != null)
		{
			Playlist audioPlaylist = audioService.getPlaylist();
			thisOne = playlist.isSamePlaylist(audioPlaylist);
		}
		return thisOne;
	}

	/**
	 * Forces the time back to visible so a stopped blink never leaves it hidden. Does nothing
	 * until currentTimeView has been looked up.
	 */
	void stopProgressBlink()
	{
		if ((progressTimer != null) && (currentTimeView != null))
		{
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void resetProgress()
	{
		// Looked up again here because onStop drops the cached seek bar.
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setTimeElapsed("0:00");
	}

	void startProgressBlink()
	{
		if (progressTimer != null)
			progressTimer.start();
	}

	private boolean isPhoneCapable()
	{
		// Without a TelephonyManager the device counts as phone-capable, so the ringtone entry is
		// not refused.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager != null) ? (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) : true;
	}

	private Intent buildShareIntent()
	{
		String s = "";
		// First choice: the service's now-playing text, unless it is the no-track string, plus the
		// current URI when the item shows it. hasCurrentTrack is checked without
		// isPlayingPlaylist, so this text is used even when the service plays another playlist.
		if ((audioService != null) && audioService.hasCurrentTrack())
		{
			String trackName = audioService.getNowPlayingText();
			if ((trackName != null) && (trackName.length() > 0) && !trackName.equals(getString(R.string.no_track)))
				s = getString(R.string.listening_to, trackName);
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri())
			{
				if (s.length() > 0)
					s += " ";
				s += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
			s = describeItem(playlist.getCurrentItem());
		// Second choice was the local current item, described as in the share menu entry; with
		// neither, the text is listening_to with the action bar title for this theme.
		String text = s.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : s;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	private void showProgressAction()
	{
		// Before the options menu exists the request is only remembered, and onCreateOptionsMenu
		// replays it.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	final void hideProgressAction()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		// Clears a remembered request too, so a menu built later shows no spinner.
		startProgressWhenReady = false;
	}

	final void updateControls()
	{
		// Acts only for this screen's playlist on a bound service; otherwise the controls keep
		// what they already show.
		if (audioService != null)
		{
			if (isPlayingPlaylist())
			{
				int position = 0;
				if (audioService.hasCurrentTrack())
				{
					// The title is fetched only while no title view is cached; setTrackTitle
					// caches the view once it is found, so later calls leave the title to the
					// receivers.
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					position = audioService.getPosition();
					// A position of -1 shows 0:00.
					if (position != -1)
						setTimeElapsed(TimeFormatter.format(position));
					else
						setTimeElapsed("0:00");
					if (audioService.isPlaying())
					{
						// Schedules one position update 1000 ms from now; skipped while
						// currentTimeView has not been looked up.
						if (currentTimeView != null)
							currentTimeView.postDelayed(positionUpdater, 1000);
					}
				}
				else
					setTimeElapsed("0:00");
				// Runs whether or not a track is current, so the buttons always follow isPlaying.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.action.SAVE", null, this,
			Radio89441_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89441_playlist.json");
		// Set before the intent is sent so the SAVE request finds this playlist as the manager's
		// current one.
		Radio89441_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Hands the service this list before playing, so play starts this list at its
					// current index, or at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = 0;
					if (playlist != null)
						index = playlist.getCurrentIndex();
					intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
					intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service plays this list it moves to the previous track; otherwise only
				// the local current index moves and the rows redraw, and nothing plays. Next works
				// the same way.
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Toggles on what getPlaylistMode reports, so the stored choice decides the new
				// mode.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles the stored mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF. A missing or
				// unknown stored value counts as OFF, so the first tap gives ONE_TRACK. The stored
				// value is read, not the service's own mode.
				RepeatMode repeatMode = RepeatMode.OFF;
				SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
				String saved = prefs != null ? prefs.getString("REPEAT_MODE", null) : null;
				if (saved != null)
				{
					try { repeatMode = RepeatMode.valueOf(saved); }
					catch (IllegalArgumentException x) { }
				}
				switch (repeatMode)
				{
					case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
					case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
					case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
					default: break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled;
		// Entries are added with the row position as id and the action as group, so the id gives
		// the row and the group the action; an id of -1 goes to the superclass.
		int id = item.getItemId();
		if (id != -1)
		{
			int index = listOffset + id;
			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneAllowed)
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (notificationAllowed)
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (alarmAllowed)
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				case 4:
					// Shares the row's describeItem text as plain text with ACTION_SEND; failures
					// show a toast and start nothing.
					if (shareAllowed)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
							{
								String s = describeItem(audioItem);
								if (s.length() == 0)
									s = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, s);
							}
							else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (intent != null)
							startActivity(intent);
					}
					break;
				case 6:
				{
					// Stores the row's item and opens the progress dialog; onPrepareDialog for
					// that dialog starts the lookup for pendingItem.
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioItem.getTrackType().isLiveStream();
							pendingItem = audioItem;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				}
				// Downloads a cacheable, non-live item with autoplay. With the cache service bound
				// the call goes to it directly; otherwise a DOWNLOAD intent starts the service
				// with AUTOPLAY true. Group 12 does the same with autoplay off.
				case 11:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							boolean isDownloadable = audioItem.isCacheable();
							if (isDownloadable)
							{
								boolean isStreamable = !audioItem.getTrackType().isLiveStream();
								if (isStreamable)
								{
									if (audioCacheService != null)
										audioCacheService.download(audioItem.getUri(), false, true);
									else
									{
										Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							boolean isDownloadable = audioItem.isCacheable();
							if (isDownloadable)
							{
								boolean isStreamable = !audioItem.getTrackType().isLiveStream();
								if (isStreamable)
								{
									if (audioCacheService != null)
										audioCacheService.download(audioItem.getUri(), false, false);
									else
									{
										Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
										intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
										startService(intent);
									}
								}
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; while it is unbound nothing happens.
				case 13:
					if (playlist != null)
					{
						if (audioCacheService != null)
						{
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null)
								audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Both groups play the row through playItem.
				case 14:
					playItem(index);
					break;
				case 15:
					playItem(index);
					break;
				case 16:
				{
					// Pause here, and stop in group 17, act only when the service plays this list
					// and this row is its current index; otherwise nothing is sent.
					boolean isQueued = false;
					if (audioService != null)
					{
						if (playlist != null)
						{
							isQueued = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
							if (isQueued)
							{
								audioService.updatePlaylist();
								audioService.setAutoResume(false);
								Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				}
				case 17:
				{
					boolean isQueued = false;
					if (audioService != null)
					{
						if (playlist != null)
						{
							isQueued = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
							if (isQueued)
							{
								audioService.updatePlaylist();
								audioService.setAutoResume(false);
								Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;
				}
				// For the current row of the playing list the service's player is released as
				// well; for any row the cache priority of its URI drops to 0 when the cache
				// service is bound. Rows redraw only if one of these happened, and nothing runs
				// without the audio service.
				case 18:
				{
					boolean isQueued;
					boolean refresh = false;
					if (audioService != null)
					{
						if (playlist != null)
						{
							isQueued = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
							if (isQueued)
							{
								audioService.updatePlaylist();
								audioService.setAutoResume(false);
								audioService.releasePlayer();
								if (audioCacheService != null)
									audioCacheService.setPriority(playlist.getItemUri(index), 0);
								refresh = true;
							}
							else if (audioCacheService != null)
							{
								audioCacheService.setPriority(playlist.getItemUri(index), 0);
								refresh = true;
							}
							if (refresh)
							{
								BaseAdapter adapter = (BaseAdapter)getListAdapter();
								if (adapter != null)
									adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Deletes the cached file through the bound service, or through a DELETE intent
				// when unbound.
				case 19:
				{
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							if (audioCacheService != null)
								audioCacheService.deleteItem(audioItem.getUri());
							else
							{
								Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default:
					// Unknown groups return the superclass answer directly, skipping handled =
					// true.
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else
			handled = super.onContextItemSelected(item);
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The radio controls are inflated into the music_controls stub; NO_ID keeps the inflated
		// view's own id. If nothing is inflated the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			if (stubView == null)
				stub.setVisibility(View.GONE);
			else
			{
		        TextView button = (TextView)stubView.findViewById(R.id.track_title);
		        if (button != null)
		        {
		        	// A color that fails to parse leaves the title's default color.
		        	try { button.setTextColor(ColorParser.parseColor("#bebebe")); }
		        	catch (IllegalArgumentException x) { }
		        }
			}
		}
		// Buttons missing from the layout are skipped.
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configure(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7F333333);
		boolean gettingTrackInfo = false;
		// Restores the track info state, so a dialog or lookup open before recreation can carry on
		// with the same values.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_SHOWN);
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			// True when a lookup was pending or the info dialog was shown; either case makes the
			// load below ask with an age limit of 0.
			gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			// Only a stored title is shown; null leaves the layout's own text.
			if (statusText != null)
				setTrackTitle(statusText);
			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		initialLoad = savedInstanceState == null;
		// While the manager is idle, this screen starts its own load or builds the list; while it
		// is loading or expanding, the result arrives by broadcast and only the flags and the
		// spinner are set.
		if (!Radio89441_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio89441_track_types, R.array.Radio89441_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Example: a plain start asks for a list at most 24*60*60*1000 = 86,400,000 ms
				// old.
				requestPlaylistLoad(!showingTrackInfo && !gettingTrackInfo ? 24 * 60 * 60 * 1000L : 0L);
			}
			else
			{
				// Not expandable: the list is built at once from the four resource arrays and
				// shown, with no manager involved.
				playlist = new PlaylistBuilder(this)
					.setName("Radio89441/radio_playlist_448077_260045_89441")
					.setResources(this, R.array.Radio89441_track_files, R.array.Radio89441_track_titles,
						R.array.Radio89441_track_descriptions, R.array.Radio89441_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				refreshList(listView);
			}
		}
		else
		{
			// On a fresh create the flags were not restored, so they are worked out again; a
			// recreated screen keeps its saved ones.
			if (savedInstanceState == null)
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Radio89441_track_types, R.array.Radio89441_track_files);
			if (Radio89441_PlaylistManager.isExpanding(this))
				showProgressAction();
		}
		// The hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, layout);
		ViewHelper.setup(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The entry id is the row position, not the playlist index, so onContextItemSelected adds
		// listOffset again.
		int index = info.position + listOffset;
		if (playlist != null)
		{
			// An invalid index adds no entries and no header.
			if (playlist.isValidIndex(index))
			{
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null)
				{
					menu.setHeaderTitle(audioItem.getTitle());
					// Track info is offered only when the row has an item; the other entries
					// depend only on their flags, and ringtone also on a phone radio.
					menu.add(MENU_GROUP_TRACK_INFO, info.position, POSITION_TRACK_INFO,
						R.string.audio_context_menu_track_info);
				}
				else
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				if (ringtoneAllowed)
				{
					if (isPhoneCapable())
					{
						menu.add(MENU_GROUP_RINGTONE, info.position, POSITION_RINGTONE,
							R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationAllowed)
				{
					menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, POSITION_NOTIFICATION_SOUND,
						R.string.audio_context_menu_notification_sound);
				}
				if (alarmAllowed)
				{
					menu.add(MENU_GROUP_ALARM_SOUND, info.position, POSITION_ALARM_SOUND,
						R.string.audio_context_menu_alarm_sound);
				}
				if (shareAllowed)
				{
					menu.add(MENU_GROUP_SHARE, info.position, POSITION_SHARE,
						R.string.audio_context_menu_share);
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// The framework builds each dialog once per id and reuses it; content that changes per
		// showing is set in onPrepareDialog.
		switch (id)
		{
			case DIALOG_ABOUT:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				// Kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach its
				// fields and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ProgressDismissListener(this))
					.setOnCancelListener(new ProgressCancelListener2(this))
					.create();
				break;
			case DIALOG_GET_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DownloadCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				if (provider != null)
				{
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only for managed playlists; a spinner asked for earlier is shown
		// now that the item exists.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showProgressAction();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// A running lookup is cancelled, and the pending item and the service reference are
		// cleared.
		if (activeTask != null)
		{
			activeTask.cancel(true);
			activeTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (frostingView != null)
		{
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * Never assigned in this class, so it stays 0 and row positions equal playlist indices
	 * everywhere it is added.
	 */
	private int listOffset;
	/**
	 * Scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int index = position + listOffset;
		if (index >= 0)
			playItem(index);
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				// Saving the scroll first lets refreshList restore it when PLAYLIST_EXPANDED
				// arrives.
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				handled = true;
				break;
			// The shuffle entries leave handled false, so after the change the item still reaches
			// ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// Repeat entries do nothing without a playlist and then fall through to the helpers.
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}
		// Unhandled items go to ActionBarHelper first, then to the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		// Each pause stores the scroll position, the player state and the current track.
		savePosition();
		configChanging = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// The info dialog is filled only while showingTrackInfo is set, from the fields that
		// fillTrackInfo or the saved state supplied.
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (text != null)
					{
						// An empty or missing title shows the no-title text.
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
							text.setText(trackInfoTitle);
						else
							text.setText(getString(R.string.track_has_no_title));
					}
					// Artist, album, year, stream status and description all follow one pattern:
					// heading, rule and text visible together when the value is non-empty, all
					// three GONE otherwise.
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View separator = trackInfoView.findViewById(R.id.artist_line);
					text = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (separator != null)
							separator.setVisibility(View.VISIBLE);
						if (text != null)
						{
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (separator != null)
							separator.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					separator = trackInfoView.findViewById(R.id.album_line);
					text = (TextView)trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (separator != null)
							separator.setVisibility(View.VISIBLE);
						if (text != null)
						{
							text.setText(trackInfoAlbum);
							text.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (separator != null)
							separator.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					separator = trackInfoView.findViewById(R.id.year_line);
					text = (TextView)trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (separator != null)
							separator.setVisibility(View.VISIBLE);
						if (text != null)
						{
							text.setText(trackInfoYear);
							text.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (separator != null)
							separator.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					separator = trackInfoView.findViewById(R.id.shoutcast_line);
					text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (separator != null)
							separator.setVisibility(View.VISIBLE);
						if (text != null)
						{
							text.setText(trackInfoShoutcast);
							text.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (separator != null)
							separator.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					separator = trackInfoView.findViewById(R.id.description_line);
					text = (TextView)trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (separator != null)
							separator.setVisibility(View.VISIBLE);
						if (text != null)
						{
							text.setText(trackInfoDescription);
							text.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							// The scroll runnable is posted, so it runs after this method returns
							// rather than during it.
							if (scrollView != null)
								scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (separator != null)
							separator.setVisibility(View.GONE);
						if (text != null)
							text.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GET_TRACK_INFO)
		{
			AudioItem audioItem = pendingItem;
			if (audioItem != null)
			{
				if (audioItem.getTrackType().isLiveStream())
				{
					// A live stream whose location equals lastHtml skips the fetch and is
					// shown with empty metadata.
					if (isNewUrl(audioItem.getUri()))
					{
						// The fetch runs with a StreamErrorListener bound to this item; the task
						// is kept in activeTask so onDestroy can cancel it.
						pendingItem = audioItem;
						StreamErrorListener callback = new StreamErrorListener(this, audioItem);
						MetadataTask2 loader = new MetadataTask2(callback);
						activeTask = loader;
						loader.execute(new String[] { audioItem.getUri() });
					}
					else
						postTrackInfo(audioItem, StreamMetadata.empty());
				}
				else
				{
					pendingItem = audioItem;
					TrackInfoLoadedListener callback = new TrackInfoLoadedListener(this, audioItem);
					// Assets are read from the APK under the playlist folder: folder radio and URI
					// a.mp3 open radio/a.mp3, while a null or empty folder uses the URI as it is.
					if (audioItem.isAsset())
					{
						MetadataLoadTask loader = new MetadataLoadTask(callback);
						activeTask = loader;
						try
						{
							String location = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = (folder != null) && !"".equals(folder) ? folder + "/" + location : location;
							loader.execute(getAssets().openFd(path));
						}
						catch (IOException x)
						{
							// A file that cannot be opened clears the lookup state before posting
							// to the UI thread, so no task is left marked as running.
							x.printStackTrace();
							activeTask = null;
							pendingItem = null;
							if (uiHandler != null)
								uiHandler.post(new PlaybackStartRunnable(this, audioItem));
						}
					}
					else
					{
						// Items that are neither live nor assets are looked up from their URI in
						// the background.
						MetadataTask3 loader = new MetadataTask3(callback);
						activeTask = loader;
						loader.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else
			{
				// Opened with no pending item: an error runnable is posted instead of a lookup.
				if (uiHandler != null)
					uiHandler.post(new TrackInfoErrorToast2(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only managed playlists react. After a finished expansion expandPlaylist runs again,
		// after a finished save a load with the one-day limit is requested, and other statuses
		// change nothing.
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus status = Radio89441_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				requestPlaylistLoad(24 * 60 * 60 * 1000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Held until onResume, which applies it once and clears it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Also kept in the field; on recreation onRestoreInstanceState replaces it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// A pending lookup's item is saved so onCreate restores it as pendingItem; no entry means
		// no lookup was waiting.
		if (pendingItem != null)
			outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean(TRACK_INFO_SHOWN, showingTrackInfo);
		if (showingTrackInfo)
		{
			// The scroll offset is read from the live dialog and written only while it is shown;
			// otherwise no TRACK_INFO_SCROLL_Y is stored and onCreate reads 0.
			if (trackInfoView != null)
			{
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null)
				{
					trackInfoScrollY = view.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	private Radio89441$AudioServiceReceiver audioServiceReceiver;
	private Radio89441$SetRingtoneReceiver ringtoneReceiver;
	private Radio89441$PlaylistManagerReceiver playlistManagerReceiver;

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlaybackMode(this);
		// Binds only when neither bound nor waiting on an earlier bind.
		if (!serviceBound && !serviceBinding)
		{
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// The cache service is bound on each start unless it is still bound.
		if (!cacheServiceBound)
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Each receiver is registered only while its field is null; onStop unregisters it and
		// clears the field, so every registration here has its matching removal there.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio89441$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio89441$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio89441$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		// The controls catch up with the service at once instead of waiting for the next
		// broadcast, and a paused service gets its blink back.
		updateControls();
		// isPlayingPlaylist is false while audioService is null, so getState is only called on a
		// bound service.
		if (isPlayingPlaylist() && (audioService.getState() == PlaybackState.Paused))
			startProgressBlink();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// An expandable list is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio89441_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		// The cache refresh and the blink stop with the screen.
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (progressTimer != null)
			progressTimer.stop();
		// Unbinding clears serviceBinding too, so the next onStart binds again.
		if (serviceBound)
		{
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so the next start looks them up again. A null trackTitleView
		// also makes updateControls reload the title.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Ends a lookup: clears the task and the pending item, then posts the item and its metadata
	 * through uiHandler so the result is handled on its thread.
	 */
	void postTrackInfo(AudioItem audioItem, StreamMetadata metadata)
	{
		activeTask = null;
		pendingItem = null;
		if (uiHandler != null)
			uiHandler.post(new StartPlaybackRunnableAlt(this, audioItem, metadata));
	}

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String TRACK_INFO_SHOWN = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";
	private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Null until the player connection sets it and again after onDestroy; isPlayingPlaylist
	 * returns false while it is null, which guards the prev, next and onStart paths.
	 */
	AudioService audioService;
	/**
	 * Stored in the saved state under LastBad7Html and compared in isNewUrl.
	 */
	volatile String lastHtml;
	/**
	 * Replaced by the audio receiver on each state change and cancelled in onStop.
	 */
	CacheRefreshTask2 cacheSyncTask;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run on that thread.
	 */
	private final Handler uiHandler = new Handler();
	Cancelable activeTask;
	boolean blinkVisible = false;
	/**
	 * The item awaiting track info; saved in the state bundle, restored in onCreate, and cleared
	 * when a lookup ends, fails or the screen is destroyed.
	 */
	AudioItem pendingItem;
	/**
	 * Dialog ids used with showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Group ids match the cases in onContextItemSelected: 6 opens track info, 1 to 3 set sounds
	 * and 4 shares.
	 */
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int POSITION_TRACK_INFO = 0;

	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int MENU_GROUP_ALARM_SOUND = 3;
	private static final int MENU_GROUP_SHARE = 4;

	private static final int POSITION_RINGTONE = 0;
	private static final int POSITION_NOTIFICATION_SOUND = 0;
	private static final int POSITION_ALARM_SOUND = 0;
	private static final int POSITION_SHARE = 0;

}
