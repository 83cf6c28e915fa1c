/*
 * Runs a radio playlist screen: a track list, a strip with play, pause, stop, prev and next, a
 * context menu for ringtone, share, track info and cache actions, and dialogs that show track
 * metadata. The list comes from resource arrays or, for expandable track sets, from a file that a
 * playlist manager service loads or expands. In onStart it binds the audio and cache services and
 * registers three receivers that feed broadcasts back into its fields; onStop undoes all of it.
 * The playlist field is the screen's own copy, handed to the audio service through setPlaylist
 * followed by updatePlaylist whenever playback starts or the list changes. Shuffle and repeat go
 * to shared preferences, the list position to activity preferences, and track info state to the
 * instance bundle across recreation.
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

public class Radio89528 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sEnabled = true;
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    private Radio89528$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Restarted by the audio receiver on each state change and cancelled in onStop; package access
     * so the receivers can reach it.
     */
    Radio89528CacheSyncTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info text, taken from the dialog's scroll view in
     * onSaveInstanceState and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Texts for dialog 2; onPrepareDialog hides each section whose text is null or empty, and all
     * of them survive recreation through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being looked up: set by the context menu before dialog 3, cleared by
     * updateTrackInfo, and saved in the bundle so that a lookup still pending at recreation forces
     * a fresh playlist load.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running metadata lookup, cancelled in onDestroy.
     */
    Cancelable trackInfoTask;
    /**
     * Compared with a live stream's URI by hasChangedHtml; an equal URI skips the stream lookup.
     * Kept across recreation under LastBad7Html.
     */
    volatile String lastHtml;
    /**
     * True when the track resources must be expanded by the playlist manager; decides whether
     * onStop saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * True only on a launch without a saved bundle; refreshList clears it after the autostart
     * check.
     */
    boolean initialLoad;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    /**
     * List view state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Holds a spinner request made before the options menu existed; onCreateOptionsMenu acts on
     * it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices in clicks and context menus; nothing in this
     * class changes it from 0.
     */
    private int listOffset;
    Playlist playlist;
    CacheStore cacheStore;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no-track string.
     */
    String statusText;
    AudioService audioService;
    private Radio89528$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Radio89528$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 until onCreate looks up the theme.
     */
    int themeId = -1;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * One toast reused by showToast, so quick mode changes replace the message rather than queue
     * new toasts.
     */
    private Toast toast = null;
    /**
     * onStop unbinds the audio service only while this is set; bindRequested keeps onStart and
     * playTrack from binding again before the connection is reported, and onStop clears both after
     * unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    private boolean showShareAction = false;
    boolean blinkVisible = false;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so posted runnables run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * The connection callbacks and tickers are handed this activity and act on its fields.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection22(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection24(this);
    /**
     * Repeats the blink runnable while playback is paused; started by startProgressBlink, stopped
     * by stopProgressBlink and onStop.
     */
    RepeatingTask progressTicker = new RepeatingTask(new BlinkRunnable24(this));
    /**
     * Posted one second ahead by updateNowPlaying while the service plays.
     */
    Runnable timeTicker = new ProgressUpdateRunnable24(this);

    /**
     * Builds the "listening to" share text. Title "Song" with album "Blue" and year "1999" gives
     * "Song (Blue, 1999)", with " " and the URI appended when the item shares its URI. With no
     * title the URI alone is used, or "" if that is empty too. A null item also gives "". The
     * string resource always wraps the result.
     */
    private String buildListeningText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthesis appears only when at least one of album, artist and year is
                // non-empty, and each part after the first gets a ", " prefix: artist "Ann" alone
                // gives "Song (Ann)", artist plus year "2001" gives "Song (Ann, 2001)".
                if (hasAlbum || hasArtist || hasYear) {
                    String addition = String.valueOf(text) + " (";
                    if (hasAlbum) {
                        addition = String.valueOf(addition) + album;
                        if (hasArtist) {
                            addition = String.valueOf(addition) + ", " + artist;
                        }
                        if (hasYear) {
                            addition = String.valueOf(addition) + ", " + year;
                        }
                    } else if (hasArtist) {
                        addition = String.valueOf(addition) + artist;
                        if (hasYear) {
                            addition = String.valueOf(addition) + ", " + year;
                        }
                    } else if (hasYear) {
                        addition = String.valueOf(addition) + year;
                    }
                    text = String.valueOf(addition) + ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = String.valueOf(text) + " ";
                    }
                    text = String.valueOf(text) + item.getUri();
                }
            } else {
                // Reached only for an untitled item; the raw URI then stands in for the title.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks in order: mounted external storage, a playlist, a valid index, a non-live item and,
     * for the ringtone type only, a phone radio. The first failing check shows a long toast and
     * stops. An item passing all of them goes to SetRingtoneService with the playlist folder and
     * the type, and the service's result broadcasts are what the ringtone receiver listens for.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        AudioItem item;
        String state = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if (!"mounted".equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        } else if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            if (this.playlist.isValidIndex(position)) {
                item = this.playlist.getItem(position);
            } else {
                item = null;
            }
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else if (item.getTrackType().isLiveStream()) {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
            } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                startService(intent);
            }
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON file, passing the age limit in
     * milliseconds as MAX_AGE_MILLISECS. onCreate and onRestart pass one day, 86400000 ms, or 0
     * when a track info dialog was open or pending. The playlist receiver's LOADED and NOT_LOADED
     * branches handle the outcome.
     */
    private void loadPlaylist(long maxPlaylistSaveAge) {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.action.LOAD", null, this, Radio89528_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89528_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistSaveAge);
        startService(intent);
    }

    /**
     * Binds the playlist to the list: the first call creates the PlaylistAdapter and later calls
     * swap its playlist. It then restores the scroll position saved by saveListState and, once per
     * fresh launch, may autostart track 0. A null listView does nothing at all.
     */
    final void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio89528));
            } else {
                // A non-null adapter must be a PlaylistAdapter for this cast to succeed.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // The defaults 0 and 0 put the list at its top when nothing has been saved.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Autostart happens on a fresh launch only. It plays track 0 when the service is idle,
            // or when it is not playing while holding a different playlist.
            if (this.initialLoad && this.playlist != null && this.audioService != null) {
                boolean isAlreadyPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (!this.audioService.isPlaying() && !isAlreadyPlaylist)) {
                    playTrack(0);
                }
                // Cleared only when both playlist and service were present, so a refresh before
                // the service connects still gets the autostart check on a later call.
                this.initialLoad = false;
            }
        }
    }

    /**
     * Ends a lookup by clearing the task and item, so the next context menu request can start
     * fresh, then posts the result to the UI handler so PlayTrackTask22 applies it on the main
     * thread.
     */
    final void updateTrackInfo(AudioItem item, StreamMetadata metadata) {
        this.trackInfoTask = null;
        this.gettingTrackInfoItem = null;
        if (this.uiHandler != null) {
            this.uiHandler.post(new PlayTrackTask22(this, item, metadata));
        }
    }

    // Fills the track info fields from a stream item and its server metadata.
    final void applyStreamMetadata(AudioItem item, StreamMetadata metadata) {
        // The test against StreamMetadata.empty() compares references with the object that call
        // returns.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Title "Radio X" with song "Tune" gives "Radio X", a blank line, then "Tune",
                // using the platform line separator.
                this.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // Any non-zero status counts as online; five lines follow in order: status, current
            // and unique listeners, peak, maximum and bitrate.
            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Streams set artist, album and year to "", so the dialog hides those three sections for
        // them.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the mode to the screen's playlist and to the service's playlist, which may be
     * another object, then stores it under PLAYLIST_MODE in the shared AudioActivity preferences.
     * A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist mediaPlaylist = null;
        if (this.audioService != null) {
            mediaPlaylist = this.audioService.getPlaylist();
        }
        if (mediaPlaylist != null) {
            mediaPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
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
     * Applies the mode to the service and the screen's playlist and stores it under REPEAT_MODE,
     * the key the repeat button reads back to choose the next mode. A null or empty message shows
     * no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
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
     * Exactly one of play and pause is visible. Pause shows only while
     * playing and only when the service holds this screen's playlist.
     */
    final void updatePlayPauseButtons(boolean isPlaying) {
        boolean playingThisPlaylist = isPlaying && isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playingThisPlaylist) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playingThisPlaylist) {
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
    final boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Null never counts as changed; any non-null URI counts as changed while lastHtml is still
     * null.
     */
    final boolean hasChangedHtml(String newHtml) {
        return newHtml != null && !newHtml.equals(this.lastHtml);
    }

    /**
     * Sets the playlist's current index, hands the playlist to the service and sends the service's
     * play action with TRACK_INDEX. A list adapter must be set, as refreshList does, because the
     * item is read through it.
     */
    final void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        // An empty row or a missing service ends here with only the playlist's index changed.
        if ((AudioItem) getListAdapter().getItem(position) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.updatePlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes updateNowPlaying take the title from the
            // service on its next call.
            this.trackTitleView = null;
            // Without a connection, the same play intent is used to bind; the now-playing refresh
            // is then left to the connection callback rather than done here.
            if (!this.serviceConnected) {
                this.bindRequested = true;
                bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track. When the service
     * holds another object that isSamePlaylist matches, the current index is carried over; when
     * isSamePlaylist does not match, it returns without touching the service. Every playlist that
     * reaches the service gets the service's playback state copied onto it.
     */
    final void updateCurrentPlaylistOnMediaService(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist currentPlaylist = this.audioService.getPlaylist();
            if (currentPlaylist != null) {
                if (!currentPlaylist.equals(this.playlist)) {
                    if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = currentPlaylist.getCurrentIndex();
                    // The service's index is kept only if it still points at the service's current
                    // item; otherwise that item is searched in newPlaylist by item, then by URI.
                    // Example: current item B sits at 5 in newPlaylist, so the index becomes 5; if
                    // B is absent, the index is -1 and newPlaylist's own index stays.
                    if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Reached when the service's playlist equals the screen's playlist, and after an
                // index sync.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.updatePlaylist();
        }
    }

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

    final void setCurrentTime(String timeString) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(timeString);
        }
    }

    /**
     * Maps RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM to display names; any
     * other value, 3 included, throws IllegalArgumentException, so callers pass only those three
     * constants.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
    }

    /**
     * statusText is stored before the view lookup, so onSaveInstanceState keeps the title even
     * when no view was found.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Starts an expansion. A playlist built without resources, named and moded like onCreate's,
     * becomes the manager's current playlist, and the intent carries the ids of the four track
     * arrays plus the save-after-expanding flag. The spinner stays until the expanded or error
     * broadcast hides it. If the builder returns null, a toast appears and the list is redrawn
     * with the old playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89528_PlaylistManager.class);
        // Uses the application context for the intent and the current playlist mode, so an
        // expansion does not reset shuffle.
        Playlist currentPlaylist = new PlaylistBuilder(this).setName("Radio89528/radio_playlist_448077_260045_89528").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (currentPlaylist != null) {
            Radio89528_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89528_track_files);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89528_track_titles);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89528_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89528_track_types);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89528_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        refreshList(getListView());
    }

    /**
     * The screen's playlist wins, then the service, then SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;
        if (result == null) {
            if (this.playlist != null) {
                result = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                result = this.audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }
        return result;
    }

    /**
     * Stores the first visible row and its pixel offset under listIndex and listTop, which
     * refreshList restores with setSelectionFromTop. Row 5 scrolled up by 30 px is stored as 5 and
     * -30. With a playlist, its playback state and current index are stored too.
     */
    private void saveListState() {
        int top;
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        // No child at index 0, as in an empty list, gives offset 0.
        if (firstView == null) {
            top = 0;
        } else {
            top = firstView.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True when the service's playlist matches this screen's by isSamePlaylist, in any playback
     * state, paused and stopped included.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Stops the ticker and makes the time label visible, but only once the label has been looked
     * up; a call before that leaves the ticker running.
     */
    final void stopProgressBlink() {
        if (this.progressTicker != null && this.currentTimeView != null) {
            this.progressTicker.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony service counts as having a phone; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService("phone");
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in this order: the service's now-playing text unless it is the no-track
     * string, followed by the current item's URI when the item shares it; else the playlist's
     * current item through buildListeningText; else the screen title.
     */
    private Intent createShareIntent() {
        String playingStr = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                playingStr = getString(R.string.listening_to, new Object[]{title});
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (playingStr.length() > 0) {
                    playingStr = String.valueOf(playingStr) + " ";
                }
                playingStr = String.valueOf(playingStr) + audioItem.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            playingStr = buildListeningText(this.playlist.getCurrentItem());
        }
        if (playingStr.length() == 0) {
            playingStr = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)});
        }
        Intent result = new Intent("android.intent.action.SEND");
        result.setType("text/plain");
        result.putExtra("android.intent.extra.TEXT", playingStr);
        return result;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view. Before the options menu exists it
     * only sets startProgressWhenReady, which onCreateOptionsMenu honours.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
            return;
        }
        this.startProgressWhenReady = true;
    }

    final void resetSeekBar() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * A null action view brings the refresh icon back; the pending request is cleared in every
     * case.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service holds this playlist. The time label shows the formatted
     * service position, or 0:00 when the position is -1 or no track is current. The play/pause
     * buttons follow the service's playing flag.
     */
    final void updateNowPlaying() {
        if (this.audioService != null && isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is taken from the service only after playTrack or onStop dropped the
                // cached view, so a title set by a broadcast is not overwritten on each call.
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position == -1) {
                    setCurrentTime("0:00");
                } else {
                    setCurrentTime(TimeFormatter.format(position));
                }
                // Posting timeTicker one second ahead keeps the elapsed time moving while playing.
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.timeTicker, 1000L);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.action.SAVE", null, this, Radio89528_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89528_playlist.json");
        // The manager reads the playlist from its static current slot, so it is published before
        // the SAVE intent goes out.
        Radio89528_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    final void startProgressBlink() {
        if (this.progressTicker != null) {
            this.progressTicker.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityHooks runs before the default back handling finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and starts it at the playlist's current index. Prev
     * and next go to the service when it holds this playlist; otherwise they move the screen's
     * playlist cursor and redraw the list without playing. The shuffle and repeat boxes cycle
     * their modes and show a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.updatePlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Index 0 is used when there is no playlist.
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(prevIntent);
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(nextIntent);
                } else if (this.playlist != null) {
                    this.playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF using the stored preference, not the
                // playlist's mode; a stored name with no matching constant makes valueOf throw
                // IllegalArgumentException.
                RepeatMode mode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (mode) {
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
     * The menu item id is the list position and the group id the action, as onCreateContextMenu
     * adds them. Every known group returns true even when a precondition fails and nothing
     * happens; groups 7 to 10 and unknown ones go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Example: with offset 0, a long press on row 3 acts on playlist item 3.
        int index = this.listOffset + position;
        switch (item.getGroupId()) {
            // Groups 1 to 3 set the item as ringtone, notification or alarm sound, each only when
            // its capability flag is set.
            case 1:
                if (this.canSetRingtone) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    return true;
                }
                return true;
            case 2:
                if (this.canSetNotificationSound) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    return true;
                }
                return true;
            case 3:
                if (this.canSetAlarmSound) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    return true;
                }
                return true;
            // Group 4 shares the item's listening text, falling back to the screen title when that
            // text is empty.
            case 4:
                if (!this.canShare) {
                    return true;
                }
                Intent intent = null;
                if (this.playlist != null) {
                    AudioItem audio = this.playlist.getItem(index);
                    if (audio != null) {
                        String info = buildListeningText(audio);
                        if (info.length() == 0) {
                            info = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)});
                        }
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", info);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    startActivity(intent);
                    return true;
                }
                return true;
            // Group 6 stores the item and shows progress dialog 3, whose onPrepareDialog starts
            // the metadata lookup.
            case 6:
                if (this.playlist != null) {
                    AudioItem trackItem = this.playlist.getItem(index);
                    if (trackItem != null) {
                        trackItem.getTrackType().isLiveStream();
                        this.gettingTrackInfoItem = trackItem;
                        showDialog(3);
                        return true;
                    }
                }
                return true;
            case 7:
            case 8:
            case 9:
            case 10:
            default:
                return super.onContextItemSelected(item);
            // Groups 11 and 12 download a cacheable, non-live item, calling a bound cache service
            // directly or starting it with a DOWNLOAD intent. They differ only in the last
            // download flag and the AUTOPLAY extra: true for 11, false for 12.
            case 11:
                if (this.playlist != null) {
                    AudioItem cacheItem = this.playlist.getItem(index);
                    if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getTrackType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(cacheItem.getUri(), false, true);
                            return true;
                        }
                        Intent cacheIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", cacheItem.getUri());
                        cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                        startService(cacheIntent);
                        return true;
                    }
                }
                return true;
            case 12:
                if (this.playlist != null) {
                    AudioItem cacheItem = this.playlist.getItem(index);
                    if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getTrackType().isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(cacheItem.getUri(), false, false);
                            return true;
                        }
                        Intent cacheIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", cacheItem.getUri());
                        cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                        startService(cacheIntent);
                        return true;
                    }
                }
                return true;
            // Group 13 cancels a download only through a bound cache service; otherwise nothing
            // happens.
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem cacheItem = this.playlist.getItem(index);
                    if (cacheItem != null) {
                        this.audioCacheService.cancelDownload(cacheItem.getUri());
                        return true;
                    }
                }
                return true;
            // Groups 14 and 15 both play the item.
            case 14:
                playTrack(index);
                return true;
            case 15:
                playTrack(index);
                return true;
            // Groups 16 and 17 pause or stop only when the item is the current track of the
            // playlist the service holds.
            case 16:
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.updatePlaylist();
                    this.audioService.setAutoResume(false);
                    Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseIntent);
                }
                return true;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                    this.audioService.updatePlaylist();
                    this.audioService.setAutoResume(false);
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopIntent);
                }
                return true;
            // Group 18 releases the player when the item is the current track, and sets the item's
            // cache priority to 0 whenever the cache service is bound; the list redraws when
            // either happened.
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean updated;
                    if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.updatePlaylist();
                        this.audioService.setAutoResume(false);
                        this.audioService.releasePlayer();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setPriority(this.playlist.getItemUri(index), 0);
                        }
                        updated = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setPriority(this.playlist.getItemUri(index), 0);
                        updated = true;
                    } else {
                        updated = false;
                    }
                    if (updated) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                return true;
            // Group 19 deletes the cached copy, through the bound service or with a DELETE intent.
            case 19:
                if (this.playlist != null) {
                    AudioItem cacheItem = this.playlist.getItem(index);
                    if (cacheItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteItem(cacheItem.getUri());
                            return true;
                        }
                        Intent cacheIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", cacheItem.getUri());
                        startService(cacheIntent);
                        return true;
                    }
                }
                return true;
        }
    }

    /**
     * Builds the screen, then picks the playlist source. If the manager is idle, an expandable
     * track set triggers a load of the saved file, while a plain set is built from resources at
     * once and shown. If the manager is already loading or expanding, its broadcast delivers the
     * playlist later, and an expansion shows the spinner meanwhile.
     */
    @Override
    public void onCreate(Bundle bundle) {
        boolean showTrackInfoOnResume = false;
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // The inflated layout keeps its own root id.
            musicControlsStub.setInflatedId(View.NO_ID);
            View inflated = musicControlsStub.inflate();
            if (inflated == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If parsing throws, the title keeps its layout color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, sThemeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        // A bundle means recreation: track info texts, the title and the refresh flags come back
        // under the keys onSaveInstanceState writes.
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.lastHtml = bundle.getString("LastBad7Html");
            String s = "got mLastBad7Html: " + this.lastHtml;
            this.gettingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.gettingTrackInfoItem != null) {
                // A saved lookup item means a lookup was pending, which forces a fresh load below.
                showTrackInfoOnResume = true;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Only a launch without a bundle may autostart in refreshList.
        this.initialLoad = bundle == null;
        if (!Radio89528_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio89528_track_types, R.array.Radio89528_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is one day; 0 is used when track info was showing or pending.
                long maxPlaylistAge = 86400000;
                if (this.showingTrackInfo || showTrackInfoOnResume) {
                    maxPlaylistAge = 0;
                }
                loadPlaylist(maxPlaylistAge);
            } else {
                this.playlist = new PlaylistBuilder(this).setName("Radio89528/radio_playlist_448077_260045_89528").setResources(this, R.array.Radio89528_track_files, R.array.Radio89528_track_titles, R.array.Radio89528_track_descriptions, R.array.Radio89528_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // On recreation the restored flags already hold these values.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio89528_track_types, R.array.Radio89528_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio89528_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // The volume keys change media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, mainLayout);
        ViewHelper.setup(this);
        WindowManager wm = (WindowManager) getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Each item's id is the list position and its group the action onContextItemSelected switches
     * on: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4 share. Nothing is added for an
     * index outside the playlist, and track info only for a non-null item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, matching the check in setAsRingtone.
            if (this.canSetRingtone && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.canSetNotificationSound) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.canSetAlarmSound) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.canShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track info view and 3 an indeterminate progress dialog
     * whose cancel goes to Radio89528CancelTaskListener; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                // Kept in trackInfoView because onPrepareDialog fills it and onSaveInstanceState
                // reads its scroll offset.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio89528ClickDismissListener(this)).setOnCancelListener(new CancelDismissListener22(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Radio89528CancelTaskListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item stays only when showShareAction is set, its provider seeded from
     * createShareIntent. The refresh item stays only when needRefreshAction is set and is kept in
     * refreshMenuItem, and a spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a pending metadata lookup and drops the service, the lookup item and the album art
     * drawables; service unbinding is done in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService playService = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.gettingTrackInfoItem = null;
        this.audioService = null;
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    /**
     * A negative index is ignored; any other is played, which needs the adapter set by
     * refreshList.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = this.listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Items not marked handled fall through to ActionBarHelper and then the superclass, so the
     * shuffle items change the mode and still go on to them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            // The scroll position is saved first so refreshList reopens the expanded list at the
            // same row.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            // Shows the no-current-track toast in every case.
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /**
     * Saving on every pause lets a later refreshList restore the list position.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        saveListState();
        this.configChanging = false;
    }

    /**
     * For dialog 2, when showingTrackInfo is set, fills the info view. The title falls back to the
     * no-title string, and each of artist, album, year, station stats and description hides its
     * heading, divider and text when empty. Dialog 3 starts the lookup for gettingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleTextView.setText(this.trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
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
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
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
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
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
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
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
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(this.trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // View.post queues the runnable on the UI thread, so it runs after this method
                    // returns and the text is set.
                    ScrollView sv = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (sv != null) {
                        sv.post(new Radio89528ScrollRunnable(this, sv));
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        // Dialog 3 starts the lookup. A live stream uses MetadataTask2 unless its URI equals
        // lastHtml. An asset uses MetadataLoadTask on its file descriptor. Anything else uses
        // MetadataTask3 on the URI.
        if (id == 3) {
            AudioItem item = this.gettingTrackInfoItem;
            // A null item posts an error toast instead of a lookup.
            if (item == null) {
                if (this.uiHandler != null) {
                    this.uiHandler.post(new ToastErrorRunnable2(this));
                    return;
                }
                return;
            }
            if (item.getTrackType().isLiveStream()) {
                String html = item.getUri();
                // An unchanged URI skips MetadataTask2 and reports empty metadata at once.
                if (hasChangedHtml(html)) {
                    this.gettingTrackInfoItem = item;
                    PlaybackErrorListener2 streamInfoCallback = new PlaybackErrorListener2(this, item);
                    MetadataTask2 streamInfoTask = new MetadataTask2(streamInfoCallback);
                    this.trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(new String[]{item.getUri()});
                    return;
                }
                updateTrackInfo(item, StreamMetadata.empty());
                return;
            }
            this.gettingTrackInfoItem = item;
            TrackInfoCallback23 trackInfoCallback = new TrackInfoCallback23(this, item);
            boolean isAsset = item.isAsset();
            if (isAsset) {
                MetadataLoadTask loadMetadata = new MetadataLoadTask(trackInfoCallback);
                this.trackInfoTask = loadMetadata;
                try {
                    String filename = item.getUri();
                    String folder = this.playlist != null ? this.playlist.getFolder() : null;
                    // Asset paths get the playlist folder as a prefix when it is non-empty: folder
                    // "radio" and file "a.mp3" open "radio/a.mp3".
                    if (folder != null && !"".equals(folder)) {
                        filename = String.valueOf(folder) + "/" + filename;
                    }
                    AssetFileDescriptor afd = getAssets().openFd(filename);
                    loadMetadata.execute(new AssetFileDescriptor[]{afd});
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    this.trackInfoTask = null;
                    this.gettingTrackInfoItem = null;
                    if (this.uiHandler != null) {
                        this.uiHandler.post(new TrackInfoFallbackRunnable22(this, item));
                        return;
                    }
                    return;
                }
            }
            MetadataTask3 fileTask = new MetadataTask3(trackInfoCallback);
            this.trackInfoTask = fileTask;
            fileTask.execute(new String[]{item.getUri()});
            return;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, re-syncs with the manager's stored status: after an expansion it
     * expands again, and after a save it reloads the file with a one-day age limit. Any other
     * status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio89528_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Applied in onResume, once the list view is ready.
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so a later resume does not jump back to an old position.
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause clears this flag again.
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate reads back under the same keys, plus the list state for
     * onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        // The lookup item is stored only while a lookup is pending.
        if (this.gettingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
        }
        bundle.putString("LastBad7Html", this.lastHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The scroll offset is refreshed only while the info dialog is showing; otherwise the last
        // stored value is not written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio and cache services and registers the three receivers, each only when not
     * already done, so broadcasts reach the screen only between onStart and onStop. It then
     * refreshes now-playing and restarts the blink for a paused service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlaybackMode(this);
        // Both binds share one guard; the audio bind uses the START action.
        if (!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(intent, this.audioConnection, BIND_AUTO_CREATE);
            bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio89528$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio89528$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio89528$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // Runs after registration, so the screen shows the service's current state before any new
        // broadcast arrives.
        updateNowPlaying();
        if (this.audioService != null && isPlayingThisPlaylist() && this.audioService.getState() == PlaybackState.Paused) {
            startProgressBlink();
        }
    }

    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding; then the cache sync is cancelled, the blink stopped, the services unbound and the
     * receivers unregistered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio89528_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        if (this.progressTicker != null) {
            this.progressTicker.stop();
        }
        // bindRequested is cleared together with serviceConnected so the next onStart binds again.
        if (this.serviceConnected) {
            unbindService(this.audioConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.cacheServiceBound) {
            unbindService(this.cacheConnection);
            this.cacheServiceBound = false;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Dropping the cached title and seek bar views makes updateNowPlaying take the title from
        // the service on return.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    // The repeat mode a playlist handed to the service starts with.
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }
}
