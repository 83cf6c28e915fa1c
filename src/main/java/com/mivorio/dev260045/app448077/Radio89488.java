/*
 * Fills the field playlist in one of two ways. It builds it straight from resource arrays, or,
 * when those need expanding, it asks the playlist manager service to load or expand it and takes
 * the result from that manager's broadcasts. Playback commands go to AudioService as start
 * intents, while state such as position, play state and now-playing text is read directly through
 * the audioService field. Play order and repeat mode live in one shared preferences file, while
 * list scroll position and playback state go to the activity's own preferences. Track info goes
 * through dialog 3, which starts a background metadata lookup, and then into the fields that
 * dialog 2 shows.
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
 * List screen for one radio playlist. It shows the tracks and drives the bound AudioService
 * through start intents. It offers per-track context actions (ringtone, share, cache, track info)
 * and keeps playlist loading and expansion in step with Radio89488_PlaylistManager. Broadcast
 * receivers exist only between onStart and onStop, so service and manager updates arriving while
 * stopped are not seen here.
 */
public class Radio89488 extends SherlockListActivity
    implements View.OnClickListener {

    /**
     * Each receiver is created and registered in onStart only while its field is null, and is
     * unregistered and nulled in onStop, so it is registered at most once per start.
     */
    private Radio89488$PlaylistManagerReceiver playlistReceiver;
    private Radio89488$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Content view of dialog 2, set when that dialog is first created. onPrepareDialog fills it
     * and onSaveInstanceState reads its scroll offset; it stays null until then.
     */
    private View trackInfoView;
    /**
     * Holds the one cache sync that may run. startCacheSync cancels it before replacing it, and
     * onStop cancels it and clears the field.
     */
    private PlayerCacheRefreshTask cacheSyncTask;
    /**
     * The trackInfo strings are the texts dialog 2 shows. storeTrackInfo sets them, and they are
     * saved to and restored from the instance bundle; a null or empty value hides the matching
     * row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the track info dialog, written from the dialog's scroll view in
     * onSaveInstanceState and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Track whose info is being fetched. It is saved to the bundle only when non-null, and a
     * restored non-null value makes onCreate treat the start as resuming.
     */
    AudioItem pendingTrack;
    /**
     * Running metadata lookup; onDestroy cancels it, and the callbacks clear it through
     * showTrackMetadata and resetTrackInfoTask.
     */
    Cancelable pendingTask;
    /**
     * Compared with a live stream's uri when dialog 3 is prepared; a match skips the network
     * lookup. It is restored in onCreate and saved in onSaveInstanceState.
     */
    volatile String lastHtml;
    /**
     * True when the resource arrays describe a playlist that must be expanded. It decides whether
     * onRestart reloads and whether onStop saves through the manager.
     */
    private boolean playlistExpandable;
    /**
     * True only for a creation without saved state. refreshListAdapter starts track 0 once under
     * it and then clears it.
     */
    boolean freshStart;

    private boolean retainingConfig;
    /**
     * List scroll state from the last saved bundle. onResume applies it once and drops it, so
     * later resumes keep whatever scroll the user has.
     */
    private Parcelable listState;
    /**
     * Refresh item of the options menu, which showProgressAction and hideProgressAction swap
     * between spinner and icon. It is null before the menu is built or when the item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show it once the item is there.
     */
    private boolean progressActionPending;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist is expandable.
     */
    private boolean refreshActionPending;
    /**
     * Dialog 2 fills its fields only while this is true; it is saved and restored with the bundle.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indices. Nothing in this class assigns it, so row
     * position and playlist index stay equal.
     */
    private int listOffset;

    /**
     * -1 means the theme is not resolved yet; onCreate asks ActionBarHelper only in that case.
     */
    int themeId = -1;
   
    Playlist playlist;
    CacheStore playlistLoader;

    SeekBar seekBar;
    /**
     * Last now-playing text. It is set by showNowPlaying and saved so a recreated screen can show
     * it again before the service reports.
     */
    String statusText;

    /**
     * Found lazily by setTimeText. updateNowPlaying also posts the one-second time refresh on this
     * view.
     */
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView artView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Radio89488$AudioServiceReceiver audioServiceReceiver;
    AudioService audioService;
    /**
     * True while the cache service is bound. onStart binds only when it is false, and onStop
     * unbinds and clears it.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;

    private Radio89488$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Read again from the podcast preferences on each onStart.
     */
    private PlaybackMode playbackSource = PlaybackMode.STREAM;
    /**
     * One Toast is reused by showToast, so a new message replaces the text on screen instead of
     * queueing another toast.
     */
    private Toast toast = null;

    /**
     * Together with bindRequested, this keeps onStart and playTrack from binding the audio service
     * twice; onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * These flags gate the ringtone, notification, alarm and share entries both when the context
     * menu is built and when an entry is chosen. With these initial values only share and track
     * info are offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * When false, onCreateOptionsMenu removes the share item from the action bar.
     */
    private boolean shareProviderEnabled = false;

    /**
     * Static, so every instance of the screen uses the same helper.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    boolean blinkVisible = false;
    private static boolean sStatusEnabled = true;

    /**
     * Created while the activity is built on the main thread, so the tasks posted to it run on the
     * UI thread.
     */
    private final Handler mainHandler = new Handler();
    private int displayRotation = -1;

    /**
     * The same connection objects are passed to bindService and unbindService, which must receive
     * the instance that was bound.
     */
    private ServiceConnection audioConnection =
        new RadioPlaybackServiceConnection(this);
    private ServiceConnection cacheConnection =
        new RadioCacheServiceConnection(this);
    /**
     * Started when this playlist is paused in the service, and stopped in onStop.
     */
    RepeatingTask timeBlinker =
        new RepeatingTask(new RadioCursorBlinkTask(this));
    /**
     * Posted on the time view one second ahead while playback runs, through updateNowPlaying.
     */
    Runnable updateTimeRunnable =
        new RadioProgressUpdateTask(this);

    /**
     * Builds the "listening to" text for one item: the title with artist, album and year in
     * parentheses, joined by commas and leaving out empty ones. The uri follows when the item asks
     * to show it. Without a title only the uri is used. A null item still goes through the format
     * with an empty label.
     */
    private String getTrackLabel(final AudioItem item) {
        String label = "";
        if (item != null) {
            final String trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                label = trackTitle;
                final String trackArtist = item.getArtist();
                final String trackAlbum = item.getAlbum();
                final String trackYear = item.getYear();
                final boolean haveArtist =
                    trackArtist != null && trackArtist.length() > 0;
                final boolean haveAlbum =
                    trackAlbum != null && trackAlbum.length() > 0;
                final boolean haveYear =
                    trackYear != null && trackYear.length() > 0;
                // Example: title "Morning", artist "Ann", no album, year "1999" gives "Morning
                // (Ann, 1999)". With only a year it gives "Morning (1999)", and with none of the
                // three it stays "Morning".
                if (haveArtist || haveAlbum || haveYear) {
                    String detail = label;
                    detail += " (";
                    if (haveArtist) {
                        detail += trackArtist;
                        if (haveAlbum) {
                            detail += ", " + trackAlbum;
                        }
                        if (haveYear) {
                            detail += ", " + trackYear;
                        }
                    } else if (haveAlbum) {
                        detail += trackAlbum;
                        if (haveYear) {
                            detail += ", " + trackYear;
                        }
                    } else if (haveYear) {
                        detail += trackYear;
                    }
                    detail += ")";
                    label = detail;
                }
                // The uri is added after the closing parenthesis, separated by one space.
                if (item.showsUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.getUri();
                }
            } else {
                // With no title, the details are ignored and the uri alone becomes the label when
                // it is not empty.
                final String trackUri = item.getUri();
                if (trackUri != null && trackUri.length() > 0) {
                    label = item.getUri();
                }
            }
        }
        // Even an empty label is passed through the listening_to format, so the result carries
        // that resource's fixed text.
        return getString(R.string.listening_to, label);

    }

    /**
     * Checks, in order, that external storage is mounted, that there is a playlist, that the index
     * is valid, that the track is not a live stream, and, for the ringtone type, that there is a
     * phone. It then gives the item, the playlist folder and the type to SetRingtoneService. Each
     * failed check ends with a toast; the result of the service call comes back as a broadcast.
     */
    private void setTrackAsRingtone(
        final int position, final int ringtoneType) {
        final String state =
            Environment.getExternalStorageState();

        // MEDIA_MOUNTED means storage that can be read and written; a read-only or missing card
        // fails here.
        if (Environment.MEDIA_MOUNTED.equals(state)) { 
            if (playlist != null) {
            	// An out-of-range position gives null, which is reported with a toast instead of
            	// reaching getItem.
            	final AudioItem item =
            	    playlist.isValidIndex(position)
            	            ? playlist.getItem(position)
            	            : null;
                if (item != null) {
                	final boolean live =
                	    item.getTrackType().isLiveStream();
                    if (live) {
                        Toast
                        	.makeText(
                        	    Radio89488.this,
                        	    getString(
                        	        R.string.unable_to_set_live_stream,
                        	        getRingtoneTypeName(ringtoneType)),
                        	    Toast.LENGTH_LONG)
                        	.show();
                    } else if (!hasTelephony()
                               && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast
                        	.makeText(
                        	    Radio89488.this,
                        	    R.string.unable_to_set_ringtone_on_wifi,
                        	    Toast.LENGTH_LONG)
                        	.show();
                    } else {
                    	final Intent ringtoneIntent =
                    	     new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra(
                            "com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra(
                            "com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                        ringtoneIntent.putExtra(
                            "com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast
                    	.makeText(
                    	    this,
                    	    R.string.error_could_not_get_selected_item,
                    	    Toast.LENGTH_LONG)
                    	.show();
                }
            } else {
                Toast
                	.makeText(
                	    this,
                	    R.string.error_no_playlist,
                	    Toast.LENGTH_LONG)
                	.show();
            }
        } else {
            Toast
            	.makeText(
            	    Radio89488.this,
            	    getString(
            	        R.string.unable_to_set_no_external_storage,
            	        getRingtoneTypeName(ringtoneType)),
            	    Toast.LENGTH_LONG)
            	.show();
        }
    }

    /**
     * Asks the playlist manager service to load the stored JSON playlist; the result arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Callers pass 0 when resuming, and 24 * 60
     * * 60 * 1000 = 86,400,000 ms otherwise, as the MAX_AGE_MILLISECS extra.
     */
    private void loadPlaylist(final long maxAgeMs) {
        final Intent intent =
            new Intent(
                "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.action.LOAD",
            	null,
            	this,
            	Radio89488_PlaylistManager.class);
        intent.putExtra(
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
            "Radio89488_playlist.json");
        intent.putExtra(
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAgeMs);
        startService(intent);
    }

    /**
     * The first call creates the adapter on the current playlist, and later calls only swap the
     * playlist into it. Both then scroll to the row and pixel offset that savePlaybackState
     * stored, or 0 and 0 when none was stored. A null listView does nothing, not even the
     * auto-start.
     */
    void refreshListAdapter(final ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(
                    new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_radio89488));
            } else {
            	final PlaylistAdapter listAdapter =
            	    (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
        	final SharedPreferences prefs =
        	    getPreferences(MODE_PRIVATE);
            if (prefs != null) {
            	final int index =
            	    prefs.getInt("listIndex", 0);
            	final int top =
            	    prefs.getInt("listTop", 0);
                // Example: a stored listIndex 7 with listTop -20 puts row 7 at the top, shifted 20
                // pixels up, as it was when saved.
                getListView().setSelectionFromTop(index, top);
            }
            // Auto-start runs only on a fresh creation with both playlist and service present.
            if (freshStart
                && playlist != null
                && audioService != null) {
            	final Playlist servicePlaylist =
            	    audioService.getPlaylist();
            	final boolean playlistInSync =
            	    playlist.isSamePlaylist(servicePlaylist);
            	// Playback starts from track 0 when the service is idle, or when it is not playing
            	// a different playlist. One not playing that already holds a matching playlist is
            	// left alone.
            	final boolean shouldStart =
            	    audioService.isIdle()
                    || (!audioService.isPlaying() && !playlistInSync);
                if (shouldStart) {
                    playTrack(0);
                }
                // The flag is cleared even when nothing started. If the service was not bound yet,
                // the block is skipped and the flag stays set, so a later refresh can still start
                // track 0.
                freshStart = false;
            }
        }
    }

    void showTrackMetadata(
        final AudioItem info,
        final StreamMetadata metadata) {
        // The lookup is finished, so its task and track are dropped before the result is shown.
        pendingTask = null;
        pendingTrack = null;
        if (mainHandler != null) {
            // Posting through the main-thread handler shows the result on the UI thread, whatever
            // thread the lookup finished on.
            mainHandler.post(
                new RadioTrackReadyTask(
                    Radio89488.this, info, metadata));
        }
    }

    // Fills the track info dialog fields from the item and its stream metadata.
    final void storeTrackInfo(
        final AudioItem item,
        final StreamMetadata metadata) {
        // The shared empty instance is recognised by identity and counts as no metadata. Example:
        // item title "Radio X" with song title "Live now" gives "Radio X", two line separators,
        // then "Live now".
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String lineSeparator =
                System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle =
                    item.getTitle() + lineSeparator + lineSeparator
                    + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A status of non-zero reads as online and zero as offline. It is followed by current
            // and unique listeners, peak listeners, max listeners and bitrate, one per line.
            trackInfoShoutcast =
                new StringBuilder()
                    .append(metadata.getStatus() != 0
                        ? getString(R.string.metadata_status_online)
                        : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(
                        R.string.metadata_current_listeners,
                        Integer.valueOf(metadata.getCurrentListeners()),
                        Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(
                        R.string.metadata_peak_listeners,
                        Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(
                        R.string.metadata_max_listeners,
                        Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(
                        R.string.metadata_bitrate,
                        Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on both paths, so the dialog hides those rows for
        // tracks filled in here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Applies the order to this screen's playlist and to the playlist the service holds, which may
     * be another one. It then stores the constant's name in the shared preferences file that
     * getPlaylistOrder reads. The menu paths pass a null message, so no toast is shown for them.
     */
    private void setPlaylistOrder(
        final PlaylistMode mode, final String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final Playlist audioPlaylist =
            audioService != null
            	? audioService.getPlaylist()
                : null;
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }
        final SharedPreferences prefs =
            getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	final SharedPreferences.Editor prefsEditor =
        	    prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getPlaylistOrder call right after sees the new
                // value.
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service gets the mode through its own setter, not through its playlist. The stored
     * REPEAT_MODE is what the repeat indicator click reads to choose the next mode.
     */
    private void setRepeatMode(
        final RepeatMode mode, final String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        final SharedPreferences prefs =
            getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	final SharedPreferences.Editor prefsEditor =
        	    prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", mode.name());
                prefsEditor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Play shows unless the service is playing this screen's playlist, and pause shows exactly
     * when play is hidden. Playback of another playlist therefore leaves play visible here.
     */
    void updatePlayPauseButtons(final boolean playing) {
    	final boolean playingThisPlaylist =
    	    playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a downloaded file for the given uri.
    final boolean isCachedFile(final String uri) {
        // The checks short-circuit, so getLocalPath is reached only with a bound service and a
        // non-empty uri.
        return audioCacheService != null
            && uri != null
            && uri.length() > 0
            && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Matches the rows' cache state to the cache and the player, in the background.
     */
    final void startCacheSync() {
        // The earlier run is cancelled, with interruption allowed, and a new task object replaces
        // it.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new PlayerCacheRefreshTask(this);
        cacheSyncTask.execute();
    }

    /**
     * The lookup's end: its task and item are dropped, and the dialog opens at its top.
     */
    final void resetTrackInfoTask() {
        pendingTask = null;
    }

    final void clearPendingTrack() {
        pendingTrack = null;
    }

    final void resetTrackInfoScrollY() {
        trackInfoScrollY = 0;
    }

    /**
     * The cache service went away: its playlist store is dropped.
     */
    final void clearPlaylistLoader() {
        playlistLoader = null;
    }

    /**
     * This playlist is paused: the time blinks.
     */
    final void startTimeBlinker() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * On a fresh start the first track plays once the service is there; then the flag is cleared.
     */
    final void playFirstTrack() {
        playTrack(0);
    }

    final void clearFreshStart() {
        freshStart = false;
    }

    boolean isDifferentFromLastHtml(final String html) {
        // A null html never counts as different, so a live stream with a null uri goes straight to
        // empty metadata. Example: lastHtml "a" and html "b" give true, while html "a" gives
        // false.
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Selects the position in the screen's playlist and hands that playlist to the service with
     * auto-resume off. It then sends the play action with the index as TRACK_INDEX. The item is
     * read from the list adapter, so the adapter must exist. Without a service, only the index
     * changes.
     */
    void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
    	final AudioItem track =
    	    (AudioItem)getListAdapter().getItem(position);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoResume(false);
                final Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
                intent.putExtra(
                    "com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
                    position);
                startService(intent);
                // Dropping the cached view lets updateNowPlaying set the title again, because it
                // writes the title only while this field is null.
                trackTitleView = null;
                // The service object can outlive its binding, since onStop unbinds but keeps the
                // field. A play request while unbound therefore binds again with the same intent,
                // and bindRequested keeps onStart from binding a second time.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    // Hands the new playlist to the service, keeping the service's current track selected.
    final void syncServicePlaylist(final Playlist newPlaylist) {
        // If the service holds this very playlist object, only the playback state is copied. If it
        // holds another object that isSamePlaylist matches, the service's current track is located
        // in the new list. If it holds a different playlist, the method returns without touching
        // the service. Example: the service is at index 3 on item X; if its item at 3 is still X,
        // index 3 is used; otherwise X is searched in the new list, first as an item and then by
        // uri, for example found at 5.
        if (audioService != null && newPlaylist != null) {
            final Playlist servicePlaylist =
                audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int position = servicePlaylist.getCurrentIndex();
                    if (position == -1
                        || !AudioItem.isSame(
                            servicePlaylist.getItem(position),
                            audioService.getCurrentItem())) {
                        final AudioItem currentAudioItem =
                            audioService.getCurrentItem();
                        if (currentAudioItem != null) {
                            position = newPlaylist.indexOf(currentAudioItem);
                            if (position == -1) {
                                position = newPlaylist.indexOfUri(currentAudioItem.getUri());
                            }
                        } else {
                            position = -1;
                        }
                    }
                    // An index of -1, or one beyond the new list, leaves the new list's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // Copying the service state lets the new list show playing or paused without
                // waiting for a broadcast.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service had no playlist, in which case the new one is handed
            // over without matching.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * The toast is created once with empty text, and each call sets its text and shows it again; a
     * null or empty message shows nothing.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast =
                    Toast.makeText(
                        this,
                        "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for the failure toasts. Any other
     * value throws IllegalArgumentException, and setTrackAsRingtone only passes those three
     * constants.
     */
    private String getRingtoneTypeName(final int ringtoneType) {
    	final String typeName;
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

    /**
     * Looks up the time view on first use; when the layout has no such view the text is dropped
     * without error.
     */
    void setTimeText(final String text) {
        if (currentTimeView == null) {
        	this.currentTimeView =
            	    (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    final void showNowPlaying(final String trackTitle) {
        // The text is stored before the view lookup, so it is still saved in the bundle when the
        // title view is missing.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView =
                (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Builds a base playlist with the shared name, the stored order, repeat off and this class as
     * owner, but without resource arrays. It publishes that playlist as the manager's current one,
     * then asks the manager to fill it from the four resource arrays and save it to the same JSON
     * file. The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
     */
    final void expandPlaylist() {
    	final Intent intent =
    	    new Intent(
    	        "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.action.EXPAND",
    	        null,
    	        getApplicationContext(),
    	        Radio89488_PlaylistManager.class);
    	final Playlist basePlaylist =
    	    new PlaylistBuilder(this)
        	    .setName("Radio89488/" + "radio_playlist_448077_260045_89488")
        	    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        	    .setPlaylistMode(getPlaylistOrder())
        	    .setRepeatMode(RepeatMode.OFF)
        	    .setOwner(getClass().getName())
        	    .build();
        if (basePlaylist != null) {
            Radio89488_PlaylistManager.
            	setCurrentPlaylist(basePlaylist);
            intent.putExtra(
                "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio89488_track_files);
            intent.putExtra(
                "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio89488_track_titles);
            intent.putExtra(
                "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio89488_track_descriptions);
            intent.putExtra(
                "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio89488_track_types);
            intent.putExtra(
                "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                "Radio89488_playlist.json");
            intent.putExtra(
                "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
            startService(intent);
            showProgressAction();
        } else {
            Toast.makeText(
                this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
            	.show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * The stored name wins; without one, the order comes from the screen's playlist, then from the
     * service, then SEQUENTIAL. A stored text that is not a PlaylistMode name makes valueOf throw,
     * and setPlaylistOrder only ever writes mode.name().
     */
    final PlaylistMode getPlaylistOrder() {
        final String storedOrder =
            getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        PlaylistMode mode =
            storedOrder != null
                ? PlaylistMode.valueOf(storedOrder)
                : null;
        if (mode == null) {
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
     * Stores the first visible row and that row's top in pixels, which is negative when it is
     * partly scrolled off, for refreshListAdapter to restore. The playlist's playback state and
     * current index are stored too, when a playlist exists. An empty list stores top 0.
     */
    private void savePlaybackState() {
    	final int listIndex =
    	    getListView().getFirstVisiblePosition();
    	final View view = getListView().getChildAt(0);
    	final int listTop =
    	    view == null
                ? 0
                : view.getTop();
    	final SharedPreferences prefs =
            getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	final SharedPreferences.Editor prefsEditor =
        	    prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", listIndex);
                prefsEditor.putInt("listTop", listTop);
                if (playlist != null) {
                    prefsEditor.putString(
                        "playerState", playlist.getPlaybackState().name());
                    prefsEditor.putInt(
                        "currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    final boolean isPlayingPlaylist() {
        // True when the service is bound and holds a playlist that isSamePlaylist matches, whether
        // playing, paused or stopped.
        return audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        // With no TelephonyManager, the device is treated as having a phone; only PHONE_TYPE_NONE
        // rules the ringtone out.
        final TelephonyManager manager =
            (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return manager == null
            || manager.getPhoneType() !=
            TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent buildShareIntent() {
        // The text comes from the first source that gives one: the service's now-playing text,
        // skipped when empty or equal to the no_track text, plus the uri when the item shows it.
        // Next comes the label of the screen playlist's current item, and last "listening to" with
        // the action bar title. Example: now-playing "Song A" on an item that shows its uri gives
        // the listening_to text for "Song A", one space, then the uri.
        String shareText = "";
        if (audioService != null
            && audioService.hasCurrentTrack()) {
        	final String trackTitle =
        	    audioService.getNowPlayingText();
            if (trackTitle != null
                && trackTitle.length() > 0
                && !trackTitle.equals(
                    getString(R.string.no_track))) {
                shareText =
                    getString(
                        R.string.listening_to, trackTitle);
            }
        	final AudioItem audioItem =
        	    audioService.getCurrentItem();
            if (audioItem != null
                && audioItem.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if (playlist != null
                   && playlist.getCurrentIndex() != -1) {
            shareText = getTrackLabel(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            final String siteName =
                ActionBarHelper.getTitle(this, themeId);
            shareText =
                getString(R.string.listening_to, siteName);
        }
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Before the options menu exists, the request is only remembered, and onCreateOptionsMenu
     * replays it when it builds the refresh item.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                R.layout.actionbar_indeterminate_progress);
            progressActionPending = false;
        } else {
            progressActionPending = true;
        }
    }

    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The pending flag is cleared too, so a menu built later does not bring the spinner back.
        progressActionPending = false;
    }

    /**
     * Acts only while the service holds this screen's playlist. The title is written only while
     * the cached title view is null, and playTrack and onStop clear it for that reason. A position
     * of -1 shows "0:00". While playing, the time refresh is posted on the time view one second
     * ahead.
     */
    final void updateNowPlaying() {
        if (audioService != null
            && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    showNowPlaying(audioService.getNowPlayingText());
                }
            	final int currentTime =
            	    audioService.getPosition();
                if (currentTime != -1) {
                    setTimeText(
                        TimeFormatter
                        	.format(currentTime));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()
                    && currentTimeView != null) {
                    currentTimeView.postDelayed(updateTimeRunnable, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name; the playlist itself goes to the manager through its
     * static setter, which is set just before the service is started.
     */
    final void savePlaylist() {
    	final Intent playlistIntent =
            new Intent(
                "com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.action.SAVE",
                null, this, Radio89488_PlaylistManager.class);
        playlistIntent.putExtra(
            "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
            "Radio89488_playlist.json");
        Radio89488_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hooks run before super, because super finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        if (v != null) {
        	final int id = v.getId();
            // Play sends the current index of this screen's list, or 0 without a playlist, after
            // handing the list to the service.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    final Intent startIntent =
                        new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    final int track =
                        playlist != null
                            ? playlist.getCurrentIndex()
                            : 0;
                    startIntent.putExtra(
                        "com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
                        track);
                    startIntent.putExtra(
                        "com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
                        3);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                	final Intent pauseIntent =
                	    new Intent(
                    	    audioService.getPauseAction(),
                    	    null,
                    	    this,
                    	    audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                	final Intent stopIntent =
                	    new Intent(
                	        audioService.getStopAction(),
                        	null,
                        	this,
                        	audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist, the service steps to the previous track.
                // Otherwise only the screen's own index moves and the rows are redrawn, and
                // nothing starts playing.
                if (isPlayingPlaylist()) {
                	final Intent intent =
                	    new Intent(
                	        audioService.getPreviousAction(),
                        	null,
                        	this,
                        	audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        final BaseAdapter adapter =
                            (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                        	.show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                	final Intent intent =
                	    new Intent(
                	        audioService.getNextAction(),
                        	null,
                        	this,
                        	audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        final BaseAdapter adapter =
                            (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                        	.show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
            	final PlaylistMode playlistMode =
                    getPlaylistOrder();
                // Toggles the order: SEQUENTIAL becomes SHUFFLE, and any other stored order
                // becomes SEQUENTIAL.
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(
                        PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(
                        PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
            	// Cycles the stored mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from
            	// OFF when nothing is stored. It reads the preference, not the playlist.
            	final RepeatMode repeatMode =
            	    RepeatMode.valueOf(
            	        getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE)
            	            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
            	switch (repeatMode) {
            		case OFF:
            			setRepeatMode(
            				RepeatMode.ONE_TRACK,
            				getString(R.string.repeating_current_song));
            			break;
            		
            		case ONE_TRACK:
            			setRepeatMode(
            			    RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
            			break;
            			
            		case ALL_TRACKS:
            			setRepeatMode(
            			    RepeatMode.OFF,
            			    getString(R.string.repeat_is_off));
            			break;
            			
            		default:
            			break;
            	}
            }
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) {
    	boolean handled;
    	// The item id carries the list row position that onCreateContextMenu put in, and the group
    	// id selects the action. Unknown groups return super's answer straight away, without
    	// setting handled.
    	final int position = item.getItemId();
        if (position != -1) {
        	final int absolutePosition = listOffset + position;
            switch (item.getGroupId()) {
            // The ringtone, notification and alarm entries all go through setTrackAsRingtone, and
            // each is ignored while its allow flag is false.
            case 1:
                if (ringtoneAllowed) {
                    setTrackAsRingtone(
                        absolutePosition, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationAllowed) {
                    setTrackAsRingtone(
                        absolutePosition, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmAllowed) {
                    setTrackAsRingtone(
                        absolutePosition, RingtoneManager.TYPE_ALARM);
                }
                break;

            // The share text is the track's label from getTrackLabel; the fallback to the action
            // bar title applies only when that label is empty.
            case 4:
                if (shareAllowed) {
                	Intent actionSendIntent = null;
                	final Playlist localPlaylist = playlist;
                    if (localPlaylist != null) {
                    	final AudioItem audioItem =
                    	    localPlaylist.getItem(absolutePosition);
                        if (audioItem != null) {
                        	final String shareInfo =
                        	    getTrackLabel(audioItem);
                        	final String shareText =
                        	    shareInfo.length() == 0
                        	        ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId))
                        	        : shareInfo;
                            actionSendIntent = new Intent(Intent.ACTION_SEND);
                            actionSendIntent.setType("text/plain");
                            actionSendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(
                                this,
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG)
                            	.show();
                        }
                    } else {
                        Toast.makeText(
                            this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG)
                        	.show();
                    }
                    if (actionSendIntent != null) {
                        startActivity(actionSendIntent);
                    }
                }
                break;

            // Remembers the track and opens dialog 3, whose onPrepareDialog starts the metadata
            // lookup.
            case 6:
                if (playlist != null) {
                	final AudioItem audioItem =
                	    playlist.getItem(absolutePosition);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        pendingTrack = audioItem;
                        showDialog(3);
                    }
                }
                break;

            // Download of a cacheable track that is not a live stream. The bound cache service is
            // called directly; otherwise the same request goes to the cache service as a DOWNLOAD
            // intent with AUTOPLAY true.
            case 11:
                if (playlist != null) {
                	final AudioItem audioItem =
                	    playlist.getItem(absolutePosition);
                    if (audioItem != null
                        && audioItem.isCacheable()) {
                        final boolean liveStream =
                            audioItem.getTrackType().isLiveStream();
                        if (!liveStream) {
                            if (audioCacheService != null) {
                                audioCacheService.download(
                                    audioItem.getUri(), false, true);
                            } else {
                            	final Intent downloadIntent =
                            	    new Intent(
                            	        "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                            	        getApplicationContext(),
                            	        AudioCacheService.class);
                                downloadIntent.putExtra(
                                    "com.mivorio.dev260045.app448077.extra.FROM_URI",
                                    audioItem.getUri());
                                downloadIntent.putExtra(
                                    "com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }                      
                }
                break;

            // Same as the download above, but with AUTOPLAY false and a false last argument to
            // download.
            case 12:
                if (playlist != null) {
                	final AudioItem audioItem =
                	    playlist.getItem(absolutePosition);
                    if (audioItem != null
                        && audioItem.isCacheable()) {
	                	final boolean liveStream =
	                	    audioItem.getTrackType().isLiveStream();
	                    if (!liveStream) {
	                        if (audioCacheService != null) {
	                            audioCacheService.download(audioItem.getUri(), false, false);
	                        } else {
	                        	final Intent downloadIntent =
	                        	    new Intent(
	                        	        "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
	                        	        getApplicationContext(),
	                        	        AudioCacheService.class);
	                            downloadIntent.putExtra(
	                                "com.mivorio.dev260045.app448077.extra.FROM_URI",
	                                audioItem.getUri());
	                            downloadIntent.putExtra(
	                                "com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
	                            startService(downloadIntent);
	                        }
	                    }
                    }
                }
                break;

            // Cancelling works only through a bound cache service; there is no intent route for
            // it.
            case 13:
                if (playlist != null && audioCacheService != null) {
                	final AudioItem audioItem =
                	    playlist.getItem(absolutePosition);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            case 14:
                playTrack(absolutePosition);
                break;

            case 15:
                playTrack(absolutePosition);
                break;

            // Pause and stop below act only when the row is the current track of this playlist
            // inside the service; any other row is ignored.
            case 16:
                if (audioService != null && playlist != null) {
                	boolean active = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(absolutePosition)) {
                        active = true;
                    }
                    if (active) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                    	final Intent intent =
                    	    new Intent(
                    	        audioService.getPauseAction(),
                    	        null,
                    	        this,
                    	        audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:
                if (audioService != null
                    && playlist != null) {
                	boolean active = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(absolutePosition)) {
                        active = true;
                    }
                    if (active) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                    	final Intent intent =
                    	    new Intent(
                    	        audioService.getStopAction(),
                    	        null,
                    	        this,
                    	        audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // For the current track of this playlist, the player is released and the track's cache
            // priority drops to 0. For any other row only the priority changes, and that needs the
            // bound cache service. The rows are redrawn in either case.
            case 18:
                if (audioService != null && playlist != null) {
                	boolean handledTrack = false;
                	final Playlist currentPlaylist = playlist;
                    if (currentPlaylist.isSamePlaylist(audioService.getPlaylist())
                        && currentPlaylist.isCurrentIndex(absolutePosition)) {
                        audioService.updatePlaylist();
                        audioService.setAutoResume(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null) {
                            audioCacheService.setPriority(
                                currentPlaylist.getItemUri(absolutePosition),
                                0);
                        }
                        handledTrack = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setPriority(
                            currentPlaylist.getItemUri(absolutePosition),
                                0);
                        handledTrack = true;
                    }
                    if (handledTrack) {
                    	final BaseAdapter adapter =
                    	    (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                
            // Delete goes to the bound cache service, or as a DELETE intent when it is not bound.
            case 19:
                if (playlist != null) {
                	final AudioItem audioItem =
                	    playlist.getItem(absolutePosition);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                        	final Intent deleteIntent =
                        	    new Intent(
                        	        "com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
                        	        null,
                            	    getApplicationContext(),
                            	    AudioCacheService.class);
                            deleteIntent.putExtra(
                                "com.mivorio.dev260045.app448077.extra.FROM_URI",
                                audioItem.getUri());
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

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        final ViewStub playerStub =
            (ViewStub)findViewById(R.id.music_controls);
        if (playerStub != null) {
            playerStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id instead of giving it a new one.
            playerStub.setInflatedId(View.NO_ID);
            final View inflatedView =
                playerStub.inflate();
            if (inflatedView != null) {
                final TextView titleView =
                    (TextView)inflatedView.findViewById(R.id.track_title);
                if (titleView != null) {
                    // A color that fails to parse leaves the title in its default color.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (final IllegalArgumentException ignore) {
                    }
                }
            } else {
                playerStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configure(
                bar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);
        final View frosting =
            findViewById(R.id.background_frosting);
        if (frosting != null) {
            // Translucent dark grey overlay.
            frosting.setBackgroundColor(2134061875);
        }
        boolean resuming = false;
        if (savedInstanceState != null) {
            // Resuming means the track info dialog was showing or a lookup was pending when the
            // state was saved.
            resuming = showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            final String lastBadMessage =
                "got mLastBad7Html: " + lastHtml;
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                resuming = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                showNowPlaying(statusText);
            }
            progressActionPending =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionPending =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        freshStart = savedInstanceState == null;
        if (!Radio89488_PlaylistManager.isLoadingOrExpanding(this)) {
        	final boolean expandable =
        	    Playlist.isExpandable(
        	        this,
                	R.array.Radio89488_track_types,
                	R.array.Radio89488_track_files);
            playlistExpandable = expandable;
            if (expandable) {
                refreshActionPending = true;
                // Resuming passes 0 as the age limit; otherwise it is 24 * 60 * 60 * 1000 =
                // 86,400,000 ms, one day.
                loadPlaylist(resuming ? 0 : 24 * 60 * 60 * 1000);
            } else {
                playlist =
                    new PlaylistBuilder(this)
                	    .setName("Radio89488/" + "radio_playlist_448077_260045_89488")
                	    .setResources(
                	        this,
                	        R.array.Radio89488_track_files,
                            R.array.Radio89488_track_titles,
                            R.array.Radio89488_track_descriptions,
                            R.array.Radio89488_track_types)
                	     .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                	     .setPlaylistMode(getPlaylistOrder())
                	     .setRepeatMode(RepeatMode.OFF)
                	     .setOwner(getClass().getName())
                	     .build();
                refreshListAdapter(listView);
            }
        } else {
            // Only a first creation works the flags out here; a recreated screen already has them
            // from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = refreshActionPending =
                    Playlist.isExpandable(
                        this,
                        R.array.Radio89488_track_types,
                        R.array.Radio89488_track_files);
            }
            // An expansion still running from before gets its spinner back.
            if (Radio89488_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout contentLayout =
        	(LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, contentLayout);
        ViewHelper.setup(this);
        final Display display =
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(
        final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        final Playlist localPlaylist = playlist;
        final int absolutePosition =
        	info.position + listOffset;
        if (localPlaylist != null
            && localPlaylist.isValidIndex(absolutePosition)) {
        	final AudioItem audioItem =
        	    localPlaylist.getItem(absolutePosition);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu
                	.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu
                	.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu
                	.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
    	final Dialog dialog;
        switch (id) {
        case 0:
            dialog =
                AboutDialogFactory.createAboutDialog(this);
            break;

        case 2:
        	final View  infoView =
                LayoutInflater.from(this)
	                .inflate(
	                    R.layout.audio_track_info, null);
            // Kept so onPrepareDialog can fill the fields and onSaveInstanceState can read the
            // scroll offset.
            trackInfoView = infoView;
            dialog =
                new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    	.setView(infoView)
                    	.setPositiveButton(
                    	    android.R.string.ok,
                    	    new PlayerPlaybackDismissListener(this))
                    	.setOnCancelListener(
                    	    new PlayerPlaybackCancelListener(this))
                    	.create();
            break;

        case 3:
        	final ProgressDialog progressDialog =
        	    new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(
                new PlayerLoadCancelListener(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(
            R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
        	final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
            	final ShareActionProvider shareProvider =
                    (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(
            R.menu.default_options_menu, menu);
        if (refreshActionPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActionPending) {
                showProgressAction();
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
        final AudioService localAudioService = audioService;
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    @Override
    protected void onListItemClick(
        final ListView l, final View v, final int position, final long id) {
    	// A tap plays that row; a negative index is ignored.
    	final int absolutePosition = listOffset + position;
        if (absolutePosition >= 0) {
            playTrack(absolutePosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(
        final MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
            	final Intent stopIntent =
            	    new Intent(
            	        audioService.getStopAction(),
            	        null,
            	        this,
            	        audioService.getClass());
                startService(stopIntent);
            }
            processed = true;
            break;

        case R.id.refresh:
            // The scroll position is saved before expanding, so the refreshed list can come back
            // to it.
            savePlaybackState();
            expandPlaylist();
            processed = true;
            break;

        case R.id.share:
            startActivity(buildShareIntent());
            processed = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistOrder(PlaylistMode.SHUFFLE, null);
            processed = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
            processed = false;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                processed = true;
            } else {
                processed = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                processed = true;
            } else {
                processed = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                processed = true;
            } else {
                processed = false;
            }
            break;

        case R.id.goto_current_track:
            if (playlist != null) {
            	final AudioService service =
            	    audioService;
            }
            Toast
            	.makeText(
            	    this,
            	    R.string.no_current_track,
            	    Toast.LENGTH_LONG)
            	.show();
            processed = true;
            break;

        default:
            processed = false;
            break;
        }
        return processed
            || ActionBarHelper.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saving on every pause gives refreshListAdapter a current scroll position to restore
        // after a reload.
        ActivityHooks.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(
        final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
            	TextView textView;
            	View headingView;
            	View lineView;
                textView =
                	(TextView)trackInfoView
                    	.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle == null
                        || trackInfoTitle.length() <= 0) {
                        textView.setText(getString(R.string.track_has_no_title));
                    } else {
                        textView.setText(trackInfoTitle);
                    }
                }
                headingView =
                	trackInfoView.findViewById(R.id.artist_heading);
                lineView =
                	trackInfoView.findViewById(R.id.artist_line);
                textView =
                	(TextView)trackInfoView.findViewById(R.id.artist_text);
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
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    // show album info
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
                    // hide album info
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
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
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
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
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
                        final ScrollView scroll =
                            (ScrollView)trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scroll != null) {
                            // Posting lets the scroll run after the view has been laid out with
                            // the new description.
                            scroll.post(
                                new PlayerScrollToPositionTask(
                                    Radio89488.this, scroll));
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
        } else if (id == 3) {
        	// Live streams use MetadataTask2 on the uri, bundled assets use MetadataLoadTask on an
        	// asset descriptor, and other tracks use MetadataTask3 on the uri. When no track is
        	// pending, an error toast is posted instead.
        	AudioItem info = pendingTrack;
            if (info != null) {
            	final boolean liveStream =
            	    info.getTrackType().isLiveStream();
                if (liveStream) {
                    // Repeating the uri stored in lastHtml skips the network fetch and shows
                    // empty metadata straight away.
                    if (isDifferentFromLastHtml(info.getUri())) {
                        pendingTrack = info;
                    	final PlayerTrackErrorListener callback =
                    	    new PlayerTrackErrorListener(this, info);
                    	final MetadataTask2 task =
                    	    new MetadataTask2(callback);
                        pendingTask = task;
                        task.execute(info.getUri());                        
                    } else {
                        showTrackMetadata(
                            info,
                            StreamMetadata.empty());
                    }
                } else {
                    pendingTrack = info;
                    final PlayerTrackLoadedCallback callback =
                        new PlayerTrackLoadedCallback(this, info);
                    if (info.isAsset()) {
                        final MetadataLoadTask task =
                            new MetadataLoadTask(callback);
                        pendingTask = task;
                        try {
                            final String fileName = info.getUri();
                            final String folder =
                                playlist != null
                                    ? playlist.getFolder()
                                    : null;
                            // Example: folder "radio" and file "a.mp3" give "radio/a.mp3"; a null
                            // or empty folder gives "a.mp3".
                            final String path =
                                folder == null
                                	|| "".equals(folder)
                                	? fileName
                                    : folder + "/" + fileName;
                            final AssetFileDescriptor descriptor =
                                getAssets().openFd(path);
                            task.execute(descriptor);
                        } catch (final IOException e) {
                            // A missing asset clears the lookup state and posts a reload task for
                            // the track, instead of leaving the progress dialog waiting.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrack = null;
                            if (mainHandler != null) {
                                mainHandler
                                	.post(
                                	    new PlayerTrackReloadTask(this, info));
                            }
                        }
                    } else {
                        final MetadataTask3 task =
                        	new MetadataTask3(callback);
                        pendingTask = task;
                        task.execute(info.getUri());                        
                    }
                }
            } else {
                if (mainHandler != null) {
                    mainHandler
                    	.post(
                    	    new PlayerLoadErrorToastTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(
        final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Only expandable playlists react here. The manager's stored status chooses the action:
        // EXPANDED expands again, SAVED loads with a one-day limit, and any other status does
        // nothing.
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            final PlaylistStatus status =
                Radio89488_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Runs between onStart and onResume, so the list state is held until onResume applies it.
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The keys must match those onCreate reads. pendingTrack is written only when non-null, so
        // a restore without it gives null.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
        	final View scrollView =
        	    trackInfoView.findViewById(R.id.scrollview);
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
        outState.putBoolean("StartProgressWhenActionReady", progressActionPending);
        outState.putBoolean("NeedRefreshAction", refreshActionPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        final ActionBar bar = getSupportActionBar();
        ActionBarHelper.updateActionBar(bar, themeId);
        playbackSource = PodcastPreferences.getPlaybackMode(this);
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
        	final Intent serviceIntent =
        	    new Intent(
        	        "com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra(
                "com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
                3);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
        	final IntentFilter audioServiceFilter =
        	    new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89488$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter setRingtoneFilter =
                new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio89488$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistReceiver == null) {
        	final IntentFilter playlistFilter =
            	    new IntentFilter("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio89488$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        if (cacheReceiver == null) {
            final IntentFilter cacheFilter =
                new IntentFilter("com.mivorio.dev260045.app448077.AudioCache.broadcast.LOADED");
            cacheFilter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DELETED");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Radio89488$AudioCacheServiceReceiver(this);
            registerReceiver(cacheReceiver, cacheFilter);
        }
        updateNowPlaying();
        if (audioService != null
            && isPlayingPlaylist()
            && audioService.getState() == PlaybackState.Paused) {
            startTimeBlinker();
        }
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding. It stops
        // the background work, unbinds both services and unregisters every receiver. Cached views
        // are dropped so they are looked up again, and the spinner is hidden.
        super.onStop();
        if (playlistExpandable
            && !Radio89488_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (timeBlinker != null) {
            timeBlinker.stop();
        }
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            // bindRequested is reset here so the next onStart binds again.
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
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // A null title view lets updateNowPlaying write the title again after the next start.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
}
