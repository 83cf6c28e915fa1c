/*
 * Shows a radio playlist that is either built at once from resource arrays or loaded and expanded
 * through Radio89435_PlaylistManager. In onStart it binds to AudioService for playback and
 * AudioCacheService for downloads and registers three broadcast receivers that push state back
 * into the screen; onStop undoes all of this. Buttons, options items and context menu items become
 * intents or calls to those services, and the repeat and shuffle modes persist in shared
 * preferences. Track details are fetched by background tasks behind a progress dialog and then
 * shown in a track info dialog. The static helpers at the end give the separate receiver and
 * callback classes access to private members.
 */
package com.mivorio.dev260045.app448077;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio89435 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * This is -1 until the end of onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;

	private static boolean debugLoggingEnabled = true;

	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Offset added to list positions to get playlist indexes
	private int listOffset;

	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * -1 means no theme has been chosen yet; onCreate then takes the id from ActionBarHelper.
	 */
	int themeId = -1;

	private PlaybackMode playbackSource = PlaybackMode.STREAM;

	/**
	 * trackInfoView is inflated in onCreateDialog and filled in onPrepareDialog. The trackInfo
	 * strings and scroll offset hold the dialog contents and pass through the saved instance
	 * bundle across recreation.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * This is the item whose details are being fetched. It is saved under GettingTrackInfo so the
	 * fetch can restart after recreation, and it is cleared once metadata is applied.
	 */
	AudioItem pendingTrackItem;
	/**
	 * This is the running metadata task; onDestroy cancels it.
	 */
	Cancelable infoTask;

	/**
	 * isDifferentFromLast compares it with a stream's URI, and an equal URI skips the metadata
	 * fetch. It is saved and restored with the instance bundle, and volatile makes writes from any
	 * thread visible to readers.
	 */
	volatile String lastBadHtml;

	/**
	 * This is set when the resource arrays describe an expandable playlist. The playlist then
	 * comes from the manager, is reloaded in onRestart and is saved in onStop.
	 */
	private boolean playlistIsExpandable;

	/**
	 * It is true only on a create without a bundle; updateListAdapter uses it once to resync with
	 * the service and then clears it.
	 */
	boolean initialSyncPending;
	private boolean retainingInstance;
	/**
	 * This is the list scroll state from onRestoreInstanceState; onResume applies it once and then
	 * drops it.
	 */
	private Parcelable listState;

	/**
	 * refreshMenuItem exists only after onCreateOptionsMenu. startProgressWhenReady records a
	 * spinner request made before then, so the menu can start the spinner when it is built.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;

	/**
	 * This is saved across recreation; onPrepareDialog fills the info dialog only while it is set.
	 */
	boolean showingTrackInfo;
	/**
	 * This is null until onCreate builds the playlist or the playlist manager delivers it, so most
	 * methods test it first.
	 */
	Playlist playlist;

	CacheStore fetchTask;

	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * This is the last text passed to setTitleText. It is saved across recreation and compared
	 * with no_track by the receivers.
	 */
	String statusText;

	AudioService audioService;
	private Radio89435$AudioServiceReceiver audioServiceReceiver;
	private Radio89435$SetRingtoneReceiver setRingtoneReceiver;

	private Radio89435$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * serviceBound is cleared in onStop after unbinding. bindRequested stops onStart from binding
	 * again while a bind it asked for is still pending.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * The ringtone, notification and alarm context entries appear and act only when their flags
	 * are set. When shareActionEnabled is false, the share item is removed from the options menu.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = false;

	boolean blinkVisible = false;

	/**
	 * The handler is created with the activity on the main thread, so runnables posted to it run
	 * there.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * These connections receive the bound service objects; onStop unbinds both.
	 */
	private ServiceConnection audioServiceConnection = new PlaybackConnection2(this);
	private ServiceConnection cacheServiceConnection = new CacheConnection2(this);

	/**
	 * This drives the blinking time display while paused. startTimeBlink starts it, and play, stop
	 * and onStop halt it.
	 */
	RepeatingTask timeBlink = new RepeatingTask(new VisibilityBlinker2(this));

	/**
	 * Builds "Title (Artist, Album, Year)" from only the parts present, then appends the URI when
	 * the item shows it; an item without a title falls back to its URI alone. For example, title
	 * Jazz with no artist, album Live and year 1999 gives "Jazz (Live, 1999)". The result is
	 * always wrapped in the listening_to string.
	 */
	private String buildListeningText(AudioItem track)
	{
		String result = "";
		if (track != null)
		{
			result = track.getTitle();
			if (result != null && result.length() > 0)
			{
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear)
				{
					result += " (";
					if (hasArtist)
					{
						result += artist;
						if (hasAlbum)
							result += ", " + album;
						if (hasYear)
							result += ", " + year;
					}
					else if (hasAlbum)
					{
						result += album;
						if (hasYear)
							result += ", " + year;
					}
					else if (hasYear)
						result += year;
					result += ")";
				}
				// The URI follows the bracket, separated by a space.
				if (track.showsUri())
				{
					if (result.length() > 0)
						result += " ";
					result += track.getUri();
				}
			}
			else
			{
				String uri = track.getUri();
				if (uri != null && uri.length() > 0)
					result = track.getUri();
				else
					result = "";
			}
		}
		return getString(R.string.listening_to, result);
	}

	/**
	 * Starts SetRingtoneService with the item, the playlist folder and the type only when external
	 * storage is mounted, the position is valid, the item is not a live stream and, for the
	 * ringtone type, the device has a phone. Each failed check shows a long toast instead.
	 */
	private void setAsRingtone(int position, int ringtoneType)
	{
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException, so callers pass only the three ringtone constants.
	 */
	private String ringtoneTypeName(int ringtoneType)
	{
		String name;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
	 * MAX_AGE_MILLISECS. onCreate passes 0 when track info is pending and one day otherwise.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.action.LOAD", null, this, Radio89435_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89435_playlist.json");
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Gives the playlist to the list, creating the adapter the first time and swapping the
	 * playlist in afterwards, then restores the scroll position stored by savePlaybackState. On a
	 * fresh create it also resyncs once with the service.
	 */
	private void updateListAdapter(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89435));
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				// Both listIndex and listTop default to 0, which scrolls to the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (initialSyncPending && playlist != null && audioService != null)
			{
				Playlist current = audioService.getPlaylist();
				boolean samePlaylist = playlist.isSamePlaylist(current);
				// If the service is playing, or is paused on a different playlist, track 0 is
				// played. If it is paused on this same playlist, playback is left alone.
				if (audioService.isPlaying() || (audioService.isPaused() && !samePlaylist))
					playTrack(0);
				initialSyncPending = false;
			}
		}
	}

	/**
	 * The title view is looked up on first use and again while it is null. playTrack and onStop
	 * reset it to null so the layout is searched afresh.
	 */
	final void setTitleText(String text)
	{
		this.statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}

	private void setTimeText(String text)
	{
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * Pause shows and play hides only when the caller reports playing and the service holds this
	 * activity's playlist. For example, a service playing another playlist leaves the play button
	 * visible.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean isPlayingNow = isPlaying && isPlayingThisPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlayingNow)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlayingNow)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Play gives the activity's playlist to the service and starts it at the playlist's current
	 * index, or at 0 with no playlist, with player type 3. Stop and pause just send the service's
	 * actions. Prev and next go to the service when it holds this playlist; otherwise they move
	 * the local playlist's index and redraw the list. The shuffle and repeat boxes cycle the
	 * stored modes.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			switch (view.getId())
			{
			case R.id.play:
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.updatePlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null)
						trackIndex = playlist.getCurrentIndex();
					intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				// isPlayingThisPlaylist being true means audioService is non-null here.
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else
				{
					if (playlist != null)
					{
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				break;
			case R.id.indicator_repeat_box:

				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the
				// stored REPEAT_MODE (OFF if none). valueOf throws if the stored name is not a
				// RepeatMode.
				RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
				switch (repeatMode)
				{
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
			}
		}
	}

	/**
	 * Selects the index in the playlist. If the adapter has an item there and the service exists,
	 * it hands over the playlist, turns auto resume off and starts that index. If the service is
	 * not yet bound, the same intent is used to bind; otherwise the now-playing display refreshes
	 * at once.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.updatePlaylist();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

			intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", trackIndex);

			startService(intent);

			trackTitleView = null;
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
			else
				refreshNowPlaying();
		}
	}

	private Toast statusToast = null;

	/**
	 * One toast is reused, so each message replaces the text of the same toast; null or empty text
	 * shows nothing.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null)
			{
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * The PLAYLIST_MODE preference wins. With none saved, the playlist's mode is used, then the
	 * service's mode, then SEQUENTIAL. A stored name that is not a PlaylistMode makes valueOf
	 * throw.
	 */
	final PlaylistMode getPlaylistMode()
	{
		String savedMode = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be a
	 * different object, then stores it under PLAYLIST_MODE so getPlaylistMode returns it later. No
	 * toast appears for null or empty text.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastText)
	{
		if (playlist != null)
			playlist.setPlaylistMode(mode);

		Playlist currentPlaylist = null;
		if (audioService != null)
			currentPlaylist = audioService.getPlaylist();
		if (currentPlaylist != null)
			currentPlaylist.setPlaylistMode(mode);

		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	/**
	 * The service, the playlist and the REPEAT_MODE preference all get the new mode; onClick reads
	 * the preference back to choose the next one.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent)
	{
		super.onActivityResult(requestCode, resultCode, returnIntent);
	}

	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The item id carries the list position given in onCreateContextMenu, and listOffset turns
	 * it into a playlist index. Groups: 1-3 sound types, 4 share, 6 track info, 11/12 download
	 * with or without autoplay, 13 cancel download, 14/15 play, 16 pause, 17 stop, 18 rewind and
	 * reprioritise, 19 delete from cache. Every listed group reports handled even when nothing was
	 * done; other groups go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean processed = false;
		int index = item.getItemId();
		// An id of -1 carries no position, so such an item goes straight to super.
		if (index != -1)
		{
			// For example, row 2 with listOffset 0 maps to playlist index 2.
			index += listOffset;
			int groupId = item.getGroupId();
			switch (groupId)
			{
			case 1:
				if (ringtoneMenuEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationMenuEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmMenuEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareMenuEnabled)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem track = playlist.getItem(index);
						if (track != null)
						{
							String shareText = buildListeningText(track);
							if (shareText.length() == 0)
								shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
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
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioItem.getTrackType().isLiveStream();
						pendingTrackItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}
			case 11:
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable())
					{
						if (!audioItem.getTrackType().isLiveStream())
						{
							// With the cache service bound the download is requested directly;
							// otherwise an intent starts AudioCacheService with the URI and an
							// autoplay flag.
							if (audioCacheService != null)
								audioCacheService.download(audioItem.getUri(), false, true);
							else
							{
								Intent downloadIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			}
			case 12:
			{
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable())
					{
						if (!audioItem.getTrackType().isLiveStream())
						{
							if (audioCacheService != null)
								audioCacheService.download(audioItem.getUri(), false, false);
							else
							{
								Intent downloadIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				break;
			}
			case 13:
			{
				if (playlist != null && audioCacheService != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
						audioCacheService.cancelDownload(audioItem.getUri());
				}
				break;
			}
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				// Pause and stop act only on the row that is the current track of the playlist the
				// service holds; other rows do nothing but still count as handled.
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.updatePlaylist();
					audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18:
				if (audioService != null && playlist != null)
				{
					// For the current track the player is released and the cache priority of its
					// URI reset to 0. For any other row only the priority is reset, which needs
					// the cache service. The list redraws only when something changed.
					boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					boolean changed = false;
					if (isCurrent)
					{
						audioService.updatePlaylist();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						changed = true;
						if (audioCacheService != null)
							audioCacheService.setPriority(playlist.getItemUri(index), 0);
					}
					else if (audioCacheService != null)
					{
						changed = true;
						audioCacheService.setPriority(playlist.getItemUri(index), 0);
					}
					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						if (audioCacheService != null)
							audioCacheService.deleteItem(audioItem.getUri());
						else
						{
							Intent deleteIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			processed = true;
		}
		else
			processed = super.onContextItemSelected(item);
		return processed;
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		setContentView(R.layout.audio_list);
		// Inflates the radio control bar into the stub and sets the title colour; if inflation
		// returns no view, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// View.NO_ID, so the inflated layout keeps its own root id instead of taking
			// the stub's.
			stub.setInflatedId(View.NO_ID);
			View view = stub.inflate();
			if (view != null)
			{
				TextView titleView = (TextView) view.findViewById(R.id.track_title);
				if (titleView != null)
				{
					try
					{
						// An IllegalArgumentException from the parser leaves the default text
						// colour.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Ignore
					}
				}
			}
			else
				stub.setVisibility(View.GONE);
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		if (themeId == -1)
		{
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configure(actionBar, false, themeHelper.resolve(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();

		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		View frostingView;
		frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			// Semi-transparent dark grey
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending = false;
		// Restores what onSaveInstanceState stored: the track info dialog state and text, the
		// title, the spinner and refresh flags, and whether the playlist is expandable. A pending
		// or visible track info sets trackInfoPending.
		if (bundle != null)
		{
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			lastBadHtml = bundle.getString("LastBad7Html");
			String logMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackItem = bundle.getParcelable("GettingTrackInfo");
			trackInfoPending = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null)
				setTitleText(statusText);

			startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			playlistIsExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}

		// Only a create without a bundle lets the first list bind resync with the service.
		initialSyncPending = bundle == null;

		// When the manager is idle, an expandable playlist is requested from it, with max age 0 if
		// track info must be shown again and one day otherwise, and the refresh action is enabled.
		// A fixed playlist is built from the resource arrays and bound at once. While the manager
		// is busy nothing is requested; a fresh create still decides on the refresh action, and a
		// running expansion restores the spinner.
		if (!Radio89435_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio89435_track_types, R.array.Radio89435_track_files);
			if (playlistIsExpandable)
			{
				needRefreshAction = true;
				if (showingTrackInfo || trackInfoPending)
					loadPlaylist(0);
				else
					loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
			else
			{
				playlist = (new PlaylistBuilder(this)
						.setName("Radio89435/radio_playlist_448077_260045_89435")
						.setResources(this
								, R.array.Radio89435_track_files
								, R.array.Radio89435_track_titles
								, R.array.Radio89435_track_descriptions
						, R.array.Radio89435_track_types))
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName())
						.build();
				updateListAdapter(listView);
			}
		}
		else
		{
			if (bundle == null)
			{
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio89435_track_types, R.array.Radio89435_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio89435_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// The hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ViewHelper.setup(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Every entry's item id is the raw list position, which onContextItemSelected offsets again,
	 * and its group id picks the action. Nothing is added when the offset position is outside the
	 * playlist. The ringtone entry also needs a phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneMenuEnabled && hasPhoneService())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareMenuEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Creates each dialog for its id. The track info view is kept in trackInfoView so
	 * onPrepareDialog can fill it, and the progress dialog's cancel listener is
	 * CancelLoadOnCancel.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog dialog;
		switch (dialogId)
		{
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new FlagResetOnClick(this)).
					setOnCancelListener(new FlagResetOnCancel(this)).
					create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new CancelLoadOnCancel(this));
			break;
		case DIALOG_ABOUT:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}

	/**
	 * True when the playlist can be expanded; onCreateOptionsMenu keeps the refresh item only
	 * then.
	 */
	private boolean needRefreshAction;

	/**
	 * Inflates the radio menu, then the default menu. Share becomes an action provider only with
	 * shareActionEnabled; otherwise it is removed. The refresh item is kept and remembered only
	 * when needRefreshAction is set, and a spinner requested before the menu existed starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showRefreshProgress();
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running metadata task and drops the references to the service, the pending item
	 * and the background image's drawables.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);

		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Tapping a row plays it; a position that falls below 0 after the offset is ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		int newPos = position + listOffset;
		if (newPos >= 0)
		{
			playTrack(newPos);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Refresh stores the list position and starts a new expansion. The shuffle items leave handled
	 * false, so they also reach ActionBarHelper and super; the repeat items count as handled only
	 * when there is a playlist. Go to current track shows the no_current_track toast in every
	 * case.
	 */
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
			savePlaybackState();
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
		boolean result = handled;
		if (!handled)
			result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		return result;
	}

	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingInstance = false;
	}

	/**
	 * Stores the first visible row and its top offset, which updateListAdapter reads back, plus
	 * the playlist's playback state and current index. An empty list has no child, so the offset
	 * is 0.
	 */
	private void savePlaybackState()
	{
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int offset = topView == null ? 0 : topView.getTop();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);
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
	 * For the info dialog it fills the views from the trackInfo fields each time it is shown, with
	 * track_has_no_title when the title is empty. For the progress dialog it starts the metadata
	 * fetch for pendingTrackItem, or posts TrackInfoFailureRunnable when there is none.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog)
	{
		super.onPrepareDialog(dialogId, dialog);
		switch (dialogId)
		{
		case DIALOG_TRACK_INFO:
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView textView;
					textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null)
					{
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
							textView.setText(getString(R.string.track_has_no_title));
						else
							textView.setText(trackInfoTitle);
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					// Artist, album, year, shoutcast and description each use the same pattern:
					// heading, divider and text show together when the value is non-empty and are
					// all hidden otherwise.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (heading != null)
							heading.setVisibility(View.VISIBLE);
						if (line != null)
							line.setVisibility(View.VISIBLE);
						if (textView != null)
						{
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if( scrollView != null )
								scrollView.post( new ScrollToPositionRunnable(this, scrollView));
						}
					}
					else
					{
						if (heading != null)
							heading.setVisibility(View.GONE);
						if (line != null)
							line.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO:
			AudioItem item = pendingTrackItem;
			if (item != null)
			{
				final AudioItem trackItem = item;
				// A stream is fetched only when its URI differs from lastBadHtml; otherwise
				// empty metadata is applied at once.
				if (trackItem.getTrackType().isLiveStream())
				{
					if (isDifferentFromLast(trackItem.getUri()))
					{
						pendingTrackItem = trackItem;
						final TrackLoadListener22 listener = new TrackLoadListener22(this, trackItem);
						final MetadataTask2 newTask = new MetadataTask2(listener);
						infoTask = newTask;
						String[] urls = new String[1];
						urls[0] = trackItem.getUri();
						newTask.execute(urls);
					}
					else
					{
						applyTrackMetadata(trackItem, StreamMetadata.empty());
					}
				}
				else
				{
					pendingTrackItem = trackItem;
					final TrackInfoCallback22 callback = new TrackInfoCallback22(this, trackItem);
					// Assets are opened by path, prefixed with the playlist folder when it has
					// one; for example, folder radio and URI a.mp3 open radio/a.mp3. An
					// IOException clears the task and the pending item and posts
					// ShowTrackInfoTask2 instead.
					if (trackItem.isAsset())
					{
						final MetadataLoadTask newTask = new MetadataLoadTask(callback);
						infoTask = newTask;
						try
						{
							String url = trackItem.getUri();
							String trackFolder = playlist != null ? playlist.getFolder() : null;
							if (trackFolder != null && !"".equals(trackFolder))
								url = trackFolder + "/" + url;
							AssetFileDescriptor fd = getAssets().openFd(url);
							newTask.execute(fd);
						}
						catch (IOException e)
						{
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (uiHandler != null)
								uiHandler.post(new ShowTrackInfoTask2(this, trackItem));
						}
					}
					else
					{
						// Tracks that are neither streams nor assets are fetched by their URI in
						// MetadataTask3.
						final MetadataTask3 newTask = new MetadataTask3(callback);
						infoTask = newTask;
						String url = trackItem.getUri();
						String[] urls = new String[1];
						urls[0] = url;
						newTask.execute(urls);
					}
				}
			}
			else if (uiHandler != null)
				uiHandler.post(new TrackInfoFailureRunnable(this));
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist it rereads the manager's stored status: EXPANDED starts a new
	 * expansion, SAVED reloads the saved file with a one-day max age, and any other status does
	 * nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistIsExpandable)
		{
			ActivityHooks.onRestart();

			PlaylistStatus status = Radio89435_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}

	/**
	 * The list state is held until onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle bundle)
	{
		super.onRestoreInstanceState(bundle);
		listState = bundle.getParcelable("listState");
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
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate reads back. The info dialog's scroll offset is taken from the live
	 * view and written only while the dialog is showing; otherwise onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);

		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (pendingTrackItem != null)
			bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
		bundle.putString("LastBad7Html", lastBadHtml);
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();
					bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		bundle.putBoolean("NeedRefreshAction", needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		bundle.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService with player type 3 unless it is bound or a bind is pending, and binds
	 * the cache service. It registers each of the three receivers whose field is null (onStop
	 * nulls them), then refreshes the now-playing display and resumes the blink for a paused
	 * player.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHooks.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playbackSource = PodcastPreferences.getPlaybackMode(this);
		if ((!serviceBound) && (!bindRequested))
		{
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound)
			bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio89435$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio89435$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio89435$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		refreshNowPlaying();
		// isPlayingThisPlaylist is checked first, so audioService is non-null when getState runs.
		if (isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused)
			startTimeBlink(this);
	}

	/**
	 * While the service has a current track, the text comes from its now-playing text, ignored
	 * when empty or no_track, plus its URI when shown. Otherwise it comes from the playlist's
	 * current item. If the text is still empty, the app title is used. For example, now playing
	 * News with the URI hidden gives listening_to filled with News.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";
		String nowPlaying = null;
		if (audioService != null && audioService.hasCurrentTrack())
		{
			nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
				shareText = getString(R.string.listening_to, nowPlaying);
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri())
			{
				if (shareText.length() > 0)
					shareText += " ";
				shareText += currentItem.getUri();
			}
		}
		else
		{
			if (playlist != null && playlist.getCurrentIndex() != -1)
				shareText = buildListeningText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0)
			shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Swaps the refresh item for an indeterminate progress view. Before the menu exists it sets
	 * startProgressWhenReady, so onCreateOptionsMenu starts the spinner later.
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	/**
	 * Also clears a pending request, so a spinner asked for before the menu existed will not
	 * appear.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		startProgressWhenReady = false;
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the cache sync task and the blink, unbinds both services, unregisters the receivers
	 * and drops cached views. Nulling the receiver fields lets onStart register fresh receivers.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistIsExpandable)
		{
			boolean savePending = Radio89435_PlaylistManager.isSavingOrExpanding(this);
			if (!savePending)
				savePlaylist();
		}

		if (syncTask != null)
		{
			syncTask.cancel(true);
			syncTask = null;
		}
		if (timeBlink != null)
			timeBlink.stop();

		if (serviceBound)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheServiceBound)
		{
			unbindService(cacheServiceConnection);
			cacheServiceBound = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityHooks.onStop(this);
	}

	/**
	 * Builds a playlist with the fixed name and modes but no resources, makes it the manager's
	 * current playlist, and asks the manager to fill it from the four resource arrays and save it
	 * to the JSON file afterwards; the spinner shows meanwhile. If the builder returns null, a
	 * toast shows and the list is rebound with the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89435_PlaylistManager.class);

		Playlist newPlaylist = (new PlaylistBuilder(this)
				.setName("Radio89435/radio_playlist_448077_260045_89435"))
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if( newPlaylist != null )
		{
			Radio89435_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89435_track_files);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89435_track_titles);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89435_track_descriptions);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89435_track_types);
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89435_playlist.json");
			intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Puts the activity's playlist into the manager's current slot, then asks the manager to save
	 * it to the JSON file.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.action.SAVE", null, this, Radio89435_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89435_playlist.json");
		Radio89435_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	boolean cacheService;

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means no phone.
	 */
	private boolean hasPhoneService()
	{
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Acts only when the service holds this playlist. It sets the title only while no title view
	 * is cached, shows the position or 0:00 when the position is -1, posts positionUpdater one
	 * second later while playing, and syncs the play/pause buttons.
	 */
	final void refreshNowPlaying()
	{
		if (audioService != null && isPlayingThisPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				if (trackTitleView == null)
					setTitleText(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1)
					setTimeText(TimeFormatter.format(position));
				else
					setTimeText("0:00");
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000);
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Posted to the time view one second after refreshNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdater2(this);

	/**
	 * A new task replaces this one on each STATE_CHANGED broadcast, and onStop cancels it.
	 */
	CacheSyncTask3 syncTask;

	/**
	 * Marks the fetch as finished by clearing the pending item and the task, then posts
	 * PlaylistLoadRunnable with the track and metadata to the UI thread.
	 */
	private void applyTrackMetadata(final AudioItem track, final StreamMetadata metadata)
	{
		pendingTrackItem = null;
		infoTask = null;
		if (uiHandler != null)
			uiHandler.post(new PlaylistLoadRunnable(this, track, metadata));
	}

	/**
	 * False whenever the service or the playlist is missing; otherwise the two are compared with
	 * isSamePlaylist.
	 */
	final boolean isPlayingThisPlaylist()
	{
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A null URI counts as not different, so no fetch starts for it; a null lastBadHtml makes
	 * every non-null URI different.
	 */
	private boolean isDifferentFromLast(String html)
	{
		return html != null && !html.equals(lastBadHtml);
	}

	// The static helpers below are used by the receivers and callbacks, which live outside this class.

	static String formatPosition(int position)
	{
		return TimeFormatter.format(position);
	}

	static void showPlaylist(Radio89435 activity, ListView listView)
	{
		activity.updateListAdapter(listView);
	}

	/**
	 * With real metadata, the song title goes below the track title after a blank line, and the
	 * shoutcast field lists the online state, listeners, peak, max and bitrate on separate lines.
	 * With null or the shared empty metadata, only the title is kept. Artist, album and year are
	 * always cleared, and the description comes from the track.
	 */
	static void setTrackInfo(Radio89435 activity, AudioItem track, StreamMetadata metadata)
	{
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String separator = System.getProperty("line.separator");
			// For example, track Morning and song Blue give Morning, two line separators, then
			// Blue.
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle = track.getTitle() + separator + separator + metadata.getSongTitle();
			else
				activity.trackInfoTitle = track.getTitle();
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline))
					.append(separator)
					.append(activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(separator)
					.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(separator)
					.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(separator)
					.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		else
		{
			activity.trackInfoTitle = track.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = track.getDescription();
	}

	static boolean hasSeekBar()
	{
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the file at the
	 * service's local path for it exists.
	 */
	static boolean isCached(Radio89435 activity, String uri)
	{
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getLocalPath(uri)).exists();
	}

	static void postTrackInfo(Radio89435 activity, AudioItem track, StreamMetadata metadata)
	{
		activity.applyTrackMetadata(track, metadata);
	}

	// Hands the new playlist to the service, keeping the service's current track selected
	static void syncServicePlaylist(Radio89435 activity, Playlist newPlaylist)
	{
		if (activity.audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// If the service's list equals the activity's playlist, only the state is copied.
				// Otherwise the new list must be the same playlist, or the method returns and the
				// service keeps its own. Then the service's index is kept if it still points at
				// its current item; if not, the item is found in the new list by identity, then by
				// URI. For example, a current item that moved from index 3 to 5 gets index 5.
				if (!servicePlaylist.equals(activity.playlist))
				{
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))
					{
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null)
						{
							index = newPlaylist.indexOf(currentItem);
							if (index == -1)
								index = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							index = -1;
					}
					// An index of -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The playback state is copied whenever the service had a playlist; with none, the
				// new list is handed over as it is.
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.updatePlaylist();
		}
	}

	static void showPlayPauseState(Radio89435 activity, boolean isPlaying)
	{
		activity.updatePlayPauseButtons(isPlaying);
	}

	static boolean hasTimeDisplay()
	{
		return true;
	}

	static boolean isNewMetadata(Radio89435 activity, String html)
	{
		return activity.isDifferentFromLast(html);
	}

	static boolean showsNowPlayingText()
	{
		return true;
	}

	static int resetTrackInfoScroll(Radio89435 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static boolean supportsCaching()
	{
		return false;
	}

	static AudioItem clearPendingTrackItem(Radio89435 activity)
	{
		activity.pendingTrackItem = null;
		return null;
	}

	static RepeatMode getDefaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	static Cancelable clearInfoTask(Radio89435 activity)
	{
		activity.infoTask = null;
		return null;
	}

	/**
	 * Makes the time view visible after stopping, so the blink cannot leave it hidden; without a
	 * time view nothing is stopped.
	 */
	static void stopTimeBlink(Radio89435 activity)
	{
		if (activity.timeBlink != null && activity.timeCurrentView != null)
		{
			activity.timeBlink.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	static void showTime(Radio89435 activity, String text)
	{
		activity.setTimeText(text);
	}

	/**
	 * Looks up the seek bar if it is not cached, sets it to zero and shows 0:00.
	 */
	static void resetProgress(Radio89435 activity)
	{
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		activity.setTimeText("0:00");
	}

	static void startTimeBlink(Radio89435 activity)
	{
		if (activity.timeBlink != null)
			activity.timeBlink.start();
	}

	static void playFirstTrack(Radio89435 activity)
	{
		activity.playTrack(0);
	}

	static boolean clearInitialSyncPending(Radio89435 activity)
	{
		activity.initialSyncPending = false;
		return false;
	}

	static CacheStore clearFetchTask(Radio89435 activity)
	{
		activity.fetchTask = null;
		return null;
	}

	/**
	 * This is null while the cache service is unbound. cacheServiceBound is cleared in onStop
	 * after unbinding, and onStart binds again only while it is false.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
}
