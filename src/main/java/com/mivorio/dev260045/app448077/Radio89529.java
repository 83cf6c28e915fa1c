/*
 * Activity that lists the radio playlist built from the Radio89529 resource arrays and drives
 * playback through a bound AudioService, with AudioCacheService for downloads and file removal.
 * onStart binds both services and registers three receivers and onStop undoes all of it; in
 * between, the receivers and service connection objects read and write package-visible fields such
 * as audioService, playlist, seekBar and progressTicker. The playlist is either built straight
 * from resources or loaded or expanded asynchronously by Radio89529_PlaylistManager, whose
 * broadcasts replace it and push it to the service. Most controls act only when isPlaylistActive,
 * meaning the service plays this same playlist. Track details load on background tasks and come
 * back through the handler, while list position, modes and dialog contents persist through
 * preferences and saved instance state.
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

/**
 * An activity that lists audio files in R.array.Radio89529_track_files
 * and provides a simple audio player
 */
public class Radio89529 extends SherlockListActivity implements View.OnClickListener
{
    // context menu groups
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * Each context menu entry uses one of these as its group id and the list row position as its
     * item id, so onContextItemSelected dispatches on the group and reads the row from the id.
     */
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_NOW = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_SINGLE = 14;
    private static final int MENU_GROUP_PLAY_RANDOM = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_DELETE = 18;
    private static final int MENU_GROUP_CLEAR_FILE = 19;

    // dialog ids
    private static final int DIALOG_ABOUT = 0;
    /**
     * DIALOG_LOAD_TRACK_INFO is the progress dialog whose onPrepareDialog starts the metadata
     * fetch; DIALOG_TRACK_INFO shows the results held in the trackInfo fields.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOAD_TRACK_INFO = 3;

    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it when
     * null, and onStop unregisters it and sets it back to null.
     */
    private Radio89529$AudioServiceReceiver audioServiceReceiver;
    private Radio89529$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio89529$SetRingtoneReceiver ringtoneReceiver;
    
    private static boolean sFirstRunFlag = true;
    
    /**
     * The trackInfo fields hold what the track info dialog shows: fillTrackInfo fills them,
     * onPrepareDialog copies them into the views, and onSaveInstanceState and onCreate carry them
     * across recreation together with the dialog's scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Read back in onCreate; when true, or when a track info request was pending, the playlist is
     * loaded with a maximum age of 0 instead of one day.
     */
    boolean showingTrackInfo;
    
    private boolean retainingConfig;
    
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    
    /**
     * Set when bindService is called so onStart does not bind a second time; onStop clears it
     * together with bound.
     */
    private boolean connecting;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, then
     * cleared.
     */
    private Parcelable listState;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null whenever the refresh action
     * is not offered.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show refresh progress made before the menu exists, so
     * onCreateOptionsMenu can show it; saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    
    /**
     * The running metadata task, if any, kept so it can be cancelled, as onDestroy does.
     */
    Cancelable infoTask;
    /**
     * The item whose details are being loaded; it is saved and restored with the instance state,
     * and cleared when results are posted, when loading fails and in onDestroy.
     */
    AudioItem pendingTrackItem;

    /**
     * Compared by isNewHtml against a live stream's URI: when they match, no metadata fetch starts
     * and empty metadata is shown. Saved under the "LastBad7Html" key. Being volatile, a write
     * made on another thread is visible to the main thread.
     */
    volatile String lastHtml;
    
    /**
     * Looked up lazily by setTimeText; updateProgress also posts progressUpdater on it, so the
     * delayed update is only scheduled once this view exists.
     */
    TextView timeCurrentView;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    
    /**
     * Null until the playlist is built from resources or a manager broadcast supplies one; most
     * methods check for that.
     */
    Playlist playlist;   // this activity's playlist
    
    CacheStore cacheStore;
    private Toast toast = null;
    
    /**
     * Null until the service connection supplies it and again after onDestroy; code here either
     * checks it or goes through isPlaylistActive, which is false while it is null.
     */
    AudioService audioService;   // audio service instance
    /**
     * onStop unbinds the cache service only while this is true, then clears it.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;   // audio cache service instance
    /**
     * onStop unbinds the audio service only while this is true; playTrack binds when it is false.
     */
    boolean bound = false;
    /**
     * True when the resource track types call for the manager to expand the playlist; it decides
     * whether onCreate loads asynchronously, whether onRestart checks for a pending refresh and
     * whether onStop saves the playlist.
     */
    private boolean playlistExpandable;

