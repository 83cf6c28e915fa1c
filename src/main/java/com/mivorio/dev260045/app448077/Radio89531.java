/*
 * Shows a radio playlist in a list and drives playback through a bound AudioService. onCreate
 * builds the playlist from resource arrays or, when it is expandable, asks
 * Radio89531_PlaylistManager to load or expand it, with results coming back through the playlist
 * manager receiver. onStart binds the audio and cache services and registers three receivers, and
 * onStop undoes those steps; in between, audioService, playlist and the views cached in fields are
 * shared with the receivers and helper runnables. Buttons, option items and context items become
 * intents started on the audio, cache, ringtone or playlist manager services, while player
 * broadcasts update the title, seek bar, time and buttons.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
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
import java.util.concurrent.TimeUnit;

public class Radio89531 extends SherlockListActivity implements View.OnClickListener {
    private static boolean firstRunDone = true;

    private final static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Keys in getPreferences storage written by savePlaybackState; LIST_INDEX and LIST_TOP are
     * read back by refreshList to restore the scroll position.
     */
    private static final String PLAYER_STATE_PREF = "playerState";
    private static final String CURRENT_TRACK_PREF = "currentTrack";

    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";

    /**
     * Shared preferences file holding the playlist mode and repeat mode names under PLAYLIST_PREF
     * and REPEAT_PREF; a different store from the getPreferences one above.
     */
    private static final String PREFS_NAME = "com.mivorio.dev260045.app448077.AudioActivity";
    private static final String PLAYLIST_PREF = "PLAYLIST_MODE";
    private static final String REPEAT_PREF = "REPEAT_MODE";

    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids; onContextItemSelected dispatches on the group, while the item id
     * carries the row position.
     */
    private static final int RINGTONE_CONTEXT_MENU_GROUP = 1;
    private static final int NOTIFICATION_CONTEXT_MENU_GROUP = 2;
    private static final int ALARM_CONTEXT_MENU_GROUP = 3;
    private static final int SHARE_CONTEXT_MENU_GROUP = 4;
    private static final int AUDIO_INFO_CONTEXT_MENU_GROUP = 6;

    /**
     * File name sent with every load, save and expand request to the playlist manager.
     */
    private static final String PLAYLIST_JSON_FILENAME = "Radio89531_playlist.json";

    /**
     * Playlist shown in the list; null until built in onCreate or delivered by the playlist
     * manager receiver, which replaces it.
     */
    Playlist playlist;
    private View trackInfoView;
    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme id.
     */
    int themeStyle = -1;

    private PlaybackMode playerType = PlaybackMode.STREAM;

    private Toast toast = null;

    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView albumArtView;

    private Radio89531$AudioServiceReceiver audioServiceReceiver;
    private Radio89531$SetRingtoneReceiver setRingtoneReceiver;
    private Radio89531$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Set through audioServiceConnection; null before binding and set back to null in onDestroy.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * Together with serviceBinding this keeps onStart from binding twice; serviceBinding is set
     * whenever a bind is requested and both are reset in onStop.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    CacheStore cacheStore;
    CacheSyncTaskB cacheSyncTask;

    /**
     * Feature switches for the context menu and share action; onCreateContextMenu adds an item
     * only when its switch is on, and onContextItemSelected checks it again.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * Track info dialog state, saved in onSaveInstanceState and restored in onCreate.
     */
    boolean showingTrackInfo;
    /**
     * Compared by isNewMetadataHtml; volatile so a write made on another thread is seen by the UI
     * thread.
     */
    volatile String lastMetadataHtml;
    boolean blinkVisible = false;
    /**
     * Item whose info is being fetched; saved as a Parcelable so onCreate can tell that a fetch
     * was in progress.
     */
    AudioItem pendingTrackItem;
    /**
     * Running metadata task, cancelled in onDestroy and cleared by postTrackInfo.
     */
    Cancelable infoTask;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Handler bound to the thread that constructs the activity; info results and errors are posted
     * through it.
     */
    private final Handler uiHandler = new Handler();
    /**
     * List scroll state from onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState;
    private boolean playlistExpandable;
    /**
     * Refresh action item; null until onCreateOptionsMenu finds it, and null when the refresh
     * action is removed.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    private boolean retainingConfig;
    /**
     * Display rotation read in onCreate; -1 if no display was returned.
     */
    private int displayRotation = -1;
    /**
     * Added to a list position to get the playlist index in the click, context menu and selection
     * paths.
     */
    private int listOffset;
    /**
     * Copy of the title last set by setTrackTitle; the receiver compares it with the no-track
     * string and it is saved across recreation.
     */
    String statusText;

    /**
     * True only after a fresh start; refreshList uses it to decide once whether to start playback.
     */
    boolean firstLoad;

    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);

    /**
     * Timer driving BlinkRunnable while the player is paused.
     */
    RepeatingTask updateTimer = new RepeatingTask(new BlinkRunnable(this));

    /**
     * Posted by updateNowPlaying to refresh the elapsed time one second later.
     */
    Runnable timeUpdater = new ProgressUpdateRunnable(this);

    /**
     * Builds the listening-to text for an item. With no title the URI is used, or an empty string.
     * With a title, the title is followed by a parenthesised list of title, album and year, each
     * only when non-empty, then the URI when the item shows it. Example: title Jazz FM, empty
     * album, year 1999 gives "Jazz FM (Jazz FM, 1999)". A null item still goes through the
     * listening_to format, with an empty argument.
     */
    private String formatNowPlaying(AudioItem item) {
        String txt = "";

        if (item != null) {
            txt = item.getTitle();
            if (txt == null || txt.length() == 0) {
                final String fn = item.getUri();
                if (fn != null && fn.length() > 0) {
                    txt = item.getUri();
                } else {
                    txt = "";
                }
            } else {
                final String title = item.getTitle();
                final String album = item.getAlbum();
                final String year = item.getYear();
                boolean gotInfo = false;
                if (title != null && title.length() > 0) gotInfo = true;
                if (album != null && album.length() > 0) gotInfo = true;
                if (year != null && year.length() > 0) gotInfo = true;
                if (gotInfo) {
                    txt += " (";
                    if (title != null && title.length() > 0) {
                        txt += title;
                        if (album != null && album.length() > 0) {
                            txt += ", " + album;
                        }
                        if (year != null && year.length() > 0) {
                            txt += ", " + year;
                        }
                    } else if (album != null && album.length() > 0) {
                        txt += album;
                        if (year != null && year.length() > 0) {
                            txt += ", " + year;
                        }
                    } else if (year != null && year.length() > 0) {
                        txt += year;
                    }
                    txt += ")";
                }
                if (item.showsUri()) {
                    if (txt.length() > 0) {
                        txt += " ";
                    }
                    txt += item.getUri();
                }
            }
        }

        txt = getString(R.string.listening_to, txt);

        return txt;
    }

    /**
     * Sends playlist item i to SetRingtoneService as a ringtone, notification or alarm sound. It
     * needs mounted external storage, a playlist, a valid index and a non-live item, and a
     * ringtone also needs a phone; each failed check shows a long toast instead. getTypeLabel
     * throws for types other than the three RingtoneManager ones, so only those may be passed
     * here.
     */
    private void setAsSound(int i, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;

                // An invalid index leaves item null, which leads to the could-not-get-item toast.
                if (playlist.isValidIndex(i)) {
                    item = playlist.getItem(i);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(Radio89531.this,
                                getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (hasPhone() || (type != RingtoneManager.TYPE_RINGTONE)) {
                        Intent intent = new Intent(Radio89531.this, SetRingtoneService.class);

                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());

                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);

                        startService(intent);
                    } else {
                        Toast.makeText(Radio89531.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Radio89531.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio89531.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio89531.this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist with acceptableAge as the maximum
     * age in milliseconds; the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast. onCreate passes 0 while track info is showing or pending and 24 hours otherwise,
     * and onRestart passes 24 hours.
     */
    private void loadPlaylist(final long acceptableAge) {

        final Intent loadServiceIntent = new Intent(
                "com.mivorio.dev260045.app448077.Radio89531.PlaylistManager.action.LOAD",
                null, this, Radio89531_PlaylistManager.class);

        loadServiceIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                PLAYLIST_JSON_FILENAME);

        loadServiceIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS",
                acceptableAge);

        startService(loadServiceIntent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist,
     * then restores the scroll position saved by savePlaybackState, index and pixel offset
     * defaulting to 0. On the first load after a fresh start it starts track 0 when the service is
     * idle, or when it is not playing and holds a different playlist.
     */
    void refreshList(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89531));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
            if (settings != null) {
                final int index = settings.getInt(LIST_INDEX, 0);
                final int top = settings.getInt(LIST_TOP, 0);

                getListView().setSelectionFromTop(index, top);
            }

            if (firstLoad && playlist != null && audioService != null) {
                final boolean listContainsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                final boolean playStopped = !audioService.isPlaying();
                final boolean restartNow = audioService.isIdle();
                final boolean shouldRestart = restartNow || (playStopped && !listContainsPlaying);

                if (shouldRestart) {
                    playTrack(0);
                }
                // Cleared only inside this block, so the restart decision is made at most once per
                // fresh start; if the service was not yet bound, a later call can still make it.
                firstLoad = false;
            }
        }
    }

    /**
     * Clears the pending fetch and posts PlayTrackRunnable with the item and metadata to the UI
     * thread; once cleared, onSaveInstanceState no longer records a pending fetch.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        infoTask = null;
        pendingTrackItem = null;

        if (uiHandler != null) {
            uiHandler.post(new PlayTrackRunnable(this, item, metadata));
        }
    }

    /**
     * Fills the fields shown by the track info dialog. With real metadata, not null and not the
     * shared empty instance compared by reference, the title gains the song title after two line
     * breaks and a status block lists online or offline, current and unique listeners, peak,
     * maximum and bitrate, one per line. Otherwise the status block is empty. Artist, album and
     * year are set to empty here, so onPrepareDialog hides those rows.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String newline = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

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

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * True when the cache service is bound and the local path it gives for the URI exists as a
     * file; false for a null or empty URI or without the service.
     */
    boolean isCached(final String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Points the service at newPlaylist while keeping its place. When the service's playlist is
     * not equal to this.playlist, its position is carried over only if it describes the same list
     * as newPlaylist; if it describes another list, the method returns without touching the
     * service. When the service has a playlist and the method did not return early, its playback
     * state is copied into newPlaylist before the hand-over.
     */
    void syncServicePlaylist(final Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service playlist's index is kept while its item still matches the
                    // service's current item; otherwise the current item is looked up in
                    // newPlaylist, first as an item and then by URI. Example: service index 3 no
                    // longer matches and the current item sits at 5 in newPlaylist, so 5 becomes
                    // current.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem trackItem = audioService.getCurrentItem();

                        if (trackItem != null) {
                            index = newPlaylist.indexOf(trackItem);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(trackItem.getUri());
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
     * Applies the mode to the service and to the playlist where they exist, stores its name under
     * REPEAT_PREF and shows msg as a toast when it is non-empty. The repeat indicator in onClick
     * reads that stored name to choose the next mode.
     */
    private void setRepeatMode(final RepeatMode mode, final String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor settingsEditor = settings.edit();

            if (settingsEditor != null) {
                settingsEditor.putString(REPEAT_PREF, mode.name());

                // commit writes synchronously, so the stored mode is in place before the next
                // repeat click reads it.
                settingsEditor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * True for a non-null value that differs from lastMetadataHtml; onPrepareDialog passes a
     * stream URI here to decide between fetching metadata and posting empty metadata.
     */
    boolean isNewMetadataHtml(final String html) {
        return html != null && !html.equals(lastMetadataHtml);
    }

    /**
     * Shows either the play or the pause button. playing counts only while the service plays this
     * activity's playlist, so playback of another list shows the play button. Both buttons are
     * found on first use and cached.
     */
    void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingPlaylist();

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
     * Starts track i: marks it current, hands the playlist to the service, turns auto-resume off
     * and starts the play action with TRACK_INDEX i. Nothing happens when the adapter row is null
     * or no service is bound. Without a binding it binds with the same intent; otherwise the
     * now-playing display is refreshed at once.
     */
    private void playTrack(final int i) {
        if (playlist != null) {
            playlist.setCurrentIndex(i);
        }

        final AudioItem item = (AudioItem) getListAdapter().getItem(i);

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoResume(false);

                final Intent playServiceIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());

                playServiceIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
                        i);

                startService(playServiceIntent);

                // Clearing the cached title view makes updateNowPlaying look it up again and set
                // the new title.
                trackTitleView = null;

                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(playServiceIntent, audioServiceConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Reuses a single short toast and replaces its text rather than creating a toast on each call;
     * null or empty messages are ignored.
     */
    private void showToast(final String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Radio89531.this, "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Sets shuffle or sequential on the activity playlist and on the service's playlist, which may
     * be a separate object, then stores the name under PLAYLIST_PREF and shows msg when non-empty.
     */
    private void setPlaylistMode(PlaylistMode mode, final String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        final Playlist svcPlaylist = audioService != null
                ? audioService.getPlaylist()
                : null;

        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(mode);
        }

        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        if (settings != null) {
            final SharedPreferences.Editor settingsEditor = settings.edit();

            if (settingsEditor != null) {
                settingsEditor.putString(PLAYLIST_PREF, mode.name());

                settingsEditor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Label for a RingtoneManager type, used in toast messages; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Finds the time view on first use; if there is no such view the text is dropped.
     */
    void setTimeText(final String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the receiver's no-track comparison
     * and the saved state follow the intended title.
     */
    final void setTrackTitle(String txt) {
        statusText = txt;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(txt);
        }
    }

    /**
     * Builds a named playlist without the track arrays, which travel in the intent as resource
     * ids, publishes it as the manager's current playlist and asks the manager to expand it and
     * save the result to the JSON file. The refresh spinner runs until the EXPANDED or ERROR
     * broadcast. If the builder returns null, a toast is shown and the list is refreshed with the
     * existing playlist.
     */
    final void expandPlaylist() {
        final Intent expandServiceIntent = new Intent(
                "com.mivorio.dev260045.app448077.Radio89531.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Radio89531_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);

        Playlist newPlaylist = builder.setName("Radio89531/radio_playlist_448077_260045_89531")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();

        if (newPlaylist != null) {
            // The playlist manager receiver later reads the expanded playlist back from this same
            // static slot.
            Radio89531_PlaylistManager.setCurrentPlaylist(newPlaylist);

            expandServiceIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89531_track_files);
            expandServiceIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89531_track_titles);
            expandServiceIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89531_track_descriptions);
            expandServiceIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89531_track_types);

            expandServiceIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                    PLAYLIST_JSON_FILENAME);

            expandServiceIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(expandServiceIntent);

            showRefreshProgress();
        } else {
            Toast.makeText(Radio89531.this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            refreshList(getListView());
        }
    }

    /**
     * Lookup order is the activity playlist, then the service, then the name stored under
     * PLAYLIST_PREF; SEQUENTIAL when nothing is stored or the stored name is not a PlaylistMode
     * constant.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
                final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
                final String saved = settings != null ? settings.getString(PLAYLIST_PREF, null) : null;
                if (saved != null) {
                    try {
                        mode = PlaylistMode.valueOf(saved);
                    } catch (IllegalArgumentException exc) {
                        mode = PlaylistMode.SEQUENTIAL;
                    }
                }
            }
        }

        return mode;
    }

    /**
     * Starting point of the repeat cycle when no valid REPEAT_PREF is stored.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Stores the first visible row and its top offset in pixels for refreshList, plus the
     * playlist's playback state name and current index when a playlist exists. Example: row 7
     * scrolled 12 pixels above the top of the list is saved as index 7 and top -12.
     */
    private void savePlaybackState() {
        final ListView listView = getListView();
        final int index = listView.getFirstVisiblePosition();
        final View vi = listView.getChildAt(0);
        final int top = (vi == null) ? 0 : vi.getTop();
        final SharedPreferences settings = getPreferences(Activity.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                settingsEditor.putInt(LIST_INDEX, index);
                settingsEditor.putInt(LIST_TOP, top);
                if (playlist != null) {
                    settingsEditor.putString(PLAYER_STATE_PREF, playlist.getPlaybackState().name());
                    settingsEditor.putInt(CURRENT_TRACK_PREF, playlist.getCurrentIndex());
                }
                settingsEditor.commit();
            }
        }
    }

    /**
     * True only when both exist and the service's playlist describes the same list; the receiver
     * and the button logic gate player feedback on this.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null
                ? playlist.isSamePlaylist(audioService.getPlaylist())
                : false;
    }

    /**
     * Stops the timer and makes the time visible again in case the blink left it hidden; does
     * nothing until the time view has been found.
     */
    void stopBlinking() {
        if (updateTimer != null && timeCurrentView != null) {
            updateTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (updateTimer != null) {
            updateTimer.start();
        }
    }

    /**
     * Zeroes the seek bar and the time, finding the seek bar on first use; onStop clears seekBar,
     * so it is looked up again here.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

    /**
     * A missing TelephonyManager counts as having a phone, so only a device reporting
     * PHONE_TYPE_NONE is refused ringtones.
     */
    private boolean hasPhone() {
        boolean rv = false;

        final TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        if (telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            rv = true;
        }

        return rv;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The text is the service's now-playing text, skipped
     * when it is the no-track string, plus the URI for items that show it; without a current
     * service track it formats the playlist's current item; if the text is still empty it names
     * the app title from the action bar.
     */
    private Intent createShareIntent() {
        String nowText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowText = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.showsUri()) {
                    if (nowText.length() > 0) {
                        nowText += " ";
                    }

                    nowText += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowText = formatNowPlaying(playlist.getCurrentItem());
        }

        if (nowText.length() == 0) {
            nowText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowText);

        return intent;
    }

    /**
     * The refresh item may not exist yet when a refresh starts, because the menu is built later.
     * In that case startProgressWhenReady stays true so onCreateOptionsMenu can show the spinner once
     * the item is found. The flag is false whenever the spinner is already on screen.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clearing the flag as well cancels a spinner that was still waiting for the menu to be built.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        startProgressWhenReady = false;
    }

    /**
     * Refreshes the elapsed time, the buttons and, only when the title view is not cached, the
     * title for this activity's playlist; a position of -1 shows as 0:00. While the service is
     * playing it posts timeUpdater to run one second later on the time view.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            if (isPlayingPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    boolean playingNow = audioService.isPlaying();

                    if (playingNow && timeCurrentView != null) {
                        timeCurrentView.postDelayed(timeUpdater, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Publishes this activity's playlist through the manager's static slot, then starts the SAVE
     * action naming the JSON file.
     */
    final void savePlaylist() {
        final Intent saveServiceIntent = new Intent(
                "com.mivorio.dev260045.app448077.Radio89531.PlaylistManager.action.SAVE",
                null, this, Radio89531_PlaylistManager.class);

        saveServiceIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                PLAYLIST_JSON_FILENAME);

        Radio89531_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveServiceIntent);
    }

    @Override
    public void onBackPressed() {
        // ActivityHooks sees the back press before the superclass handles it.
        ActivityHooks.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Maps the control buttons to service actions. Play hands the playlist to the service and
     * starts the play action with the playlist's current index, 0 without a playlist. Previous and
     * next go to the service only while it plays this playlist; otherwise they move the local
     * current index and redraw the list. The shuffle box toggles between sequential and shuffle,
     * and the repeat box steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    final Intent playServiceIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());

                    int index = 0;

                    if (playlist != null) {
                        index = playlist.getCurrentIndex();
                    }

                    playServiceIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
                    playServiceIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);

                    startService(playServiceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    final Intent pauseServiceIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());

                    startService(pauseServiceIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    final Intent stopServiceIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());

                    startService(stopServiceIntent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    final Intent prevServiceIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());

                    startService(prevServiceIntent);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio89531.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    final Intent nextServiceIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());

                    startService(nextServiceIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio89531.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode m = getPlaylistMode();

                if (m == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The cycle starts from the stored REPEAT_PREF name rather than the playlist, so
                // it follows the last mode set here or in the options menu; a missing or invalid
                // name counts as OFF.
                RepeatMode mode = getDefaultRepeatMode();
                final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
                final String saved = settings != null ? settings.getString(REPEAT_PREF, null) : null;
                if (saved != null) {
                    try {
                        mode = RepeatMode.valueOf(saved);
                    } catch (IllegalArgumentException exc) {
                        mode = getDefaultRepeatMode();
                    }
                }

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
     * The item id holds the row's list position, so listOffset plus the id is the playlist index.
     * Groups 1 to 4 and 6 come from onCreateContextMenu; groups 11 to 19 run cache download,
     * cancel, play, pause, stop and cache actions on the same index. Handled groups return true,
     * while an unknown group goes to the superclass and an id of -1 is also left to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled;

        if (itemId != -1) {
            final int i = listOffset + itemId;

            switch (item.getGroupId()) {
                case RINGTONE_CONTEXT_MENU_GROUP:
                    if (ringtoneEnabled) {
                        setAsSound(i, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_CONTEXT_MENU_GROUP:
                    if (notificationSoundEnabled) {
                        setAsSound(i, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_CONTEXT_MENU_GROUP:
                    if (alarmSoundEnabled) {
                        setAsSound(i, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_CONTEXT_MENU_GROUP:
                    if (shareEnabled) {
                        // Sharing a row describes that row's item, not what the service is
                        // playing.
                        Intent intent;

                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(i);

                            if (trackItem != null) {
                                String nowText = formatNowPlaying(trackItem);

                                if (nowText.length() == 0) {
                                    nowText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeStyle));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowText);
                            } else {
                                Toast.makeText(Radio89531.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(Radio89531.this,
                                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case AUDIO_INFO_CONTEXT_MENU_GROUP:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(i);

                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();

                            // The item is held in pendingTrackItem; onPrepareDialog for the
                            // progress dialog starts the metadata fetch from it.
                            pendingTrackItem = trackItem;

                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    // download into the cache and play when done
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(i);

                        // Only cacheable, non-live items are downloaded; with the cache service
                        // bound the call is direct, otherwise a DOWNLOAD intent carrying the URI
                        // and AUTOPLAY true starts the service.
                        if (trackItem != null && trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, true);
                            } else {
                                final Intent downloadIntent = new Intent(
                                        "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
                                        trackItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);

                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    // download into the cache only
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(i);

                        // Same checks as group 11, but the request is sent with autoplay off.
                        if (trackItem != null && trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(trackItem.getUri(), false, false);
                            } else {
                                final Intent downloadIntent = new Intent(
                                        "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);

                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
                                        trackItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);

                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // A cancel needs the cache service to be bound; otherwise nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem = playlist.getItem(i);

                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(i);
                    break;
                case 15:
                    playTrack(i);
                    break;
                case 16:
                    // Pause applies only when row i is the current track of the playlist the
                    // service holds.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);

                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    // Stop follows the same rule as pause: row i must be the current track of the
                    // service's playlist.
                    if (audioService != null && playlist != null
                            && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);

                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    // Group 18 needs the cache service to change anything; without it and without
                    // row i playing, removed stays false and the list is not redrawn.
                    if (audioService != null && playlist != null) {
                        boolean removed;

                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i)) {
                            // release the player before its file is removed
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();

                            if (audioCacheService != null) {
                                audioCacheService.setPriority(playlist.getItemUri(i), 0);
                            }

                            removed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPriority(playlist.getItemUri(i), 0);

                            removed = true;
                        } else {
                            removed = false;
                        }

                        // The list is redrawn only after a priority change so the rows show the
                        // new cache state.
                        if (removed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(i);

                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(trackItem.getUri());
                            } else {
                                final Intent deleteIntent = new Intent(
                                        "com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);

                                deleteIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
                                        trackItem.getUri());

                                startService(deleteIntent);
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
     * Inflates the list layout and the control stub, wires the buttons and action bar, then gets a
     * playlist in one of three ways. With the manager already loading or expanding it only
     * restores flags and the spinner; for an expandable playlist it requests a load; otherwise it
     * builds the playlist from the resource arrays and shows it at once. Saved instance state
     * restores the track info fields, the title and the refresh flags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub v = (ViewStub) findViewById(R.id.music_controls);
        if (v != null) {
            v.setLayoutResource(R.layout.radio_controls);

            // With NO_ID the inflated controls keep the id from their own layout.
            v.setInflatedId(View.NO_ID);
            View inflatedControls = v.inflate();
            if (inflatedControls == null) {
                v.setVisibility(View.GONE);
            } else {
                final TextView titleText = (TextView) inflatedControls.findViewById(R.id.track_title);

                if (titleText != null) {
                    try {
                        final int titleTextColor = ColorParser.parseColor("#bebebe");

                        titleText.setTextColor(titleTextColor);
                    } catch (IllegalArgumentException exc) {
                        // keep the default text color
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

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.resolve(this, "classic"));

            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();

        // Registering the list routes long presses to onCreateContextMenu.
        this.registerForContextMenu(listView);

        final View frosting = findViewById(R.id.background_frosting);

        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        boolean keepTrackInfo;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastMetadataHtml = savedInstanceState.getString("LastBad7Html");

            String oldHtml = "got mLastBad7Html: " + lastMetadataHtml;

            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // A pending fetch counts like a showing dialog, so the load below is sent with a
            // maximum age of 0.
            keepTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            keepTrackInfo = false;
        }

        // Only a fresh start may auto-play in refreshList.
        firstLoad = savedInstanceState == null;

        // While the manager is already busy no new request is sent; its result comes back through
        // the receiver registered in onStart.
        if (!Radio89531_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89531_track_types,
                    R.array.Radio89531_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Example: 24 hours converts to 86,400,000 milliseconds.
                loadPlaylist(!showingTrackInfo && !keepTrackInfo
                        ? TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS) : 0);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);

                playlist = builder.setName("Radio89531/radio_playlist_448077_260045_89531")
                        .setResources(this, R.array.Radio89531_track_files,
                                R.array.Radio89531_track_titles,
                                R.array.Radio89531_track_descriptions,
                                R.array.Radio89531_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();

                refreshList(listView);
            }
        } else {
            // After recreation these flags came from the bundle, so they are recomputed only on a
            // fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89531_track_types,
                        R.array.Radio89531_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio89531_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ViewHelper.setup(this);

        final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds items only for a valid playlist index. Each item uses the list position as its id,
     * which onContextItemSelected turns back into an index with listOffset, and the ringtone item
     * also needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int i = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i)) {
            AudioItem item = playlist.getItem(i);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                menu.add(AUDIO_INFO_CONTEXT_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhone()) {
                menu.add(RINGTONE_CONTEXT_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(NOTIFICATION_CONTEXT_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(ALARM_CONTEXT_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(SHARE_CONTEXT_MENU_GROUP, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds each dialog once per id; onPrepareDialog fills them each time they are shown, and the
     * info dialog's view is kept in trackInfoView for that.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);

                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                        .setOnCancelListener(new DismissCancelListener(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelTaskListener(this));

                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the radio menu, giving the share provider a fresh share intent or removing the
     * share item, then adds the default menu. The refresh item is kept only when needRefreshAction
     * is set, and a spinner deferred by showRefreshProgress starts here once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);

                    Intent intent = createShareIntent();

                    shareProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;

            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch and drops the service reference and the album art images; the
     * service and cache unbinding happens in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService s = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;

        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * A tap plays the row at listOffset plus the position; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int i = listOffset + position;

        if (i >= 0) {
            playTrack(i);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles stop, refresh, share, shuffle, repeat and go-to-current items, then passes anything
     * unhandled to ActionBarHelper and the superclass. The shuffle items leave handled false, so
     * they also reach those fallbacks, and the repeat items count as handled only when a playlist
     * exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        final int id = item.getItemId();

        if (id == R.id.stop) {
            if (audioService != null) {
                final Intent stopServiceIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());

                startService(stopServiceIntent);
            }

            handled = true;
        } else if (id == R.id.refresh) {
            // Save state before trying to get updated playlists
            savePlaybackState();

            // The scroll position and state were saved first because expansion replaces the
            // playlist shown in the list.
            expandPlaylist();

            handled = true;
        } else if (id == R.id.share) {
            Intent intent = createShareIntent();

            startActivity(intent);

            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);

                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);

                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);

                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                final AudioService svc = audioService;
            }

            Toast.makeText(Radio89531.this,
                    R.string.no_current_track, Toast.LENGTH_LONG).show();

            handled = true;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item) ? true : handled;
        }

        return handled;
    }

    /**
     * Saves the scroll position and playback state whenever the activity pauses and clears the
     * flag set by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();

        savePlaybackState();

        retainingConfig = false;
    }

    /**
     * For the info dialog it sets the title, or a no-title message, and shows each of artist,
     * album, year, status and description with its heading and divider only when the text is
     * non-empty, hiding all three views otherwise. For the progress dialog it starts the fetch for
     * pendingTrackItem: live streams use MetadataTask2, assets open a file descriptor for
     * MetadataLoadTask, and other items use MetadataTask3.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View headingView = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // The scroll runnable is posted so it runs after the view has been
                            // laid out with the new text.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = pendingTrackItem;

            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // A URI that is null or equal to lastMetadataHtml gets empty metadata at once
                    // instead of a fetch.
                    if (isNewMetadataHtml(item.getUri())) {
                        pendingTrackItem = item;

                        TrackCallback cb = new TrackCallback(this, item);

                        MetadataTask2 task = new MetadataTask2(cb);

                        infoTask = task;

                        task.execute(item.getUri());
                    } else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = item;

                    TrackInfoCallback cb = new TrackInfoCallback(this, item);

                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(cb);

                        infoTask = task;

                        try {
                            final String fn = item.getUri();
                            String assetPath = fn;
                            final String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder radio and file a.mp3 give the asset path
                            // radio/a.mp3; a null or empty folder leaves the file name as the
                            // path.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                assetPath = audioFolder + "/" + fn;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(assetPath);

                            task.execute(afd);
                        } catch (IOException ex) {
                            // If the asset cannot be opened, the pending state is cleared and
                            // ShowTrackInfoRunnable is posted for the item instead.
                            ex.printStackTrace();

                            infoTask = null;
                            pendingTrackItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataTask3 task = new MetadataTask3(cb);

                        infoTask = task;

                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item the error runnable is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new ShowTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * When the activity comes back, an expandable playlist is refreshed according to the manager's
     * stored status: EXPANDED leads to a new expansion, SAVED to a load accepting data up to 24
     * hours old, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus ps = Radio89531_PlaylistManager.readStatus(this);

            if (ps == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (ps == PlaylistStatus.SAVED) {
                loadPlaylist(TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is held until onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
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

    /**
     * Marks that a configuration change is retaining state; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the pending item, the track info fields and dialog scroll
     * offset, the refresh flags and the title under the keys onCreate and onRestoreInstanceState
     * read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();

        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastMetadataHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog scroll offset is stored only while the dialog is showing; otherwise onCreate
        // reads the default 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();

                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the playback mode, binds the audio service unless bound or binding, registers each of
     * the three receivers once with its action filter, binds the cache service, then refreshes
     * now-playing state and resumes blinking if the player is paused on this playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // The binding flag stops a second bind while the first connection is still pending.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            final Intent serviceIntent = new Intent("com.mivorio.dev260045.app448077.audio.action.START",
                    null, this, AudioService.class);

            serviceIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);

            bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio89531$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Radio89531$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.Radio89531.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89531.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89531.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89531.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89531.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio89531$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Bound on each start without a flag check and paired with the unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);


        // If audioService is still null here, updateNowPlaying changes nothing.
        updateNowPlaying();
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.getState() == PlaybackState.Paused) {
                startBlinking();
            }
        }
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is saving or expanding,
     * cancels the cache sync task, stops the blink timer, unbinds the audio service when bound,
     * unregisters the three receivers, unbinds the cache service and drops the cached title view
     * and seek bar.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio89531_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (updateTimer != null) {
            updateTimer.stop();
        }

        // Both flags are reset so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            // Setting each receiver to null lets onStart register a new one next time.
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        unbindService(cacheServiceConnection);
        cacheServiceBound = false;


        trackTitleView = null;

        // seekBar stays null until resetProgress finds it again, so until then position broadcasts
        // update only the time text.
        seekBar = null;

        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService s = audioService;
    }
}
