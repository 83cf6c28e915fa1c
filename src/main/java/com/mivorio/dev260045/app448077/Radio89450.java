/*
 * Activity that lists a fixed set of radio tracks, binds to AudioService and AudioCacheService,
 * and drives playback by sending start-service intents carrying the service's action names. The
 * playlist is either built straight from four resource arrays or, when it is expandable, loaded or
 * expanded by Radio89450_PlaylistManager, which passes lists through its static current-playlist
 * slot and reports back to PlaylistManagerReceiver. Playback state returns through
 * AudioServiceReceiver, which calls back into the button, time, title and blink helpers here.
 * onStart binds both services and registers three receivers, and onStop saves the list, cancels
 * tasks, unbinds and unregisters. Track Info runs as a chain: a context menu choice shows a
 * progress dialog, onPrepareDialog starts a metadata task, and showTrackInfo posts the result back
 * to the main thread.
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

public class Radio89450 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Name given to every playlist this activity builds, both in expandPlaylist and on the
    * non-expandable path of onCreate.
    */
   public static final String PLAYLIST_FILE = "Radio89450/radio_playlist_448077_260045_89450";
   /**
    * Passed under the FILENAME extra to the manager for load, save and expand requests, so all
    * three use the same cache file.
    */
   public final static String PLAYLIST_CACHE_FILE = "Radio89450_playlist.json";
   private static ThemeHelper themeHelper = new ThemeHelper();
   private static boolean debugEnabled = true;

   
    /**
     * Refresh task that AudioServiceReceiver starts on each state change after cancelling the
     * previous one; onStop cancels and clears it.
     */
    CacheRefreshTask89450 cacheSyncTask;
    /**
     * Metadata task started by onPrepareDialog for the Track Info flow; showTrackInfo clears it,
     * an asset open failure clears it, and onDestroy cancels it.
     */
    Cancelable infoLoadTask;
    /**
     * URL of the last stream whose metadata was loaded.
     */
    volatile String lastBadUrl;
    
    /**
     * Playlist shown in the list; the playlist receiver replaces it after a load or expand, and
     * isPlayingThisPlaylist compares it with the service's playlist.
     */
    Playlist playlist;
    /**
     * Playback service reference that onDestroy clears; every use here checks it for null,
     * directly or through isPlayingThisPlaylist.
     */
    AudioService audioService;
    /**
     * Cache service reference; while it is null the download and delete menu actions fall back to
     * start-service intents, and isCached reports false.
     */
    AudioCacheService audioCacheService;

    /**
     * Cached title view; playTrack and onStop set it to null, which makes setTrackTitle look it up
     * again and lets updateNowPlaying rewrite the title.
     */
    private TextView trackTitleView;
    /**
     * Looked up by resetProgress and cleared in onStop; seek updates from the service receiver
     * skip it while it is null.
     */
    SeekBar seekBar;
    /**
     * Looked up by setTimeText on first use; stopTimeBlink does nothing until it has been found.
     */
    TextView currentTimeView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Content view of the Track Info dialog, inflated in onCreateDialog; onPrepareDialog fills its
     * children and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Last text passed to setTrackTitle; saved as StatusText, and compared with the no_track
     * string by the service receiver to decide whether to blank the title.
     */
    String statusText;

    /**
     * Refresh action item; null before the menu is built or when needRefreshAction is false, in
     * which case showProgress only sets progressWhenReady.
     */
    private MenuItem refreshMenuItem;    

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper before the action bar is
     * themed.
     */
    int themeId = -1;

    /**
     * Offset added to list positions to get playlist indices.
     */
    private int listOffset;
    
    /**
     * Fields shown in the Track Info dialog.
     */
    String trackInfoTitle;
    /**
     * Like the title field, these strings are saved in onSaveInstanceState and restored in
     * onCreate so the dialog can be refilled after recreation.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Dialog scroll offset, written only while the dialog shows; onCreate reads it back with a
     * default of 0.
     */
    int trackInfoScrollY;
    /**
     * True while the Track Info dialog is up; once restored it forces a fresh playlist load in
     * onCreate and gates onPrepareDialog filling the fields.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info is being fetched; saved as GettingTrackInfo so a recreated activity knows a
     * fetch was running, and cleared by showTrackInfo or on an open failure.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * When false the refresh item is removed from the options menu; onCreate sets it whenever the
     * playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Whether the resource arrays describe a playlist that needs expanding; it gates saving in
     * onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Read from the podcast preferences on each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * One Toast reused by showToast, so rapid taps update a single toast rather than creating a
     * new one each time.
     */
    private Toast toast = null;
    /**
     * Set when showProgress runs before the refresh item exists; onCreateOptionsMenu then starts
     * the spinner, and the flag survives recreation through the saved state.
     */
    private boolean progressWhenReady;
    boolean cacheServiceBound;
    /**
     * Cleared in onStop after unbinding; while it is false, playTrack binds the service as well as
     * starting it.
     */
    boolean serviceBound = false;
    /**
     * Stops onStart from issuing a second bind while one has been requested; onStop resets it
     * together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in every onPause.
     */
    private boolean retainingInstance;
    /**
     * True only when onCreate had no saved state; setupList may then start track 0 once and clears
     * it.
     */
    boolean firstLaunch;
    /**
     * List scroll state written by onSaveInstanceState, read back in onRestoreInstanceState, then
     * applied and cleared in onResume.
     */
    private Parcelable listState;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotationValue = -1;
    boolean blinkVisible = false;

    /**
     * Fixed feature switches: with these values the options menu drops its share action and the
     * context menu offers only Track Info and Share, and onContextItemSelected checks the same
     * switches again before acting.
     */
    private boolean showShareAction = false;
    private boolean shareEnabled = true;
    private boolean alarmSoundEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean ringtoneEnabled = false;
    /**
     * Created with no arguments, so it posts to the looper of the thread that builds the activity,
     * the main thread; the dialog results are posted through it.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Each receiver is created and registered in onStart only while its field is null, and
     * unregistered and nulled in onStop, so a start cycle registers each one once.
     */
    private Radio89450$AudioServiceReceiver audioServiceReceiver;
    private Radio89450$SetRingtoneReceiver setRingtoneReceiver;
    private Radio89450$PlaylistManagerReceiver playlistReceiver;

    /**
     * The same connection objects are passed to bindService and unbindService, which unbinding
     * requires.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection22(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection22(this);

    /**
    * Controls the time display effect while playback is paused.
    */
    RepeatingTask timeBlink = new RepeatingTask(new BlinkRunnable22(this));

    /**
     * Called once a second to update the displayed time while
     * playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable22(this);

    /**
     * Returns the "Now Playing" text for a track.
     * Build a string that looks like this:
     * <pre>
     * title (artist, album, year)
     * or
     * title (album, year)
     * or
     * title (year)
     * </pre>
     *
     * @param item The track item
     */
    private String getNowPlayingText(AudioItem item) {
        // Example: title "Song", no artist, album "LP", year "1999" gives haveAlbum and haveYear,
        // so the text becomes "Song (LP, 1999)".
        String trackTitle;
        if (item != null) {
            trackTitle = item.getTitle();
            if ((trackTitle != null) && (trackTitle.length() > 0)) {
                String artistName = item.getArtist();
                String albumName = item.getAlbum();
                String yearOfAlbum = item.getYear();
                boolean haveArtist = (artistName != null) && (artistName.length() > 0);
                boolean haveAlbum = (albumName != null) &&(albumName.length() > 0);
                boolean haveYear = (yearOfAlbum != null) && (yearOfAlbum.length() > 0);
                if (haveArtist || haveAlbum || haveYear) {
                    String trackStatusText = trackTitle + " (";
                    if (haveArtist) {
                        trackStatusText += artistName;
                        if (haveAlbum) {
                            trackStatusText += ", " + albumName;
                        }
                        if (haveYear) {
                            trackStatusText += ", " + yearOfAlbum;
                        }
                    } else if (haveAlbum) {
                        trackStatusText += albumName;
                        if (haveYear) {
                            trackStatusText += ", " + yearOfAlbum;
                        }
                    } else if (haveYear) {
                        trackStatusText += yearOfAlbum;
                    }
                    trackStatusText += ")";
                    trackTitle = trackStatusText;
                }
                // When the item shows its URI, a space and the URI follow the title text, for
                // example "Song (LP)" then a space then the URI.
                if (item.showsUri()) {
                // mark start of URL
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.getUri();
                }
            } else {
                // An item without a title falls back to its URI alone, or to an empty string when
                // the URI is empty too.
                String text = item.getUri();
                if ((text != null) && (text.length() > 0)) {
                    trackTitle = item.getUri();
                } else {
                    trackTitle = "";
                }
            }
        } else {
            trackTitle = "";
        }
        // Every path, a null item included, passes through the listening_to format string with
        // trackTitle as its argument.
        return getString(R.string.listening_to,trackTitle);
    }

    /**
     * Set the current track as the alarm, ringtone, or notification sound.
     * @param position the position of the desired track.
     * @param type The type of sound, currently this is the RingtoneManager
     * type
     */
    private void setTrackAsSound(int position, int type) {
        // External storage must be mounted; if it is not, the toast names the sound type through
        // getTypeName.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                // An invalid position leaves item null and leads to the could-not-get-item toast
                // instead of an exception.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams are refused before the telephony check, and the ringtone type
                    // is refused on devices whose phone type is NONE.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                           getString(R.string.unable_to_set_live_stream,
                              getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)){
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                           Toast.LENGTH_LONG).show();
                    } else {
                       // The work goes to SetRingtoneService with the item, the playlist folder
                       // and the RingtoneManager type; this method does not wait for a result.
                       Intent intent = new Intent(this, SetRingtoneService.class);
                       intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
                       intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
                          playlist.getFolder());
                       intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE",type);
                       startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                       Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
               getString(R.string.unable_to_set_no_external_storage,
                  getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the current playlist via Android intent.
     */
    private void loadPlaylist(long maxAge) {
        // Asks the manager to load the cached list. maxAge, in milliseconds by its extra name, is
        // 0 or one day (86,400,000) depending on the caller, and the playlist receiver takes the
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reply.
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.action.LOAD",
                  null, this, Radio89450_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_CACHE_FILE);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Fills in the content of the list view, and sets the
     * current track from the stored preferences.
     * @param view The ListView of the activity.
     */
    void setupList(ListView view) {
        // Nothing happens for a null view.
        if (view != null) {
            // The adapter is created once; on later calls only its playlist is swapped.
            if (this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio89450);
                this.setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) (this.getListAdapter());
                if (adapter != null ){
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the position stored by saveListPosition; the defaults 0 and 0 put the first
            // row at the top.
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex,listTop);
            }
            // Auto-play happens only on a first launch with both playlist and service present:
            // track 0 starts when the service is idle, or when it is not playing and holds another
            // playlist. firstLaunch is cleared only inside this check, so a call made before the
            // service is set tries again later.
            if (firstLaunch && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (!audioService.isPlaying() && !samePlaylist)) {
                    playTrack(0);
                }
                firstLaunch = false;
            }
        }
    }

    /**
     * Show the given item in the Track Info dialog.
     * @param item Item to show.
     * @param metadata The stream metadata to show, or null.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The pending item and task are cleared first, so the fetch counts as finished before the
        // posted runnable shows the result on the main thread.
        pendingTrackInfoItem = null;
        infoLoadTask = null;
        if (mainHandler != null) {
            mainHandler.post(new PlayTrackRunnable22(this, item, metadata));
        }
    }

    /**
     * Fills the Track Info fields from the item and its stream metadata.
     */
    static void setTrackInfo(Radio89450 activity, AudioItem item, StreamMetadata metadata) {
        // Metadata is used only when it is non-null and not the StreamMetadata.empty() instance;
        // the comparison is by reference.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // With a song title, the heading becomes the item title, a blank line, then the song
            // title; otherwise the item title alone.
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Builds five separated lines: online or offline from a non-zero getStatus(), current
            // and unique listeners, peak listeners, maximum listeners and bitrate.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                    ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline))
                    .append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_bitrate,
                    metadata.getBitrate())).toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so onPrepareDialog hides those rows; the
        // description is copied from the item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Sets the playlist mode.
     * @param pmode new playlist mode.
     */
    private void setPlaylistMode(PlaylistMode pmode, String toastMessage) {
        // The mode goes to this activity's playlist and to the service's playlist, which may be a
        // different object, and is then stored as PLAYLIST_MODE in the shared AudioActivity
        // preferences.
        if (playlist != null) {
            playlist.setPlaylistMode(pmode);
        }
        Playlist playing = audioService != null ? audioService.getPlaylist():null;
        if (playing != null) {
            playing.setPlaylistMode(pmode);
        }
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                   Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEdit = prefs.edit();
            if (prefEdit != null) {
                prefEdit.putString("PLAYLIST_MODE", pmode.name());
                prefEdit.commit();
            }
        }
        // The options menu passes null, so only the shuffle indicator shows a toast.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Sets the playlist repeat mode.
     * @param repeatMode new playlist repeat mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // The service gets the mode directly and the local playlist separately; REPEAT_MODE is
        // stored by name, and the repeat indicator in onClick reads it back to pick the next mode.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                   Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefEdit = prefs.edit();
            if (prefEdit != null) {
                prefEdit.putString("REPEAT_MODE",repeatMode.name());
                prefEdit.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Hide or show the play button.
     * Don't show the pause button unless the state is playing and we are
     * playing this playlist.
     *
     * @param playing play/pause state to be displayed.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Example: playing is true but the service holds another playlist, so showPause is false
        // and the play button stays visible.
        boolean showPause = playing && isPlayingThisPlaylist();
        // Both buttons are looked up on first use and cached in their fields.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Indicates whether the given URL is cached by the audio cache service.
     */
    static boolean isCached(Radio89450 activity, String url) {
        // Checks that a file exists at the cache service's local path for the URL;
        // short-circuiting returns false first when the service is unbound or the URL is null or
        // empty.
        return activity.audioCacheService != null && url != null && url.length() > 0
                && new File(activity.audioCacheService.getLocalPath(url)).exists();
    }

    /**
     * Returns true if the given URL differs from the last one whose status page failed.
     */
    boolean isNewUrl(String url) {
        // A null URL counts as not new, so onPrepareDialog shows empty metadata instead of
        // fetching; any other URL differing from lastBadUrl, including when lastBadUrl is null,
        // counts as new.
        boolean newPage;
        if (url != null)  {
            newPage = ! url.equals(lastBadUrl);
        } else {
            newPage = false;
        }
        return newPage;
    }

    /**
     * Starts playing a track at the given position.
     * @param position Position of track from list or track info menu.
     */
    void playTrack(int position) {
        // The index is set on the local playlist before setPlaylist hands that playlist to the
        // service.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item is read from the adapter at the same position; listOffset is 0, so list rows
        // and playlist indices coincide.
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(this.playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            // Playback is started by an intent carrying the service's play action and TRACK_INDEX;
            // the bound reference only supplies the action name and class.
            Intent intent = new Intent(audioService.getPlayAction(),
                  null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached view makes the next updateNowPlaying rewrite the title.
            trackTitleView = null;
            // If the service is not bound yet, the same intent is used to bind it; otherwise the
            // display is updated right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection,
                      BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Check to see if the list changed in any significant way.
     */
    static void syncPlaylist(Radio89450 activity, Playlist newPlaylist) {
        // When the service holds a playlist that differs from the activity's but matches
        // newPlaylist, the service's current track is looked up in newPlaylist and made current.
        // Whenever the service had a playlist, newPlaylist takes its playback state, and the
        // service then receives newPlaylist.
        if ((activity.audioService != null) && (newPlaylist != null)) {
            Playlist oldPlaylist = activity.audioService.getPlaylist();
            if (oldPlaylist != null) {
                if (!oldPlaylist.isSamePlaylist(activity.playlist)) {
                    // A service playlist matching neither list is left alone: the method returns
                    // without handing newPlaylist over.
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int position = oldPlaylist.getCurrentIndex();
                    // The old index is kept only when it is set and still points at the item the
                    // service is playing; otherwise the item is searched by identity, then by URI,
                    // and -1 from both searches leaves newPlaylist's index unchanged through the
                    // isValidIndex check.
                    if (position == -1 || !AudioItem.isSame(
                        oldPlaylist.getItem(position),
                        activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        position = -1;
                        if (item != null) {
                            position = newPlaylist.indexOf(item);
                            if (position == -1) {
                                String url = item.getUri();
                                position = newPlaylist.indexOfUri(url);
                            }
                        }
                    }
                    if (newPlaylist.isValidIndex(position)) {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                PlaybackState currentState = activity.audioService.getState();
                newPlaylist.setPlaybackState(currentState);
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.updatePlaylist();
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // The toast is made once with empty text and then only has its text replaced.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private String getTypeName(int type) {
        String typeName;
        switch (type) {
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
            // Only the three RingtoneManager types are accepted; any other int throws out of
            // setTrackAsSound.
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }
    
    /**
     * Sets the displayed current time.
     */
    void setTimeText(String time) {
        // The view is looked up on first use and the text is dropped while it cannot be found.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Set or clear the track title.
     */
    final void setTrackTitle(String status) {
        // statusText is stored even when the view is missing, so saved state and the receiver's
        // checks still see the latest text.
        statusText = status;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    /**
     * Starts the expander in the intent service. When it's done it will
     * send the playlist via broadcast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.action.EXPAND",
          null, getApplicationContext(), Radio89450_PlaylistManager.class);
        // A named playlist is built without resource arrays and placed in the manager's static
        // slot before the request starts; the intent carries only the resource ids of the four
        // track arrays.
        Playlist playlist = new PlaylistBuilder(this)
           .setName(PLAYLIST_FILE)
           .setLoadMode(PlaylistLoadMode.AUTOMATIC)
           .setPlaylistMode(getPlaylistMode())
           .setRepeatMode(RepeatMode.OFF)
           .setOwner(getClass().getName())
           .build();
        if (playlist != null) {
           Radio89450_PlaylistManager.setCurrentPlaylist(playlist);
           intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
              R.array.Radio89450_track_files);
           intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
              R.array.Radio89450_track_titles);
           intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
              R.array.Radio89450_track_descriptions);
           intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
              R.array.Radio89450_track_types);
           intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
              PLAYLIST_CACHE_FILE);
           // Asks the manager to save the list once it is expanded, so the playlist receiver's
           // expanded path does not save it again.
           intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
           startService(intent);
           // The spinner stays until the playlist receiver hides it on PLAYLIST_EXPANDED or an
           // ERROR_EXPANDING status.
           showProgress();
        } else {
            // If build returns null, the list is set up with the current playlist, which may
            // itself be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            setupList(getListView());
        }
    }

    /**
     * Returns the current playlist mode.
     * @return The playlist mode.
     */
    final PlaylistMode getPlaylistMode() {
        // Preference order: the activity's playlist, then the service, then SEQUENTIAL.
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null){
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    private void saveListPosition() {
        // Stores the first visible row and the pixel offset of its top, 0 for an empty list; with
        // a playlist, the playback state name and current index are saved as well.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = v == null ? 0 : v.getTop();
        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEd = prefs.edit();
            if (prefsEd != null) {
                prefsEd.putInt("listIndex", listIndex);
                prefsEd.putInt("listTop", listTop);
                if (playlist != null) {
                    prefsEd.putString("playerState", playlist.getPlaybackState().name());
                    prefsEd.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEd.commit();
            }
        }
    }

    /**
     * Indicates whether this activity's playlist matches the one the
     * service is playing.
     * @return true if same playlist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean playingThis;
        // False whenever the service or the playlist is null.
        playingThis = (audioService != null) && (playlist != null)
              && playlist.isSamePlaylist(audioService.getPlaylist());
        return playingThis;
    }

    /**
     * Switch back to the time text display.
     */
    static void stopTimeBlink(Radio89450 activity) {
        // Stops the blink and makes the time view visible; both steps are skipped together while
        // currentTimeView has not been looked up.
        if ((activity.timeBlink != null) && (activity.currentTimeView != null)) {
            activity.timeBlink.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasTelephony() {
       TelephonyManager manager = null;
       // Defaults to true when no telephony manager is available, so only a device reporting
       // PHONE_TYPE_NONE counts as having no phone.
       boolean telephonySupport = true;
       manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE) ;
       if (manager != null) {
          int phoneType = manager.getPhoneType();
          telephonySupport = phoneType != TelephonyManager.PHONE_TYPE_NONE;
       }
       return telephonySupport;
    }

    /**
     * Creates an intent to share the current or selected track.
     * @return the created Intent.
     */
    private Intent createShareIntent() {
        // Prefers the service's now-playing text unless it is the no_track string, adding the URI
        // when the item shows it; without a current service track it uses this playlist's current
        // item.
        String nowPlaying = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if ((playlist != null) &&
           (playlist.getCurrentIndex() != -1)) {
            nowPlaying = getNowPlayingText(playlist.getCurrentItem());
        }
        // If every source gave an empty string, listening_to is filled with the action bar title
        // instead.
        if (nowPlaying.length() == 0) {
           nowPlaying =
              getString(R.string.listening_to,
                 ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    private void showProgress() {
        // Without the refresh item the request is remembered in progressWhenReady and carried out
        // in onCreateOptionsMenu.
        if (refreshMenuItem != null) {
        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    static void resetProgress(Radio89450 activity) {
        // The seek bar is looked up when missing, then the bar and time text are reset to zero.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    final void hideProgress() {
        // Removing the action view ends the spinner, and clearing progressWhenReady keeps a later
        // menu build from starting it again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    void updateNowPlaying() {
        // Nothing happens unless the service is playing this activity's playlist.
        if ((audioService != null) && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is rewritten only while trackTitleView is null, which playTrack and
                // onStop arrange.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                   setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                   if (currentTimeView != null) {
                       // positionUpdater is posted on the time view's queue to run after 1000 ms,
                       // and is not scheduled before the view has been found.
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
     * Hands the current playlist to the playlist manager to be saved.
     */
    final void savePlaylist() {
        // The playlist reaches the manager through its static slot rather than the intent, and the
        // slot is filled before the service is started.
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.action.SAVE",
                null, this, Radio89450_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", PLAYLIST_CACHE_FILE);
        Radio89450_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlink(Radio89450 activity) {
       // Does nothing when timeBlink is null.
       if (activity.timeBlink != null) {
          activity.timeBlink.start();
       }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hooks run before the default back handling finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent intent;
            int id =  view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this playlist to the service and starts its current index, or 0
                    // without a playlist; PLAYER_TYPE 3 is the same value onStart sends.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    intent = new Intent(audioService.getPlayAction(),
                          null, this, audioService.getClass());
                    int index = 0;
                    if (playlist != null) {
                       index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(),
                          null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(),
                          null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go to the service only when it plays this playlist; otherwise
                // only the local cursor moves and the list redraws, without starting playback.
                if (isPlayingThisPlaylist()) {
                   intent = new Intent(audioService.getPreviousAction(),
                         null, this, audioService.getClass());
                   startService(intent);
                } else if (playlist != null) {
                   playlist.previous();
                   BaseAdapter adapter = (BaseAdapter) getListAdapter();
                   if (adapter != null) {
                      adapter.notifyDataSetChanged();
                  }
                } else {
                   Toast.makeText(this, R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getNextAction(),
                          null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                   Toast.makeText(this, R.string.error_no_playlist,
                           Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles on the current mode and shows a toast naming the new state.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                       getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                       getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles through the stored REPEAT_MODE rather than the service's value:
                // OFF becomes ONE_TRACK, ONE_TRACK becomes ALL_TRACKS, ALL_TRACKS becomes OFF, and
                // a missing value counts as OFF.
                SharedPreferences repeatPrefs = this.getSharedPreferences(
                   "com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
                switch (RepeatMode.valueOf(repeatPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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
                    default:
                        break;
                }
            }
        }
    }

   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean didSomething = false;
      // onCreateContextMenu stores the list row as the item id and the action as the group id; an
      // id of -1 goes to the superclass.
      int position = item.getItemId();
      if (position != -1) {
         didSomething = true;
         // listOffset is never assigned and stays 0, so row 3 maps to playlist index 3.
         int index = position + listOffset;
         switch (item.getGroupId()) {
            // The sound entries act only when their feature switch is on, matching the checks in
            // onCreateContextMenu.
            case 1: // Ringtone
               if (ringtoneEnabled) {
                  setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
               }
               break;
            case 2: // Notification sound
               if (notificationSoundEnabled) {
                  setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
            case 3: // Alarm sound
               if (alarmSoundEnabled) {
                  setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
               }
               break;
            case 4: // Share
               // Shares the chosen row's item rather than the playing track, falling back to the
               // action bar title when getNowPlayingText returns an empty string.
               if (shareEnabled) {
                  Intent intent = null;
                  if (playlist != null) {
                     AudioItem spec = playlist.getItem(index);
                      if (spec != null) {
                         String nowPlaying = getNowPlayingText(spec);
                         if (nowPlaying.length() == 0) {
                             nowPlaying =
                               getString(R.string.listening_to, 
                                 ActionBarHelper.getTitle(this, themeId));
                         }
                         intent = new Intent(android.content.Intent.ACTION_SEND);
                         intent.setType("text/plain");
                         intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                      } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                             Toast.LENGTH_LONG).show();
                      }
                  } else {
                     Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  }
                  if (intent != null) {
                     startActivity(intent);
                  }
               }
               break;
            case 6: // Track Info
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(index);
                  if (audioItem != null) {
                     boolean itsAudioStream = !audioItem.getTrackType().isLiveStream();
                     // The item is stored before dialog 3 is shown, because its onPrepareDialog
                     // starts the metadata fetch for pendingTrackInfoItem.
                     pendingTrackInfoItem = audioItem;
                     showDialog(3);
                  }
               }
               break;
            case 11: // Download and play
                if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(index);
                  if (audioItem != null) {
                     // Download needs a cacheable, non-live item; the last download argument
                     // matches the AUTOPLAY extra of the fallback intent, true here and false for
                     // download and keep.
                     if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                           audioCacheService.download(audioItem.getUri(), false, true);
                        } else {
                           Intent intent =
                              new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                 null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                           intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                           startService(intent);
                        }
                     }
                  }
               }
                break;
            case 12: // Download and keep
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(index);
                  if (audioItem != null) {
                     if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                           audioCacheService.download(audioItem.getUri(), false, false);
                        } else {
                           Intent intent =
                              new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                 null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                           intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                           startService(intent);
                        }
                     }
                  }
               }
                break;
            case 13: // Cancel download
               // Cancelling needs the bound cache service and has no intent fallback.
               if (playlist != null && audioCacheService != null) {
                  AudioItem audioItem = playlist.getItem(index);
                  if (audioItem != null) {
                     audioCacheService.cancelDownload(audioItem.getUri());
                  }
               }
                break;
            // Groups 14 and 15 both play the row.
            case 14: // Play
                playTrack(index);
                break;
            case 15: // Play
                playTrack(index);
                break;
            case 16: // Pause
               // Pause and stop act only when the row is the current track of the playlist the
               // service holds.
               if (audioService != null && playlist != null) {
                  boolean isCurrent =
                     playlist.isSamePlaylist(audioService.getPlaylist()) &&
                     playlist.isCurrentIndex(index);
                  if (isCurrent) {
                     audioService.updatePlaylist();
                     audioService.setAutoResume(false);
                     Intent intent = new Intent(audioService.getPauseAction(),
                           null, this, audioService.getClass());
                     startService(intent);
                  }
               }
               break;
            case 17: // Stop
               if (audioService != null && playlist != null) {
                  boolean isCurrent =
                     playlist.isSamePlaylist(audioService.getPlaylist()) &&
                     playlist.isCurrentIndex(index);
                  if (isCurrent) {
                     audioService.updatePlaylist();
                     audioService.setAutoResume(false);
                     Intent intent = new Intent(audioService.getStopAction(),
                           null, this, audioService.getClass());
                     startService(intent);
                  }
               }
               break;
            case 18: // Prioritize download
                // For the current track the player is released before its cache priority is set to
                // 0; for any other row only the priority changes, and the list redraws only when
                // one of these ran.
                if (audioService != null && playlist != null) {
                   boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist())
                         && playlist.isCurrentIndex(index);
                   boolean updateNeeded = false;
                   if (isCurrent) {
                      audioService.updatePlaylist();
                      audioService.setAutoResume(false);
                      audioService.releasePlayer();
                      if (audioCacheService != null) {
                         audioCacheService.setPriority(playlist.getItemUri(index), 0);
                      }
                      updateNeeded = true;
                   } else if (audioCacheService != null) {
                      audioCacheService.setPriority(playlist.getItemUri(index), 0);
                      updateNeeded = true;
                   }
                   if (updateNeeded) {
                      BaseAdapter adapter = (BaseAdapter) getListAdapter();
                      if (adapter != null) {
                         adapter.notifyDataSetChanged();
                      }
                   }
                }
                break;
            case 19: // Delete cached file
                if (playlist != null) {
                   AudioItem audioItem = playlist.getItem(index);
                   if (audioItem != null) {
                      // Without the bound cache service, a DELETE intent carries the URI instead.
                      if (audioCacheService != null) {
                         audioCacheService.deleteItem(audioItem.getUri());
                      } else {
                         Intent intent =
                            new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
                               null, getApplicationContext(), AudioCacheService.class);
                         intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                         startService(intent);
                      }
                   }
                }
                break;
            default:
                didSomething = super.onContextItemSelected(item);
                break;
         }
      } else {
         didSomething = super.onContextItemSelected(item);
      }
      return didSomething;
   }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set first because every findViewById below depends on it.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
           // The stub becomes the radio controls, keeping the inflated layout's own root id; a
           // failed inflation hides the stub.
           viewStub.setLayoutResource(R.layout.radio_controls);
           // View.NO_ID, so the inflated layout keeps its own root id.
           viewStub.setInflatedId(View.NO_ID);
           View viewContainer = viewStub.inflate();
           if (viewContainer == null) {
              viewStub.setVisibility(View.GONE);
           } else {
              TextView titleText = (TextView) viewContainer.findViewById(R.id.track_title);
              if (titleText != null) {
                  try {
                      // The title colour is parsed from a fixed hex string, and a parse failure
                      // leaves the layout's colour in place.
                      int color = ColorParser.parseColor("#bebebe");
                      titleText.setTextColor(color);
                  } catch (IllegalArgumentException ex) {
                      // keep the default color
                  }
              }
           }
        }
        // Play, pause and stop all send clicks to onClick.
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
        if (themeId == -1) {
           themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configure(bar, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
        ListView listView = getListView();
        // Long presses on the list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View frostingView = (View) findViewById(R.id.background_frosting);
        if (frostingView != null) {
            // Translucent dark overlay with alpha 0x7F, about half opacity.
            frostingView.setBackgroundColor(0x7F333333);
        }
        boolean gettingTrackInfo = false;
        // Restores the Track Info dialog state, the spinner flags and the title saved by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            String pageUrl = savedInstanceState.getString("LastBad7Html");
            lastBadUrl =  pageUrl;
            String msg = "got mLastBad7Html: " + lastBadUrl;
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingTrackInfoItem != null;
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady", false);
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction", false);
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable", false);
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
        }
        // Set before setupList can run below, so a fresh launch may auto-play track 0.
        firstLaunch = savedInstanceState == null;
        // When the manager is idle, an expandable playlist is loaded from the cache file, while
        // any other playlist is built straight from the four resource arrays and shown at once.
        if (!Radio89450_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
               R.array.Radio89450_track_types, R.array.Radio89450_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 forces a fresh load while the Track Info dialog or its fetch must be restored;
                // otherwise a cached list up to one day old (86,400,000 ms) is accepted.
                long maxAge = showingTrackInfo || gettingTrackInfo ?  0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                // No list loading needed
                playlist = new PlaylistBuilder(this)
                   .setName(PLAYLIST_FILE)
                   .setResources(this, R.array.Radio89450_track_files,
                      R.array.Radio89450_track_titles,
                      R.array.Radio89450_track_descriptions,
                      R.array.Radio89450_track_types)
                   .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                   .setPlaylistMode(getPlaylistMode())
                   .setRepeatMode(RepeatMode.OFF)
                   .setOwner(getClass().getName())
                   .build();
                setupList(listView);
            }
        } else {
            // While the manager is already loading or expanding no new request is sent; a fresh
            // start recomputes expandability because no saved state supplied it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                      R.array.Radio89450_track_types, R.array.Radio89450_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio89450_PlaylistManager.isExpanding(this)) {
                // still expanding
                showProgress();
            }
        }
        // Volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ViewHelper.setup(this);
        // Records the display rotation; the window manager is assumed present.
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
           lastRotationValue = display.getRotation();
        }
    }

   /**
    * Called to create the contents of the context menu for the list view.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view,
         ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      // info.position is the list row; each entry carries it as its item id, and
      // onContextItemSelected adds listOffset again.
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int trackIndex = info.position + listOffset;
      // Rows outside the playlist get no entries; a null item gets a generic header and no Track
      // Info entry.
      if (playlist != null && playlist.isValidIndex(trackIndex)) {
        AudioItem item = playlist.getItem(trackIndex);
        if (item != null) {
         menu.setHeaderTitle(item.getTitle());
         menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
          menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs telephony, matching the check in setTrackAsSound.
        if (ringtoneEnabled && hasTelephony()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationSoundEnabled) {
           menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmSoundEnabled) {
           menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled) {
           menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
      }
   }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        LayoutInflater factory;
        AlertDialog.Builder builder;
        switch (id) {
        // Dialog ids: 0 is About, 2 the Track Info view, 3 the progress dialog shown while
        // metadata loads.
        case 0: // About
           dialog = AboutDialogFactory.createAboutDialog(this);
           break;
        case 2: // Track info
           factory = LayoutInflater.from(this);
           // Inflated without a parent and kept in trackInfoView, so prepare and save can reach
           // its children.
           trackInfoView = factory.inflate(R.layout.audio_track_info, null);
           builder = new AlertDialog.Builder(this);
           dialog = builder
              .setTitle(R.string.track_info_dialog_title)
              .setView(trackInfoView)
              .setPositiveButton(android.R.string.ok, new TrackInfoOkListener89450(this))   
              .setOnCancelListener(new TrackInfoCancelListener89450(this))
              .create();
           break;
        case 3: // Getting track info
           ProgressDialog progDialog = new ProgressDialog(this);
           dialog = progDialog;
           progDialog.setMessage(getString(R.string.getting_track_info));
           progDialog.setIndeterminate(true);
           // Cancelling the progress dialog goes to LoadCancelListener.
           progDialog.setOnCancelListener(new LoadCancelListener(this));
           break;

        default:
           dialog = super.onCreateDialog(id);
           break;
        }
        return dialog;
     }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets a history file and an intent built from the current track, but
        // only when showShareAction is set; otherwise the item is removed.
        if (showShareAction) {
        MenuItem shareMenuItem = menu.findItem(R.id.share);
        if (shareMenuItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider)
                   shareMenuItem.getActionProvider();
            if (shareProvider != null) {
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
            }
        }
        } else {
           menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists, and a spinner deferred by
        // showProgress starts now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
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
        AudioService service = audioService;
        // Cancels any pending metadata fetch and drops the service reference and the background
        // images after the superclass teardown.
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundView != null) {
           backgroundView.setImageDrawable(null);
           backgroundView.setBackgroundDrawable(null);
           backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int whichItem, long id) {
        // Only non-negative playlist indices play; with listOffset at 0 every row qualifies.
        int index = whichItem + listOffset;
        if (index >= 0) {
           playTrack(index);
        }
        super.onListItemClick(listView, view, whichItem, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                          null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so setupList can restore it once the expanded
                // list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle items leave handled false, so they also pass to ActionBarHelper and the
            // superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            // The repeat items count as handled only when a playlist exists.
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
                // Always ends in the no_current_track toast, whatever the playlist or service
                // state.
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // Unhandled items go to ActionBarHelper first and to the superclass only if it declines.
        if (!handled) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The list position is saved on every pause, so setupList can restore it after the
        // activity is recreated.
        saveListPosition();
        retainingInstance = false;
    }

    /**
     * Called to display fields in the Track Info dialog, or to
     * start updating as necessary.
     *
     * @param id Identifies which dialog it is.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        AudioItem item;
        switch (id) {
        case 2: // Track info
            // Fills the dialog only while showingTrackInfo is true; artist, album, year, shoutcast
            // and description each show heading, line and text together when their field is
            // non-empty and hide all three otherwise.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty title is replaced by the track_has_no_title string.
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
                View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
                View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
                View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
                View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
                View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
                View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView trackInfoScrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (trackInfoScrollView != null) {
                            // Posted so the scroll view is positioned after the new text has been
                            // laid out.
                            trackInfoScrollView.post(new ScrollToEndRunnable89450(this, trackInfoScrollView));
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
            break;
        case 3: // Getting track info
           // Chooses a fetch for the pending item by its kind: live stream, packaged asset or
           // other file.
           item = pendingTrackInfoItem;
           if (item != null) {
              // A live stream is fetched with MetadataTask2 only when its URL is new; otherwise
              // empty metadata is shown straight away.
              if (item.getTrackType().isLiveStream()) {
                 String url = item.getUri();
                 // A live stream is fetched only when its URL differs from lastBadUrl.
                 // Otherwise empty metadata is shown at once.
                 if (isNewUrl(url)) {
                    pendingTrackInfoItem = item;
                    MetadataFetchListener listener = new MetadataFetchListener(this, item);
                    MetadataTask2 task = new MetadataTask2(listener);
                    infoLoadTask = task;
                    task.execute(url);
                 } else {
                    StreamMetadata metadata = StreamMetadata.empty();
                    showTrackInfo(item, metadata);
                 }
              } else {
                 pendingTrackInfoItem = item;
                 MetadataLoadListener loadListener = new MetadataLoadListener(this, item);
                 if (item.isAsset()) {
                    MetadataLoadTask task = new MetadataLoadTask(loadListener);
                    infoLoadTask = task;
                    try {
                       String fileName = item.getUri();
                       // The asset path is prefixed with a non-empty playlist folder, so folder
                       // "music" and URI "a.mp3" open "music/a.mp3".
                       String folder = playlist != null ? playlist.getFolder() : null;
                       if (folder != null && ! "".equals(folder)) {
                          fileName = folder + "/" + fileName;
                       }
                       AssetFileDescriptor afd = getAssets().openFd(fileName);
                       task.execute(afd);
                    } catch (IOException ex) {
                       ex.printStackTrace();
                       infoLoadTask = null;
                       pendingTrackInfoItem = null;
                       if (mainHandler != null) {
                          mainHandler.post(new OpenFailureRunnable(this, item));
                       }
                    }
                 } else {
                    // Items that are neither live streams nor assets are read by URI through
                    // MetadataTask3.
                    MetadataTask3 task = new MetadataTask3(loadListener);
                    infoLoadTask = task;
                    task.execute(item.getUri());
                 }
              }
           } else {
              // A null pending item, which can happen after recreation, is reported through the
              // main handler.
              if (mainHandler != null) {
                 mainHandler.post(new NoItemRunnable89450(this));
              }
           }
           break;
        default:
           break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists act: an EXPANDED status expands again, SAVED reloads with the
        // one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus playlistStatus = Radio89450_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume, which applies it to the list and clears it.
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
       // Marks that a configuration change is retaining this instance; onPause clears the flag.
       retainingInstance = true;
       return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept in listState as well as in the bundle that onRestoreInstanceState reads back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Written only while a fetch is pending; onCreate treats a missing value as no fetch.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadUrl);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is refreshed only while the dialog shows; otherwise no
        // TrackInfoScrollY is written and onCreate uses 0.
        if (showingTrackInfo && trackInfoView != null) {
           View dialogScrollView = trackInfoView.findViewById(R.id.scrollview);
           if (dialogScrollView != null) {
            trackInfoScrollY = dialogScrollView.getScrollY();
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
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Binds the playback service once per start cycle; PLAYER_TYPE 3 is the value the play
        // button also sends.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START",
                  null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection,
                  BIND_AUTO_CREATE);
        }
        // The cache service is bound on every start, matching the unbind in every onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        // Filters use the action names that AudioServiceReceiver compares, with the default
        // category.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89450$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio89450$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                  "com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio89450$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Broadcasts were not received while stopped, so the title, time, buttons and blink are
        // brought up to date here.
        updateNowPlaying();
        // isPlayingThisPlaylist has already checked audioService for null before getState is
        // called.
        if (isPlayingThisPlaylist() && audioService.getState() == PlaybackState.Paused) {
            startTimeBlink(this);
        }
    }

    /**
     * When the activities is no longer in the foreground, this is called.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Expandable playlists are saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio89450_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (timeBlink != null) {
            timeBlink.stop();
        }
        // The playback service is unbound only when bound, while the cache service is always
        // unbound, matching its bind in every onStart.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        unbindService(cacheServiceConnection);
        // Receivers are dropped so the next onStart registers fresh ones.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Clear views that might have retained a copy of the current activity.
        trackTitleView = null;
        // Dropped so the next resetProgress looks it up again.
        seekBar = null;
        // Disable any animated progress that might be retaining a reference.
        hideProgress();
        // The hooks run last, after all bindings and receivers are released.
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
