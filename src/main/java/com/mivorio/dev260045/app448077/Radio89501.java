/*
 * Shows one fixed radio playlist, built from resource arrays, as a list with play, pause and stop
 * controls, a per-track context menu and a track-info dialog. onCreate either builds the playlist
 * directly or asks Radio89501_PlaylistManager to load or expand it. Results come back through the
 * three receivers registered in onStart, which update package-private fields such as playlist,
 * seekBar and statusText. The audio and cache services are bound in onStart and unbound in onStop,
 * and playback commands are sent as service intents named by the bound AudioService. List
 * position, modes and dialog state are kept in SharedPreferences and the instance-state Bundle.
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
 * Implements View.OnClickListener so the play, pause and stop buttons wired in onCreate route
 * their taps to onClick.
 */
public class Radio89501 extends SherlockListActivity implements View.OnClickListener {

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Private Constants
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    private final int RINGTONE = 1;
    /**
     * These type codes travel to SetRingtoneService as the RINGTONE_TYPE extra and are turned into
     * display names by ringtoneTypeName, which throws for any other value.
     */
    private final int NOTIFICATION_SOUND = 2;
    private final int ALARM_SOUND = 4;

    /**
     * Context menu group ids: onContextItemSelected dispatches on the group, while each item's own
     * id is the list row position it was created for.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD_ONLY = 12;
    private static final int MENU_GROUP_STOP_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_QUEUE = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_DOWNLOAD = 18;
    private static final int MENU_GROUP_DELETE = 19;

    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Private Variables
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    private static boolean sFirstRun = true;
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    /**
     * True only when onCreate ran without a saved Bundle; refreshList uses it to decide on
     * auto-play and then clears it.
     */
    boolean firstLoad;

    /**
     * Whether the track arrays describe a playlist that must be expanded by the manager; saved in
     * the Bundle as PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    Playlist playlist;
    /**
     * The refresh action-bar item, or null when the menu has no refresh action; progressPending
     * records a spinner requested before this item exists.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    private boolean needRefreshAction;
    /**
     * List scroll state read in onRestoreInstanceState and applied in onResume, after onCreate has
     * set up the list.
     */
    private Parcelable listState;
    /**
     * Added to list row positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;
    /**
     * Track-info dialog state; all of these are written to the Bundle in onSaveInstanceState and
     * read back in onCreate so the dialog can be rebuilt after rotation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running metadata load, kept so onDestroy can cancel it.
     */
    Cancelable trackInfoLoader;
    CacheSyncTaskB3 cacheSyncTask;
    /**
     * The item whose info is being fetched; while non-null it is saved as GettingTrackInfo so the
     * fetch can be restarted after rotation.
     */
    AudioItem trackInfoItem;
    /**
     * -1 means not loaded yet; onCreate fills it once from ActionBarHelper.
     */
    int themeId = -1;
    CacheStore expandTask;
    private boolean configChanging;
    /**
     * Compared by isNewHtml against a live stream's URI; volatile so a value written on any thread
     * is seen on the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Views looked up lazily with findViewById; onStop clears trackTitleView and seekBar, and they
     * are found again on next use.
     */
    TextView currentTimeView;
    private TextView trackTitleView;
    String statusText;
    SeekBar seekBar;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Toast statusToast = null;

    /**
     * Set through playerConnection once the bind completes and cleared in onDestroy; most methods
     * check it for null because commands can arrive before the bind finishes.
     */
    AudioService audioService;
    boolean serviceConnected = false;
    /**
     * Set when a bind is issued and cleared in onStop, so onStart does not bind a second time
     * while the first bind is still pending.
     */
    private boolean serviceBindRequested = false;
    private Radio89501$AudioServiceReceiver audioServiceReceiver;
    private Radio89501$SetRingtoneReceiver setRingtoneReceiver;
    private Radio89501$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The cache service when bound; menu handlers fall back to starting it with an intent when
     * this is null.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceConnected;

    /**
     * Flags that decide which context menu items are added in onCreateContextMenu and acted on in
     * onContextItemSelected.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowShare = true;
    private boolean shareVisible = false;
    boolean blinkVisible = false;

    /**
     * Created with the activity, so runnables posted to it run on the activity's thread.
     */
    private final Handler handler = new Handler();

    private int lastRotation = -1;

    /**
     * Both connections receive this activity and fill in audioService or audioCacheService when
     * their binds complete.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnectionB(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionB3(this);
    /**
     * Started while the player is paused and stopped on other states and in onStop.
     */
    RepeatingTask timeBlinker = new RepeatingTask(new BlinkRunnableB3(this));

