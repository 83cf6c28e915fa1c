/*
 * Shows a list of radio tracks with play, pause and stop controls, and drives playback through a
 * bound audio service, with downloads going through a cache service. The playlist is either built
 * directly from resource arrays in onCreate or loaded, expanded and saved by a separate playlist
 * manager service; the manager's broadcasts come back to PlaylistManagerReceiver, which installs
 * the playlist, syncs it into the audio service and refreshes the list. Button, menu and
 * context-menu actions become intents to the audio or cache service. AudioServiceReceiver updates
 * the title, time and buttons, but only while the service is playing this screen's playlist.
 * onStart binds the services and registers the receivers, and onStop undoes all of it, so the
 * screen only reacts to broadcasts while it is started.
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
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener so that onCreate can register this one object on the play, pause
 * and stop buttons; onClick also handles the prev, next, shuffle and repeat views by their ids.
 */
public class Radio89462 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. The
     * progress dialog (3) starts a metadata lookup, and the track info dialog (2) shows its
     * result.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    /**
     * Static, so one helper is shared by every instance of this screen; onCreate asks it to
     * resolve the "classic" theme value for the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private static boolean showTrackNumbers = true;
    /**
     * Created when the activity object is constructed, which happens on the main thread, so
     * runnables posted here run on the UI thread; metadata results and lookup errors are delivered
     * through it.
     */
    private final Handler handler = new Handler();
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    /**
     * The metadata lookup in flight for the track info dialog. It is set in onPrepareDialog,
     * cleared by showMetadata or by a failed asset open, and cancelled in onDestroy.
     */
    Cancelable currentTask;

    /** Stashed last HTML snippet used for metadata */
    volatile String lastHtml;

    /** Service binding */
    private ServiceConnection audioConnection = new AudioServiceConnection89462(this);

    /** Service binding */
    private ServiceConnection cacheConnection = new CacheServiceConnection89462(this);

    /**
     * This screen's playlist. It is null until onCreate builds it from resources or
     * PlaylistManagerReceiver installs a loaded or expanded one, which is why almost every method
     * checks it for null.
     */
    Playlist playlist;
    /**
     * Looked up lazily when a Stopped broadcast arrives and dropped in onStop. POSITION_CHANGED
     * only moves it when it is non-null, but updates the time text either way.
     */
    SeekBar seekBar;
    /**
     * Cached by setTimeText. updateNowPlaying posts the time ticker on this view, so no tick is
     * scheduled until the view has been found.
     */
    TextView currentTimeView;
    /**
     * Cached title view. playTrack and onStop set it back to null, and updateNowPlaying rewrites
     * the title only while it is null, so the title is refreshed on the first update after a new
     * track or a restart.
     */
    private TextView trackTitleView;

    /**
     * Only released in onDestroy, where both its image and its background drawables are cleared.
     */
    private ImageView artImage;
    /**
     * The play, pause and stop buttons are looked up once, either in onCreate or in
     * updatePlayPauseButtons, whichever runs first.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The last text given to setTrackTitle, kept even when no title view exists. It is saved as
     * "StatusText", and the receivers compare it with the no_track string to tell whether the
     * title is still in its initial state.
     */
    String statusText;

    /** Receiver for broadcasts from the audio service. */
    private AudioServiceReceiver audioReceiver;

    /**
     * Null until the audio service connection supplies it, and nulled again in onDestroy; every
     * use is guarded by a null check or by isPlayingHere.
     */
    AudioService audioService;

    boolean cacheServiceBound;

    /**
     * When this is null, downloads and deletes are sent as intents to AudioCacheService instead of
     * being called on the bound service, so the request still reaches the service.
     */
    AudioCacheService cacheService;

    AudioFocusManager audioHelper;

    /**
     * At most one runs at a time: each STATE_CHANGED broadcast cancels the previous task before
     * starting a new one, and onStop cancels the current one.
     */
    CacheSyncTask5 cacheSyncTask;

    /**
     * -1 means not yet read; onCreate fetches the theme id only while the value is still -1.
     */
    int themeIndex = -1;

    /**
     * Refreshed from the podcast preferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * Created on first use by showToast and then reused, so a new message replaces the one on
     * screen instead of queueing behind it.
     */
    private Toast toast = null;

    /**
     * Together with serviceBinding, this keeps onStart and playTrack from binding the audio
     * service twice; onStop unbinds only when the flag is set and then clears both flags.
     */
    boolean serviceBound = false;

    /** Set while binding to the audio service is in progress. */
    private boolean serviceBinding = false;

    /**
     * These flags gate both the context-menu entries added in onCreateContextMenu and the matching
     * handlers in onContextItemSelected. With these initial values, only the share entry of the
     * four is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /**
     * While false, onCreateOptionsMenu removes the share action from the action bar.
     */
    private boolean shareInMenu = false;

    /**
     * True only for a fresh launch (no saved state). refreshList uses it to start track 0 once,
     * and only when the service is idle or not playing another playlist, so a rotation never
     * restarts playback.
     */
    boolean pendingSync;

    /**
     * The fields from here to trackInfoScrollY hold the track info dialog's state. They are
     * written to the instance state bundle and read back in onCreate, so the dialog survives
     * recreation, including its scroll offset.
     */
    View trackInfoView;
    AudioItem pendingItem;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Added to each adapter position to get the playlist index, both when building the context
     * menu and when handling a click. At 0, the two indexes are the same.
     */
    private int listOffset;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state taken from onRestoreInstanceState and applied in onResume, once the list
     * exists, then cleared so it is applied only once.
     */
    private Parcelable listState;
    /**
     * True when the resource arrays describe a playlist that the manager service must expand. It
     * decides whether onStop saves the playlist and whether onRestart reloads it.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh action; it is set whenever the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
     * then starts the spinner.
     */
    private boolean startProgress;
    private MenuItem refreshMenuItem;
    /**
     * The file name sent with every load, save and expand request to the playlist manager.
     */
    private static final String PLAYLIST_FILE = "Radio89462_playlist.json";

    /** Receives broadcasts from SetRingtoneService. */
    private SetRingtoneReceiver ringtoneReceiver;

    private PlaylistManagerReceiver playlistReceiver;

    /** Runs while playback is paused; stopped when playback resumes or stops. */
    RepeatingTask timeBlink = new RepeatingTask(new TimeBlinkCallback(this));

    boolean blinkVisible = false;
    /**
     * Posted once per updateNowPlaying call, 1000 ms later, on the current time view, while the
     * service is playing.
     */
    Runnable timeTicker = new TimeTickerRunnable89462(this);

    /**
     * Records the text in statusText before touching the view, so the value is kept for saving and
     * comparison even if the layout has no title view.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    void setTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * True only when both the service and this playlist exist and the service's playlist counts as
     * the same playlist. Receivers and buttons use it to tell playback of this screen's playlist
     * from playback started somewhere else.
     */
    final boolean isPlayingHere() {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            return playlist.isSamePlaylist(servicePlaylist);
        }
        return false;
    }

    /**
     * Applies the mode to the service and to this playlist, then saves its name under REPEAT_MODE
     * in the shared preference file that onClick reads to cycle the repeat mode. commit writes
     * synchronously. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Returns the playlist mode in use on this screen.  The playlist and the audio service are only
     * consulted if no fixed mode is set.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            // Order of precedence: this playlist's mode, then the bound service's mode, then
            // SEQUENTIAL. For example, with no playlist yet but a bound service, the service's
            // mode is returned.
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
     * Applies the playlist mode to this playlist and to the audio service's playlist, and saves it
     * to shared preferences.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // The service's playlist can be a different object from this.playlist, so both are updated
        // before the mode name is saved under PLAYLIST_MODE.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the state of playButton and pauseButton so that the pause button shows up when this
     * is actually playing.
     *
     * @param isPlaying True if the current audio service state is Playing.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Both conditions must hold: if the service is playing a different playlist, this screen
        // still shows its play button and hides the pause button.
        boolean playing = isPlaying && isPlayingHere();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the pending track info lookup and posts a runnable that shows the metadata for the
     * selected AudioItem.
     *
     * @param item The audio item whose metadata we want to show.
     */
    void showMetadata(final AudioItem item, final StreamMetadata metadata) {
        // Clearing these before posting means onSaveInstanceState no longer saves
        // GettingTrackInfo, so a recreated screen does not start the lookup again.
        currentTask = null;
        pendingItem = null;
        if (handler != null) {
            // Posted rather than run directly, so the dialog work runs on the UI thread that owns
            // the handler, whichever thread called this method.
            handler.post(new ShowMetadataRunnable89462(this, item, metadata));
        }
    }

    /** Fills the track info fields from the item and, if available, the stream's metadata. */
    void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference, as a "no data" marker. With a song
        // title, the title becomes the item title, two line separators and then the song; for
        // example, "Station" and "Tune" give "Station", a blank line, then "Tune".
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline (a status of 0 means offline), current and
            // unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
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
        // Artist, album and year are always cleared, so onPrepareDialog hides those sections for
        // every lookup handled here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /** Returns true if the cache service has a local file for the given uri. */
    private boolean isCached(String uri) {
        // Short-circuits, so getLocalPath is only called for a non-empty uri with a bound cache
        // service. The result depends on whether that path exists on disk.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * Returns true if the specified html snippet is new (that is, if it's different from the last
     * html snippet we used for metadata).
     *
     * @param html The html snippet.
     * @return true if this html snippet is new (not equal to lastHtml).
     */
    boolean isNewHtml(String html) {
        // A null snippet is never new. Otherwise any snippet that differs from lastHtml is new,
        // including the first one when lastHtml is null.
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Creates the adapter on the first call and only swaps its playlist afterwards. It then
     * restores the scroll position that savePosition stored under listIndex and listTop in this
     * activity's own preferences; both default to 0.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio89462));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Automatic start on a fresh launch: track 0 plays if the service is idle, or if it is
            // not playing and holds another playlist. The flag is cleared only inside this branch,
            // so if the service is not bound yet, a later refresh can still start playback.
            if (pendingSync && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (!audioService.isPlaying() && !samePlaylist) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /** Hands the new playlist to the audio service, keeping its current track and state. */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Moves the service to newPlaylist without losing its place. If the service holds a
        // different playlist object that is not the same playlist as newPlaylist, nothing changes.
        // Otherwise the current track index is carried over, and the playback state is copied when
        // the service already had a playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Uses the service's index when it still points at the service's current item.
                    // Otherwise the item is searched for in the new list, first as an item and
                    // then by uri. For example, if the current item moved from index 3 to 5, the
                    // search yields 5; if it is not found, the index is -1 and the new playlist
                    // keeps its own index.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * If the refresh item exists, its action view becomes an indeterminate spinner. If not,
     * startProgress records the request so that onCreateOptionsMenu can show the spinner once the
     * menu is built.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgress = false;
        } else {
            startProgress = true;
        }
    }

    /**
     * Also clears any pending spinner request, so a spinner asked for before the menu existed
     * never appears.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgress = false;
    }

    /**
     * Builds "title (artist, album, year)" with only the non-empty parts; for example, title
     * "Song", artist "Ch" and album "News" give "Song (Ch, News)". The uri is appended when the
     * item shows its uri. With no title, the uri alone is used, and with no item, an empty string;
     * the result is always passed through the listening_to format.
     */
    private String describeTrack(AudioItem item) {
        String nowPlaying;
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                nowPlaying = title;
                String currentChannel = item.getArtist();
                String currentContent = item.getAlbum();
                String currentDay = item.getYear();
                boolean hasChannel = currentChannel != null && currentChannel.length() > 0;
                boolean hasContent = currentContent != null && currentContent.length() > 0;
                boolean hasDay = currentDay != null && currentDay.length() > 0;
                if (hasChannel || hasContent || hasDay) {
                    nowPlaying += " (";
                    if (hasChannel) {
                        nowPlaying += currentChannel;
                        if (hasContent) {
                            nowPlaying += ", " + currentContent;
                        }
                        if (hasDay) {
                            nowPlaying += ", " + currentDay;
                        }
                    } else if (hasContent) {
                        nowPlaying += currentContent;
                        if (hasDay) {
                            nowPlaying += ", " + currentDay;
                        }
                    } else if (hasDay) {
                        nowPlaying += currentDay;
                    }
                    nowPlaying += ")";
                }
                if (item.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                title = item.getUri();
                if (title != null && title.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        } else {
            nowPlaying = "";
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Works only while this screen's playlist is playing. A position of -1, or no current track,
     * shows "0:00". The ticker is posted again on each call while the service is playing, and the
     * buttons are brought in line with the service state.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingHere()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    String time = TimeFormatter.format(pos);
                    setTimeText(time);
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(timeTicker, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is handed to the manager through its static current-playlist slot rather than
     * as an intent extra, so the slot must be set before startService sends the request.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.action.SAVE", null,
                Radio89462.this, Radio89462_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Radio89462_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The manager receives the maximum age in milliseconds; onCreate passes 0 while track info is
     * being shown or restored, and a day (86,400,000 ms) otherwise.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.action.LOAD", null,
                Radio89462.this, Radio89462_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Builds an empty playlist with this screen's name and modes and places it in the manager's
     * slot. The intent then tells the manager which resource arrays to expand it from and asks it
     * to save the result. A spinner runs until an EXPANDED or ERROR_EXPANDING broadcast arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio89462_PlaylistManager.class);
        Playlist appPlaylist = new PlaylistBuilder(this)
                .setName("Radio89462/radio_playlist_448077_260045_89462")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (appPlaylist != null) {
            Radio89462_PlaylistManager.setCurrentPlaylist(appPlaylist);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89462_track_files);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89462_track_titles);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89462_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89462_track_types);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            // If the builder returns no playlist, the list is refreshed with whatever playlist is
            // already loaded.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Saves the first visible row and its pixel offset from the top, so refreshList can scroll
     * back exactly; an empty list saves a top of 0. When a playlist exists, its playback state and
     * current index are saved too.
     */
    private void savePosition() {
        int pos = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int top = (child == null) ? 0 : child.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Shows a toast message, reusing a single Toast object.
     *
     * @param message The message to show.
     */
    private void showToast(String message) {
        // Empty or null messages are ignored. The toast is created once with an empty text and
        // then reused for every message.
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
     * Maps the three RingtoneManager types to labels; any other value throws
     * IllegalArgumentException, and callers here only pass those three constants.
     */
    private String typeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Returns true if this is a phone, false if it's a wifi-only device.
     */
    private boolean hasTelephony() {
        // A missing TelephonyManager counts as a phone; only an explicit PHONE_TYPE_NONE means a
        // device without telephony.
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Starts a background service that sets the selected item as a ringtone, notification or alarm
     * sound.
     * @param position The item's index in the playlist.
     * @param type The RingtoneManager sound type.
     */
    private void setAsSound(int position, int type) {
        // The checks run in this order: external storage is mounted, a playlist exists, the
        // position holds an item, the item is not a live stream, and a ringtone is not being set
        // on a device without telephony. Each failure shows its own toast. On success,
        // SetRingtoneService receives the item, the playlist folder and the type.
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem item = (playlist != null && playlist.isValidIndex(position)
                        ? playlist.getItem(position) : null);
                if (item != null) {
                    // Live streams can't be used as sounds.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, typeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM",
                                item);
                        ringtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    typeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Plays the specified track on the audio service and updates the screen.
     * @param position The track index.
     */
    private void playTrack(int position) {
        // The current index is set before the service gets the playlist, so the service sees the
        // chosen track. Auto-resume is turned off, then the play intent carries the index. If the
        // service is not bound yet, the same intent is used to bind it. Otherwise the screen
        // updates at once; because the title view was cleared, updateNowPlaying rewrites the
        // title.
        AudioItem item = null;
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if ((item = (AudioItem) getListAdapter().getItem(position)) != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, Radio89462.this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
                startService(intent);
                trackTitleView = null;
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(this.playlist);
                        audioService.updatePlaylist();
                        Intent intent = new Intent(audioService.getPlayAction(), null, Radio89462.this,
                                audioService.getClass());
                        // Resumes at the playlist's current index, or at 0 when there is no
                        // playlist.
                        intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", playlist != null
                                ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, Radio89462.this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, Radio89462.this,
                                audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    if (isPlayingHere()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, Radio89462.this,
                                audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(Radio89462.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingHere()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, Radio89462.this,
                                audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.next(AdvanceReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(Radio89462.this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL counts as shuffle being on, so the next tap
                    // turns it off.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the saved
                    // REPEAT_MODE (OFF when none is saved). valueOf throws if the stored name is
                    // not a RepeatMode constant.
                    RepeatMode mode = RepeatMode.valueOf(getSharedPreferences(
                            "com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                    switch (mode) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF,
                                    getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            AudioItem playerItem = null;
            switch (item.getGroupId()) {
                case 1: // ringtone
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // notification sound
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // alarm sound
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        Intent intent = null;
                        // The share text comes from describeTrack. If it is empty, the screen's
                        // action bar title is used in the listening_to format instead.
                        if (playlist != null) {
                            playerItem = (playlist != null ? playlist.getItem(position) : null);
                            if (playerItem != null) {
                                String nowPlaying = describeTrack(playerItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        playerItem = playlist.getItem(position);
                        if (playerItem != null) {
                            playerItem.getTrackType().isLiveStream();
                            // pendingItem must be set before showDialog, because onPrepareDialog
                            // reads it to start the lookup for the progress dialog.
                            pendingItem = playerItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                case 11: // download and play
                    // Only cacheable tracks that are not live streams are downloaded. A bound
                    // cache service is called directly; otherwise an intent is sent, with AUTOPLAY
                    // true so the track plays after downloading.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent download = new Intent(
                                        "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
                                        audioItem.getUri());
                                download.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                                startService(download);
                            }
                        }
                    }
                    break;
                case 12: // download only
                    // Same checks as download-and-play, but with AUTOPLAY false, so the track is
                    // only fetched.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent download = new Intent(
                                        "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
                                        audioItem.getUri());
                                download.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Needs a bound cache service; there is no intent fallback for cancelling.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 19: // delete downloaded item
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent delete = new Intent(
                                        "com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                delete.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(delete);
                            }
                        }
                    }
                    break;
                // Groups 14 and 15 both play the item at that position through playTrack.
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16: // pause
                    // Only acts when the service holds this playlist and the position is its
                    // current track, so pausing a row that is not playing does nothing.
                    if (audioService != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean isSamePlaylist = playlist != null
                                ? playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position) : false;
                        if (isSamePlaylist) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                                    Radio89462.this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean isSamePlaylist = playlist != null
                                ? playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position) : false;
                        if (isSamePlaylist) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);

                            Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                    Radio89462.this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 18: // reset
                    // When this playlist's current track is the target, the player is released and
                    // the item's cache priority is set to 0. Otherwise only the priority is reset,
                    // and only if the cache service is bound. The list is redrawn only when
                    // something was reset.
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean isSamePlaylist = playlist.isSamePlaylist(servicePlaylist)
                                && playlist.isCurrentIndex(position);
                        boolean reset = false;
                        if (isSamePlaylist) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (cacheService != null) {
                                cacheService.setPriority(playlist.getItemUri(position), 0);
                            }
                            reset = true;
                        } else if (cacheService != null) {
                            cacheService.setPriority(playlist.getItemUri(position), 0);
                            reset = true;
                        }
                        if (reset) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result right away, without setting
                    // handled.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        // Every listed group counts as handled, even when a guard stopped its action.
        return handled ? handled : super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the superclass, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle icicle) {
        // The controls stub is inflated into the radio controls layout. If inflating gives no
        // view, the stub is hidden, and the title colour is set only when the title view exists.
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View musicControls = null;
            musicControls = stub.inflate();
            if (musicControls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) musicControls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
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
        // The theme id is read only once, while the field still holds its -1 marker.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configure(bar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, themeIndex);
        }
        ListView list = getListView();
        // Registers the list for long-press menus, which onCreateContextMenu fills.
        registerForContextMenu(list);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean showTrackInfoImmediately = false;
        // Restores the dialog and title state. A saved GettingTrackInfo item means a lookup was
        // running, so it is put back into pendingItem, and the playlist load below then uses a
        // maximum age of 0.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            lastHtml = icicle.getString("LastBad7Html");
            String status = "got mLastBad7Html: " + lastHtml;
            AudioItem pending = icicle.getParcelable("GettingTrackInfo");
            if (pending != null) {
                pendingItem = pending;
                showTrackInfoImmediately = true;
            }
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgress = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
        // True only for a fresh launch, so refreshList starts playback automatically only then.
        pendingSync = icicle == null;
        // If the manager is already loading or expanding, for example for an earlier instance of
        // this screen, no new request is sent; the broadcasts will deliver the result. The flags
        // are recomputed only for a fresh launch, and the spinner is shown only while expanding.
        if (Radio89462_PlaylistManager.isLoadingOrExpanding(this)) {
            if (icicle == null) {
                boolean expandable = Playlist.isExpandable(this, R.array.Radio89462_track_types,
                        R.array.Radio89462_track_files);
                needRefreshAction = expandable;
                playlistExpandable = expandable;
            }
            if (Radio89462_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        } else {
            // An expandable playlist is loaded from the saved file, with a maximum age of one day,
            // or 0 when track info is being shown. A plain playlist is built synchronously from
            // the four resource arrays and shown at once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89462_track_types,
                    R.array.Radio89462_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || showTrackInfoImmediately
                        ? 0 : 24 * 60 * 60 * 1000);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio89462/radio_playlist_448077_260045_89462")
                        .setResources(Radio89462.this,
                                R.array.Radio89462_track_files,
                                R.array.Radio89462_track_titles,
                                R.array.Radio89462_track_descriptions,
                                R.array.Radio89462_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(list);
            }
        }

        // Lets the volume keys change the media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ViewHelper.setup(this);

        // Records the current display rotation; if the default display is null, the value stays
        // -1.
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int realPosition = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(realPosition)) {
            AudioItem audioItem = playlist.getItem(realPosition);

            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                if (hasTelephony()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        LayoutInflater inflater = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog progressDialog = new ProgressDialog(this);
                if (progressDialog != null) {
                    progressDialog.setMessage(getString(R.string.getting_track_info));
                    progressDialog.setIndeterminate(true);
                    // Cancelling the progress dialog goes to ProgressCancelListener89462, which is
                    // given this activity.
                    progressDialog.setOnCancelListener(new ProgressCancelListener89462(this));
                    dialog = progressDialog;
                }
                break;
            case DIALOG_TRACK_INFO:
                builder = new AlertDialog.Builder(this);
                inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(
                        R.layout.audio_track_info, null);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok,
                        new TrackInfoOkListener89462(this));
                builder.setOnCancelListener(new TrackInfoCancelListener89462(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuInflater menuInflater = getSupportMenuInflater();
        com.actionbarsherlock.view.MenuItem item;
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        ShareActionProvider shareProvider = null;
        if (shareInMenu) {
            item = menu.findItem(R.id.share);
            shareProvider = (item != null ? (ShareActionProvider) item.getActionProvider() : null);
            if (shareProvider != null) {
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgress) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (artImage != null) {
            artImage.setImageDrawable(null);
            artImage.setBackgroundDrawable(null);
            artImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int realPosition = position + listOffset;
        if (realPosition >= 0) {
            playTrack(realPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, Radio89462.this,
                            audioService.getClass());
                    startService(stopIntent);
                }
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
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The position is saved before expanding, so refreshList can restore the scroll
                // once the expanded playlist arrives.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
        }
        // Parsed as (handled || helper) ? true : super, so the helper is consulted only when
        // nothing above handled the item, and the superclass only when the helper did not either.
        return handled || ActionBarHelper.handleOptionsItem(this, item) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saves the list position and playback state each time the screen loses focus; refreshList
        // reads them back.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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

                    View shoutcastHeading =
                            trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine =
                            trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText =
                            (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                    TextView descriptionText =
                            (TextView) trackInfoView.findViewById(R.id.description_text);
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
                            final ScrollView sview = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (sview != null) {
                                // The saved scroll offset is applied in a posted runnable, after
                                // the description has been laid out, so the scroll view can reach
                                // it.
                                sview.post(new ScrollRestoreRunnable89462(this, sview));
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
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            // Starts a lookup for pendingItem. For a live stream, the uri is used as the snippet
            // key; a key equal to lastHtml shows empty metadata instead of fetching again. An
            // asset track is opened through AssetManager, and any other track is read by uri with
            // MetadataTask3. With no pending item, a no-info runnable is posted.
            AudioItem item = pendingItem;
            if (item != null) {
                boolean isOnline = item.getTrackType().isLiveStream();
                if (isOnline) {

                    // Online
                    String html = item.getUri();
                    if (isNewHtml(html)) {
                        pendingItem = item;
                        StreamInfoCallback89462 loadCallback = new StreamInfoCallback89462(this, item);
                        MetadataTask2 task = new MetadataTask2(loadCallback);
                        currentTask = task;
                        String[] array = new String[1];
                        array[0] = html;
                        task.execute(array);
                    } else {
                        showMetadata(item, StreamMetadata.empty());
                    }
                } else {

                    // Offline
                    pendingItem = item;
                    FileInfoCallback89462 loadCallback = new FileInfoCallback89462(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(loadCallback);
                        currentTask = task;
                        try {
                            String filename = item.getUri();
                            // For example, folder "tracks" and
                            // file "a.mp3" give "tracks/a.mp3". A null or empty folder uses the
                            // file name alone.
                            String parent = playlist != null ? playlist.getFolder() : null;
                            String path = null;
                            if (parent != null && !("".equals(parent))) {
                                path = parent + "/" + filename;
                            } else {
                                path = filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            AssetFileDescriptor[] array = new AssetFileDescriptor[1];
                            array[0] = afd;
                            task.execute(array);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the asset cannot be opened, the lookup state is cleared and an
                            // error runnable is posted, so the progress dialog is not left
                            // waiting.
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoErrorRunnable89462(this, item));
                            }
                        }
                    } else {
                        MetadataTask3 task = new MetadataTask3(loadCallback);
                        currentTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new NoTrackInfoRunnable89462(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio89462_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the screen is being recreated for a configuration change; onPause clears the
        // mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {

            // Remember how far down the track info is scrolled
            final View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = (PodcastPreferences.getPlaybackMode(this));
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent audioServiceIntent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null,
                    Radio89462.this, AudioService.class);
            audioServiceIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(audioServiceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
        if (isPlayingHere() && audioService.getState() == PlaybackState.Paused && timeBlink != null) {
            timeBlink.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio89462_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (timeBlink != null) {
            timeBlink.stop();
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        unbindService(cacheConnection);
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
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    /**
     * Prefers the service's now-playing text unless it equals no_track, then appends the current
     * item's uri when that item shows it. Without a current service track, it describes this
     * playlist's current item instead. If the result is still empty, it shares the screen's action
     * bar title in the listening_to format.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                String noTrack = getString(R.string.no_track);
                if (!title.equals(noTrack)) {
                    nowPlaying = getString(R.string.listening_to, title);
                }
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            String title = describeTrack(playlist.getCurrentItem());
            if (title != null && title.length() > 0) {
                nowPlaying = title;
            }
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(Radio89462.this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio89462 radio;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * An inner class, so it reads and updates the activity's fields directly. Every broadcast is
     * ignored unless the service is playing this screen's playlist.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingHere()) {
                if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                    // valueOf throws when the STATE extra is missing or is not a PlaybackState
                    // name.
                    PlaybackState playbackState = PlaybackState.valueOf(state);
                    switch (playbackState) {
                        case Stopped:
                            // Stopped resets the seek bar, the time and the buttons. It stops the
                            // blink and makes the time visible again, because a blink may have
                            // left it hidden. The title is cleared unless it currently shows
                            // no_track.
                            if (seekBar == null) {
                                seekBar = (SeekBar) findViewById(R.id.seekbar);
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            updatePlayPauseButtons(false);
                            if (timeBlink != null) {
                                if (currentTimeView != null) {
                                    timeBlink.stop();
                                    currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            String noTrack = getString(R.string.no_track);
                            if (statusText != null && !statusText.equals(noTrack)) {
                                setTrackTitle("");
                            }
                            break;
                        case Preparing:
                            if (audioService != null) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            // While the track is preparing, the pause button is already shown and
                            // the time starts from "0:00".
                            updatePlayPauseButtons(true);
                            if (timeBlink != null) {
                                if (currentTimeView != null) {
                                    timeBlink.stop();
                                    currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (seekBar != null) {
                                seekBar.setProgress(0);
                            }
                            setTimeText("0:00");
                            break;
                        case Playing:
                            updateNowPlaying();
                            updatePlayPauseButtons(true);
                            if (timeBlink != null) {
                                if (currentTimeView != null) {
                                    timeBlink.stop();
                                    currentTimeView.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case Paused:
                            // Paused shows the play button and starts the time blinking; Playing
                            // and Preparing stop the blink again.
                            updatePlayPauseButtons(false);
                            if (timeBlink != null) {
                                timeBlink.start();
                            }
                            break;
                    }
                    // The cache states follow the player's new state.
                    if (cacheSyncTask != null) {
                        // Each state change replaces the cache sync task, so only the newest one
                        // runs. The list is then redrawn to show the new state.
                        cacheSyncTask.cancel(true);
                    }
                    cacheSyncTask = new CacheSyncTask5(Radio89462.this);
                    cacheSyncTask.execute();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        int seekPosition =
                                intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(seekPosition);
                        setTimeText(TimeFormatter.format(seekPosition));
                    } else {
                        int seekPosition =
                            intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                        setTimeText(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying =
                            intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes no_track. When the service is stopped and the title
                    // already shows something other than no_track, the text is replaced with an
                    // empty title; for example, a late text arriving after Stopped does not bring
                    // back the old track name.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                        nowPlaying = getString(R.string.no_track);
                    } else {
                        if (audioService != null) {
                            boolean showNowPlaying = audioService.getState() != PlaybackState.Stopped;
                            String noTrack = getString(R.string.no_track);
                            boolean isInitialState = statusText == null
                                    || statusText.equals(noTrack);
                            if (!showNowPlaying && !isInitialState) {
                                nowPlaying = "";
                            }
                        }
                    }
                    setTrackTitle(nowPlaying);
                } else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                    String message = intent
                            .getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                    // Error messages replace the title; a missing message leaves it unchanged.
                    if (message != null) {
                        setTrackTitle(message);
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

    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before this.playlist is replaced, so it compares the service's playlist
                // with the previous one: the service is re-pointed only if it had no playlist or
                // was playing this screen's list.
                boolean doSync = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                // The loaded playlist always gets repeat OFF and keeps the playlist mode read just
                // before the swap. The service is synced, the list refreshed and the playlist
                // saved again, and the blink resumes if this playlist is paused.
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = getPlaylistMode();
                Playlist loadedPlaylist = Radio89462_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    syncServicePlaylist(playlist);
                    refreshList(getListView());
                    savePlaylist();
                    if (doSync) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                    }
                    updateNowPlaying();
                    if (audioService != null && isPlayingHere()
                            && audioService.getState() == PlaybackState.Paused) {
                        if (timeBlink != null) {
                            timeBlink.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // When nothing could be loaded, the playlist is rebuilt by expanding it from the
                // resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same swap as for a load, but without saving, since the expand request already
                // asked the manager to save. The spinner is hidden even if no playlist came back.
                boolean doSync = audioService != null
                        && (audioService.getPlaylist() == null
                        || audioService.getPlaylist().isSamePlaylist(playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = getPlaylistMode();
                Playlist loadedPlaylist = Radio89462_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(playlistMode);
                    syncServicePlaylist(playlist);
                    refreshList(getListView());
                    if (doSync) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                    }
                }
                hideProgress();
            } else if ("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev260045.app448077.Radio89462.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // Only ERROR_EXPANDING is acted on, by hiding the spinner. valueOf throws if the
                // STATUS extra is not a PlaylistStatus name.
                String status = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_EXPANDING:
                            hideProgress();
                            break;
                    }
                }
            }
        }
    }
}
