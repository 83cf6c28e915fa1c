/*
 * Shows a fixed radio playlist as a list with play, pause and stop controls, drives a bound
 * AudioService with start-service intents, and follows its state through broadcasts. The playlist
 * is either built straight from resource arrays or loaded and expanded by
 * Radio89504_PlaylistManager, whose result comes back as a broadcast to PlaylistManagerReceiver,
 * which installs it in `playlist`, carries the service's current track over and refreshes the
 * adapter. onStart binds the services and registers the receivers, and onStop releases them, so
 * the broadcast handlers run only while the screen is visible. Track info flows from a
 * context-menu choice through a wait dialog whose preparation starts a metadata task, into the
 * trackInfo fields that the info dialog shows. Instance state keeps those fields, the status text
 * and the refresh flags across recreation.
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

public class Radio89504 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabled = true;

    /**
     * One file name is passed to the load, save and expand requests, so all three act on the same
     * stored playlist.
     */
    private static final String PLAYLIST_SAVE_FILENAME = "Radio89504_playlist.json";

    private static final int DIALOG_ABOUT_ID = 0;

    /**
     * Ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    private static final int DIALOG_OPEN_WAIT = 3;

    /**
     * Context-menu items carry one of these group ids, which onContextItemSelected switches on,
     * while their item id holds the list position.
     */
    private static final int MENU_GROUP_RINGTONE = 1;

    private static final int MENU_GROUP_NOTIFICATION = 2;

    private static final int MENU_GROUP_ALARM = 3;

    private static final int MENU_GROUP_SHARE = 4;

    private static final int MENU_GROUP_TRACK_INFO = 6;

    private static final int MENU_GROUP_CACHE_AND_PLAY = 11;

    private static final int MENU_GROUP_CACHE = 12;

    private static final int MENU_GROUP_STOP_CACHING = 13;

    private static final int MENU_GROUP_PLAY = 14;

    private static final int MENU_GROUP_PLAY_NOW = 15;

    private static final int MENU_GROUP_PAUSE_AT_START = 16;

    private static final int MENU_GROUP_STOP_AT_START = 17;

    private static final int MENU_GROUP_STOP_AT_END = 18;

    private static final int MENU_GROUP_DELETE_CACHED = 19;

    /**
     * Static, so all instances share one helper; onCreate uses it to resolve the "classic" setting
     * for the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 marks the theme as not yet resolved; onCreate fills it once from ActionBarHelper.
     */
    int themeStyle = -1;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    private Toast toast = null;

    /**
     * onStop clears it after unbinding; with bindRequested it decides whether onStart and
     * playTrack must bind again.
     */
    boolean serviceBound = false;

    /**
     * Set as soon as bindService is called and cleared in onStop, so a second onStart does not
     * bind again while the first connection is still pending.
     */
    private boolean bindRequested = false;

    /**
     * Per-feature switches for the list's context menu; each one is checked both when the menu is
     * built and again when an item is chosen.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    /**
     * Decides whether onCreateOptionsMenu keeps the action bar share item or removes it.
     */
    private boolean shareMenuEnabled = false;

    boolean blinkVisible = false;

    /**
     * Created on the activity's thread; code that may run elsewhere posts its UI work through it.
     */
    private final Handler handler = new Handler();

    private TextView trackTitleView;

    /**
     * Display rotation captured in onCreate.
     */
    private int lastRotation = -1;

    private ImageView albumArtView;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    AudioService audioService;

    /**
     * The same connection object must be used for bindService and unbindService, so it is created
     * once per activity.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionC(this);

    /**
     * Last text shown as the track title; it is saved and restored with the instance state and
     * compared with the no_track string to decide whether to blank the title.
     */
    String statusText;

    /**
     * Looked up lazily and set to null in onStop, so the next use finds the view again.
     */
    SeekBar seekBar;

    boolean cacheServiceBound;

    AudioCacheService cacheService;

    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionC(this);

    private SetRingtoneReceiver ringtoneReceiver;

    Playlist playlist;

    CacheStore playlistTask;

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * At most one sync task is kept; a new one replaces and cancels the old one, and onStop
     * cancels it.
     */
    Radio89504CacheSyncTask cacheSyncTask;

    TextView currentTimeView;

    private View trackInfoView;

    /**
     * Vertical scroll offset of the track info dialog, saved with the instance state so the dialog
     * reopens at the same place.
     */
    int trackInfoScrollY;

    /**
     * The trackInfo fields are filled by setStreamTrackInfo or the metadata callbacks, read by
     * onPrepareDialog and saved with the instance state.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Item whose info is being fetched; it is saved with the instance state, and a non-null value
     * after recreation means a fetch was in progress.
     */
    AudioItem pendingTrackItem;

    /**
     * Running metadata task, cancelled in onDestroy and cleared once its result is shown.
     */
    Cancelable infoTask;

    /**
     * True when the playlist's resources need expanding by the playlist manager; it gates the save
     * in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;

    private AudioServiceReceiver audioReceiver;


    /**
     * Set in onCreate and read and cleared by refreshList.
     */
    boolean initialSync;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    /**
     * List scroll state taken from the saved bundle and applied once in onResume, then cleared.
     */
    private Parcelable listState;

    /**
     * Refresh menu item; null before the menu exists or when refresh was removed, in which case
     * showProgress only records refreshPending.
     */
    private MenuItem refreshItem;

    /**
     * Remembers a progress request made before the refresh item existed, so onCreateOptionsMenu
     * can show it later.
     */
    private boolean refreshPending;

    /**
     * Whether the options menu keeps the refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;

    /**
     * Volatile because it can be read off the main thread; isNewTrack compares against it, and it
     * is saved under the "LastBad7Html" key.
     */
    volatile String lastUrl;

    /**
     * True while the track info dialog is open; it decides whether its scroll offset is saved and
     * whether onPrepareDialog fills it.
     */
    boolean showingTrackInfo;

    /**
     * Added to list positions to turn them into playlist indices.
     */
    private int pageOffset;

    /**
     * Repeating task that toggles the time display while playback is paused.
     */
    RepeatingTask timeBlinker = new RepeatingTask(new BlinkRunnableC(this));

    /**
     * Handles the audio service's broadcasts; every action is ignored unless the service holds
     * this screen's playlist, so playback started from another screen does not change these
     * controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (isPlayingThisPlaylist()) {

                if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {

                    // The state arrives as an enum name; PlaybackState.valueOf throws on a missing
                    // or unknown name.
                    String stateStringValue = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");

                    intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);

                    switch (PlaybackState.valueOf(stateStringValue)) {

                        // Preparing: show the service's now-playing text, show the pause button
                        // and reset the position display to 0:00.
                        case Preparing:

                            if (audioService != null) {

                                setTrackTitle(audioService.getNowPlayingText());

                            }

                            updatePlayButtons(true);

                            stopBlinking();

                            if (seekBar != null) {

                                seekBar.setProgress(0);

                            }

                            setTimeText("0:00");

                            break;

                        // Stopped: reset position and buttons; the title is blanked unless it
                        // already shows the no_track text, which is left in place.
                        case Stopped:

                            resetSeekBar();

                            updatePlayButtons(false);

                            stopBlinking();

                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {

                                setTrackTitle("");

                            }

                            break;

                        // Playing: updateNowPlaying refreshes the time and schedules its own
                        // once-a-second repeat.
                        case Playing:

                            isAlbumArtEnabled();

                            isTimeDisplayEnabled();

                            updateNowPlaying();

                            updatePlayButtons(true);

                            stopBlinking();

                            break;

                        // Paused: the play button comes back and the time display starts blinking.
                        case Paused:

                            updatePlayButtons(false);

                            startBlinking();

                            break;

                        default:

                            break;

                    }

                    // The cache states follow the player's new state.
                    if (cacheSyncTask != null) {

                        cacheSyncTask.cancel(true);

                    }

                    // A fresh task is started after cancelling the old one, so only the sync for
                    // the newest state keeps running.
                    cacheSyncTask = new Radio89504CacheSyncTask(Radio89504.this);

                    cacheSyncTask.execute();

                    // Redraws the rows so their state marks follow the new player state.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {

                        adapter.notifyDataSetChanged();

                    }

                } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {

                    // The same position value drives both the seek bar and the time text; a
                    // missing extra reads as 0.
                    if (seekBar != null) {

                        int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);

                        seekBar.setProgress(seekPosition);

                        setTimeText(TimeFormatter.format(seekPosition));

                    } else {

                        // Without a seek bar only the time text is updated.
                        isTimeDisplayEnabled();

                        int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);

                        setTimeText(TimeFormatter.format(seekPosition));

                    }

                } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                    isNowPlayingEnabled();

                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");

                    // An empty text becomes no_track; a non-empty text is blanked when the service
                    // is stopped and the title shows something other than no_track, matching the
                    // Stopped case above.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {

                        nowPlayingText = getString(R.string.no_track);

                    } else if (audioService != null && audioService.getState() == PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {

                        nowPlayingText = "";

                    }

                    setTrackTitle(nowPlayingText);

                } else if (!"com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {

                    // Only ERROR reaches here, since TRACK_CHANGED is excluded by the first test
                    // and gets no handling; a null message leaves the title as it is.
                    String errorString = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");

                    if (errorString != null) {

                        setTrackTitle(errorString);

                    }

                }

            }

        }

    }

    /**
     * A null url never counts as new. Example: lastUrl "a", url "b" gives true; url "a" gives
     * false, so the cached stream info is reused.
     */
    boolean isNewTrack(String url) {

        return url != null && !url.equals(lastUrl);

    }

    /**
     * Clears the pending fetch first, so a recreation after this point does not restart it, then
     * posts the display work to the handler so it runs on the activity's thread whichever thread
     * calls this.
     */
    void showMetadata(AudioItem item, StreamMetadata metadata) {

        infoTask = null;

        pendingTrackItem = null;

        if (handler != null) {

            handler.post(new PlayTrackRunnableC(this, item, metadata));

        }

    }

    /**
     * Fills the info dialog fields for a stream. StreamMetadata.empty() is compared by identity
     * and treated like null, giving only the item's title and no stream section.
     */
    void setStreamTrackInfo(AudioItem item, StreamMetadata metadata) {

        if (metadata != null && metadata != StreamMetadata.empty()) {

            String lineSeparator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {

                // The song title goes under the station title after a blank line. Example: title
                // "Jazz FM" and song "Tune" give "Jazz FM", two line separators, then "Tune".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();

            } else {

                trackInfoTitle = item.getTitle();

            }

            // Builds one line each for status (online when the status value is non-zero), current
            // and unique listeners, peak listeners, maximum listeners and bitrate, joined by the
            // platform line separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();

        } else {

            trackInfoTitle = item.getTitle();

            trackInfoShoutcast = "";

        }

        // Artist, album and year are cleared so fields from an earlier track do not show in the
        // dialog.
        trackInfoArtist = "";

        trackInfoAlbum = "";

        trackInfoYear = "";

        trackInfoDescription = item.getDescription();

    }

    /**
     * True only with a bound cache service, a non-empty uri and an existing local file; with the
     * service unbound it returns false even if the file exists.
     */
    boolean isCached(String uri) {

        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getLocalPath(uri)).exists();

    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be another
     * object, then persists it.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {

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

        // The mode is stored by enum name under PLAYLIST_MODE; commit writes synchronously before
        // the toast.
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor prefsEd = prefs.edit();

            if (prefsEd != null) {

                prefsEd.putString("PLAYLIST_MODE", mode.name());

                prefsEd.commit();

            }

        }

        // A null or empty message, as passed from the options menu, shows no toast.
        if (toastMessage != null && toastMessage.length() > 0) {

            showToast(toastMessage);

        }

    }

    /**
     * Applies the repeat mode to the service and the local playlist, stores its name under
     * REPEAT_MODE, where onClick reads it back to cycle, and toasts when a message is given.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {

        if (audioService != null) {

            audioService.setRepeatMode(mode);

        }

        if (playlist != null) {

            playlist.setRepeatMode(mode);

        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor prefsEd = prefs.edit();

            if (prefsEd != null) {

                prefsEd.putString("REPEAT_MODE", mode.name());

                prefsEd.commit();

            }

        }

        if (toastMessage != null && toastMessage.length() > 0) {

            showToast(toastMessage);

        }

    }

    /**
     * The pause button shows only when playing is true and the service holds this playlist; in
     * every other case the play button shows.
     */
    private void updatePlayButtons(boolean playing) {

        boolean playingThisPlaylist = playing && isPlayingThisPlaylist();

        if (playButton == null) {

            playButton = (ImageButton) findViewById(R.id.play);

        }

        if (playButton != null) {

            if (playingThisPlaylist) {

                playButton.setVisibility(View.GONE);

            } else {

                playButton.setVisibility(View.VISIBLE);

            }

        }

        if (pauseButton == null) {

            pauseButton = (ImageButton) findViewById(R.id.pause);

        }

        if (pauseButton != null) {

            if (playingThisPlaylist) {

                pauseButton.setVisibility(View.VISIBLE);

            } else {

                pauseButton.setVisibility(View.GONE);

            }

        }

    }

    // Feature switches fixed for this radio screen.
    static boolean isAlbumArtEnabled() {

        return false;

    }

    static boolean isTimeDisplayEnabled() {

        return true;

    }

    static boolean isNowPlayingEnabled() {

        return true;

    }

    static boolean isCacheEnabled() {

        return false;

    }

    /**
     * Returns OFF; PlaylistManagerReceiver applies it to each loaded playlist, so a loaded
     * playlist starts with repeat off.
     */
    static RepeatMode getRepeatMode() {

        return RepeatMode.OFF;

    }

    /**
     * After stopping, the time view is forced visible so it never stays hidden from the last
     * blink; nothing happens before the view has been found.
     */
    void stopBlinking() {

        if (timeBlinker != null && currentTimeView != null) {

            timeBlinker.stop();

            currentTimeView.setVisibility(View.VISIBLE);

        }

    }

    void startBlinking() {

        if (timeBlinker != null) {

            timeBlinker.start();

        }

    }

    /**
     * Finds the seek bar lazily, sets it to 0 and shows 0:00 even when no seek bar exists.
     */
    void resetSeekBar() {

        if (seekBar == null) {

            seekBar = (SeekBar) findViewById(R.id.seekbar);

        }

        if (seekBar != null) {

            seekBar.setProgress(0);

        }

        setTimeText("0:00");

    }

    // Carries the service's current track over to the newly loaded playlist.
    void syncServicePlaylist(Playlist newPlaylist) {

        // Does nothing without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {

            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {


                // When the service already holds this activity's playlist object there is no index
                // to carry over; a different playlist that is not the same list returns early and
                // leaves the service untouched.
                if (!servicePlaylist.equals(playlist)) {

                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {

                        return;

                    }

                    // Starts from the service playlist's index and keeps it only while that slot
                    // still holds the service's current item; otherwise the item is searched for
                    // in the new playlist.
                    int newIndex = servicePlaylist.getCurrentIndex();

                    if (newIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {

                        AudioItem currAudioItem = audioService.getCurrentItem();

                        if (currAudioItem != null) {

                            // Looks up the current item first by full match, then by uri alone.
                            // Example: service index 3 points to a renamed entry, indexOf gives
                            // -1, indexOfUri finds the uri at 5, and 5 becomes current.
                            newIndex = newPlaylist.indexOf(currAudioItem);

                            if (newIndex == -1) {

                                // Try again, ignoring titles

                                newIndex = newPlaylist.indexOfUri(currAudioItem.getUri());

                            }

                        } else {

                            newIndex = -1;

                        }

                    }

                    // An index of -1 or out of range leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(newIndex)) {

                        newPlaylist.setCurrentIndex(newIndex);

                    }

                }

                // Copies the playback state so the new playlist reports the same play or pause
                // state as the old one.
                newPlaylist.setPlaybackState(audioService.getState());

            }

            // Reached also when the service had no playlist, so the new playlist is installed
            // either way.
            audioService.setPlaylist(newPlaylist);

            audioService.updatePlaylist();

        }

    }

    /**
     * Saves list scroll, the pending fetch, the info dialog fields, refresh flags and status text
     * so onCreate can restore them after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {

            outState.putParcelable("GettingTrackInfo", pendingTrackItem);

        }

        outState.putString("LastBad7Html", lastUrl);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog view only while it is showing; otherwise
        // the stored value is not written.
        if (showingTrackInfo && trackInfoView != null) {

            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {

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

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);

        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);

    }

    /**
     * Posted by updateNowPlaying; each run posts again while the service keeps playing this
     * playlist, giving a once-a-second refresh that ends when playback stops.
     */
    Runnable nowPlayingUpdater = new Runnable() {

        public void run() {

            Radio89504.this.updateNowPlaying();

        }

    };

    /**
     * Receives the playlist manager's results and installs a loaded or expanded playlist into this
     * screen.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean updateService = true;

            String action = intent.getAction();

            if ("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

                // The service keeps its own playlist when there is no service or when it holds a
                // different playlist, so loading here does not replace another screen's playback;
                // this also keeps the later service calls off a null service.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {

                    updateService = false;

                }

                // Modes are read before `playlist` is replaced, so the playlist mode comes from
                // the current playlist or service, and repeat comes from getRepeatMode.
                RepeatMode repeatMode = getRepeatMode();

                PlaylistMode playlistMode = getPlaylistMode();

                // The manager publishes its result through a static, since the broadcast carries
                // no playlist.
                Playlist newPlaylist = Radio89504_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {

                    playlist = newPlaylist;

                    playlist.setRepeatMode(repeatMode);

                    playlist.setPlaylistMode(playlistMode);

                    syncServicePlaylist(playlist);

                    ListView list = getListView();

                    refreshList(list);

                    // The loaded playlist is saved back through the manager under the same file
                    // name.
                    savePlaylist();

                    if (updateService) {

                        audioService.setPlaylist(playlist);

                        audioService.updatePlaylist();

                    }

                    isAlbumArtEnabled();

                    isTimeDisplayEnabled();

                    updateNowPlaying();

                    // A paused service restores the blinking time after the reload.
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused) {

                        startBlinking();

                    }

                    isCacheEnabled();

                }

            } else if ("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

                // When nothing could be loaded, the playlist is expanded from the resource arrays
                // instead.
                expandPlaylist();

            } else if ("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same installation as for a loaded playlist, without the save here, since the
                // expand request already asks the manager to save afterwards; progress is hidden
                // at the end.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {

                    updateService = false;

                }

                RepeatMode repeatMode = getRepeatMode();

                PlaylistMode playlistMode = getPlaylistMode();

                Playlist newPlaylist = Radio89504_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {

                    playlist = newPlaylist;

                    playlist.setRepeatMode(repeatMode);

                    playlist.setPlaylistMode(playlistMode);

                    syncServicePlaylist(playlist);

                    ListView list = getListView();

                    refreshList(list);

                    if (updateService) {

                        audioService.setPlaylist(playlist);

                        audioService.updatePlaylist();

                    }

                    isCacheEnabled();

                }

                hideProgress();

            } else if (!"com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.ERROR".equals(action)) {

                // PLAYLIST_SAVED is excluded above and gets no handling; for ERROR only
                // ERROR_EXPANDING hides progress, and other statuses change nothing.
                String statusString = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");

                if (statusString != null) {

                    // PlaylistStatus.valueOf throws on an unknown status name.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                    switch (status) {

                        case ERROR_EXPANDING:

                            hideProgress();

                            break;

                        default:

                            break;

                    }

                }

            }

        }

    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {

            } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {

            }

        }

    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            isCacheEnabled();

        }

    }

    /**
     * One Toast is reused, so a new message replaces the one showing instead of queueing behind
     * it; null or empty messages are dropped.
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

    /**
     * The playlist is published to the manager's static before the service starts, because the
     * intent carries only the file name; the reverse order could save a stale playlist.
     */
    final void savePlaylist() {

        Intent saveIntent = new Intent("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.action.SAVE", null, this, Radio89504_PlaylistManager.class);

        saveIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_SAVE_FILENAME);

        Radio89504_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);

    }

    /**
     * Checks external storage first, then a valid index, then rejects live streams, and sends
     * ringtone requests only on devices with telephony. Example: a phoneless tablet asking for
     * TYPE_NOTIFICATION passes the telephony test and starts SetRingtoneService.
     */
    private void setRingtone(int playlistIndex, int type) {

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            if (playlist != null) {

                AudioItem item = null;

                if (playlist.isValidIndex(playlistIndex)) {

                    item = playlist.getItem(playlistIndex);

                }

                if (item != null) {

                    if (item.getTrackType().isLiveStream()) {

                        String typeName = ringtoneTypeName(type);

                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();

                    } else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {

                        // The service gets the item, the playlist folder and the sound type as
                        // extras.
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

                        setRingtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);

                        setRingtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());

                        setRingtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(setRingtoneIntent);

                    } else {

                        // Only a ringtone request on a device without telephony reaches here.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                    }

                } else {

                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();

                }

            } else {

                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

            }

        } else {

            String typeName = ringtoneTypeName(type);

            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, so callers must pass one of these three.
     */
    private String ringtoneTypeName(int ringtoneType) {

        String typeName = null;

        switch (ringtoneType) {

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

                throw new IllegalArgumentException("Invalid type: " + ringtoneType);

        }

        return typeName;

    }

    final void setTrackTitle(String title) {

        // statusText is stored even when the title view cannot be found, so it is still saved and
        // restored.
        statusText = title;

        if (trackTitleView == null) {

            trackTitleView = (TextView) findViewById(R.id.track_title);

        }

        if (trackTitleView != null) {

            trackTitleView.setText(title);

        }

    }

    /**
     * Finds the time view lazily and silently skips the update when the layout has none.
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
     * Refreshes the title, time and buttons from the service, only while the service holds this
     * playlist.
     */
    final void updateNowPlaying() {

        // Reads the field once into a local, so the null check and later calls use the same
        // reference.
        AudioService audioService = this.audioService;

        if (audioService != null && isPlayingThisPlaylist()) {

            if (audioService.hasCurrentTrack()) {

                // The title is set only when the view reference was cleared, as onStop and
                // playTrack do; otherwise broadcasts keep it current.
                if (trackTitleView == null) {

                    setTrackTitle(audioService.getNowPlayingText());

                }

                int trackPos = audioService.getPosition();

                // A position of -1 shows 0:00.
                if (trackPos != -1) {

                    setTimeText(TimeFormatter.format(trackPos));

                } else {

                    setTimeText("0:00");

                }

                // Posting on the time view ties the repeat to that view; this is what keeps the
                // display ticking every 1000 ms while playing.
                if (audioService.isPlaying() && currentTimeView != null) {

                    currentTimeView.postDelayed(nowPlayingUpdater, 1000L);

                }

            } else {

                setTimeText("0:00");

            }

            // Runs whether or not there is a current track, so the buttons always match the
            // service here.
            updatePlayButtons(audioService.isPlaying());

        }

    }

    /**
     * Asks the manager to load the saved playlist if it is not older than the given age; the
     * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long cacheTimeMillisecs) {

        Intent loadIntent = new Intent("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.action.LOAD", null, this, Radio89504_PlaylistManager.class);

        loadIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_SAVE_FILENAME);

        loadIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheTimeMillisecs);

        startService(loadIntent);

    }

    final void expandPlaylist() {

        Intent expandIntent = new Intent("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89504_PlaylistManager.class);

        // Builds an empty named playlist with the current playlist mode and repeat off; the
        // manager fills it from the resource arrays passed below.
        Playlist basePlaylist = new PlaylistBuilder(this).setName("Radio89504/radio_playlist_448077_260045_89504").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();

        if (basePlaylist != null) {

            // Published before the service starts, since the manager works on this static
            // playlist.
            Radio89504_PlaylistManager.setCurrentPlaylist(basePlaylist);

            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89504_track_files);

            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89504_track_titles);

            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89504_track_descriptions);

            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89504_track_types);

            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_SAVE_FILENAME);

            // The manager saves after expanding, which is why the expanded branch of the receiver
            // does not save.
            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(expandIntent);

            // Progress shows until PLAYLIST_EXPANDED or ERROR_EXPANDING hides it.
            showProgress();

        } else {

            // When the build gives null, the list is refreshed with whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            ListView list = getListView();

            refreshList(list);

        }

    }

    /**
     * Creates the adapter on the first call and otherwise swaps the playlist into the existing
     * one, then restores the scroll saved by savePosition.
     */
    private void refreshList(ListView list) {

        if (list != null) {

            ListAdapter adapter = getListAdapter();

            if (adapter == null) {

                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89504);

                setListAdapter(adapter);

            } else {

                // Every adapter set here is a PlaylistAdapter, which the cast relies on.
                PlaylistAdapter plAdapter = (PlaylistAdapter) adapter;

                if (plAdapter != null) {

                    plAdapter.setPlaylist(playlist);

                }

            }

            // Missing preferences restore to the top of the list, index 0 with offset 0.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {

                int prefIndex = prefs.getInt("listIndex", 0);

                int prefTop = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(prefIndex, prefTop);

            }

            // Runs once per fresh launch. initialSync is true only when there was no saved state,
            // and it is cleared only when a service and playlist are present, so a refresh before
            // binding leaves the auto-start for later. Track 0 starts when the service is idle, or
            // when it is not playing and holds a different playlist.
            if (initialSync && playlist != null && audioService != null) {

                boolean servicePlaylistMatches = playlist.isSamePlaylist(audioService.getPlaylist());

                // Example: a paused service holding another playlist starts track 0 here; a
                // service playing anything, or paused on this same playlist, is left alone.
                if (audioService.isIdle() || (!audioService.isPlaying() && !servicePlaylistMatches)) {

                    playTrack(0);

                }

                initialSync = false;

            }

        }

    }

    /**
     * Stores the first visible row and its pixel offset, plus playback state and current track.
     * Example: row 5 scrolled 20 px up stores index 5 and top -20, which setSelectionFromTop
     * restores exactly.
     */
    private void savePosition() {

        int index = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);

        // An empty list has no first child, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor prefEd = prefs.edit();

            if (prefEd != null) {

                prefEd.putInt("listIndex", index);

                prefEd.putInt("listTop", top);

                if (playlist != null) {

                    prefEd.putString("playerState", playlist.getPlaybackState().name());

                    prefEd.putInt("currentTrack", playlist.getCurrentIndex());

                }

                prefEd.commit();

            }

        }

    }

    /**
     * Prefers the local playlist's mode, then the service's, then SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {

        PlaylistMode ret = null;

        if (ret == null) {

            if (playlist != null) {

                ret = playlist.getPlaylistMode();

            } else if (audioService != null) {

                ret = audioService.getPlaylistMode();

            } else {

                ret = PlaylistMode.SEQUENTIAL;

            }

        }

        return ret;

    }

    /**
     * The list state is only stored here; onResume applies it once the list is ready.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");

    }

    /**
     * Compares playlists only; it says nothing about whether anything is playing.
     */
    final boolean isPlayingThisPlaylist() {

        AudioService audioService = this.audioService;

        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());

    }

    /**
     * A missing TelephonyManager counts as telephony present, so
     * only a device reporting no phone returns false.
     */
    private boolean hasTelephony() {

        boolean ret = false;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {

            ret = true;

        }

        return ret;

    }

    /**
     * Every request code goes to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {

            default:

                super.onActivityResult(requestCode, resultCode, data);

                break;

        }

    }

    /**
     * The hooks run before the superclass, which may finish the activity.
     */
    @Override
    public void onBackPressed() {

        ActivityHooks.onBackPressed(this);

        super.onBackPressed();

    }

    /**
     * Button handler for the transport, shuffle and repeat controls; play, pause and stop need a
     * bound service and do nothing without one.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {

            int id = view.getId();

            if (id == R.id.play) {

                if (audioService != null) {

                    // The service gets this playlist before the play intent, so play starts this
                    // list, at its current index or at 0 without a playlist.
                    audioService.setPlaylist(playlist);

                    audioService.updatePlaylist();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    playIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);

                    playIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);

                    startService(playIntent);

                }

            } else if (id == R.id.pause) {

                if (audioService != null) {

                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));

                }

            } else if (id == R.id.stop) {

                if (audioService != null) {

                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));

                }

            } else if (id == R.id.prev) {

                // With the service on this playlist the step goes to the service; otherwise only
                // the local cursor moves and the rows are redrawn.
                if (isPlayingThisPlaylist()) {

                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));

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

                if (isPlayingThisPlaylist()) {

                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));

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

                // Toggles between SEQUENTIAL and SHUFFLE, starting from the mode getPlaylistMode
                // reports.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {

                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));

                } else {

                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));

                }

            } else if (id == R.id.indicator_repeat_box) {

                // Reads the stored mode, OFF when unset, rather than the service's; valueOf throws
                // on an unknown stored name.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));

                // Cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF.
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

                    default:

                        break;

                }

            }

        }

    }

    /**
     * Builds the share text in order of preference: the service's current track, then the
     * playlist's current item, then the screen title.
     */
    private Intent buildShareIntent() {

        String nowPlayingText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {

            String trackText = audioService.getNowPlayingText();

            // The no_track placeholder is not shared as a track name.
            if (trackText != null && trackText.length() > 0 && !trackText.equals(getString(R.string.no_track))) {

                nowPlayingText = getString(R.string.listening_to, trackText);

            }

            AudioItem trackItem = audioService.getCurrentItem();

            // The uri is appended after a space only for items that show it. Example: text
            // "Listening to X" and uri "u" give "Listening to X u", using the listening_to format.
            if (trackItem != null && trackItem.showsUri()) {

                if (nowPlayingText.length() > 0) {

                    nowPlayingText += " ";

                }

                nowPlayingText += trackItem.getUri();

            }

        } else if (playlist != null && playlist.getCurrentIndex() != -1) {

            nowPlayingText = describeItem(playlist.getCurrentItem());

        }

        // Covers no track at all, and a current track whose text was empty or no_track with no
        // shown uri.
        if (nowPlayingText.length() == 0) {

            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));

        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType("text/plain");

        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return shareIntent;

    }

    /**
     * Before the refresh item exists the request is only remembered; onCreateOptionsMenu shows it
     * once the item is created.
     */
    private void showProgress() {

        if (refreshItem != null) {

            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

            refreshPending = false;

        } else {

            refreshPending = true;

        }

    }

    /**
     * Also clears a remembered request, so a later menu creation does not show stale progress.
     */
    final void hideProgress() {

        if (refreshItem != null) {

            refreshItem.setActionView(null);

        }

        refreshPending = false;

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Inflates the layout and controls, wires the buttons, restores saved fields, then loads,
     * expands or builds the playlist depending on the manager's state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout is chosen at runtime by setting it on the stub before inflating.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {

            stub.setLayoutResource(R.layout.radio_controls);

            // keep the ids of the inflated layout
            stub.setInflatedId(View.NO_ID);

            View inflated = stub.inflate();

            if (inflated == null) {

                stub.setVisibility(View.GONE);

            } else {

                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);

                if (titleView != null) {

                    try {

                        // A parse failure is ignored and leaves the layout's text colour.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));

                    } catch (IllegalArgumentException e) {

                    }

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

        // The theme is resolved only once per instance.
        if (themeStyle == -1) {

            themeStyle = ActionBarHelper.getThemeId(this);

        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            ActionBarHelper.configure(actionBar, false, themeHelper.resolve(this, "classic"));

            ActionBarHelper.applyTheme(this, actionBar, themeStyle);

        }

        ListView lv = getListView();

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        // Frost the background

        View frosting = findViewById(R.id.background_frosting);

        if (frosting != null) {

            // ARGB colour with alpha 0x7f, about half opacity, over the gray 0x333333.
            frosting.setBackgroundColor(0x7f333333);

        }

        // True when recreation finds a fetch pending or the info dialog open.
        boolean restoringTrackInfo;

        if (savedInstanceState != null) {

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastUrl = savedInstanceState.getString("LastBad7Html");

            String lastUrlMessage = "got mLastBad7Html: " + lastUrl;

            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");

            restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");

            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");

            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");

            trackInfoYear = savedInstanceState.getString("TrackInfoYear");

            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");

            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            // A restored title is shown at once rather than waiting for the next broadcast.
            if (statusText != null) {

                setTrackTitle(statusText);

            }

            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

        } else {

            restoringTrackInfo = false;

        }

        // Only a fresh launch without saved state may auto-start playback in refreshList.
        initialSync = savedInstanceState == null;

        // A manager still busy from an earlier instance is not asked again; its result arrives
        // later through the receiver.
        if (!Radio89504_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89504_track_types, R.array.Radio89504_track_files);

            if (playlistExpandable) {

                needRefreshAction = true;

                // 24 h in milliseconds, 86,400,000, the age a saved playlist may have and still be
                // loaded.
                long cacheTimeMillisecs = 24 * 60 * 60 * 1000;

                if (showingTrackInfo || restoringTrackInfo) {

                    // The age drops to 0 when track info is showing or being restored.
                    cacheTimeMillisecs = 0;

                }

                loadPlaylist(cacheTimeMillisecs);

            } else {

                // A playlist that needs no expanding is built straight from the resource arrays
                // and shown at once.
                playlist = new PlaylistBuilder(this).setName("Radio89504/radio_playlist_448077_260045_89504").setResources(this, R.array.Radio89504_track_files, R.array.Radio89504_track_titles, R.array.Radio89504_track_descriptions, R.array.Radio89504_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();

                refreshList(lv);

            }

        } else {

            // Flags are recomputed only on a fresh launch; after recreation the saved values stay.
            if (savedInstanceState == null) {

                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89504_track_types, R.array.Radio89504_track_files);

                needRefreshAction = playlistExpandable;

            }

            // A running expand shows progress again on the new instance.
            if (Radio89504_PlaylistManager.isExpanding(this)) {

                showProgress();

            }

        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentWrapper = (LinearLayout) findViewById(R.id.contentLayout);

        ActivityHooks.onCreate(this, contentWrapper);

        ViewHelper.setup(this);

        // The display rotation is stored when the display is available.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {

            lastRotation = display.getRotation();

        }

    }

    @Override
    protected void onUserLeaveHint() {

        AudioService audioService = this.audioService;

    }

    /**
     * Builds "listening to" text for one item. Example: title "Song", album "A", no artist, year
     * "1999" gives "Song (A, 1999)" inside the listening_to format; with an empty title the uri is
     * used instead.
     */
    private String describeItem(AudioItem item) {

        String listeningToText = "";

        if (item != null) {

            String title = item.getTitle();

            if (title == null || title.length() <= 0) {

                listeningToText = item.getUri();

                if (listeningToText == null || listeningToText.length() <= 0) {

                    listeningToText = "";

                }

            } else {

                listeningToText = title;

                String album = item.getAlbum();

                String artist = item.getArtist();

                String year = item.getYear();

                boolean hasAlbum = album != null && album.length() > 0;

                boolean hasArtist = artist != null && artist.length() > 0;

                boolean hasYear = year != null && year.length() > 0;

                // The bracket is added only when at least one of album, artist or year is present,
                // joined by ", " in that order.
                if (hasAlbum || hasArtist || hasYear) {

                    listeningToText += " (";

                    if (hasAlbum) {

                        listeningToText += album;

                        if (hasArtist) {

                            listeningToText += ", " + artist;

                        }

                        if (hasYear) {

                            listeningToText += ", " + year;

                        }

                    } else if (hasArtist) {

                        listeningToText += artist;

                        if (hasYear) {

                            listeningToText += ", " + year;

                        }

                    } else if (hasYear) {

                        listeningToText += year;

                    }

                    listeningToText += ")";

                }

                // The uri is appended after a space for items that show it.
                if (item.showsUri()) {

                    if (listeningToText.length() > 0) {

                        listeningToText += " ";

                    }

                    listeningToText += item.getUri();

                }

            }

        }

        return getString(R.string.listening_to, listeningToText);

    }

    /**
     * Binds the services and registers the receivers that onStop releases, then brings the display
     * up to date.
     */
    @Override
    protected void onStart() {

        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // bindRequested is set before bindService so another onStart cannot bind twice while the
        // first bind is pending.
        if (!serviceBound && !bindRequested) {

            bindRequested = true;

            // The bind intent carries the START action and a player type extra of 3.
            Intent startServiceIntent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);

            startServiceIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);

            bindService(startServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

        }

        // The cache service is bound whenever cacheServiceBound is false; onStop unbinds it.
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null; onStop unregisters it and sets
        // the field back to null, keeping the two calls paired.
        if (audioReceiver == null) {

            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");

            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");

            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");

            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");

            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null) {

                this.registerReceiver(audioReceiver, intentFilter);

            }

        }

        if (ringtoneReceiver == null) {

            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");

            intentFilter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {

                this.registerReceiver(ringtoneReceiver, intentFilter);

            }

        }

        if (playlistManagerReceiver == null) {

            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_LOADED");

            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_SAVED");

            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89504.PlaylistManager.broadcast.ERROR");

            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {

                this.registerReceiver(playlistManagerReceiver, intentFilter);

            }

        }

        // Updates the title and time at once instead of waiting for the next broadcast.
        updateNowPlaying();

        // A paused service resumes the blinking time display.
        if (audioService != null && isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused) {

            startBlinking();

        }

    }

    /**
     * For an expandable playlist, re-runs the last manager step: EXPANDED expands again, SAVED
     * loads with the same 86,400,000 ms (24 h) age as onCreate.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

        if (playlistExpandable) {

            ActivityHooks.onRestart();

            PlaylistStatus status = Radio89504_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {

                expandPlaylist();

            } else if (status == PlaylistStatus.SAVED) {

                loadPlaylist(86400000L);

            }

        }

    }

    @Override
    protected void onStop() {

        super.onStop();

        // Saves only when the manager is not already saving or expanding, so two writes to the
        // same file do not overlap.
        if (playlistExpandable && !Radio89504_PlaylistManager.isSavingOrExpanding(this)) {

            savePlaylist();

        }

        // Stops background syncs and blinking so nothing updates the hidden screen.
        if (cacheSyncTask != null) {

            cacheSyncTask.cancel(true);

            cacheSyncTask = null;

        }

        if (timeBlinker != null) {

            timeBlinker.stop();

        }

        if (serviceBound) {

            unbindService(audioServiceConnection);

            serviceBound = false;

            // Clearing bindRequested lets the next onStart bind again.
            bindRequested = false;

        }

        if (cacheServiceBound) {

            unbindService(cacheServiceConnection);

            cacheServiceBound = false;

        }

        // Receivers are unregistered and set to null so onStart registers fresh ones.
        if (audioReceiver != null) {

            unregisterReceiver(audioReceiver);

            audioReceiver = null;

        }

        if (ringtoneReceiver != null) {

            unregisterReceiver(ringtoneReceiver);

            ringtoneReceiver = null;

        }

        if (playlistManagerReceiver != null) {

            unregisterReceiver(playlistManagerReceiver);

            playlistManagerReceiver = null;

        }

        // Views are dropped so the next use looks them up again; updateNowPlaying then also resets
        // the title.
        trackTitleView = null;

        seekBar = null;

        // A running progress spinner is not carried into the stopped state; refreshPending is
        // cleared too.
        hideProgress();

        ActivityHooks.onStop(this);

    }

    /**
     * Marks that the activity is being recreated for a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {

        retainingInstance = true;

        return super.onRetainNonConfigurationInstance();

    }

    @Override
    protected void onDestroy() {

        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // A running metadata fetch is cancelled so its result does not reach a destroyed activity.
        if (infoTask != null) {

            infoTask.cancel(true);

            infoTask = null;

        }

        pendingTrackItem = null;

        this.audioService = null;

        // Album art images are released with the activity.
        if (albumArtView != null) {

            albumArtView.setImageDrawable(null);

            albumArtView.setBackgroundDrawable(null);

            albumArtView = null;

        }

    }

    @Override
    protected void onPause() {

        ActivityHooks.onPause(this);

        super.onPause();

        // Writes the list scroll and playback state to preferences for refreshList to restore.
        savePosition();

        retainingInstance = false;

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Applies the list state once and clears it, so later resumes do not jump back.
        if (listState != null) {

            getListView().onRestoreInstanceState(listState);

            listState = null;

        }

        ActivityHooks.onResume(this);

    }

    /**
     * Builds the options menu; share and refresh items are removed when their flags are off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {

            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {

                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();

                if (actionProvider != null) {

                    // The provider gets its history file and a share intent built from the current
                    // track.
                    actionProvider.setShareHistoryFileName("share_history.xml");

                    actionProvider.setShareIntent(buildShareIntent());

                }

            }

        } else {

            menu.removeItem(R.id.share);

        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {

            refreshItem = menu.findItem(R.id.refresh);

            // Shows a spinner requested before the refresh item existed.
            if (refreshPending) {

                showProgress();

            }

        } else {

            // Dropping the reference keeps showProgress from touching a removed item.
            refreshItem = null;

            menu.removeItem(R.id.refresh);

        }

        return super.onCreateOptionsMenu(menu);

    }

    /**
     * Builds the row menu with a header and the enabled actions; nothing is added for an invalid
     * index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,

                                    ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The playlist index is only used for checks here; items store the raw list position as
        // their item id, and onContextItemSelected adds pageOffset back.
        int playlistIndex = info.position + pageOffset;

        if (playlist != null && playlist.isValidIndex(playlistIndex)) {

            AudioItem item = playlist.getItem(playlistIndex);

            if (item != null) {

                menu.setHeaderTitle(item.getTitle());

                // Track info is offered only when the row's item exists.
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);

            } else {

                menu.setHeaderTitle(R.string.audio_context_menu_title);

            }

            // The ringtone item also needs telephony; notification and alarm do not.
            if (ringtoneEnabled && hasTelephony()) {

                menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);

            }

            if (notificationEnabled) {

                menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);

            }

            if (alarmEnabled) {

                menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);

            }

            if (shareEnabled) {

                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);

            }

        }

    }

    /**
     * Runs the action picked from a row menu; the group id selects the action and the item id
     * gives the list position.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean handled = false;

        int position = item.getItemId();

        // A position of -1 goes straight to the superclass.
        if (position != -1) {

            position += pageOffset;

            switch (item.getGroupId()) {

                // Each feature flag is checked again here, and the choice is reported handled
                // whether or not the action ran.
                case MENU_GROUP_RINGTONE:

                    if (ringtoneEnabled) {

                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);

                    }

                    handled = true;

                    break;

                case MENU_GROUP_NOTIFICATION:

                    if (notificationEnabled) {

                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);

                    }

                    handled = true;

                    break;

                case MENU_GROUP_ALARM:

                    if (alarmEnabled) {

                        setRingtone(position, RingtoneManager.TYPE_ALARM);

                    }

                    handled = true;

                    break;

                // Shares a description of the chosen item; a missing item or playlist shows an
                // error toast instead.
                case MENU_GROUP_SHARE:

                    if (shareEnabled) {

                        Intent shareIntent = null;

                        if (playlist != null) {

                            AudioItem shareAudioItem = playlist.getItem(position);

                            if (shareAudioItem != null) {

                                String nowPlayingText = describeItem(shareAudioItem);

                                if (nowPlayingText.length() == 0) {

                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));

                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);

                                shareIntent.setType("text/plain");

                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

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

                    handled = true;

                    break;

                case MENU_GROUP_TRACK_INFO:

                    if (playlist != null) {

                        AudioItem infoItem = playlist.getItem(position);

                        if (infoItem != null) {

                            infoItem.getTrackType().isLiveStream();

                            // Records the item and opens the wait dialog; onPrepareDialog for that
                            // dialog starts the fetch.
                            pendingTrackItem = infoItem;

                            showDialog(DIALOG_OPEN_WAIT);

                        }

                    }

                    handled = true;

                    break;

                // Live streams and non-cacheable items are skipped; the third argument is true
                // here and false for cache only, matching the AUTOPLAY extra of the fallback
                // intent.
                case MENU_GROUP_CACHE_AND_PLAY:

                    if (playlist != null) {

                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {

                            if (cacheService != null) {

                                cacheService.download(selectedItem.getUri(), false, true);

                            } else {

                                // Without a bound cache service the request goes to
                                // AudioCacheService as a start intent.
                                Intent downloadIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",

                                        null, getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", selectedItem.getUri());

                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);

                                startService(downloadIntent);

                            }

                        }

                    }

                    handled = true;

                    break;

                case MENU_GROUP_CACHE:

                    if (playlist != null) {

                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {

                            if (cacheService != null) {

                                cacheService.download(selectedItem.getUri(), false, false);

                            } else {

                                Intent downloadIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",

                                        null, getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", selectedItem.getUri());

                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);

                                startService(downloadIntent);

                            }

                        }

                    }

                    handled = true;

                    break;

                // Needs a bound cache service; there is no intent fallback for cancelling.
                case MENU_GROUP_STOP_CACHING:

                    if (playlist != null && cacheService != null) {

                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {

                            cacheService.cancelDownload(selectedItem.getUri());

                        }

                    }

                    handled = true;

                    break;

                // Deletes directly when bound, otherwise through a DELETE intent.
                case MENU_GROUP_DELETE_CACHED:

                    if (playlist != null) {

                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null) {

                            if (cacheService != null) {

                                cacheService.deleteItem(selectedItem.getUri());

                            } else {

                                Intent deleteIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE",

                                        null, getApplicationContext(), AudioCacheService.class);

                                deleteIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", selectedItem.getUri());

                                startService(deleteIntent);

                            }

                        }

                    }

                    handled = true;

                    break;

                // Both play groups start the chosen track through playTrack.
                case MENU_GROUP_PLAY:

                    playTrack(position);

                    handled = true;

                    break;

                case MENU_GROUP_PLAY_NOW:

                    playTrack(position);

                    handled = true;

                    break;

                // Acts only when the service holds this playlist and the chosen row is its current
                // track; auto-resume is turned off before the pause.
                case MENU_GROUP_PAUSE_AT_START:

                    if (audioService != null) {

                        if (playlist != null) {

                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {

                                if (playlist.isCurrentIndex(position)) {

                                    audioService.updatePlaylist();

                                    audioService.setAutoResume(false);

                                    Intent commandIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                                    startService(commandIntent);

                                }

                            }

                        }

                    }

                    handled = true;

                    break;

                // Same checks as the pause case, with a stop command.
                case MENU_GROUP_STOP_AT_START:

                    if (audioService != null) {

                        if (playlist != null) {

                            if (playlist.isSamePlaylist(audioService.getPlaylist())) {

                                if (playlist.isCurrentIndex(position)) {

                                    audioService.updatePlaylist();

                                    audioService.setAutoResume(false);

                                    Intent commandIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                                    startService(commandIntent);

                                }

                            }

                        }

                    }

                    handled = true;

                    break;

                // On the current track of this playlist the player is released and the item's
                // cache priority set to 0; on any other row only the priority changes, and then
                // only with a bound cache service.
                case MENU_GROUP_STOP_AT_END:

                    if (audioService != null) {

                        if (playlist != null) {

                            boolean listChanged = false;

                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {

                                audioService.updatePlaylist();

                                audioService.setAutoResume(false);

                                audioService.releasePlayer();

                                if (cacheService != null) {

                                    cacheService.setPriority(playlist.getItemUri(position), 0);

                                }

                                listChanged = true;

                            } else if (cacheService != null) {

                                cacheService.setPriority(playlist.getItemUri(position), 0);

                                listChanged = true;

                            }

                            // Rows are redrawn only when something changed.
                            if (listChanged) {

                                BaseAdapter adapter = (BaseAdapter) getListAdapter();

                                if (adapter != null) {

                                    adapter.notifyDataSetChanged();

                                }

                            }

                        }

                    }

                    handled = true;

                    break;

                default:

                    handled = super.onContextItemSelected(item);

                    break;

            }

        } else {

            handled = super.onContextItemSelected(item);

        }

        return handled;

    }

    /**
     * Creates the about, track info and wait dialogs; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;

        switch (id) {

            case DIALOG_ABOUT_ID:

                dialog = AboutDialogFactory.createAboutDialog(this);

                break;

            case DIALOG_TRACK_INFO:

                LayoutInflater factory = LayoutInflater.from(this);

                // The inflated view is kept so onPrepareDialog fills it and onSaveInstanceState
                // can read its scroll.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio89504ClickListener(this)).setOnCancelListener(new Radio89504DismissListener(this)).create();

                break;

            // Indeterminate wait dialog shown while track info loads; cancelling it runs
            // Radio89504CancelTaskListener.
            case DIALOG_OPEN_WAIT:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio89504CancelTaskListener(this));
                break;

            default:

                dialog = super.onCreateDialog(id);

                break;

        }

        return dialog;

    }

    /**
     * Fills the info dialog from the trackInfo fields, or starts the fetch when the wait dialog is
     * about to show.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {

            // Fields are filled only while showingTrackInfo is set and the view exists.
            if (showingTrackInfo && trackInfoView != null) {

                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {

                    // A missing or empty title shows the track_has_no_title text.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {

                        titleText.setText(trackInfoTitle);

                    } else {

                        titleText.setText(getString(R.string.track_has_no_title));

                    }

                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);

                View artistLine = trackInfoView.findViewById(R.id.artist_line);

                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Artist, album, year, stream and description sections each show heading, rule and
                // text together when their text is non-empty, and hide all three otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {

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

                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {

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

                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {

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

                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {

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

                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {

                    if (descriptionHeading != null) {

                        descriptionHeading.setVisibility(View.VISIBLE);

                    }

                    if (descriptionLine != null) {

                        descriptionLine.setVisibility(View.VISIBLE);

                    }

                    if (descriptionText != null) {

                        descriptionText.setText(trackInfoDescription);

                        descriptionText.setVisibility(View.VISIBLE);

                        // A Radio89504ScrollRunnable is posted to the scroll view, so it runs on a
                        // later pass after the description text set above.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {

                            scrollView.post(new Radio89504ScrollRunnable(this, scrollView));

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

        } else if (id == DIALOG_OPEN_WAIT) {

            // Chooses the fetch by item type: live stream, packaged asset or other file.
            AudioItem trackItem = pendingTrackItem;

            if (trackItem != null) {

                if (trackItem.getTrackType().isLiveStream()) {

                    // The same stream url as last time shows at once with empty metadata and no
                    // fetch.
                    if (!isNewTrack(trackItem.getUri())) {

                        showMetadata(trackItem, StreamMetadata.empty());

                    } else {

                        pendingTrackItem = trackItem;

                        // A new stream url starts MetadataTask2 on the uri; infoTask keeps it so
                        // it can be cancelled.
                        Radio89504TrackCallback callback = new Radio89504TrackCallback(this, trackItem);

                        MetadataTask2 task = new MetadataTask2(callback);

                        infoTask = task;

                        task.execute(new String[]{trackItem.getUri()});

                    }

                } else {

                    pendingTrackItem = trackItem;

                    Radio89504TrackInfoCallback callback = new Radio89504TrackInfoCallback(this, trackItem);

                    // Assets are opened through the asset manager and read by MetadataLoadTask.
                    if (trackItem.isAsset()) {

                        MetadataLoadTask task = new MetadataLoadTask(callback);

                        infoTask = task;

                        try {

                            String filePath = trackItem.getUri();

                            String pathPrefix = playlist != null ? playlist.getFolder() : null;

                            // The playlist folder prefixes the path. Example: folder "radio" and
                            // uri "a.mp3" open "radio/a.mp3"; an empty or null folder uses the uri
                            // as it is.
                            if (pathPrefix != null && !"".equals(pathPrefix)) {

                                filePath = pathPrefix + "/" + filePath;

                            }

                            AssetFileDescriptor afd = this.getAssets().openFd(filePath);

                            task.execute(new AssetFileDescriptor[]{afd});

                        } catch (IOException e) {

                            // On an open failure the pending fetch is cleared and
                            // Radio89504TrackInfoTask for this item is posted to the handler
                            // instead.
                            e.printStackTrace();

                            infoTask = null;

                            pendingTrackItem = null;

                            if (handler != null) {

                                handler.post(new Radio89504TrackInfoTask(this, trackItem));

                            }

                        }

                    } else {

                        // Other tracks are read by MetadataTask3 from their uri.
                        MetadataTask3 task = new MetadataTask3(callback);

                        infoTask = task;

                        task.execute(new String[]{trackItem.getUri()});

                    }

                }

            } else {

                // Without a pending item, Radio89504ErrorToast is posted to the handler.
                if (handler != null) {

                    handler.post(new Radio89504ErrorToast(this));

                }

            }

        }

    }

    /**
     * Marks the index current, hands the playlist to the service and sends a play command for that
     * index.
     */
    void playTrack(int playlistIndex) {

        if (playlist != null) {

            playlist.setCurrentIndex(playlistIndex);

        }

        // The item is read from the list adapter at the same index, so adapter positions must
        // match playlist indices; a null item or missing service sends nothing.
        AudioItem item = (AudioItem) getListAdapter().getItem(playlistIndex);

        if (item != null && audioService != null) {

            audioService.setPlaylist(playlist);

            audioService.updatePlaylist();

            // Auto-resume is turned off before the play command.
            audioService.setAutoResume(false);

            Intent commandIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            commandIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", playlistIndex);

            startService(commandIntent);

            // Dropping the title view lets updateNowPlaying set the title for the new track.
            trackTitleView = null;

            // Without a bound service the command intent is also used to bind; with one, the
            // display is updated at once.
            if (!serviceBound) {

                bindRequested = true;

                bindService(commandIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);

            } else {

                updateNowPlaying();

            }

        }

    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Negative indices are not played, but the click still reaches the superclass.
        int playlistIndex = position + pageOffset;

        if (playlistIndex >= 0) {

            playTrack(playlistIndex);

        }

        super.onListItemClick(l, v, position, id);

    }

    /**
     * Handles stop, refresh, share, shuffle, repeat and go-to-current items; anything left
     * unhandled goes to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.stop:

                if (audioService != null) {

                    Intent commandIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(commandIntent);

                }

                handled = true;

                break;

            // The list position is saved before expanding, so refreshList can restore it when the
            // expanded playlist arrives.
            case R.id.refresh:

                savePosition();

                expandPlaylist();

                handled = true;

                break;

            case R.id.share:

                Intent shareIntent = buildShareIntent();

                startActivity(shareIntent);

                handled = true;

                break;

            // The shuffle items leave handled false, so they are also passed on to
            // ActionBarHelper.
            case R.id.shuffle_mode_on:

                setPlaylistMode(PlaylistMode.SHUFFLE, null);

                break;

            case R.id.shuffle_mode_off:

                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);

                break;

            // Repeat items count as handled only when a playlist exists.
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

            // Shows the no_current_track toast and marks the item handled.
            case R.id.goto_current_track:

                if (playlist != null) {

                    AudioService audioService = this.audioService;

                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;

                break;

            default:

                break;

        }

        // ActionBarHelper is consulted only for items not handled above, and the superclass only
        // when ActionBarHelper also declines.
        if (!handled && !ActionBarHelper.handleOptionsItem(this, item)) {

            if (!super.onOptionsItemSelected(item)) {

                handled = false;

            } else {

                handled = true;

            }

        } else {

            handled = true;

        }

        return handled;

    }

}