    Runnable timeUpdater = new ProgressUpdateRunnableB3(this);

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Public Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /*
     * Set the title for the current track
     */
    final void setTrackTitle(final String titleText) {
        // statusText is updated even when the view cannot be found yet, so onSaveInstanceState
        // still records the latest title.
        statusText = titleText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleText);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Private Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Build a title for an item
     */
    private String buildTitle(AudioItem item) {
        // Example: title "Song", artist "Art", no album, year "1999" gives "Song (Art, 1999)"
        // before formatting; with an empty title the URI alone is used, and a null item gives an
        // empty text.
        String text = "";

        if (item != null) {
            // Show the title and artist/album/year if available
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                String artist = item.getArtist();
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                String album = item.getAlbum();
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                String year = item.getYear();
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }

                // The parentheses are added only when at least one of artist, album or year is
                // non-empty, and the present parts are joined with ", ".
                if (hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) {
                            text = text + ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }

                // When the item wants its URI shown, it is appended after a single space.
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                text = item.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            }
        }

        // The composed text is always wrapped in the listening_to format string.
        return getString(R.string.listening_to, text);
    }

    /**
     * Set a given track as a sound with the given type
     */
    private void setAsSound(int position, int type) {
        // Only available if external storage is available
        String state = Environment.getExternalStorageState();
        // Setting a sound needs mounted external storage; otherwise a toast names the sound type
        // and nothing is started.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                // An out-of-range position leaves item null, which produces the
                // could-not-get-selected-item toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live streams cannot be used as a sound, so they are refused with a toast.
                    if (item.getTrackType().isLiveStream()) {
                        String typeName = ringtoneTypeName(type);
                        String msg = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        // Only try to set a ringtone if the phone is available
                        boolean phoneAvailable = isPhoneAvailable();
                        // Only the ringtone type needs a phone radio; notification and alarm
                        // sounds are still set on devices without one.
                        if (!phoneAvailable && type == RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The item, the playlist folder and the type go to SetRingtoneService,
                            // whose outcome is broadcast back to SetRingtoneReceiver.
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = ringtoneTypeName(type);
            String msg = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * maxAgeMillis goes to the manager as MAX_AGE_MILLISECS; callers pass 86400000 (24 × 60 × 60 ×
     * 1000, one day) or 0 when restoring track info. The result arrives at PlaylistManagerReceiver
     * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Load the playlist
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.action.LOAD", null,
                this, Radio89501_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89501_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Refresh the playlist view
     */
    void refreshList(ListView listView) {
        // A null list view makes this a no-op. The adapter is created once and afterwards only
        // given the new playlist, which keeps the ListView bound to the same adapter.
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_radio89501);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // The scroll position written by savePlaylistState is reapplied to the activity's
                // own list view, so a reload keeps the user's place.
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Auto-play is decided once per fresh create, but firstLoad is cleared only when the
            // playlist and service are both present. Earlier calls leave it set, so a later
            // refresh can still make the decision.
            if (firstLoad && playlist != null && audioService != null) {
                boolean isSharedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // Example: the service is not idle and is playing another playlist, so nothing is
                // started; the service is paused on another playlist, so track 0 starts here.
                if (audioService.isIdle()
                        || (!audioService.isPlaying() && !isSharedPlaylist)) {
                    // Auto-play the first track when:
                    //  - The player is stopped, or
                    //  - It is not playing and this playlist is not being shared by the player
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Display the track info dialog.
     */
    void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {

        // Clearing these first means onSaveInstanceState no longer records a pending fetch, so a
        // rotation after this point does not restart the load.
        trackInfoLoader = null;
        trackInfoItem = null;

        if (handler != null) {
            // The dialog work is posted to the handler so it runs on the activity's thread,
            // whatever thread the load callback called from.
            handler.post(new PlayTrackRunnableB3(this, item, metadata));
        }

    }

    /**
     * Store the track info to show for the given item and its stream metadata.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by identity, as the sentinel meaning no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // Example: item title "Station" and song title "Tune" give "Station", two line
            // separators, then "Tune"; an empty song title leaves just "Station".
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The status line reads online for any non-zero status and offline for zero, followed
            // by listener counts and bitrate, one per line.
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
        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections
        // for info built by this method; item must be non-null because its title and description
        // are read directly.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Determine if the given value differs from the last bad one
     */
    boolean isNewHtml(final String newHtml) {
        // A null value is never new. onPrepareDialog passes a live stream's URI; when it equals
        // lastBadHtml, the fetch is skipped and empty metadata is shown.
        return newHtml != null && !newHtml.equals(lastBadHtml);
    }

    /**
     * Determine if the cache service has a cached file for the given url
     */
    boolean hasCachedFile(String url) {
        // True only when the cache service is bound and the local path it gives for a non-empty
        // URL exists on disk.
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getLocalPath(url)).exists();
    }

    /**
     * Toggle the play/pause buttons based on the service STATUS
     */
    void updatePlayPauseButtons(boolean playing) {
        // The pause button is shown only when the caller says the player is playing and it is
        // playing this playlist; otherwise play is shown. Example: playing=true but the service
        // holds another playlist shows play.
        boolean isPlayingHere = playing && isPlayingHere();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingHere) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingHere) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hand the given playlist to the audio service, keeping the service's
     * current track selected when it plays the same playlist
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens until both the service and the new playlist exist.
        if (audioService != null && newPlaylist != null) {
            Playlist playingPlaylist = audioService.getPlaylist();
            if (playingPlaylist != null) {
                // When the service already holds the object in the playlist field, no index
                // reconciliation is done; only the state is copied and the playlist handed over.
                if (!playingPlaylist.equals(playlist)) {
                    // If the service is playing an unrelated playlist, the new one is not handed
                    // over at all, so the other playback is left alone.
                    if (!playingPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = playingPlaylist.getCurrentIndex();
                    // The service's index is kept when its item is still the current item;
                    // otherwise the current item is searched for in the new playlist, first as an
                    // item and then by URI.
                    if (index == -1 ||
                            !AudioItem.isSame(playingPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem track = audioService.getCurrentItem();
                        if (track != null) {
                            index = newPlaylist.indexOf(track);
                            if (index == -1) {
                                // Try again using the url
                                index = newPlaylist.indexOfUri(track.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // Example: the service plays a track at index 3 of the old copy, and the
                    // reloaded playlist has it at 5, so index 5 is selected; an index of -1 leaves
                    // the selection unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        // Make sure the item to play at the specified index is selected
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's playback state before the hand-over,
                // so the rows show the right state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Set the playlist mode for the current and/or playing playlist
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // The mode is applied to both this screen's playlist and the service's playlist, which may
        // be different objects. It is stored as the enum name, so getPlaylistMode can read it back
        // with valueOf.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist playingPlaylist = null;
        if (audioService != null) {
            playingPlaylist = audioService.getPlaylist();
        }
        if (playingPlaylist != null) {
            playingPlaylist.setPlaylistMode(mode);
        }
        // Store the preference
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Callers from the options menu pass null, so only the shuffle indicator shows a toast.
        if (message != null && message.length() > 0) {
            // Show toast for the selected mode
            showToast(message);
        }
    }

    /**
     * Set the repeat mode for the current and/or playing playlist
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // The stored REPEAT_MODE is what the repeat indicator in onClick reads to choose the next
        // mode.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Store the preference
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            // Show toast for the selected mode
            showToast(message);
        }
    }

    /**
     * Show a toast
     */
    private void showToast(String message) {

        if (message != null && message.length() > 0) {
            // One Toast is reused, so a new message replaces the one on screen instead of queuing
            // behind it.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Start to play the given track of the current playlist
     */
    void playTrack(final int index) {
        // The list adapter must already exist, because getItem is called on it without a check,
        // and index must be a valid adapter position.
        if (playlist != null) {
            // Make sure the item to play at the specified index is selected
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                // The service gets this playlist before the play intent, so TRACK_INDEX refers to
                // the right list.
                audioService.setPlaylist(playlist);
                // Make sure the selected item is what the service is playing
                audioService.updatePlaylist();

                audioService.setAutoResume(false);

                // Start playback
                Intent intent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing the cached title view makes refreshPlayerState call setTrackTitle again
                // with the new now-playing text.
                trackTitleView = null;

                // If the service is not bound yet, it is bound with the same play intent;
                // otherwise the display is refreshed at once.
                if (!serviceConnected) {
                    serviceBindRequested = true;
                    bindService(intent, playerConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    // Refresh player
                    refreshPlayerState();
                }
            }
        }
    }

    /**
     * Get the ringtone type name for the given type
     */
    private String ringtoneTypeName(int type) {
        String result = null;

        switch (type) {
            case RINGTONE:
                result = getString(R.string.ringtone);
                break;

            case NOTIFICATION_SOUND:
                result = getString(R.string.notification_sound);
                break;

            case ALARM_SOUND:
                result = getString(R.string.alarm_sound);
                break;

            default:
                // Only the three sound type codes are accepted; setAsSound relies on this for its
                // toast messages.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * Set the time text
     */
    void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Expand the playlist using the playlist manager service.
     */
    final void expandPlaylist() {
        // The manager receives an empty playlist shell through its static current playlist, plus
        // the resource arrays to fill it from. It is asked to save after expanding, and the result
        // returns as PLAYLIST_EXPANDED or ERROR.
        Intent expandIntent = new Intent("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio89501_PlaylistManager.class);

        Playlist unexpanded = new PlaylistBuilder(this)
                .setName("Radio89501/radio_playlist_448077_260045_89501")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // If the shell cannot be built, the current list is redrawn and no spinner is shown.
        if (unexpanded != null) {
            Radio89501_PlaylistManager.setCurrentPlaylist(unexpanded);

            expandIntent
                    .putExtra(
                            "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Radio89501_track_files);
            expandIntent
                    .putExtra(
                            "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio89501_track_titles);
            expandIntent
                    .putExtra(
                            "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio89501_track_descriptions);
            expandIntent
                    .putExtra(
                            "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio89501_track_types);
            expandIntent.putExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                    "Radio89501_playlist.json");
            expandIntent.putExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);

            // The spinner may only be deferred here, if the options menu is not created yet;
            // onCreateOptionsMenu then applies it.
            showRefreshProgress();

        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // refresh the list
            refreshList(getListView());
        }
    }

    /**
     * Get the user's current playlist mode.
     */
    final PlaylistMode getPlaylistMode() {
        // The order is the stored preference, then this playlist's mode, then the service's, then
        // SEQUENTIAL; the stored value must be a PlaylistMode name or valueOf throws.
        PlaylistMode result = null;
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                MODE_PRIVATE);
        String storedMode = settings != null ? settings.getString("PLAYLIST_MODE", null) : null;
        if (storedMode != null) {
            result = PlaylistMode.valueOf(storedMode);
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    result = audioService.getPlaylistMode();
                } else {
                    result = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return result;
    }

    /**
     * Save UI state specific to this playlist.
     */
    private void savePlaylistState() {
        // Example: row 12 is first visible with its top 30 px above the list, so listIndex=12 and
        // listTop=-30 are stored, and refreshList restores them with setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        // SCROLL y
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // Store the position
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // Store last player state
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Determine if a service is playing the current playlist
     */
    final boolean isPlayingHere() {
        // True only when both the service and the playlist exist and isSamePlaylist matches them;
        // most playback UI updates are gated on this.
        return (audioService != null && playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Determine if the phone is available (i.e. the device has a phone radio)
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyService =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service is treated as phone available; only an explicit
        // PHONE_TYPE_NONE disables ringtones.
        return telephonyService == null
                || telephonyService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Create the share intent for the playing or selected track
     */
    private Intent createShareIntent() {
        // The service's now-playing text wins, unless it is the no_track placeholder; without a
        // current service track, the selected playlist item's title is used.
        String msg = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                msg = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += item.getUri();
            }

        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                msg = buildTitle(playlist.getCurrentItem());
            }
        }

        // If nothing else produced text, the title from ActionBarHelper is used.
        if (msg.length() == 0) {
            // Use the screen title
            msg = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this,
                            themeId));
        }

        // A plain-text ACTION_SEND carries only the message, with no stream attached.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        return intent;
    }

    /**
     * Set the refresh menu item to show a spinner while it is refreshing.
     */
    private void showRefreshProgress() {
        // If the menu is not built yet, the request is remembered in progressPending, which also
        // survives rotation through the Bundle.
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Remove the spinner from the refresh menu item.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // progressPending is cleared too, so a later onCreateOptionsMenu does not bring the
        // spinner back.
        progressPending = false;
    }

    /**
     * Update the state of the player.
     */
    final void refreshPlayerState() {
        // Nothing is refreshed unless the service is bound and playing this playlist.
        if (audioService != null) {
            boolean isPlayingHere = isPlayingHere();

            if (isPlayingHere) {
                if (audioService.hasCurrentTrack()) {
                    // The title is set only when no title view is cached, so playTrack and onStop
                    // clear trackTitleView to force a fresh title.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Update the time indicator
                    int position = audioService.getPosition();
                    // A position of -1 means the service has none, and the time shows 0:00.
                    if (position != -1) {
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }
                    // If the audioService is playing then update the progress bar every second
                    if (audioService.isPlaying()) {
                        if (currentTimeView != null) {
                            // timeUpdater is posted once, to run 1000 ms later, and only if the
                            // time view exists.
                            currentTimeView.postDelayed(timeUpdater, 1000);
                        }
                    }
                } else {
                    setTimeText("0:00");
                }

                // The buttons use the live isPlaying value, so a paused player shows play.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Save the playlist to a file using the playlist manager service.
     */
    final void savePlaylist() {
        // The playlist goes through the manager's static current playlist, set just before the
        // SAVE request starts.
        Intent saveIntent = new Intent(
                "com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.action.SAVE", null, this,
                Radio89501_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                "Radio89501_playlist.json");

        Radio89501_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // The shared hooks run before the default back handling finishes the activity.
        ActivityHooks.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play hands the current playlist to the service first. TRACK_INDEX is the selected
            // index, or 0 with no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    // Make sure the selected item is what the player is
                    // playing
                    audioService.updatePlaylist();

                    // Start playback
                    Intent intent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra(
                            "com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist it moves tracks itself; otherwise only the
                // local selection moves and the rows are redrawn, with no playback started.
                if (isPlayingHere()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(), null, this,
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
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingHere()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggle shuffle
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    // set shuffle on
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    // set shuffle off
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Toggle repeat mode
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                        MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
                    // The stored preference, defaulting to OFF, drives a cycle: OFF goes to
                    // ONE_TRACK, ONE_TRACK to ALL_TRACKS, and ALL_TRACKS back to OFF.
                    case OFF:
                        // Set repeat of current song
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        // Set repeat all
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        // Set repeat off
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        // The item id holds the list row position set in onCreateContextMenu, and listOffset turns
        // it into a playlist index; an id of -1 is left to the superclass.
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;

            switch (item.getGroupId()) {
                case MENU_GROUP_RINGTONE:
                    if (allowRingtone) {
                        setAsSound(index, RINGTONE);
                    }
                    break;

                case MENU_GROUP_NOTIFICATION_SOUND:
                    if (allowNotificationSound) {
                        setAsSound(index, NOTIFICATION_SOUND);
                    }
                    break;

                case MENU_GROUP_ALARM_SOUND:
                    if (allowAlarmSound) {
                        setAsSound(index, ALARM_SOUND);
                    }
                    break;

                case MENU_GROUP_SHARE:
                    if (allowShare) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem row = playlist.getItem(index);
                            if (row != null) {
                                String msg = buildTitle(row);
                                if (msg.length() == 0) {
                                    // Use the screen title
                                    msg = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getTitle(this,
                                                    themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                case MENU_GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem row = playlist.getItem(index);
                        if (row != null) {
                            row.getTrackType().isLiveStream();
                            trackInfoItem = row;
                            // Showing this dialog triggers onPrepareDialog, which starts the
                            // metadata fetch for trackInfoItem.
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case MENU_GROUP_DOWNLOAD_AND_PLAY: {
                    if (playlist != null) {
                        AudioItem row = playlist.getItem(index);
                        if (row != null) {
                            // Only cacheable, non-live items are downloaded; other items are
                            // ignored without a message.
                            boolean downloadable = row.isCacheable() && !row.getTrackType().isLiveStream();
                            if (downloadable) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(row.getUri(), false, true);
                                } else {
                                    // Without a bound cache service, the request is sent as an
                                    // intent whose AUTOPLAY extra is true for this group and false
                                    // for download-only.
                                    Intent downloadIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", row.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                }
                break;

                case MENU_GROUP_DOWNLOAD_ONLY: {
                    if (playlist != null) {
                        AudioItem row = playlist.getItem(index);
                        if (row != null) {
                            boolean downloadable = row.isCacheable() && !row.getTrackType().isLiveStream();
                            if (downloadable) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(row.getUri(), false, false);
                                } else {
                                    Intent downloadIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", row.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                }
                break;

                case MENU_GROUP_STOP_DOWNLOAD: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem row = playlist.getItem(index);
                        if (row != null) {
                            audioCacheService.cancelDownload(row.getUri());
                        }
                    }
                }
                break;

                case MENU_GROUP_PLAY:
                    playTrack(index);
                    break;

                // Queue behaves exactly like play and starts the track at once.
                case MENU_GROUP_QUEUE:
                    playTrack(index);
                    break;

                case MENU_GROUP_PAUSE:
                    // Pause acts only when the chosen row is the current item of the playlist the
                    // service is playing; any other row is ignored.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);

                                Intent pauseIntent = new Intent(
                                        audioService.getPauseAction(), null,
                                        this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                    break;

                case MENU_GROUP_STOP:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);

                                Intent stopIntent = new Intent(
                                        audioService.getStopAction(), null,
                                        this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                    break;

                case MENU_GROUP_DOWNLOAD: {
                    if (audioService != null && playlist != null) {
                        boolean downloadStarted = false;

                        // For the row the service is playing, the player is released before the
                        // cache priority is set, so the track is not in use while it is fetched
                        // again.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            // Release the playing track before it is downloaded again
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();

                            if (audioCacheService != null) {
                                audioCacheService.setPriority(playlist.getItemUri(index), 0);
                            }
                            downloadStarted = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPriority(playlist.getItemUri(index), 0);
                            downloadStarted = true;
                        }

                        // Rows are redrawn only when a priority was actually set or the player was
                        // released.
                        if (downloadStarted) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                case MENU_GROUP_DELETE: {
                    if (playlist != null) {
                        AudioItem row = playlist.getItem(index);
                        if (row != null) {
                            // Deletion goes straight to a bound cache service, or through a DELETE
                            // intent when none is bound.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(row.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra(
                                        "com.mivorio.dev260045.app448077.extra.FROM_URI",
                                        row.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                }
                break;

                default:
                    // Unknown groups return the superclass result directly, skipping the result =
                    // true below.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.audio_list);

        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // With View.NO_ID the inflated controls keep the id from their own layout.
            controlsStub.setInflatedId(View.NO_ID);
            // If inflation returns no view, the stub is hidden so it takes no space.
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                // Set some custom colors
                TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // ColorParser throws IllegalArgumentException for a bad string; the title
                        // then keeps its layout color.
                        int titleColor = ColorParser.parseColor("#bebebe");
                        trackTitle.setTextColor(titleColor);
                    } catch (IllegalArgumentException lae) {
                        // Color invalid, leave as is
                    }
                }
            }
        }

        // Only play, pause and stop are given this activity as their click listener here.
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

        // Loaded once; a theme already held is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        // Set up the action bar
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActionBarHelper.configure(actionbar, false,
                    sThemeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, actionbar,
                    themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        // Tint the background with frosting
        View contentBackground = findViewById(R.id.background_frosting);
        if (contentBackground != null) {
            // The value is ARGB: alpha 0x7F out of 0xFF makes the dark grey tint about half
            // opaque.
            contentBackground.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo = false;
        if (bundle != null) {
            // Check if the track info dialog was showing
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            if (showingTrackInfo) {
                restoringTrackInfo = true;
            }
            lastBadHtml = bundle.getString("LastBad7Html");

            // Check if we were loading info when the device was rotated, go get it again
            trackInfoItem = bundle.getParcelable("GettingTrackInfo");
            // A saved GettingTrackInfo item means a fetch was running before rotation, so
            // restoringTrackInfo makes the playlist reload use a max age of 0.
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            // Check if we were showing the track info dialog when the device was rotated
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);

            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }

        // Set before the playlist is loaded, so the first refreshList call can auto-play.
        firstLoad = bundle == null;

        // When the manager is idle this screen starts the work itself. An expandable playlist is
        // loaded from its saved file; otherwise one is built directly from the resource arrays and
        // shown at once.
        if (!Radio89501_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check if the playlist is expandable
            playlistExpandable = Playlist
                    .isExpandable(this,
                            R.array.Radio89501_track_types,
                            R.array.Radio89501_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = restoringTrackInfo ? 0L : 86400000;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Radio89501/radio_playlist_448077_260045_89501")
                        .setResources(
                                this,
                                R.array.Radio89501_track_files,
                                R.array.Radio89501_track_titles,
                                R.array.Radio89501_track_descriptions,
                                R.array.Radio89501_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();

                refreshList(listView);
            }
        } else {
            // The manager is still busy from a previous instance, and its broadcast will deliver
            // the playlist. On a fresh create only the expandable flags are computed, since there
            // is no Bundle to restore them from.
            if (bundle == null) {
                playlistExpandable = Playlist
                        .isExpandable(this,
                                R.array.Radio89501_track_types,
                                R.array.Radio89501_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Restores the spinner for an expansion still running in the manager.
            if (Radio89501_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the hardware volume keys adjust media volume while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, layout);

        ViewHelper.setup(this);

        // Remember the current display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Stores the display rotation seen at creation in lastRotation.
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Menu items get info.position, without the offset, as their id; onContextItemSelected
        // adds listOffset back.
        int index = info.position + listOffset;

        if (playlist != null) {
            boolean itemExists = playlist.isValidIndex(index);

            if (itemExists) {
                AudioItem item = playlist.getItem(index);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());

                    // Track info is offered only when the row has an item; the sound and share
                    // entries depend on their allow flags.
                    menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone entry also needs a phone radio, matching the check made again in
                // setAsSound.
                if (allowRingtone && isPhoneAvailable()) {
                    menu.add(MENU_GROUP_RINGTONE, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }

                if (allowNotificationSound) {
                    menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }

                if (allowAlarmSound) {
                    menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }

                if (allowShare) {
                    menu.add(MENU_GROUP_SHARE, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case DIALOG_ABOUT:
                result = AboutDialogFactory.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView =
                        inflater.inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DismissClickListener3(this))
                        .setOnCancelListener(
                                new DismissCancelListener5(this))
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // CancelLoadListener2 receives this activity, so cancelling the progress dialog
                // can reach the running loader.
                progressDialog.setOnCancelListener(new CancelLoadListener2(this));
                result = progressDialog;
                break;

            default:
                result = super.onCreateDialog(id);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Only show the share menu item if appropriate
        if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // Set the history filename
                    shareActionProvider
                            .setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created, from the state at
                    // that moment.
                    Intent shareIntent = createShareIntent();
                    // Set the share intent
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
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

        // A running metadata load is cancelled so its callback does not try to show a dialog for a
        // destroyed activity.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        trackInfoItem = null;
        audioService = null;

        // Clean up the album art view and its drawable
        if (albumArtView != null) {
            // Image references are dropped so the album art drawable does not keep this activity
            // alive.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View view, int position, long id) {
        // Clicks on rows before the offset, which give a negative index, start nothing.
        int index = position + listOffset;
        if (index >= 0) {
            // The user clicked on an item, so start playing it
            playTrack(index);
        }
        super.onListItemClick(lv, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            // The scroll position is saved before expanding so refreshList can restore it when
            // PLAYLIST_EXPANDED arrives.
            case R.id.refresh:
                // Save playlist for player
                savePlaylistState();

                // refresh the list if possible
                expandPlaylist();

                handled = true;
                break;

            case R.id.share:
                // Share the current track
                Intent intent = createShareIntent();
                startActivity(intent);

                handled = true;
                break;

            // The shuffle cases leave handled false, so the item is also offered to
            // ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                // set shuffle on
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                // set shuffle off
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Repeat changes are applied only when a playlist is loaded.
                if (playlist != null) {
                    // Repeat is off
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    // Repeat one song
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    // Repeat all songs
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                break;
        }

        if (!handled) {
            // Check if it is the back arrow
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();
        // The list position and player state are written on every pause, so onCreate and
        // refreshList can restore them.
        savePlaylistState();

        // Reset the configuration change flag
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section is shown only when its text is non-empty; an empty title gets the
        // track_has_no_title text instead.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                // Set the title of the view
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Show or hide the artist
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                // Show or hide the album
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                // Show or hide the year
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                // Show or hide the shoutcast name
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                // Show or hide the description
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scroll after the layout has been done
                            scrollView.post(new ScrollToRunnable5(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Without an item, an error runnable is posted instead of starting a fetch.
            final AudioItem item = trackInfoItem;
            if (item != null) {
                TrackType trackType = item.getTrackType();
                // Live streams fetch stream metadata by URI, unless the URI equals lastBadHtml, in
                // which case empty metadata is shown at once.
                if (trackType.isLiveStream()) {
                    // For live streams read the stream's metadata
                    if (isNewHtml(item.getUri())) {
                        trackInfoItem = item;

                        TrackLoadCallback2 loadCallback = new TrackLoadCallback2(Radio89501.this, item);
                        MetadataTask2 trackUrlTask = new MetadataTask2(loadCallback);
                        trackInfoLoader = trackUrlTask;
                        trackUrlTask.execute(new String[]{item.getUri()});
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    // For music files extract metadata from file
                    trackInfoItem = item;
                    TrackInfoCallback8 loadCallback = new TrackInfoCallback8(Radio89501.this, item);

                    // Asset items are read through a file descriptor from the APK's assets; other
                    // items are fetched by URI.
                    if (item.isAsset()) {
                        MetadataLoadTask trackInfoTask = new MetadataLoadTask(loadCallback);
                        trackInfoLoader = trackInfoTask;
                        try {
                            String urlString = item.getUri();
                            // Example: folder "music" and url "a.mp3" give "music/a.mp3"; a null
                            // or empty folder leaves the url as it is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "music" and URI "a.mp3" give "music/a.mp3"; a null
                            // or empty folder leaves the URI as it is.
                            if (folder != null && !"".equals(folder)) {
                                urlString = folder + "/" + urlString;
                            }
                            // AssetManager.openFd works only on assets stored uncompressed;
                            // otherwise it throws, and the catch below handles that.
                            AssetFileDescriptor fd = getAssets().openFd(urlString);
                            trackInfoTask.execute(fd);

                        } catch (IOException ioe) {
                            ioe.printStackTrace();

                            // Clearing these stops onSaveInstanceState from recording a fetch that
                            // never started.
                            trackInfoLoader = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                // The info is still shown, posted through the handler, even though
                                // the file could not be opened.
                                handler.post(new ShowTrackInfoRunnable4(this, item));
                            }
                        }
                    } else {
                        MetadataTask3 trackInfoTask = new MetadataTask3(loadCallback);
                        trackInfoLoader = trackInfoTask;
                        trackInfoTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorRunnable2(this));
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

        // If necessary start expanding the playlist now
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio89501_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the view state
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The restored state is applied once and cleared, so a later resume does not jump the list
        // back.
        if (listState != null) {
            // Restore the view state after onCreate() has completed
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // it.
        configChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the view state
        listState = getListView().onSaveInstanceState();
        // The list state also goes into the Bundle and comes back through onRestoreInstanceState.
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            // Save the item whose track info is being loaded
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is saved only while the dialog is showing and its view
        // exists.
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

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlaybackMode(this);

        // The player service is bound only once per start: serviceBindRequested blocks a second
        // bind until onStop resets both flags.
        if (!serviceConnected && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent(
                    "com.mivorio.dev260045.app448077.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
                    3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceConnected) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when null. onStop unregisters and nulls all
        // three, so every start registers a fresh set.
        if (audioServiceReceiver == null) {
            // Create an intent filter to listen to the audio service broadcasts
            String action = "com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED";
            IntentFilter intentFilter = new IntentFilter(action);
            action = "com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED";
            intentFilter.addAction(action);
            action = "com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED";
            intentFilter.addAction(action);

            action = "com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED";
            intentFilter.addAction(action);

            // Add the action for notifying of errors
            action = "com.mivorio.dev260045.app448077.broadcast.ERROR";
            intentFilter.addAction(action);

            // Add category filter
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Register the receiver with this intent filter so this object will
            // receive the broadcasted intent's
            audioServiceReceiver = new Radio89501$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            // Create an intent filter to listen to the broadcast sent with the
            // action RINGTONE_SET.
            String action = "com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET";
            IntentFilter intentFilter = new IntentFilter(action);

            // Add the action for notifying of errors
            action = "com.mivorio.dev260045.app448077.SetRingtoneService.ERROR";
            intentFilter.addAction(action);

            // Add category filter
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Register the receiver with this intent filter so this object will
            // receive the broadcasted intent's
            setRingtoneReceiver = new Radio89501$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Create an intent filter to listen to the playlist manager broadcasts
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.broadcast.ERROR");

            // Add category filter
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // Register the receiver with this intent filter so this object will receive the broadcasted intents
            playlistManagerReceiver = new Radio89501$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The display is refreshed on each start; if the service is already paused on this
        // playlist, blinking resumes because no new state broadcast will arrive.
        refreshPlayerState();
        if (audioService != null && isPlayingHere() &&
                audioService.getState() == PlaybackState.Paused) {
            if (timeBlinker != null) {
                timeBlinker.start();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Radio89501_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (timeBlinker != null) {
            timeBlinker.stop();
        }

        // The bind flags are reset after unbinding so the next onStart binds again.
        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        if (cacheServiceConnected) {
            unbindService(cacheConnection);
            cacheServiceConnected = false;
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
        // Cached views are dropped and found again lazily after the next start.
        trackTitleView = null;
        seekBar = null;

        // Hiding the spinner also clears progressPending, so a restart does not show it again.
        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