    /**
     * These flags gate menu entries; with the values set here the context menu offers only Track
     * info and Share, and onCreateOptionsMenu removes the share action item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean sharingEnabled = false;
    boolean blinkVisible = false;
    
    /**
     * Inflated once in onCreateDialog for the track info dialog and reused by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Cached title view; setting it to null, as playTrack and onStop do, forces a fresh lookup and
     * makes updateProgress fetch the title from the service again.
     */
    private TextView trackTitleView;
    /**
     * The last title passed to setTrackTitle, kept even when no view exists; the receivers compare
     * it with the no-track string and it survives recreation.
     */
    String statusText;
    
    /**
     * Created while the activity is constructed on the main thread, so runnables posted through it
     * from metadata callbacks run where the views can be touched.
     */
    private final Handler handler = new Handler();
    
    /**
     * True only for a fresh onCreate; updateListView consumes it to decide once whether to start
     * playback.
     */
    boolean firstLoad;
    
    /**
     * Started only when the service is paused on this playlist (a Paused broadcast, onStart, a
     * playlist reload) and stopped on the other states and in onStop.
     */
    RepeatingTask progressTicker = new RepeatingTask(new ControlsRunnable(this));
    
    /**
     * Dropped in onStop and looked up again by the audio receiver when needed.
     */
    SeekBar seekBar;
    
    private ImageView frostingView;
    
    /**
     * Restarted by the audio receiver on each state change and cancelled in onStop.
     */
    CacheSyncTask cacheSyncTask;
    
    /**
     * Added to list row positions to turn them into playlist indices for clicks and context menu
     * items.
     */
    private int listOffset;

    private int displayRotation = -1;

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection audioServiceConnection = new Radio89529AudioConnection(this);
    
