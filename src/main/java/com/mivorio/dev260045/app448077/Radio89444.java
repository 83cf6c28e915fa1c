/*
 * Runs a list screen for a radio playlist. It shows the tracks in a ListView, binds to
 * AudioService for playback and to AudioCacheService for downloads, and sends intents through
 * startService to Radio89444_PlaylistManager to load, expand or save the playlist as a JSON file.
 * Results come back later as broadcasts. The inner receivers catch them, replace the playlist
 * field, push it into the audio service and refresh the adapter. Bindings and receivers are set up
 * in onStart and removed in onStop, so the service fields can be null at many points and most
 * methods check them first. Shuffle and repeat choices persist in shared preferences, where later
 * reads find them.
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

/**
 * Acts as the click listener for the transport buttons, which onCreate wires up.
 * SherlockListActivity supplies getListView and getListAdapter, which the playlist code uses
 * throughout.
 */
public class Radio89444 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog. Only their distinctness
     * matters, because each is matched in a switch.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Context menu groups
    private static final int CONTEXT_RINGTONE = 1;
    /**
     * onCreateContextMenu adds each menu item with one of these values as its group and the raw
     * list position as its item id. onContextItemSelected then switches on the group to pick the
     * action and uses the item id as the row.
     */
    private static final int CONTEXT_NOTIFICATION = 2;
    private static final int CONTEXT_ALARM = 3;
    private static final int CONTEXT_SHARE = 4;
    private static final int CONTEXT_TRACK_INFO = 6;
    /**
     * onContextItemSelected has branches for the download, queue, cancel, start, play, pause,
     * stop, clear-queue and delete groups, which act on any menu item that carries them.
     */
    private static final int CONTEXT_DOWNLOAD = 11;
    private static final int CONTEXT_QUEUE = 12;
    private static final int CONTEXT_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_START = 14;
    private static final int CONTEXT_PLAY = 15;
    private static final int CONTEXT_PAUSE = 16;
    private static final int CONTEXT_STOP = 17;
    private static final int CONTEXT_CLEAR_QUEUE = 18;
    private static final int CONTEXT_DELETE = 19;

    private static boolean debugEnabled = true;
    /**
     * True while the track-info dialog is meant to be on screen. onPrepareDialog fills the dialog
     * only when this is set. It survives recreation through the saved state, and when it is true
     * onCreate loads the playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * setTrackInfo fills these texts and onPrepareDialog reads them to build the dialog. They are
     * also written to and read back from the saved state under matching keys, so the dialog can be
     * redrawn after the activity is recreated.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track-info dialog. onSaveInstanceState takes it from the dialog's
     * scroll view only while the dialog is showing, and onCreate reads it back with 0 as the
     * default.
     */
    int trackInfoScrollY;
    /**
     * Item whose track info is being fetched. The track-info context action sets it before showing
     * the progress dialog, and onPrepareDialog takes it from here to start the fetch.
     * showTrackInfo and onDestroy clear it. It is parceled into the saved state as
     * "GettingTrackInfo", and onCreate uses that entry to tell whether a fetch was in progress.
     */
    AudioItem pendingItem;
    /**
     * isNewUrl compares a live stream's uri against this value. When they match, the metadata
     * request is skipped and empty metadata is shown. Because the field is volatile, a write from
     * any thread is seen by later reads.
     */
    volatile String lastBadUrl;
    /**
     * Metadata task started by onPrepareDialog. onDestroy cancels it with interrupt set, and
     * showTrackInfo or a failed asset open drops the reference.
     */
    Cancelable currentTask;
    /**
     * Replaced on every STATE_CHANGED broadcast, which cancels the previous task first. onStop
     * cancels it and clears the field.
     */
    private CacheRefreshTask3 cacheRefreshTask;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means "not yet resolved". onCreate looks up the theme only while the value is still -1.
     */
    int themeId = -1;

    /**
     * Chooses where the playlist comes from. When true, the manager service loads, expands and
     * saves it asynchronously. When false, onCreate builds it straight from the resource arrays.
     * onRestart and onStop act only when it is true.
     */
    private boolean playlistExpandable;
    /**
     * True only after a fresh create (no saved state). refreshList consumes it once to decide
     * whether to start track 0, then sets it to false.
     */
    boolean needsSync;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * ListView scroll state. onSaveInstanceState captures it, onRestoreInstanceState reads it
     * back, and onResume applies it once and then clears it, so it is not applied again.
     */
    private Parcelable listState;
    /**
     * Refresh action item, held only while the options menu contains it. It is null before the
     * menu is created and when needRefreshAction is false.
     */
    private MenuItem refreshItem;
    /**
     * Records that a refresh spinner was requested before refreshItem existed. onCreateOptionsMenu
     * replays it once the item is found. It is saved across recreation as
     * "StartProgressWhenActionReady".
     */
    private boolean progressPending;
    private boolean needRefreshAction;
    /**
     * Added to every list position (row clicks, context menu) to turn it into a playlist index.
     */
    private int indexOffset;

    Playlist playlist;
    CacheStore playlistLoader;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView coverView;
    /**
     * Replaced in onStart with the value from PodcastPreferences.getPlaybackMode.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Last text passed to setTrackTitle. It is saved and restored so the title line survives
     * recreation. The Stopped and now-playing handlers compare it with the no_track string to
     * decide whether to blank the title.
     */
    String statusText;
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private Toast toast = null;
    /**
     * serviceBound and cacheServiceBound decide whether onStop unbinds. bindRequested stops
     * onStart or playTrack from calling bindService a second time before the connection reports
     * back. onStop clears both flags together.
     */
    boolean cacheServiceBound;
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Feature switches for the context menu. Ringtone, notification and alarm start false, so
     * those entries are neither added nor acted on. Share starts true. shareVisible decides
     * whether the share action provider stays in the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;
    boolean blinkVisible = false;
    AudioCacheService audioCacheService;
    /**
     * Built with the no-argument constructor during activity construction, so it is bound to that
     * thread's looper. Runnables posted to it from task callbacks run there.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation taken once at the end of onCreate.
     */
    private int rotation = -1;
    private ServiceConnection audioConnection = new RadioServiceConnection(this);
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    /**
     * Started when playback is Paused (in onStart, after a playlist load, and on a Paused
     * broadcast). It is stopped on Playing, Stopped and Preparing broadcasts and in onStop.
     */
    RepeatingTask progressTicker = new RepeatingTask(new BlinkRunnable4(this));
    /**
     * Posted to currentTimeView with a 1000 ms delay by updatePlaybackUi whenever the service
     * reports it is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable4(this);

    /**
     * Checks its conditions in order and shows a toast for the first one that fails: no mounted
     * external storage, no playlist, an invalid index, a live stream, or a ringtone request on a
     * device without a phone. Notification and alarm types skip the phone check. The work itself
     * is done by SetRingtoneService, which gets the item, the playlist folder and the
     * RingtoneManager type as extras. Its outcome comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtoneFromItem(int index, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(Radio89444.this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (hasPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(Radio89444.this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    } else {
                        Toast.makeText(Radio89444.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Radio89444.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio89444.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio89444.this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings for the error toasts. Any
     * other value throws IllegalArgumentException. The shown callers pass only the three
     * constants.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String s;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            s = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            s = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            s = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return s;
    }

    /**
     * maxAgeMillis is sent to the manager as MAX_AGE_MILLISECS.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // The manager answers with PLAYLIST_LOADED, which installs the playlist, or
        // PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver call expandPlaylist. The same
        // file name is used for saving and expanding, so all three actions work on one JSON file.
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.action.LOAD", null, this,
                Radio89444_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89444_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Clears pendingItem and currentTask before anything else, so a later onSaveInstanceState or
     * onPrepareDialog does not start the same fetch again. The item and metadata are then passed
     * to a DeferredPlaybackRunnable posted on the handler, so it runs on a later turn of the
     * handler's looper, not inside the current callback.
     */
    void showTrackInfo(AudioItem item, StreamMetadata streamMetadata) {
        pendingItem = null;
        currentTask = null;
        if (handler != null) {
            handler.post(new DeferredPlaybackRunnable(this, item, streamMetadata));
        }
    }

    // Fills the track info fields from the item and, when available, the stream's metadata.
    void setTrackInfo(AudioItem item, StreamMetadata streamMetadata) {
        // StreamMetadata.empty() is compared by identity, so only that exact instance (or null)
        // counts as "no metadata". With metadata, a song title is added below the item title after
        // a blank line. For example, "Jazz FM" and "Blue Train" become "Jazz FM", an empty line,
        // then "Blue Train".
        if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (streamMetadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines joined by the platform line separator: online or offline (any
            // nonzero status counts as online), current and unique listeners, peak listeners,
            // maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(streamMetadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(streamMetadata.getCurrentListeners()),
                            Integer.valueOf(streamMetadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(streamMetadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(streamMetadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(streamMetadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always reset to empty, so onPrepareDialog hides those three
        // sections. Only the title, stream and description sections can show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // True when the cache service holds a downloaded file for the given uri.
    boolean isCached(String uri) {
        // Returns false when the cache service is not bound or the uri is null or empty. Otherwise
        // the answer depends only on whether a file exists at the local path the service maps the
        // uri to.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist (these may be the
     * same object). It then stores the mode's enum name under PLAYLIST_MODE, and getPlaylistMode
     * reads that key before anything else. commit writes synchronously, so a read right after sees
     * the new value. A toast appears only for a non-empty message, so the menu path, which passes
     * null, stays silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Same pattern as setPlaylistMode, for the repeat mode. It sets the service and the playlist,
     * then stores REPEAT_MODE, which the repeat indicator reads to choose the next mode in its
     * cycle.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // The service gets this playlist before the play intent is sent, so the index refers
            // to this list. With no playlist the index sent is 0.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this playlist, the service moves to the previous
                // track. Otherwise only the local cursor moves and the adapter redraws, without
                // starting playback. The next button below follows the same rule, with
                // AdvanceReason.MANUAL.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Reads the current mode through getPlaylistMode. SEQUENTIAL becomes SHUFFLE, and
                // any other mode becomes SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from the stored
                // name. A missing entry counts as OFF. A stored name that is not a RepeatMode
                // constant makes valueOf throw IllegalArgumentException.
                SharedPreferences repeatPrefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                        Context.MODE_PRIVATE);
                String repeatName = repeatPrefs != null ? repeatPrefs.getString("REPEAT_MODE", null) : null;
                RepeatMode repeatMode = repeatName != null ? RepeatMode.valueOf(repeatName) : RepeatMode.OFF;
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
     * Keeps one Toast and changes its text, so quick successive messages replace each other
     * instead of queueing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * position is used both as the playlist index and as the adapter position. The service's
     * auto-resume is turned off before the play intent is sent. Setting trackTitleView to null
     * makes the next updatePlaybackUi fetch the now-playing text again. If the service is not
     * bound yet, the same intent is used to bind. Otherwise the UI is refreshed right away.
     */
    private void playTrack(int position) {
        if (playlist != null)
            playlist.setCurrentIndex(position);
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
                startService(intent);
                trackTitleView = null;

                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Chooses the share text in this order. First comes the service's now-playing text, wrapped in
     * listening_to, unless it is empty or equals no_track, followed by the item's uri when the
     * item shows it. Next comes the playlist's current item, formatted by buildNowPlayingText. If
     * the message is still empty, the app title from ActionBarHelper is used.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 &&
                    !nowPlaying.equals(getString(R.string.no_track)))
                message = getString(R.string.listening_to, nowPlaying);
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (message.length() > 0)
                    message += " ";
                message += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (message.length() == 0)
            message = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Formats a title with whichever of album, year and artist are non-empty, in that order,
     * inside parentheses. For example, title "Song", album "A", year "1999" and artist "B" give
     * "Song (A, 1999, B)", and a year alone gives "Song (1999)". The uri is appended after a space
     * when showsUri is true. Without a title, only the uri is used. The result is always wrapped
     * in listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String message = "";
        if (item != null) {
            String name = item.getTitle();
            if (name != null && name.length() > 0) {
                boolean haveAlbum = false;
                boolean haveYear = false;
                boolean haveTrack = false;

                String album = item.getAlbum();
                if (album != null && album.length() > 0)
                    haveAlbum = true;
                String year = item.getYear();
                if (year != null && year.length() > 0)
                    haveYear = true;
                String track = item.getArtist();
                if (track != null && track.length() > 0)
                    haveTrack = true;

                message = name;
                if (haveAlbum || haveYear || haveTrack) {
                    message += " (";
                    if (haveAlbum) {
                        message += album;
                        if (haveYear)
                            message += ", " + year;
                        if (haveTrack)
                            message += ", " + track;
                    } else if (haveYear) {
                        message += year;
                        if (haveTrack)
                            message += ", " + track;
                    } else if (haveTrack) {
                        message += track;
                    }
                    message += ")";
                }
                if (item.showsUri()) {
                    if (message.length() > 0)
                        message += " ";
                    message += item.getUri();
                }
            } else {
                String description = item.getUri();
                if (description != null && description.length() > 0)
                    message = item.getUri();
            }
        }

        return getString(R.string.listening_to, message);
    }

    /**
     * Replaces the refresh item's view with an indeterminate progress layout. If the options menu
     * has not been created yet, it only sets progressPending, and onCreateOptionsMenu calls this
     * method again once refreshItem exists.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Restores the refresh item's normal view and clears any pending request, so a menu created
     * later does not show a spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Finds the time view on first use and caches it. Calls made before the controls layout exists
     * do nothing.
     */
    void setTimeText(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * The playlist is not sent in the intent. It is handed over through the manager's static
     * setCurrentPlaylist, which must happen before startService so the manager sees it. The file
     * name matches loadPlaylist and expandPlaylist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.action.SAVE", null, this,
                Radio89444_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89444_playlist.json");
        Radio89444_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands the new playlist to the audio service, keeping the service's current track where it matches.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing when either the service or the new playlist is null. When the service holds
        // an object different from the activity's playlist field and that playlist is not the same
        // as the new one, the service is left untouched. Otherwise the service's index is kept
        // when it still points at the service's current item. If not, the item is searched for in
        // the new playlist, first by item and then by uri.
        if (audioService != null && newPlaylist != null) {
            Playlist lastPlaylist = audioService.getPlaylist();
            if (lastPlaylist != null) {
                if (!lastPlaylist.equals(playlist)) {
                    if (!lastPlaylist.isSamePlaylist(newPlaylist))
                        return;
                    int index = lastPlaylist.getCurrentIndex();
                    if (index == -1 ||
                            !AudioItem.isSame(lastPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one the new playlist rejects, leaves the new playlist's
                    // own current index as it is.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state onto the new playlist, so its rows show the
                // right state. This is skipped when the service had no playlist, but the new
                // playlist is still handed to the service.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent inIntent) {
        super.onActivityResult(requestCode, resultCode, inIntent);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The menu item id is the raw list position from onCreateContextMenu, and indexOffset is added
     * to turn it into a playlist index. An id of -1, or a group with no case below, goes to the
     * superclass. The superclass result is returned only for those cases, and all handled groups
     * return true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();
        if (index != -1) {
            index += indexOffset;

            switch (item.getGroupId()) {
            case CONTEXT_RINGTONE:
                if (ringtoneEnabled)
                    setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case CONTEXT_NOTIFICATION:
                if (notificationEnabled)
                    setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case CONTEXT_ALARM:
                if (alarmEnabled)
                    setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
                break;
            case CONTEXT_SHARE:
                if (shareEnabled) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String message = buildNowPlayingText(audioItem);
                            if (message.length() == 0)
                                message = getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeId));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            // Only records the item and shows the progress dialog. The fetch itself starts in
            // onPrepareDialog for DIALOG_GETTING_TRACK_INFO, which reads pendingItem.
            case CONTEXT_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        pendingItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            case CONTEXT_START:
                playTrack(index);
                break;
            case CONTEXT_PLAY:
                playTrack(index);
                break;
            // Pause (and Stop below) act only when the service holds the same playlist and the
            // chosen row is its current index. Choosing any other row does nothing.
            case CONTEXT_PAUSE:
                if (audioService != null && playlist != null) {
                    boolean isCurrentService = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentIndex = isCurrentService && playlist.isCurrentIndex(index);
                    if (isCurrentService && isCurrentIndex) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case CONTEXT_STOP:
                if (audioService != null && playlist != null) {
                    boolean isCurrentService = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentIndex = isCurrentService && playlist.isCurrentIndex(index);
                    if (isCurrentService && isCurrentIndex) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // For the current track of the service's playlist, it releases the player and sets the
            // cache priority of the item's uri to 0. For any other row, only the priority is
            // reset, and only when the cache service is bound. The list is redrawn only if
            // something changed.
            case CONTEXT_CLEAR_QUEUE:
                if (audioService != null && playlist != null) {
                    boolean isCurrentService = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean isCurrentIndex = isCurrentService && playlist.isCurrentIndex(index);
                    boolean changed = false;
                    if (isCurrentService && isCurrentIndex) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null)
                            audioCacheService.setPriority(playlist.getItemUri(index), 0);
                        changed = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setPriority(playlist.getItemUri(index), 0);
                            changed = true;
                        }
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Download and Queue (below) differ only in their boolean. With the cache service
            // bound, it is passed as download's third argument. When unbound, the same value is
            // sent as the AUTOPLAY extra of a DOWNLOAD intent. Items that cannot be cached and
            // live streams are ignored.
            case CONTEXT_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                        boolean bound = audioCacheService != null;
                        if (bound) {
                            if (audioCacheService != null)
                                audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case CONTEXT_QUEUE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                        boolean bound = audioCacheService != null;
                        if (bound) {
                            if (audioCacheService != null)
                                audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service. When it is unbound, this choice does
            // nothing.
            case CONTEXT_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.getUri());
                }
                break;
            // Deletes directly through the bound cache service. Otherwise it sends a DELETE intent
            // with the uri, so the request still reaches the service.
            case CONTEXT_DELETE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        boolean bound = audioCacheService != null;
                        if (bound) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            }
                        } else {
                            Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Order matters here. The controls must be inflated from the stub before the buttons and track
     * title can be found. The saved state is read before the playlist source is chosen, because
     * the loading age depends on whether track info was showing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID, so the inflated view keeps the ids from its own layout.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) controls.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        // A color string the parser rejects throws IllegalArgumentException. That
                        // exception is swallowed, and the title keeps its layout color.
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7f333333);

        boolean gettingTrackInfo = false;
        // Restores the fields that onSaveInstanceState writes, under the same keys. A restored
        // status text is shown at once through setTrackTitle.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadUrl = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadUrl;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh launch asks refreshList to start playback. A recreated activity leaves the
        // service as it is.
        needsSync = savedInstanceState == null;

        // When the manager is idle, an expandable playlist is loaded asynchronously and
        // refreshList waits for the PLAYLIST_LOADED broadcast. A non-expandable one is built in
        // memory from the four resource arrays and shown at once. When the manager is busy, a
        // later broadcast delivers its result. On a fresh start only the flags are recomputed
        // here, and the spinner is shown while expanding.
        if (!Radio89444_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio89444_track_types,
                    R.array.Radio89444_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Uses a maximum age of 0 when the track-info dialog was showing or being fetched,
                // and 86400000L otherwise.
                long age = !showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L;
                loadPlaylist(age);
            } else {
                final PlaylistBuilder playlistExpander = new PlaylistBuilder(this);
                playlist = playlistExpander.setName("Radio89444/radio_playlist_448077_260045_89444").setResources(this,
                        R.array.Radio89444_track_files, R.array.Radio89444_track_titles,
                        R.array.Radio89444_track_descriptions, R.array.Radio89444_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89444_track_types,
                        R.array.Radio89444_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio89444_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ViewHelper.setup(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + indexOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhone())
                menu.add(CONTEXT_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(CONTEXT_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(CONTEXT_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * The framework calls this once per id, the first time showDialog is used with it, and calls
     * onPrepareDialog on every showing. That is why trackInfoView is kept here: onPrepareDialog
     * can refill the same view later.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog;
            progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DownloadCancelListener2(this));
            break;
        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok,
                            new ProgressDismissListener2(this))
                    .setOnCancelListener(new ProgressCancelListener22(this)).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share item stays only when shareVisible is set, and its provider gets a fresh share
     * intent each time the menu is built. The default menu is appended afterwards. The refresh
     * item is kept only when needRefreshAction is true, and a spinner requested earlier is applied
     * at this point.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending)
                showRefreshProgress();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the metadata task and clears pendingItem, dropping the in-progress fetch. The
     * service reference is cleared and the cover image is detached.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;

        audioService = null;
        if (coverView != null) {
            coverView.setImageDrawable(null);
            coverView.setBackgroundDrawable(null);
            coverView = null;
        }
    }

    /**
     * Adds indexOffset to the row position, and a negative result plays nothing. The superclass is
     * still called in every case.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + indexOffset;
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Refresh saves the list position first, then asks the manager to expand the playlist. The
     * shuffle cases leave handled false, so after the mode changes the item is also offered to
     * ActionBarHelper and possibly the superclass. The repeat cases count as handled only when a
     * playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.refresh:
            savePreferences();
            expandPlaylist();
            handled = true;
            break;

        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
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

        // Always shows the no_current_track toast, whatever is playing.
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }

        if (!handled && !ActionBarHelper.handleOptionsItem(this, item))
            return super.onOptionsItemSelected(item);
        return true;
    }

    /**
     * Saves the list position and the playlist state on every pause, so refreshList can restore
     * the scroll when the screen comes back.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        savePreferences();
        retainingInstance = false;
    }

    /**
     * Saves the scroll as the first visible row plus that row's pixel offset from the top, which
     * refreshList feeds to setSelectionFromTop. For example, row 12 scrolled 30 px above the top
     * stores 12 and -30. An empty list stores an offset of 0. The playlist's state and current
     * index are added only when a playlist exists.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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

    /**
     * For DIALOG_TRACK_INFO, each of the title, artist, album, year, stream and description
     * sections shows its heading, divider and text only when its field is non-empty, and is set to
     * GONE otherwise. An empty title shows track_has_no_title. Nothing is filled unless
     * showingTrackInfo is set and the dialog view exists.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case DIALOG_ABOUT:
            break;
        case DIALOG_TRACK_INFO:
            if (showingTrackInfo && trackInfoView != null) {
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
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll runnable is posted to the scroll view, not run at once, so it
                        // runs on a later message turn, after the description text just set has
                        // been laid out.
                        final ScrollView scrollView = (ScrollView)
                                trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollToPositionRunnable22(this, scrollView));
                    }
                } else {
                    if (descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
            break;
        // Starts the metadata fetch for pendingItem. A live stream whose uri equals lastBadUrl
        // skips the network and shows empty metadata. Other live streams use MetadataTask2.
        // Bundled assets are opened from the playlist folder, and other items are fetched by uri
        // with MetadataTask3. With no pending item, an error toast runnable is posted.
        case DIALOG_GETTING_TRACK_INFO:
            if (pendingItem != null) {
                AudioItem item = pendingItem;
                if (item.getTrackType().isLiveStream()) {
                    if (isNewUrl(item.getUri())) {
                        pendingItem = item;
                        final RadioStreamListener listener = new RadioStreamListener(this, item);
                        final MetadataTask2 streamTask = new MetadataTask2(listener);
                        currentTask = streamTask;
                        streamTask.execute(item.getUri());
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = item;
                    TrackInfoLoadedListener2 listener = new TrackInfoLoadedListener2(this, item);

                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        currentTask = task;
                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to the playlist folder when one is set. For
                            // example, folder "radio" and uri "a.mp3" open "radio/a.mp3". A null
                            // or empty folder leaves the uri as it is.
                            if (folder != null && !"".equals(folder))
                                uri = folder + "/" + uri;
                            AssetFileDescriptor fd = getAssets().openFd(uri);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null)
                                handler.post(new PlaybackStartRunnable2(this, item));
                        }
                    } else {
                        MetadataTask3 task = new MetadataTask3(listener);
                        currentTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null)
                    handler.post(new TrackInfoErrorToast22(this));
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on return. EXPANDED starts a new expansion, SAVED
     * reloads the saved file, and any other status leaves things as they are.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio89444_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Keeps the list state only. onResume applies it once the ListView is ready again.
        super.onRestoreInstanceState(savedInstanceState);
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is keeping this instance. onPause resets the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The scroll offset is taken from the live dialog
     * only while it is showing. Otherwise the last stored trackInfoScrollY is not written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastBadUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service with a START intent only when neither bound nor already
     * requested. It binds to the cache service whenever not bound. Each receiver is registered
     * only when its field is null, and onStop nulls them, so every start registers exactly one of
     * each. The UI is then brought up to date, and the ticker starts if playback is paused on this
     * playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlaybackMode(this);
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent audioIntent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this,
                    AudioService.class);
            audioIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Unlike the audio binding, this has no requested flag, so a second onStart before the
        // connection reports back would call bindService again.
        if (!cacheServiceBound)
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentFilter);
        }

        updatePlaybackUi();
        if (isPlayingPlaylist() && audioService.getState() == PlaybackState.Paused && progressTicker != null)
            progressTicker.start();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it. It
     * cancels the cache refresh, stops the ticker, unbinds both services and unregisters all three
     * receivers. The title and seek bar references are cleared, so the next updatePlaybackUi and
     * Stopped broadcast look them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio89444_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        if (progressTicker != null)
            progressTicker.stop();

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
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

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then restores the saved
     * scroll position. After a fresh create, and once both playlist and service exist, it plays
     * track 0 when the service is idle, or when it is not playing and holds a different playlist.
     * needsSync is then cleared, so this happens at most once.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio89444));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (needsSync && playlist != null && audioService != null) {
                boolean playlistMatches = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || !audioService.isPlaying() && !playlistMatches) {
                    playTrack(0);
                }
                needsSync = false;
            }

        }
    }

    /**
     * A playing flag counts only when the service is on this playlist. Exactly one of the play and
     * pause buttons is visible: pause while playing, play otherwise.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless the service is playing this playlist. The title is fetched only when
     * trackTitleView is null, which playTrack arranges. A position of -1 shows "0:00". While
     * playing, positionUpdater is scheduled 1000 ms later on the time view.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            boolean isActive = audioService.hasCurrentTrack();
            if (isActive) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                if (position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Resolves the mode in this order: the stored PLAYLIST_MODE name, the activity's playlist, the
     * service, then SEQUENTIAL. A stored name that is not a PlaylistMode constant makes valueOf
     * throw.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                Context.MODE_PRIVATE);
        String modeName = prefs != null ? prefs.getString("PLAYLIST_MODE", null) : null;
        if (modeName != null)
            mode = PlaylistMode.valueOf(modeName);
        if (mode == null) {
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
     * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE returns false.
     */
    private boolean hasPhone() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ||
                manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * A null url is never new. Any other url is new unless it equals lastBadUrl, and a null
     * lastBadUrl makes every non-null url new.
     */
    boolean isNewUrl(String url) {
        return url != null && !url.equals(lastBadUrl);
    }

    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(trackTitle);
    }

    /**
     * Most UI updates depend on this. The service must be bound, a playlist must exist, and the
     * service must hold the same playlist.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds a named playlist without resource arrays and hands it to the manager through
     * setCurrentPlaylist. The resource ids travel in the intent, and SAVE_AFTER_EXPANDING is set,
     * so the manager both fills and saves it. The result comes back as PLAYLIST_EXPANDED. If the
     * builder returns null, a toast is shown and the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio89444_PlaylistManager.class);
        final PlaylistBuilder playlistExpander = new PlaylistBuilder(this);
        Playlist newPlaylist = playlistExpander.setName("Radio89444/radio_playlist_448077_260045_89444")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio89444_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89444_track_files);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89444_track_titles);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89444_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89444_track_types);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                    "Radio89444_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Handles the playlist manager's broadcasts for this screen. LOADED and EXPANDED install the
     * manager's current playlist, NOT_LOADED starts an expansion, and an ERROR with
     * ERROR_EXPANDING hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        final Radio89444 activity;

        public PlaylistManagerReceiver(Radio89444 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final Radio89444 activity = this.activity;
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, because afterwards the
                // comparison would be against the new playlist. A service with no playlist also
                // counts as current.
                boolean isCurrentPlaylist = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                Playlist newPlaylist = Radio89444_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(RepeatMode.OFF);
                    activity.playlist.setPlaylistMode(activity.getPlaylistMode());
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    // After installing a loaded playlist, it saves it back through the manager,
                    // then refreshes the controls. It starts the ticker when this playlist is
                    // paused.
                    activity.savePlaylist();
                    if (isCurrentPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                    activity.updatePlaybackUi();
                    if (activity.audioService != null && activity.isPlayingPlaylist() &&
                            activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }
                    }
                }
            } else if ("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                activity.expandPlaylist();
            } else if ("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean isCurrentPlaylist = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                Playlist newPlaylist = Radio89444_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(RepeatMode.OFF);
                    activity.playlist.setPlaylistMode(activity.getPlaylistMode());
                    activity.syncServicePlaylist(activity.playlist);
                    activity.refreshList(activity.getListView());
                    if (isCurrentPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                }
                // The spinner is hidden even when the manager returns no playlist, so a failed
                // expansion does not leave it running.
                activity.hideRefreshProgress();
            } else if ("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev260045.app448077.Radio89444.PlaylistManager.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
                if (message != null) {
                    // The STATUS extra must hold a PlaylistStatus constant name, or valueOf
                    // throws. Only ERROR_EXPANDING changes anything.
                    PlaylistStatus status = PlaylistStatus.valueOf(message);
                    switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the two broadcasts SetRingtoneService sends after a request from
     * setRingtoneFromItem.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        final Radio89444 activity;

        public SetRingtoneReceiver(Radio89444 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Neither the success nor the error broadcast is acted on here.
            if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        Radio89444 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Cache service broadcasts are not acted on in this screen.
        }

    }

    /**
     * Handles the audio service's broadcasts. Every action is ignored unless the service is on
     * this activity's playlist, so broadcasts about another playlist do not touch this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        final Radio89444 activity;

        public AudioServiceReceiver(Radio89444 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final Radio89444 activity = this.activity;
            String action = intent.getAction();

            if (activity.isPlayingPlaylist()) {
                if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                    String playbackState = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                    // The STATE extra must name a PlaybackState constant. Playing refreshes the
                    // controls and stops the ticker. Paused shows the play button and starts the
                    // ticker. Stopped resets the seek bar and time and blanks the title unless it
                    // already reads no_track. Preparing shows the service's now-playing text and
                    // resets the time. Any other state changes only the cache refresh below.
                    switch (PlaybackState.valueOf(playbackState)) {
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null)
                            activity.progressTicker.start();
                        break;
                    case Stopped:
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        break;
                    default:
                        break;
                    }

                    // The cache states follow the player's new state.
                    if (activity.cacheRefreshTask != null)
                        activity.cacheRefreshTask.cancel(true);
                    // Every state change starts a new cache refresh task for this activity and
                    // redraws the list.
                    activity.cacheRefreshTask = new CacheRefreshTask3(activity);
                    activity.cacheRefreshTask.execute();
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                    // The position comes from SEEK_POSITION, defaulting to 0, and is always shown
                    // as time. The seek bar moves only when a reference is held, and only the
                    // Stopped handler looks that reference up.
                    if (activity.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // An empty or missing text becomes no_track. While the service is stopped and
                    // the title shows something other than no_track, the new text is replaced by
                    // an empty string, which clears the title.
                    String nowPlayingText = intent.getStringExtra(
                            "com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null &&
                            activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                    activity.setTrackTitle(nowPlayingText);
                } else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                    // Shows the service's error message in the title line. A broadcast without a
                    // message changes nothing.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
