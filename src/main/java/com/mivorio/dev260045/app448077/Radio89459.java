/*
 * Shows a radio playlist in a list with play, pause and stop controls, and drives a bound
 * AudioService by starting it with action intents. onStart binds the audio and cache services and
 * registers three broadcast receivers, which update the controls and install playlists; onStop
 * undoes each step and saves the playlist. Expandable playlists are loaded or expanded by the
 * playlist manager service, and others are built from resource arrays. Track info opens progress
 * dialog 3, which starts a metadata task whose result is posted to the UI thread. List position
 * and modes persist in preferences, and the rest in the instance bundle.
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

public class Radio89459
  extends SherlockListActivity
  implements View.OnClickListener
{
  private static boolean enabled = true;
  private static ThemeHelper themeHelper = new ThemeHelper();

  /**
   * The activity's playlist. It is compared with the service's playlist through isSamePlaylist to
   * decide whether the controls reflect the current playback.
   */
  Playlist playlist;
  private Radio89459$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * True only when the activity was created without saved state. updateListView may then autoplay
   * track 0, and it clears this flag.
   */
  boolean firstLoad;
  /**
   * The running metadata task for the track info dialog; onDestroy cancels it.
   */
  Cancelable trackInfoTask;
  /**
   * Restarted on each state broadcast and cancelled in onStop.
   */
  CacheSyncTask89459 cacheSyncTask;
  /**
   * Scroll offset of the track info dialog, saved to and read from the bundle.
   */
  int trackInfoScrollY;
  private View trackInfoView;
  /**
   * Compared by isNewTrackUrl. A live stream whose uri equals this value gets empty metadata
   * instead of a new fetch. It is restored from the bundle under its own key.
   */
  volatile String lastUrl;
  /**
   * Kept in the bundle; when true on restore, onCreate loads the playlist with a zero max age.
   */
  boolean showingTrackInfo;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private MenuItem refreshMenuItem;
  /**
   * Keeps the refresh menu item; set only for expandable playlists and saved in the bundle.
   */
  private boolean needRefreshAction;
  /**
   * Records a progress request made before the refresh menu item existed, so onCreateOptionsMenu
   * can show the progress once the item exists.
   */
  private boolean progressVisible;
  /**
   * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
   * onResume.
   */
  private Parcelable listState;
  private boolean playlistExpandable;
  /**
   * Added to list positions to turn them into playlist indexes, both in the context menu and on
   * item clicks.
   */
  private int listOffset;
  private boolean retainingConfig;
  /**
   * The track whose info is being fetched. It is saved in the bundle, and a restored non-null
   * value counts as showing track info in onCreate.
   */
  AudioItem trackInfoItem;
  CacheSyncTask89459 loadTask;
  /**
   * -1 until onCreate resolves the theme.
   */
  int themeId = -1;
  private PlaybackMode playerType = PlaybackMode.STREAM;
  private Toast toast = null;
  boolean serviceBound = false;
  /**
   * Set when bindService is called and cleared in onStop after unbinding, so onStart and playTrack
   * do not bind a second time while a bind is pending.
   */
  private boolean bindRequested = false;
  /**
   * These four flags gate the matching context menu entries, both when the menu is built and when
   * an entry is chosen.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareInMenu = false;
  boolean blinkVisible = false;
  /**
   * Created with the activity on the main thread, so the runnables posted to it run on the UI
   * thread.
   */
  private final Handler handler = new Handler();
  SeekBar seekBar;
  private int lastRotation = -1;
  private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);
  private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);
  AudioService audioService;
  private Radio89459$SetRingtoneReceiver setRingtoneReceiver;
  private Radio89459$AudioServiceReceiver audioServiceReceiver;
  TextView currentTimeView;
  String statusText;
  boolean cacheServiceBound;
  AudioCacheService audioCacheService;
  /**
   * Blinks the time while playback is paused; startBlinking starts it and stopBlinking stops it.
   */
  RepeatingTask timeBlink = new RepeatingTask(new BlinkRunnableAlt(this));
  /**
   * Posted on the time view one second later each time updateNowPlaying finds the service playing.
   */
  Runnable updateTimeRunnable = new ProgressUpdateRunnableAlt2(this);
  /**
   * These views are looked up lazily and cached. trackTitleView is set back to null to force a
   * fresh title.
   */
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private TextView trackTitleView;
  private ImageView artView;

  /**
   * Builds "Title (artist, album, year)" with only the non-empty parts, e.g. "Song (Band, 1999)".
   * The URL is appended when the item has a link, and wrapped in listening_to.
   */
  private String getTrackDisplayText(AudioItem item)
  {
    String text;
    if (item != null)
    {
      text = item.getTitle();
      if ((text != null) && (text.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // Album and year without an artist give "Song (Album, 1999)". When there are no details,
        // the title stands alone.
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String details = text + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum)
              details = details + ", " + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasYear)
          {
            details = details + year;
          }
          text = details + ")";
        }
        // The uri is appended, after one space, only for items that show it.
        if (item.showsUri())
        {
          if (text.length() > 0)
            text = text + " ";
          text = text + item.getUri();
        }
      }
      else
      {
        // An untitled item is shown by its uri alone, without details. With neither a title nor a
        // uri, the text is empty but still wrapped in listening_to.
        String uri = item.getUri();
        if ((uri != null) && (uri.length() > 0))
          text = item.getUri();
        else
          text = "";
      }
    }
    else
    {
      text = "";
    }
    return getString(R.string.listening_to, new Object[] { text });
  }

  /**
   * Checks storage, playlist, index and track type, then hands the item, the playlist folder and
   * the sound type to SetRingtoneService. Each failed check is reported in a long toast instead.
   */
  private void setTrackAsSound(int trackPos, int type)
  {
    // Requires external storage in the mounted state.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (this.playlist != null)
      {
        AudioItem audioItem = null;
        // Guards getItem against an out-of-range position.
        if (this.playlist.isValidIndex(trackPos))
          audioItem = this.playlist.getItem(trackPos);
        if (audioItem != null)
        {
          // Live streams are rejected, and ringtones are also rejected on devices without a
          // phone radio.
          if (audioItem.getTrackType().isLiveStream())
          {
            String typeName = getSoundTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { typeName }), Toast.LENGTH_LONG).show();
          }
          else if ((!hasPhone()) && (type == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      String typeName = getSoundTypeName(type);
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { typeName }), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved playlist file no older than maxAgeMillis. The
   * receiver handles the manager's loaded and not-loaded broadcasts.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.action.LOAD", null, this, Radio89459_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89459_playlist.json");
    intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Attaches or refreshes the adapter for the current playlist, restores the scroll position saved
   * by saveListPosition, and may start playback on the first load.
   */
  void updateListView(ListView list)
  {
    if (list != null)
    {
      // The adapter is created once and then given each new playlist.
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio89459));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(this.playlist);
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
        int listIndex = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, top);
      }
      // Autoplay is considered only once both the playlist and the service exist. Until then
      // firstLoad stays set, so a later call can still start playback.
      if ((this.firstLoad) && (this.playlist != null) && (this.audioService != null))
      {
        boolean playing = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        // Plays track 0 when the service is idle, or when it is not playing and holds a different
        // playlist. A service that is paused or playing on this playlist keeps its track.
        if ((this.audioService.isIdle()) || ((!this.audioService.isPlaying()) && (!playing)))
          playTrack(0);
        this.firstLoad = false;
      }
    }
  }

  /**
   * Marks the fetch as finished, then posts ShowTrackRunnableAlt with the item and metadata
   * through the UI-thread handler.
   */
  private void postTrackInfo(AudioItem item, StreamMetadata metadata)
  {
    this.trackInfoTask = null;
    this.trackInfoItem = null;
    if (this.handler != null)
      this.handler.post(new ShowTrackRunnableAlt(this, item, metadata));
  }

  /**
   * Applies the mode to both the activity's playlist and the service's, which may be separate
   * objects, and stores it under PLAYLIST_MODE. A null or empty message shows no toast, which is
   * how the options menu calls it.
   */
  private void setPlaylistMode(PlaylistMode mode, String message)
  {
    Playlist servicePlaylist = null;
    if (this.playlist != null)
      this.playlist.setPlaylistMode(mode);
    if (this.audioService != null)
      servicePlaylist = this.audioService.getPlaylist();
    if (servicePlaylist != null)
      servicePlaylist.setPlaylistMode(mode);
    SharedPreferences shared = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
    if (shared != null)
    {
      SharedPreferences.Editor editor = shared.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Follows the same pattern for the repeat mode. The REPEAT_MODE preference written here is what
   * the repeat box in onClick reads to choose the next mode.
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    if (this.audioService != null)
      this.audioService.setRepeatMode(mode);
    if (this.playlist != null)
      this.playlist.setRepeatMode(mode);
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * The pause button shows only while playing this activity's playlist. In every other case the
   * play button shows.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = (playing) && (isPlayingThisPlaylist());
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
    {
      if (showPause)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      if (showPause)
        this.pauseButton.setVisibility(View.VISIBLE);
      else
        this.pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * A null url is never new, so a live stream with no uri gets empty metadata.
   */
  private boolean isNewTrackUrl(String url)
  {
    return (url != null) && (!url.equals(this.lastUrl));
  }

  /**
   * Selects the position, hands the playlist to the service and starts the service with its play
   * action and TRACK_INDEX. The list adapter must be set, because the item is read from it without
   * a null check. Without a bound service nothing is started.
   */
  private void playTrack(int playListPosition)
  {
    if (this.playlist != null)
      this.playlist.setCurrentIndex(playListPosition);
    AudioItem audioItem = (AudioItem)getListAdapter().getItem(playListPosition);
    if ((audioItem != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.updatePlaylist();
      this.audioService.setAutoResume(false);
      Intent startAudioIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      startAudioIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", playListPosition);
      startService(startAudioIntent);
      // updateNowPlaying writes the title only when this view is null, so clearing it makes the
      // next update show the new track's text.
      this.trackTitleView = null;
      // If unbound, binds with the same intent; updateNowPlaying runs here only when already
      // bound.
      if (!this.serviceBound)
      {
        this.bindRequested = true;
        bindService(startAudioIntent, this.audioConnection, BIND_AUTO_CREATE);
      }
      else
      {
        updateNowPlaying();
      }
    }
  }

  /**
   * One Toast is created and then reused for every message.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (this.toast != null)
      {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }

  /**
   * Maps a RingtoneManager sound type to its display name. TYPE_ALARM falls out of the switch and
   * gets the alarm name, and any other value throws IllegalArgumentException.
   */
  private String getSoundTypeName(int type)
  {
    switch (type)
    {
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    case RingtoneManager.TYPE_RINGTONE:
      return getString(R.string.ringtone);
    case RingtoneManager.TYPE_NOTIFICATION:
      return getString(R.string.notification_sound);
    case RingtoneManager.TYPE_ALARM:
    }
    return getString(R.string.alarm_sound);
  }

  void setTimeText(String text)
  {
    if (this.currentTimeView == null)
    	this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    if (this.currentTimeView != null)
    	this.currentTimeView.setText(text);
  }

  /**
   * Stores the text in statusText even when the view is missing, so the text can be saved in the
   * bundle and compared with no_track by the receiver.
   */
  final void setTrackTitle(String title)
  {
    this.statusText = title;
    if (this.trackTitleView == null)
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null)
      this.trackTitleView.setText(title);
  }

  /**
   * Registers an empty named playlist as the manager's current one and asks the manager to fill it
   * from the four resource arrays, saving it afterwards. The receiver hides the refresh progress
   * shown here on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
   */
  final void expandPlaylist()
  {
    Intent startPlaylistManagerIntent = new Intent("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89459_PlaylistManager.class);
    PlaylistBuilder builder = new PlaylistBuilder(this);
    Playlist newPlaylist = builder.setName("Radio89459/radio_playlist_448077_260045_89459").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (newPlaylist != null)
    {
      Radio89459_PlaylistManager.setCurrentPlaylist(newPlaylist);
      startPlaylistManagerIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89459_track_files);
      startPlaylistManagerIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89459_track_titles);
      startPlaylistManagerIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89459_track_descriptions);
      startPlaylistManagerIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89459_track_types);
      startPlaylistManagerIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89459_playlist.json");
      startPlaylistManagerIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(startPlaylistManagerIntent);
      showRefreshProgress();
    }
    else
    {
      // When no playlist can be built, the list is refreshed with the playlist the activity
      // already has.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListView(getListView());
    }
  }

  final PlaylistMode getPlaylistMode()
  {
    // The playlist's mode, else the service's, else sequential.
    PlaylistMode mode = null;
    if (mode == null)
    {
      if (this.playlist != null)
        mode = this.playlist.getPlaylistMode();
      else if (this.audioService != null)
        mode = this.audioService.getPlaylistMode();
      else
        mode = PlaylistMode.SEQUENTIAL;
    }
    return mode;
  }

  /**
   * Stores the first visible row and its top offset in pixels, which updateListView restores with
   * setSelectionFromTop. A list with no children gives an offset of zero. The playlist's playback
   * state and current index are written alongside.
   */
  private void saveListPosition()
  {
    int listIndex = getListView().getFirstVisiblePosition();
    View firstView = getListView().getChildAt(0);
    int listTop = 0;
    if (firstView != null)
      listTop = firstView.getTop();
    SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
    if (sharedPref != null)
    {
      SharedPreferences.Editor edit = sharedPref.edit();
      if (edit != null)
      {
        edit.putInt("listIndex", listIndex);
        edit.putInt("listTop", listTop);
        if (this.playlist != null)
        {
          edit.putString("playerState", playlist.getPlaybackState().name());
          edit.putInt("currentTrack", playlist.getCurrentIndex());
        }
        edit.commit();
      }
    }
  }

  /**
   * False whenever the service is unbound or no playlist is loaded; otherwise the result comes
   * from comparing with the service's playlist.
   */
  final boolean isPlayingThisPlaylist()
  {
    boolean result = false;
    if ((this.audioService != null) && (this.playlist != null))
    {
      result = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }
    return result;
  }

  /**
   * A missing TelephonyManager is treated as having a phone. Otherwise a phone type of
   * PHONE_TYPE_NONE means no phone radio.
   */
  private boolean hasPhone()
  {
    boolean result = false;
    TelephonyManager tm = (TelephonyManager)getSystemService("phone");
    if ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE))
      result = true;
    return result;
  }

  /**
   * Picks the share text in order. First comes the service's now-playing text, unless it is
   * no_track, with the uri appended for items that show it. Next comes the playlist's current
   * item. If both are empty, it uses listening_to with the action bar title. For example, now
   * playing "Song" gives listening_to of "Song", then a space and the uri.
   */
  private Intent buildShareIntent()
  {
    String result = "";
    if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
    {
      String nowPlaying = this.audioService.getNowPlayingText();
      if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track))))
      {
        result = getString(R.string.listening_to, new Object[] { nowPlaying });
      }
      AudioItem audioItem = this.audioService.getCurrentItem();
      if ((audioItem != null) && (audioItem.showsUri()))
      {
        if (result.length() > 0)
        {
          result = result + " ";
        }
        result = result + audioItem.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
	    {
    	  result = getTrackDisplayText(this.playlist.getCurrentItem());
	    }
    if (result.length() == 0)
    {
      result = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.themeId) });
    }
    Intent intent = new Intent("android.intent.action.SEND");
	    intent.setType("text/plain");
	    intent.putExtra("android.intent.extra.TEXT", result);
	    return intent;
  }

  /**
   * Before the options menu exists there is no item to change, so the request is recorded in
   * progressVisible and replayed by onCreateOptionsMenu.
   */
  private void showRefreshProgress()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.progressVisible = false;
    }
    else
    {
      this.progressVisible = true;
    }
  }

  final void hideRefreshProgress()
  {
    if (this.refreshMenuItem != null)
      this.refreshMenuItem.setActionView(null);
    this.progressVisible = false;
  }

  /**
   * Refreshes the title, time and buttons only while the service plays this playlist. A position
   * of -1 shows 0:00. While playing, updateTimeRunnable is posted on the time view after one
   * second.
   */
  final void updateNowPlaying()
  {
    if ((this.audioService != null) && (isPlayingThisPlaylist()))
    {
      if (this.audioService.hasCurrentTrack())
      {
        if (this.trackTitleView == null)
          setTrackTitle(this.audioService.getNowPlayingText());
        int position = this.audioService.getPosition();
        if (position != -1)
          setTimeText(TimeFormatter.format(position));
        else
          setTimeText("0:00");
        // setTimeText has just looked up the time view, and the view is needed to post the
        // runnable.
        if ((this.audioService.isPlaying()) && (this.currentTimeView != null))
          this.currentTimeView.postDelayed(this.updateTimeRunnable, 1000L);
      }
      else
      {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * The SAVE intent carries only the file name, so the playlist itself is handed over through
   * setCurrentPlaylist before the service starts.
   */
  final void savePlaylist()
  {
    Intent startPlaylistManagerIntent = new Intent("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.action.SAVE", null, this, Radio89459_PlaylistManager.class);
    startPlaylistManagerIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89459_playlist.json");
    Radio89459_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(startPlaylistManagerIntent);
  }

  /**
   * The static helpers below let the receivers, callbacks and runnables reach this activity's
   * members. Each clear helper returns the null or false value it has just stored.
   */
  static String formatTime(int position)
  {
    return TimeFormatter.format(position);
  }

  static void showPlaylist(Radio89459 radio, ListView list)
  {
    radio.updateListView(list);
  }

  // Fills the track info fields from the stream's metadata, or from the item alone when there is none.
  static void applyTrackInfo(Radio89459 radio, AudioItem item, StreamMetadata metadata)
  {
    // Item "Station" with song title "Song" gives "Station", two line separators, then "Song". A
    // nonzero status reads as online. The item must be non-null in both branches.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String newline = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0)
        radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
      else
        radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = new StringBuilder()
        .append(metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline))
        .append(newline)
        .append(radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) }))
        .append(newline)
        .append(radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) }))
        .append(newline)
        .append(radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) }))
        .append(newline)
        .append(radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) }))
        .toString();
    }
    else
    {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    // Always blank here, so onPrepareDialog hides the artist, album and year rows.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
  }

  static boolean isArtworkEnabled()
  {
    return false;
  }

  /**
   * True only with a bound cache service, a non-empty url and an existing file at the local path
   * that service maps the url to.
   */
  static boolean isCached(Radio89459 radio, String url)
  {
    return (radio.audioCacheService != null) && (url != null) && (url.length() > 0) && (new File(radio.audioCacheService.getLocalPath(url)).exists());
  }

  static void deliverTrackInfo(Radio89459 radio, AudioItem item, StreamMetadata metadata)
  {
    radio.postTrackInfo(item, metadata);
  }

  // Hands a newly loaded playlist to the service, keeping the track that is currently playing selected.
  static void syncServicePlaylist(Radio89459 radio, Playlist newPlaylist)
  {
    if ((radio.audioService != null) && (newPlaylist != null))
    {
      Playlist currentPlaylist = radio.audioService.getPlaylist();
      if (currentPlaylist != null)
      {
        // The receiver assigns radio.playlist before calling here, so this compares the service's
        // playlist with the new one. When they are equal, only the playback state is copied.
        if (!currentPlaylist.equals(radio.playlist))
        {
          // A different playlist in the service is left untouched, and nothing is handed over.
          if (!currentPlaylist.isSamePlaylist(newPlaylist))
            return;
          int index = currentPlaylist.getCurrentIndex();
          // If the service's index 2 still holds its current item, index 2 carries over. If not,
          // the current item is searched in the new list, first as an item and then by uri. A
          // result of -1 leaves the new list's index as it is.
          if ((index == -1) || (!AudioItem.isSame(currentPlaylist.getItem(index), radio.audioService.getCurrentItem())))
          {
            AudioItem curItem = radio.audioService.getCurrentItem();
            if (curItem != null)
            {
              index = newPlaylist.indexOf(curItem);
              if (index == -1)
                index = newPlaylist.indexOfUri(curItem.getUri());
            }
            else
            {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // Copies the service's playback state into the new playlist.
        newPlaylist.setPlaybackState(radio.audioService.getState());
      }
      radio.audioService.setPlaylist(newPlaylist);
      radio.audioService.updatePlaylist();
    }
  }

  static void showPlayPause(Radio89459 radio, boolean playing)
  {
    radio.updatePlayPauseButtons(playing);
  }

  static boolean isProgressEnabled()
  {
    return true;
  }

  static boolean isNewUrl(Radio89459 radio, String url)
  {
    return radio.isNewTrackUrl(url);
  }

  static boolean isNowPlayingEnabled()
  {
    return true;
  }

  static int resetTrackInfoScroll(Radio89459 radio)
  {
    radio.trackInfoScrollY = 0;
    return 0;
  }

  static boolean isCachingEnabled()
  {
    return false;
  }

  static AudioItem clearTrackInfoItem(Radio89459 radio)
  {
    radio.trackInfoItem = null;
    return null;
  }

  static RepeatMode getDefaultRepeatMode()
  {
    return RepeatMode.OFF;
  }

  static Cancelable clearTrackInfoTask(Radio89459 radio)
  {
    radio.trackInfoTask = null;
    return null;
  }

  /**
   * Stops the blinking only when the time view exists, and then makes the view visible.
   */
  static void stopBlinking(Radio89459 radio)
  {
    if ((radio.timeBlink != null) && (radio.currentTimeView != null))
    {
      radio.timeBlink.stop();
      radio.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  static void showTime(Radio89459 radio, String text)
  {
    radio.setTimeText(text);
  }

  static void resetProgress(Radio89459 radio)
  {
    if (radio.seekBar == null)
      radio.seekBar = ((SeekBar)radio.findViewById(R.id.seekbar));
    if (radio.seekBar != null)
      radio.seekBar.setProgress(0);
    radio.setTimeText("0:00");
  }

  static void startBlinking(Radio89459 radio)
  {
    if (radio.timeBlink != null)
      radio.timeBlink.start();
  }

  static void playFirstTrack(Radio89459 radio)
  {
    radio.playTrack(0);
  }

  static boolean clearFirstLoad(Radio89459 radio)
  {
    radio.firstLoad = false;
    return false;
  }

  static CacheSyncTask89459 clearLoadTask(Radio89459 radio)
  {
    radio.loadTask = null;
    return null;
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
      switch (view.getId())
      {
      case R.id.indicator_shuffle_box:
    	  // Toggles from the playlist's mode: sequential becomes shuffle, and anything else
    	  // becomes sequential.
    	  if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
    	  	setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
    	  else
    		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    	  break;
    	  
      case R.id.indicator_repeat_box:
    	  // The cycle follows the stored preference, defaulting to OFF, and goes from OFF to
    	  // ONE_TRACK to ALL_TRACKS and back to OFF.
    	  RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	    switch (repeatMode)
    	    {
    	    case OFF:
    	      setRepeatMode((RepeatMode.ONE_TRACK), getString(R.string.repeating_current_song));
    	      break;
    	    case ONE_TRACK:
    	      setRepeatMode((RepeatMode.ALL_TRACKS), getString(R.string.repeating_all_songs));
    	      break;
    	    case ALL_TRACKS:
    	      setRepeatMode((RepeatMode.OFF), getString(R.string.repeat_is_off));
    	      break;
    	    default:
    	      break;
    	    }
    	  break;
    	  
      case R.id.play:
    	  if (this.audioService != null)
    	      {
    		    this.audioService.setPlaylist(this.playlist);
    	        this.audioService.updatePlaylist();
    	        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
    	        // Plays from the playlist's current index, or from 0 without a playlist. The
    	        // player type is the same value onStart binds with.
    	        intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
    	        intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
    	        startService(intent);
    	      }
    	  break;
    	  
      case R.id.pause:
    	  if (this.audioService != null)
    	      startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
    	  break;
    	  
      case R.id.stop:
    	  if (this.audioService != null)
    	      startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
    	  break;
    	  
      case R.id.prev:
    	  // While the service plays this playlist, the service moves the track. Otherwise only the
    	  // playlist's cursor moves and the rows are redrawn.
    	  if (isPlayingThisPlaylist())
    	  startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
    	else
    	{
    	  if (this.playlist != null)
    	  {
    	    this.playlist.previous();
    	    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
    	    if (listAdapter != null)
    	    	listAdapter.notifyDataSetChanged();
    	  }
    	  else
    	  {
    		    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	  }
    	}
    	  break;
    	  
      case R.id.next:
    	  if (isPlayingThisPlaylist())
    	  	startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
    	 	else
    	 	{
    	 	  if (this.playlist != null)
    	 	  {
    	 		this.playlist.next(AdvanceReason.MANUAL);
    	 		BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
    	 	    if (listAdapter != null)
    	 	    	listAdapter.notifyDataSetChanged();
    	 	  }
    	 	  else
    	 	  {
    	 		    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    	 	  }
    	 	}
    	  break;
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    // Item ids are list positions, as onCreateContextMenu adds them, and listOffset turns them
    // into playlist indexes. An id of -1 goes to the superclass.
    int trackPos = item.getItemId();
    boolean result;
    if (trackPos != -1)
    {
      trackPos += this.listOffset;
      // Group ids map to actions: 1 to 3 are sound types, 4 is share, 6 is track info, and 11 and
      // 12 download with and without autoplay. 13 cancels a download, 14 and 15 play, 16 pauses,
      // 17 stops, 18 releases and 19 deletes. Unknown groups go to the superclass.
      switch (item.getGroupId())
      {
      default:
        return super.onContextItemSelected(item);
      case 1:
        if (this.ringtoneEnabled)
          setTrackAsSound(trackPos, RingtoneManager.TYPE_RINGTONE);
        break;
      case 2:
        if (this.notificationEnabled)
          setTrackAsSound(trackPos, RingtoneManager.TYPE_NOTIFICATION);
        break;
      case 3:
        if (this.alarmEnabled)
          setTrackAsSound(trackPos, RingtoneManager.TYPE_ALARM);
        break;
      case 4:
        if (this.shareEnabled)
        {
          Intent intent = null;
          if (this.playlist != null)
          {
            AudioItem audioItem = this.playlist.getItem(trackPos);
            if (audioItem != null)
            {
              String shareText = getTrackDisplayText(audioItem);
              if (shareText.length() == 0)
              {
                shareText = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.themeId) });
              }
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null)
            startActivity(intent);
        }
        break;
      case 6:
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(trackPos);
          if (audioItem != null)
          {
            audioItem.getTrackType().isLiveStream();
            this.trackInfoItem = audioItem;
            // Opens the progress dialog; onPrepareDialog then starts the metadata fetch for
            // trackInfoItem.
            showDialog(3);
          }
        }
        break;
      case 11:
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(trackPos);
          // Only cacheable items that are not live streams are downloaded. The bound cache service
          // is used directly, or else it is started with a DOWNLOAD intent.
          if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getTrackType().isLiveStream()))
            if (this.audioCacheService != null)
            {
              this.audioCacheService.download(audioItem.getUri(), false, true);
            }
            else
            {
              Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
              intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
              startService(intent);
            }
        }
        break;
      case 12:
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(trackPos);
          if ((audioItem != null) && (audioItem.isCacheable()) && (!audioItem.getTrackType().isLiveStream()))
            if (this.audioCacheService != null)
            {
              this.audioCacheService.download(audioItem.getUri(), false, false);
            }
            else
            {
              Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
              intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
              startService(intent);
            }
        }
        break;
      case 13:
        if ((this.playlist != null) && (this.audioCacheService != null))
        {
          AudioItem audioItem = this.playlist.getItem(trackPos);
          if (audioItem != null)
            this.audioCacheService.cancelDownload(audioItem.getUri());
        }
        break;
      case 14:
        case 15:
        playTrack(trackPos);
        break;
      case 16:
        if (this.audioService != null)
        {
          // Pauses only when the chosen row is the current track of the playlist the service
          // holds.
          boolean shouldStop = (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(trackPos));
          if (shouldStop)
          {
            this.audioService.updatePlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
            startService(intent);
          }
        }
        break;
      case 17:
        if (this.audioService != null)
        {
          boolean shouldStop = (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(trackPos));
          if (shouldStop)
          {
            this.audioService.updatePlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            startService(intent);
          }
        }
        break;
      case 18:
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean changed;
          // For the current track, the player is released and then its cache priority drops to 0.
          // For other tracks only the priority changes, and only when a cache service is bound.
          if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(trackPos)))
          {
            this.audioService.updatePlaylist();
            this.audioService.setAutoResume(false);
            this.audioService.releasePlayer();
            if (this.audioCacheService != null)
              this.audioCacheService.setPriority(this.playlist.getItemUri(trackPos), 0);
            changed = true;
          }
          else if (this.audioCacheService != null)
          {
            this.audioCacheService.setPriority(this.playlist.getItemUri(trackPos), 0);
            changed = true;
          }
          else
          {
            changed = false;
          }
          if (changed)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      case 19:
        if (this.playlist != null)
        {
          AudioItem audioItem = this.playlist.getItem(trackPos);
          if (audioItem != null)
            if (this.audioCacheService != null)
            {
              this.audioCacheService.deleteItem(audioItem.getUri());
            }
            else
            {
              // Without a bound cache service, deletion is requested through a DELETE intent
              // instead.
              Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
              startService(intent);
            }
        }
        break;
      }
      
      // Every known group reports the item as consumed, including groups whose flag is off.
      result = true;
    }
    else
    {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlsStub != null)
    {
      // The stub is replaced by the radio controls layout, and a null inflation result hides the
      // stub.
      controlsStub.setLayoutResource(R.layout.radio_controls);
      // View.NO_ID keeps the controls layout's own root id.
      controlsStub.setInflatedId(View.NO_ID);
      View controlsView = controlsStub.inflate();
      if (controlsView == null)
      {
        controlsStub.setVisibility(View.GONE);
      }
      else
      {
        TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
        if (trackTitle != null)
        {
          try
          {
            // A rejected color is ignored, leaving the layout's own color.
            trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e)
          {
          }
        }
      }
    }
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    if (this.stopButton == null)
      this.stopButton = ((ImageButton)findViewById(R.id.stop));
    if (this.stopButton != null)
      this.stopButton.setOnClickListener(this);
    if (this.themeId == -1)
      this.themeId = ActionBarHelper.getThemeId(this);
    ActionBar ab = getSupportActionBar();
    if (ab != null)
    {
      ActionBarHelper.configure(ab, false, themeHelper.resolve(this, "classic"));
      ActionBarHelper.applyTheme(this, ab, this.themeId);
    }
    ListView listView = getListView();
    // onCreateContextMenu builds the list's long-press menu.
    registerForContextMenu(listView);
    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null)
      frostingView.setBackgroundColor(2134061875);
    boolean showTrackInfo = false;
    if (savedInstanceState != null)
    {
      // Restores the track info state; a pending fetch item also counts as showing track info.
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastUrl = savedInstanceState.getString("LastBad7Html");
      String debugText = "got mLastBad7Html: " + lastUrl;
      this.trackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      showTrackInfo = (this.trackInfoItem != null) ? true : this.showingTrackInfo;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null)
      {
        this.setTrackTitle(this.statusText);
      }
      this.progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Only a fresh start may autoplay.
    this.firstLoad = (savedInstanceState == null);
    // A load is started or a playlist is built only while the manager is neither loading nor
    // expanding. Otherwise the manager's pending result is left to the receiver.
    if (!Radio89459_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio89459_track_types, R.array.Radio89459_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // The max age is zero while track info is showing, and otherwise 86400000 ms, which is 24
        // hours.
        long maxAgeMillis = (this.showingTrackInfo) || (showTrackInfo) ? 0L : 86400000L;
        loadPlaylist(maxAgeMillis);
      }
      else
      {
        // A playlist that is not expandable is built straight from the four resource arrays and
        // shown at once.
        PlaylistBuilder builder = new PlaylistBuilder(this);
        this.playlist = builder.setName("Radio89459/radio_playlist_448077_260045_89459")
          .setResources(this, R.array.Radio89459_track_files, R.array.Radio89459_track_titles, R.array.Radio89459_track_descriptions, R.array.Radio89459_track_types)
          .setLoadMode(PlaylistLoadMode.AUTOMATIC)
          .setPlaylistMode(getPlaylistMode())
          .setRepeatMode(RepeatMode.OFF)
          .setOwner(getClass().getName())
          .build();
        this.updateListView(listView);
      }
    }
    else
    {
      // A restored activity keeps the flags it read from the bundle.
      if (savedInstanceState == null)
      {
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio89459_track_types, R.array.Radio89459_track_files);
        this.needRefreshAction = this.playlistExpandable;
      }
      if (Radio89459_PlaylistManager.isExpanding(this))
        this.showRefreshProgress();
    }
    // The volume keys then adjust the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityHooks.onCreate(this, (LinearLayout)this.findViewById(R.id.contentLayout));
    ViewHelper.setup(this);
    WindowManager wm = (WindowManager)getSystemService("window");
    Display display = wm.getDefaultDisplay();
    if (display != null)
      this.lastRotation = display.getRotation();
  }

  /**
   * Builds the menu only for rows that map to a valid playlist index. Each entry's id is the list
   * position, and its group selects the action in onContextItemSelected. The ringtone entry also
   * needs a phone radio.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int playListTrackPos = info.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(playListTrackPos)))
    {
      AudioItem audioItem = this.playlist.getItem(playListTrackPos);
      if (audioItem != null)
      {
        String title = audioItem.getTitle();
        menu.setHeaderTitle(title);
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneEnabled) && (hasPhone()))
      {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationEnabled)
      {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmEnabled)
      {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareEnabled)
      {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Id 0 is the about dialog. Id 2 is the track info dialog, whose view is kept in trackInfoView
   * for onPrepareDialog and onSaveInstanceState. Id 3 is the indeterminate progress shown while
   * metadata loads, and id 1 and other ids go to the superclass.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 1:
    default:
      dialog = super.onCreateDialog(id);
      break;
    case 0:
      dialog = AboutDialogFactory.createAboutDialog(this);
      break;
    case 2:
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener89459(this)).setOnCancelListener(new TrackInfoCancelListener89459(this)).create();
      break;
    case 3:
    	ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener89459(this));
      break;
    }
    return dialog;
  }

  /**
   * The share item stays only when shareInMenu is set, with an intent built now. The refresh item
   * is kept only when needRefreshAction is set, and a progress request made before the menu
   * existed is applied here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (this.shareInMenu)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
        if (provider != null)
        {
          provider.setShareHistoryFileName("share_history.xml");
          Intent intent = buildShareIntent();
          provider.setShareIntent(intent);
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.progressVisible)
      {
        showRefreshProgress();
      }
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any running metadata fetch, then drops the service and artwork references.
   */
  @Override
  protected void onDestroy()
  {
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    AudioService service = this.audioService;
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.trackInfoItem = null;
    this.audioService = null;
    if (this.artView != null)
    {
      this.artView.setImageDrawable(null);
      this.artView.setBackgroundDrawable(null);
      this.artView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // Negative playlist positions are skipped, but the superclass is still called.
    int playListTrackPos = position + this.listOffset;
    if (playListTrackPos >= 0)
    {
      playTrack(playListTrackPos);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    boolean saved = false;
    // The shuffle choices leave handled false, so the result then depends on ActionBarHelper or
    // the superclass. The repeat choices count as handled only when a playlist exists.
    switch (item.getItemId())
    {
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      break;
    case R.id.shuffle_mode_on:
      this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
      break;

    case R.id.share:
      Intent intent = buildShareIntent();
      startActivity(intent);
      handled = true;
      break;

    case R.id.stop:
      if (this.audioService != null)
      {
        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
        startService(stopIntent);
      }
      handled = true;
      break;

    case R.id.repeat_mode_off:
      if (this.playlist != null)
      {
        this.setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        this.setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      break;

    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      break;

    case R.id.goto_current_track:
      if (this.playlist != null)
      {
        AudioService service = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
      break;
    case R.id.refresh:
      // The list position is saved first, so updateListView can restore it once the expanded
      // playlist is shown.
      this.saveListPosition();
      expandPlaylist();
      handled = true;
      break;
    }

    if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
    {
      saved = true;
    }
    return saved;
  }

  @Override
  protected void onPause()
  {
    ActivityHooks.onPause(this);
    super.onPause();
    // Saves on every pause, so the position is in preferences before a possible recreation.
    this.saveListPosition();
    this.retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    // Fills the track info dialog. Each of the five sections, from artist to description, shows
    // its heading, line and text only when its text is non-empty.
    if (id == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          // An empty or missing title shows track_has_no_title instead.
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            titleText.setText(this.trackInfoTitle);
          else
            titleText.setText(getString(R.string.track_has_no_title));
        }
        View headingView = this.trackInfoView.findViewById(R.id.artist_heading);
        View lineView = this.trackInfoView.findViewById(R.id.artist_line);
        TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null)
          {
            textView.setText(this.trackInfoArtist);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }
        headingView = this.trackInfoView.findViewById(R.id.album_heading);
        lineView = this.trackInfoView.findViewById(R.id.album_line);
        textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null)
          {
            textView.setText(this.trackInfoAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }
        headingView = this.trackInfoView.findViewById(R.id.year_heading);
        lineView = this.trackInfoView.findViewById(R.id.year_line);
        textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null)
          {
            textView.setText(this.trackInfoYear);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }
        headingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        lineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null)
          {
            textView.setText(this.trackInfoShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }
        headingView = this.trackInfoView.findViewById(R.id.description_heading);
        lineView = this.trackInfoView.findViewById(R.id.description_line);
        textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (headingView != null)
            headingView.setVisibility(View.VISIBLE);
          if (lineView != null)
            lineView.setVisibility(View.VISIBLE);
          if (textView != null)
          {
            textView.setText(this.trackInfoDescription);
            textView.setVisibility(View.VISIBLE);
            ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            // The scroll restore is posted to the scroll view, so it runs after the dialog's views
            // have been set in this pass.
            if (sv != null)
              sv.post(new ScrollRestoreRunnable89459(this, sv));
          }
        }
        else
        {
          if (headingView != null)
            headingView.setVisibility(View.GONE);
          if (lineView != null)
            lineView.setVisibility(View.GONE);
          if (textView != null)
            textView.setVisibility(View.GONE);
        }
      }
    }
    else if (id == 3)
    {
      // The progress dialog starts the fetch. A live stream fetches stream metadata for a new uri,
      // and otherwise gets empty metadata at once. Assets are opened through the asset manager,
      // and other files are read by uri.
      AudioItem audioItem = this.trackInfoItem;
      if (audioItem != null)
      {
        if (audioItem.getTrackType().isLiveStream())
        {
          if (isNewTrackUrl(audioItem.getUri()))
          {
            this.trackInfoItem = audioItem;
            StreamMetadataCallback89459 callback = new StreamMetadataCallback89459(this, audioItem);
            MetadataTask2 task = new MetadataTask2(callback);
            this.trackInfoTask = task;
            task.execute(new String[] { audioItem.getUri() });
          }
          else
          {
            this.postTrackInfo(audioItem, StreamMetadata.empty());
          }
        }
        else
        {
          this.trackInfoItem = audioItem;
          FileMetadataCallback loadListener = new FileMetadataCallback(this, audioItem);
          if (audioItem.isAsset())
          {
            MetadataLoadTask task = new MetadataLoadTask(loadListener);
            this.trackInfoTask = task;
            try
            {
              String url = audioItem.getUri();
              String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
              // Folder "music" and uri "a.mp3" open "music/a.mp3"; a null or empty folder uses the
              // uri as it is.
              if ((folder != null) && (!"".equals(folder)))
                url = folder + "/" + url;
              task.execute(new AssetFileDescriptor[] { getAssets().openFd(url) });
            }
            catch (IOException e)
            {
              // When the asset cannot be opened, the fetch state is cleared and an error runnable
              // is posted instead.
              e.printStackTrace();
              this.trackInfoTask = null;
              this.trackInfoItem = null;
              if (this.handler != null)
                this.handler.post(new TrackInfoErrorRunnable89459(this, audioItem));
            }
          }
          else
          {
            MetadataTask3 task = new MetadataTask3(loadListener);
            this.trackInfoTask = task;
            task.execute(new String[] { audioItem.getUri() });
          }
        }
      }
      else if (this.handler != null)
      {
        // With no item to fetch, NoTrackInfoRunnable89459 is posted instead.
        this.handler.post(new NoTrackInfoRunnable89459(this));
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
    // For expandable playlists, reloads according to the manager's stored status. EXPANDED expands
    // again, SAVED loads with a 24-hour max age, and other statuses do nothing.
    if (this.playlistExpandable)
    {
      ActivityHooks.onRestart();
      PlaylistStatus status = Radio89459_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    this.listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.listState != null)
    {
      // Applied once and then cleared, so a later resume does not jump back.
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    ActivityHooks.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    this.retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.trackInfoItem != null)
      outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
    outState.putString("LastBad7Html", this.lastUrl);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The dialog's scroll is read only while the dialog shows; otherwise the stored offset is not
    // written.
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View sv = this.trackInfoView.findViewById(R.id.scrollview);
      if (sv != null)
      {
        this.trackInfoScrollY = sv.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.progressVisible);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityHooks.onStart(this);
    ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
    this.playerType = PodcastPreferences.getPlaybackMode(this);
    // Binds the audio service at most once per start. bindRequested stays set until onStop, so
    // playTrack does not bind again.
    if ((!serviceBound) && (!bindRequested))
    {
      bindRequested = true;
      Intent startAudioIntent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
      startAudioIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
      bindService(startAudioIntent, this.audioConnection, BIND_AUTO_CREATE);
    }
    // The cache service is bound on every start and unbound on every stop.
    bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
    IntentFilter filter;
    // Each receiver is registered only when none is held. onStop unregisters and clears them, so
    // each start registers new ones.
    if (audioServiceReceiver == null)
    {
      IntentFilter audioFilter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
      audioFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
      audioFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
      audioFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
      audioFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Radio89459$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null)
        registerReceiver(audioServiceReceiver, audioFilter);
    }
    if (setRingtoneReceiver == null)
    {
      filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new Radio89459$SetRingtoneReceiver(this);
      if (this.setRingtoneReceiver != null)
        registerReceiver(setRingtoneReceiver, filter);
    }
    if (playlistManagerReceiver == null)
    {
      IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.broadcast.ERROR");
      playlistFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Radio89459$PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null)
        this.registerReceiver(this.playlistManagerReceiver, playlistFilter);
    }
    this.updateNowPlaying();
    // A paused service restarts the blinking time.
    if ((this.isPlayingThisPlaylist()) && (this.audioService.getState() == PlaybackState.Paused))
      startBlinking(this);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Saves an expandable playlist unless the manager is already saving or expanding.
    if ((this.playlistExpandable) && (!Radio89459_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (this.cacheSyncTask != null)
    {
      this.cacheSyncTask.cancel(true);
      this.cacheSyncTask = null;
    }
    if (this.timeBlink != null)
      this.timeBlink.stop();
    if (this.serviceBound)
    {
      unbindService(this.audioConnection);
      this.serviceBound = false;
      this.bindRequested = false;
    }
    unbindService(this.cacheConnection);
    if (this.audioServiceReceiver != null)
    {
      this.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.setRingtoneReceiver != null)
    {
      this.unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null)
    {
      this.unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    // The cached views are dropped, so the title and seek bar are looked up again on the next
    // start.
    this.trackTitleView = null;
    this.seekBar = null;
    this.hideRefreshProgress();
    ActivityHooks.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = this.audioService;
  }
}