    private ServiceConnection cacheServiceConnection = new Radio89529CacheConnection(this);

    
    /**
     * Builds the text for one item inside the listening_to string. A titled item gets its artist,
     * album and year in parentheses, in that order, comma-joined and skipping empty ones, then its
     * URI when showsUri is true: title "Song", artist "Band", no album, year "1999" gives "Song
     * (Band, 1999)". An item without a title uses its URI alone, or "" when that is empty too, and
     * gets no details; a null item formats "".
     */
    private String buildNowPlayingText(AudioItem item)
    {
        String nowPlaying = "";
        if (item == null)
        {
            return getString(R.string.listening_to, nowPlaying);
        }
        else if (item != null)
        {
            nowPlaying = item.getTitle();
            if (nowPlaying == null || nowPlaying.length() <= 0)
            {
                nowPlaying = item.getUri();
                if (nowPlaying == null || nowPlaying.length() <= 0)
                {
                    nowPlaying = "";
                }
                else
                {
                    nowPlaying = item.getUri();
                }
            }
            else
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                if (hasArtist || hasAlbum || hasYear)
                {
                    nowPlaying += " (";
                    if (hasArtist)
                    {
                        nowPlaying += artist;
                        if (hasAlbum)
                            nowPlaying += ", " + album;
                        if (hasYear)
                            nowPlaying += ", " + year;
                    }
                    else if (hasAlbum)
                    {
                        nowPlaying += album;
                        if (hasYear)
                            nowPlaying += ", " + year;
                    }
                    else if (hasYear)
                    {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }

                if (item.showsUri())
                {
                    if (nowPlaying.length() > 0)
                        nowPlaying += " ";
                    nowPlaying += item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }


    /**
     * Asks SetRingtoneService to set the item at position as the given sound, after checking in
     * order that external storage is mounted, a playlist exists, the index is valid, the item is
     * not a live stream and, for ringtones only, the device has a phone. Each failed check shows a
     * long toast and stops. The service answers with a broadcast to SetRingtoneReceiver. soundType
     * must be one of the three RingtoneManager types, since getSoundTypeName, used in two of the
     * messages, throws for any other.
     */
    private void setAsSound(int position, int soundType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem selectedItem = playlist.isValidIndex(position)
                        ? playlist.getItem(position) : null;
                if (selectedItem != null)
                {
                    // if the selected item is a live stream, show toast and bail
                    if (selectedItem.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else 
                    {
                        if (!hasPhone() && soundType == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder()); 
                            intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Starts the playlist manager's LOAD action for the saved JSON file, passing maxAgeMillis as
     * the maximum age; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * to the playlist receiver.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.action.LOAD", null, this,
                Radio89529_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89529_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }


    /**
     * Shows the current playlist, creating the adapter on first use and afterwards only swapping
     * its playlist. It then restores the scroll position savePlayerState stored under listIndex
     * and listTop, the row and its pixel offset from the top. The argument only gates whether
     * anything happens; the scroll restore uses getListView.
     */
    void updateListView(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89529);
                setListAdapter(adapter);
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView lv = getListView();
                // For example listIndex 7 and listTop -20 put row 7 at the top with 20 pixels of
                // it scrolled out of view.
                lv.setSelectionFromTop(listIndex, listTop);
            }
            // firstLoad is true only on a fresh onCreate and is consumed once here. If the service
            // is idle, or playing a different list, playback restarts at track 0 of this list.
            if (firstLoad && playlist != null && audioService != null)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPlaying() && !samePlaylist))
                {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Called when a metadata fetch finishes; clears the pending request first so later state saves
     * don't carry it, then posts LoadTrackInfoRunnable through the handler so the dialog work runs
     * on the main thread even if this is called from another thread.
     */
    void postTrackInfo(AudioItem item, StreamMetadata meta)
    {
        pendingTrackItem = null;   // not pending any more so clear state
        infoTask = null;
        if (handler != null)
            handler.post(new LoadTrackInfoRunnable(this, item, meta));
    }

    /**
     * Fills the trackInfo fields from an item and optional stream metadata. With non-empty
     * metadata, a song title is added under the item title after a blank line, and the stream
     * section lists status, current and unique listeners, peak, maximum and bitrate, one per line.
     * Null or empty metadata gives the plain title and an empty stream section. Artist, album and
     * year are always cleared, so onPrepareDialog hides those sections.
     */
    void fillTrackInfo(AudioItem item, StreamMetadata meta)
    {
        if (meta != null && meta != StreamMetadata.empty())
        {
            String newline = System.getProperty("line.separator");
            if (meta.getSongTitle().length() > 0)
                trackInfoTitle = item.getTitle() + newline + newline + meta.getSongTitle();
            else
                trackInfoTitle = item.getTitle();

            trackInfoShoutcast = new StringBuilder()
                    .append(meta.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(meta.getCurrentListeners()), Integer.valueOf(meta.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(meta.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(meta.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(meta.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the activity's playlist and separately to the service's playlist, which
     * may be a different object, then stores it under PLAYLIST_MODE, where getPlaylistMode looks
     * first. The toast appears only for a non-empty string, so menu callers pass null to stay
     * silent.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastString)
    {
        if (playlist != null)
            playlist.setPlaylistMode(playlistMode);

        if (audioService != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
                servicePlaylist.setPlaylistMode(playlistMode);
        }

        // store most recently chosen mode
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0)
            showToast(toastString);
    }
    
    /**
     * Same pattern for repeat mode: service, activity playlist, then REPEAT_MODE in the shared
     * preferences, which the repeat indicator in onClick reads to pick the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastString)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastString != null && toastString.length() > 0)
            showToast(toastString);
    }

    /**
     * Shows exactly one of play and pause when both views exist: pause only when isActive is true
     * and the service plays this playlist, so a service busy with another playlist still shows
     * play here.
     */
    void updatePlayPauseButtons(boolean isActive)
    {
        boolean active = isActive && isPlaylistActive();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        {
            if (active)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        {
            if (active)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    // true if the cache service has a downloaded file for the given url
    boolean isCached(String url)
    {
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getLocalPath(url)).exists();
    }
    
    /* package-local */ boolean isNewHtml(String html)
    {
        return (html != null && !html.equals(lastHtml));
    }
    
    /**
     * Plays the row at position: marks it current, hands the playlist to the service, turns
     * auto-resume off and sends the play action with TRACK_INDEX through startService, so the
     * service runs as a started service beyond this binding. The list adapter must already exist,
     * since the item is read from it, and nothing is sent without a bound service. When not bound
     * yet, the same intent is used to bind so progress updates arrive.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
        if (selectedItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);

            // start playing the track
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
            startService(intent);

            trackTitleView = null;  // force update

            // ensure we're bound so we receive progress
            if (!bound)
            {
                connecting = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                // we're already bound so we've subscribed to updates
                updateProgress();
            }
        }
    }

    // hands a newly loaded playlist to the audio service, keeping its current track
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                // When the service's playlist equals the activity's playlist field, no index
                // matching is done and only the playback state is copied.
                if (!servicePlaylist.equals(playlist))
                {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist))
                        return;

                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // update service so that service playlist gets replaced with the new one
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Reuses one Toast so quick successive messages replace the text instead of queueing separate
     * toasts.
     */
    private void showToast(String text)
    {
        if (text != null && text.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(text);
                toast.show();
            }
        }
    }


    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type)
    {
        String typeName;
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Looks the view up lazily, so a call before the layout has the time view does nothing.
     */
    void setTimeText(String text)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated even when the title view can't be found, so the text is still saved
     * and restored with the instance state.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    /**
     * Starts a rebuild of the playlist from the resource arrays. A bare playlist with the stored
     * playlist mode and repeat off is made the manager's current playlist before the EXPAND action
     * is started, and SAVE_AFTER_EXPANDING asks for the result to be written to the same JSON file
     * loadPlaylist reads. The result arrives as PLAYLIST_EXPANDED while the refresh progress
     * shows. If the builder returns null, a toast is shown and the list is redrawn with the
     * existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio89529_PlaylistManager.class);

        Playlist expandingPlaylist = new PlaylistBuilder(this)
                .setName("Radio89529/radio_playlist_448077_260045_89529")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (expandingPlaylist != null)
        {
            Radio89529_PlaylistManager.setCurrentPlaylist(expandingPlaylist);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89529_track_files);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89529_track_titles);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89529_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89529_track_types);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                    "Radio89529_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            updateListView(listView);
        }

    }

    /**
     * Picks the playlist mode: the stored PLAYLIST_MODE name first, ignoring a missing or unknown
     * name, then the activity's playlist, then the service, and SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        String modeName = (prefs != null) ? prefs.getString("PLAYLIST_MODE", null) : null;
        if (modeName != null)
        {
            try
            {
                playlistMode = PlaylistMode.valueOf(modeName);
            }
            catch (IllegalArgumentException e)
            {
                playlistMode = null;
            }
        }
        if (playlistMode == null)
        {
            if (playlist != null)
                playlistMode = playlist.getPlaylistMode();
            else if (audioService != null)
                playlistMode = audioService.getPlaylistMode();
            else
                playlistMode = PlaylistMode.SEQUENTIAL;   // default to sequential
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset under listIndex and listTop for
     * updateListView, plus the playlist's playback state and current index; an empty list stores
     * offset 0. getPreferences is this activity's own preference file, separate from the
     * AudioActivity file used for the modes.
     */
    private void savePlayerState()
    {
        ListView ls = getListView();
        int savedIndex = ls.getFirstVisiblePosition();
        View savedView = ls.getChildAt(0);
        int savedTop = (savedView == null ) ? 0 : savedView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", savedIndex);
                editor.putInt("listTop", savedTop);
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
     * True only with a bound service and a playlist that isSamePlaylist matches against the
     * service's; controls and receivers use it to ignore a service busy with another list.
     */
    final boolean isPlaylistActive()
    {
        return (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Counts the device as having a phone unless a TelephonyManager exists and reports
     * PHONE_TYPE_NONE, so a missing telephony service counts as a phone.
     */
    private boolean hasPhone()
    {
        boolean phonePresent = false;
        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
            phonePresent = true;
        return phonePresent;
    }
    
    /**
     * Builds the text/plain share intent. With a current track in the service it uses the
     * service's now-playing text unless that is empty or the no-track string, then adds the item's
     * URI when showsUri is true; otherwise it uses the playlist's current item through
     * buildNowPlayingText. If the text is still empty, the theme's action bar title is put inside
     * listening_to.
     */
    private Intent buildShareIntent()
    {
        String nowPlaying = "";

        if (audioService != null && audioService.hasCurrentTrack())
        {
            // build message from current item
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track)))
            {
                nowPlaying = getString(R.string.listening_to, title);
            }

            // append url to title
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri())
            {
                if (nowPlaying.length() > 0)
                    nowPlaying += " ";
                nowPlaying += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            AudioItem item = playlist.getCurrentItem();
            nowPlaying = buildNowPlayingText(item);
        }

        if (nowPlaying.length() == 0)
        {
            String themeName = ActionBarHelper.getTitle(this, themeId);
            nowPlaying = getString(R.string.listening_to, themeName);
        }

        // Now send the share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }
    
    /**
     * Shows the spinner in the refresh item if the menu exists; otherwise sets progressWhenReady
     * so onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else
        {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears the deferred request, so a menu created afterwards shows no spinner.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressWhenReady = false;
    }
    
    /**
     * Refreshes title, time and buttons from the service, only while it plays this playlist. A
     * missing title view makes it fetch the now-playing text; a position of -1 or no current track
     * shows "0:00". While playing, progressUpdater is posted on the time view one second ahead.
     */
    final void updateProgress()
    {
        if (audioService != null && isPlaylistActive())
        {
            boolean isActive = audioService.hasCurrentTrack();
            if (isActive)
            {
                // Check if no title has been retrieved yet
                if (trackTitleView == null)
                {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }

                int currentPosition = audioService.getPosition();
                if (currentPosition != -1)
                {
                    setTimeText(TimeFormatter.format(currentPosition));
                }
                else
                {
                    setTimeText("0:00");
                }

                boolean isPlaying = audioService.isPlaying();
                if (isPlaying)
                {
                    if (timeCurrentView != null)
                    {
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }

            // Toggle states of play/pause button
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * Posted from updateProgress() while a track is playing
     */
    Runnable progressUpdater = new Radio89529ProgressRunnable(this);
    
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.action.SAVE", null, this,
                Radio89529_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89529_playlist.json");
        Radio89529_PlaylistManager.setCurrentPlaylist(playlist);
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
        // The hooks run before super, whose default handling finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            switch (v.getId())
            {
                // Hands the playlist to the service and plays its current index, or index 0 when
                // there is no playlist.
                case R.id.play:
                    if (audioService != null)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                        Intent intent = new Intent(audioService.getPlayAction(), null,
                                this, audioService.getClass());
                        int position = (playlist != null) ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
                        
                        intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null)
                    {
                        Intent intent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null)
                    {
                        Intent intent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // When the service is not playing this playlist, only the playlist cursor moves
                // and the rows are redrawn; nothing starts playing.
                case R.id.prev:
                    // check if player is managed by the audio service
                    if (isPlaylistActive())
                    {
                        Intent intent = new Intent(audioService.getPreviousAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    // check if player is managed by the audio service
                    if (isPlaylistActive())
                    {
                        Intent intent = new Intent(audioService.getNextAction(), null,
                                this, audioService.getClass());
                        startService(intent);
                    }
                    else if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the box toggles
                // between the two.
                case R.id.indicator_shuffle_box:
                    {
                        PlaylistMode playlistMode = getPlaylistMode();
                        if (playlistMode == PlaylistMode.SEQUENTIAL)
                            setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        else
                            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                // Cycles the stored repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to
                // OFF; a missing or unknown stored name counts as OFF. It reads the preference,
                // not the playlist, so the cycle follows what setRepeatMode last stored.
                case R.id.indicator_repeat_box:
                    {
                        RepeatMode repeatMode = RepeatMode.OFF;
                        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
                        String modeName = (prefs != null) ? prefs.getString("REPEAT_MODE", null) : null;
                        if (modeName != null)
                        {
                            try
                            {
                                repeatMode = RepeatMode.valueOf(modeName);
                            }
                            catch (IllegalArgumentException e)
                            {
                                repeatMode = RepeatMode.OFF;
                            }
                        }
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
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The item id is the list row given when the menu was built; listOffset is added to get
        // the playlist index. Each handled group returns true even when a flag or null check made
        // it do nothing, and -1 or unknown groups go to super.
        int position = item.getItemId();
        if (position != -1)
        {
            position += listOffset; 
            switch (item.getGroupId())
            {
                case MENU_GROUP_RINGTONE:
                    if (ringtoneEnabled)
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MENU_GROUP_NOTIFICATION:
                    if (notificationEnabled)
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MENU_GROUP_ALARM:
                    if (alarmEnabled)
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                case MENU_GROUP_SHARE:
                    if (shareMenuEnabled)
                    {
                        Intent intent = null;

                        // The selected track's text is shared; if it comes out empty, the theme
                        // title is used inside listening_to instead.
                        if (playlist != null)
                        {
                            // build message from selected track
                            String listeningToText = null;
                            AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null)
                            {
                                listeningToText = buildNowPlayingText(selectedItem);
                                if (listeningToText.length() == 0)
                                {
                                    // use theme name as title
                                    String themeName = ActionBarHelper.getTitle(this, themeId);
                                    listeningToText = getString(R.string.listening_to, themeName);
                                }

                                // Now send the share intent
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningToText);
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
                case MENU_GROUP_TRACK_INFO:
                    // Track Info
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null)
                        {
                            if (selectedItem.getTrackType().isLiveStream())
                            {
                                pendingTrackItem = selectedItem;
                                showDialog(DIALOG_LOAD_TRACK_INFO);
                            }
                            else
                            {
                                pendingTrackItem = selectedItem;
                                showDialog(DIALOG_LOAD_TRACK_INFO);
                            }
                        }
                    }                    
                    break;
                case MENU_GROUP_DOWNLOAD_NOW:
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);
                        // Only cacheable items that aren't live streams are downloaded; a bound
                        // cache service is called directly, otherwise a DOWNLOAD intent starts it.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            }
                            else
                            {
                                // auto-play after download
                                Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_DOWNLOAD:
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            }
                            else
                            {
                                // don't auto-play after download
                                Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case MENU_GROUP_CANCEL_DOWNLOAD:
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null)
                        {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case MENU_GROUP_PLAY_SINGLE:
                    playTrack(position);
                    break;
                case MENU_GROUP_PLAY_RANDOM:
                    playTrack(position);
                    break;
                case MENU_GROUP_PAUSE:
                    // Pause and stop act only when this row is the current track of the playlist
                    // the service is playing; any other row does nothing.
                    if (audioService != null && playlist != null)
                    {
                        boolean isActive = ((playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)));
                        if (isActive)
                        {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case MENU_GROUP_STOP:
                    if (audioService != null && playlist != null)
                    {
                        boolean isActive = ((playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)));
                        if (isActive)
                        {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case MENU_GROUP_DELETE:
                    if (audioService != null && playlist != null)
                    {
                        boolean isActive = ((playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)));
                        boolean refreshList = false;
                        // The player is released only when this row is playing; in either case a
                        // bound cache service gets priority 0 for the row's URI and the list
                        // redraws. Without a cache service, a row that isn't playing changes
                        // nothing.
                        if (isActive)
                        {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null)
                            {
                                audioCacheService.setPriority(playlist.getItemUri(position), 0);
                            }
                            refreshList = true;
                        }
                        else
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.setPriority(playlist.getItemUri(position), 0);
                                refreshList = true;
                            }
                        }
                        
                        if (refreshList)
                        {
                            // refresh list
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case MENU_GROUP_CLEAR_FILE:
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null)
                        {
                            // perform deletion
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteItem(selectedItem.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onCreate(Bundle inState)
    {
        // Inflates the radio controls into the music_controls stub, wires play, pause and stop to
        // onClick, applies the theme, restores saved state and then obtains the playlist. If the
        // manager is already loading or expanding, it waits for that broadcast; otherwise an
        // expandable playlist is loaded asynchronously and a plain one is built from the resource
        // arrays and shown at once.
        super.onCreate(inState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null)
                {
                    try
                    {
                        // A color the parser rejects leaves the layout's own text color.
                        int color = ColorParser.parseColor("#bebebe");
                        titleView.setTextColor(color);
                    }
                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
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
            themeId = ActionBarHelper.getThemeId(this);
        
        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            ActionBarHelper.configure(bar, false, sThemeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
        
        ListView lv = getListView();
        registerForContextMenu(lv);
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
        {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean hadTrackInfoState = false;
        
        if (inState != null)
        {
            showingTrackInfo = inState.getBoolean("ShowingTrackInfo");
            lastHtml = inState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastHtml;
            pendingTrackItem = (AudioItem) inState.getParcelable("GettingTrackInfo");
            // A pending or open track info request counts as track info state; it makes the load
            // below use a maximum age of 0.
            hadTrackInfoState = (pendingTrackItem != null ? true : showingTrackInfo);
            trackInfoTitle = inState.getString("TrackInfoTitle");
            trackInfoAlbum = inState.getString("TrackInfoAlbum");
            trackInfoArtist = inState.getString("TrackInfoArtist");
            trackInfoYear = inState.getString("TrackInfoYear");
            trackInfoShoutcast = inState.getString("TrackInfoShoutcast");
            trackInfoDescription = inState.getString("TrackInfoDescription");
            trackInfoScrollY = inState.getInt("TrackInfoScrollY", 0);
            statusText = inState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressWhenReady = inState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = inState.getBoolean("NeedRefreshAction");
            playlistExpandable = inState.getBoolean("PlaylistIsExpandable");
        }

        firstLoad = (inState == null);
        
        // A load or expansion already running will report through the playlist receiver, so no new
        // request is made. Expandability is computed only on a fresh start, since a recreated
        // activity restored it above.
        if (Radio89529_PlaylistManager.isLoadingOrExpanding(this))
        {
            if (inState == null)
            {
                boolean isExpandable = Playlist.isExpandable(this, R.array.Radio89529_track_types,
                        R.array.Radio89529_track_files);
                playlistExpandable = isExpandable;
                needRefreshAction = isExpandable;
            }

            // Display progress in action bar
            if (Radio89529_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        else
        {
            boolean isExpandable = Playlist.isExpandable(this, R.array.Radio89529_track_types,
                    R.array.Radio89529_track_files);
            playlistExpandable = isExpandable;
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // 86400000 ms is 24 hours.
                long refreshMillis = (showingTrackInfo || hadTrackInfoState) ? 0L : 86400000L;
                loadPlaylist(refreshMillis);
            }
            else
            {
                // A playlist that needs no expansion is built synchronously from the four resource
                // arrays and displayed right away.
                PlaylistBuilder pe = new PlaylistBuilder(this);
                playlist = pe.setName("Radio89529/radio_playlist_448077_260045_89529")
                        .setResources(this, R.array.Radio89529_track_files,
                                R.array.Radio89529_track_titles,
                                R.array.Radio89529_track_descriptions,
                                R.array.Radio89529_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListView(lv);
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Attach content as required
        LinearLayout content = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, content);

        ViewHelper.setup(this);

        Display dpy = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (dpy != null)
            displayRotation = dpy.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Builds the menu only for a valid playlist row. Item ids are the raw row position, and
        // onContextItemSelected adds listOffset again. Ringtone, notification and alarm entries
        // appear only when their flags are set.
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs hasPhone, which setAsSound checks again.
            if (ringtoneEnabled && hasPhone())
            {
                menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled)
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The framework creates each id's dialog once and reuses it, so content that changes per
        // showing is set in onPrepareDialog.
        String message;
        Dialog dialog;
        switch (id)
        {
            case DIALOG_LOAD_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                message = getString(R.string.getting_track_info);
                progress.setMessage(message);
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio89529CancelTaskListener(this));
                dialog = progress;
                break;
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Radio89529ClickDismissListener(this))
                        .setOnCancelListener(new Radio89529CancelDismissListener(this));
                dialog = builder.create();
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
        // The share and refresh items are kept or removed according to sharingEnabled and
        // needRefreshAction. When the refresh item stays, a progress request made before the menu
        // existed is shown now.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (sharingEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null)
                {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshProgress();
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

        // Cancels the metadata task, drops the pending item and clears audioService; unbinding and
        // receiver removal already happen in onStop.
        AudioService audioService = this.audioService;

        // Cancel track info task
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        
        this.audioService = null;

        if (frostingView != null)
        {
            frostingView.setImageDrawable(null);
            //noinspection deprecation
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {
        // Rows map to playlist indices through listOffset; a negative index is ignored.
        int index = position + listOffset;
        if (index >= 0)
        {
            playTrack(index);
        }
        
        super.onListItemClick(listView, view, position, id);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;

        switch (item.getItemId())
        {
            case R.id.stop:
                // Stop player
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saves the scroll position before the expansion rebuilds the list, so
                // updateListView can restore it.
                savePlayerState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // Left unhandled so ActionBarHelper and then super also get the item after the
                // mode is changed.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                else 
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                else 
                    handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                else 
                    handled = false;
                break;
            case R.id.goto_current_track:
                // Whatever the state, this shows the no-current-track toast.
                if (playlist != null)
                {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        
        if (!handled)
        {
            // Items not handled above go to ActionBarHelper first, then to super.
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled)
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
    
    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);
        
        super.onPause();
        
        // Saving on every pause keeps the stored scroll position and playback state current for
        // the next updateListView.
        savePlayerState();
        
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO)
        {
            // Each section of the dialog is hidden when its text is null or empty and shown with
            // the text otherwise; only the title falls back to the no-title string. Nothing is
            // filled unless showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                else
                {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                else
                {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0)
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                else
                {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                else
                {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
                else
                {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // The scroll offset is applied in a runnable posted to the scroll view
                            // rather than immediately.
                            scrollView.post(new Radio89529ScrollRunnable(this, scrollView));
                        }
                    }
                }
            }
        }
        else if (id == DIALOG_LOAD_TRACK_INFO)
        {
            // Starts the fetch for pendingTrackItem. A live stream is queried with MetadataTask2
            // only when isNewHtml says its URI differs from lastHtml; otherwise empty metadata is
            // posted right away. An asset is opened through the AssetManager under the playlist
            // folder, and any other item is fetched by URI with MetadataTask3.
            AudioItem item = pendingTrackItem;
            if (item != null)
            {
                if (item.getTrackType().isLiveStream())
                {
                    if (isNewHtml(item.getUri()))
                    {
                        pendingTrackItem = item;
                        Radio89529StreamListener listener = new Radio89529StreamListener(this, item);
                        MetadataTask2 shoutcastTask = new MetadataTask2(listener);
                        infoTask = shoutcastTask;
                        shoutcastTask.execute(item.getUri());
                    }
                    else
                    {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else
                {
                    pendingTrackItem = item;
                    // Pass a callback that receives the loaded info

                    Radio89529TrackInfoCallback listener = new Radio89529TrackInfoCallback(this, item);
                    if (item.isAsset())
                    {
                        MetadataLoadTask loadTask = new MetadataLoadTask(listener);
                        infoTask = loadTask;
                        try
                        {
                            String fileName = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            // For example folder "radio" and URI "a.mp3" open the asset
                            // "radio/a.mp3"; a null or empty folder uses the URI alone.
                            if (folder != null && !"".equals(folder))
                                fileName = folder + "/" + fileName;
                            AssetFileDescriptor descriptor = getAssets().openFd(fileName);
                            loadTask.execute(descriptor);
                        }
                        catch (IOException e)
                        {
                            // On failure the pending state is cleared and TrackInfoFailRunnable is
                            // posted in place of results.
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;
                            if (handler != null)
                                handler.post(new TrackInfoFailRunnable(this, item));
                        }
                    }
                    else
                    {
                        MetadataTask3 metadataTask = new MetadataTask3(listener);
                        infoTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    }
                }
            }
            else
            {
                // With no pending item, NoTrackRunnable is posted instead of starting a fetch.
                if (handler != null)
                    handler.post(new NoTrackRunnable(this));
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
        // For an expandable playlist, the manager's stored status decides what follows when the
        // activity returns: EXPANDED expands again, SAVED reloads with a one-day maximum age, and
        // any other status does nothing.
        super.onRestart();
        
        // check if a refresh is pending
        if (playlistExpandable)
        {
            ActivityHooks.onRestart();
            
            PlaylistStatus status = Radio89529_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Kept until onResume, when the list view gets it back.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the previously serialized list state data
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // Restore the previously serialized list state data
        if (listState != null)
        {
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        ActivityHooks.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Writes the keys that onCreate and onRestoreInstanceState read back. The dialog's scroll
        // offset is written only while it is showing.
        super.onSaveInstanceState(outState);
        
        // Save the list state data before anything changes
        listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onStart()
    {
        // Binds both services once and registers the three receivers, then refreshes the controls
        // and restarts progressTicker if the service is paused on this playlist.
        super.onStart();
        
        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // Bind to the AudioService
        if (!bound && !connecting)
        {
            connecting = true;
            // Establish a communication channel with the service.
            Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null,
                    this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            // The cache service is bound in the same step, so it is bound only together with the
            // audio service.
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        
        // Register a receiver to provide service change feedback
        if (audioServiceReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89529$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio89529$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio89529$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentFilter);
        }

        // The receivers were unregistered while stopped, so the controls are refreshed here from
        // the service's current state.
        updateProgress();
        if (audioService != null && isPlaylistActive() &&
                audioService.getState() == PlaybackState.Paused)
        {
            if (progressTicker != null)
                progressTicker.start();
        }
    }
    
    @Override
    protected void onStop()
    {
        // Undoes onStart: saves an expandable playlist unless the manager is already saving or
        // expanding, cancels the cache sync, stops the ticker, unbinds and unregisters. The cached
        // title view and seek bar are dropped so they are looked up afresh after the next start,
        // and the refresh spinner is removed.
        super.onStop();

        if (playlistExpandable && !Radio89529_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (progressTicker != null)
        {
            progressTicker.stop();
        }

        if (bound)
        {
            unbindService(audioServiceConnection);
            bound = false;
            connecting = false;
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

        if (cacheServiceBound)
        {
            unbindService(cacheServiceConnection);
            cacheServiceBound = false;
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
    
    @Override
    protected void onUserLeaveHint()
    {
        final AudioService audioService = this.audioService;
    }
}
