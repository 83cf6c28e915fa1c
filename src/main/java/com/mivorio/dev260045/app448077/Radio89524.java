/*
 * Runs a list screen for a radio playlist: it builds or loads the playlist, shows it through a
 * PlaylistAdapter, and drives AudioService playback with start intents for play, pause, stop, next
 * and previous. onStart binds the audio and cache services and registers three broadcast receivers
 * that feed service and manager results back into the views; onStop saves, cancels the cache task,
 * unbinds and unregisters. An expandable playlist is loaded or expanded by
 * Radio89524_PlaylistManager, whose shared current playlist this class sets before saving or
 * expanding and the receiver reads afterwards. Shuffle and repeat choices are kept in a shared
 * preferences file and pushed to both the screen's playlist and the service's. Track info runs a
 * background lookup behind a progress dialog and then fills a detail dialog from fields that
 * survive recreation through the saved state bundle.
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

public class Radio89524 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Preferences file holding PLAYLIST_MODE and REPEAT_MODE. It is separate from getPreferences,
     * which stores the list scroll position and playback state.
     */
    private static final String SAVED_LIST_PREFS_FILE = "com.mivorio.dev260045.app448077.AudioActivity";
    /**
     * Theme key handed to themeHelper.resolve when the action bar is configured in onCreate.
     */
    private static final String THEME_NAME = "classic";
    /**
     * Both onCreate and expandPlaylist pass this key to PlaylistBuilder.setName, so a
     * resource-built playlist and an expanded one carry the same key.
     */
    private static final String PLAYLIST_NAME = "Radio89524/radio_playlist_448077_260045_89524";

    /**
     * Group ids for context menu items. onContextItemSelected switches on the group id and reads
     * the list position from the item id, so two items for the same row differ only in group.
     */
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_PLAY_LIVE_STREAM = 14;
    private static final int CONTEXT_MENU_CACHE_AND_PLAY = 15;
    private static final int CONTEXT_MENU_PAUSE_OTHER_TRACK = 16;
    private static final int CONTEXT_MENU_STOP_OTHER_TRACK = 17;
    private static final int CONTEXT_MENU_RESET_POSITION = 18;
    private static final int CONTEXT_MENU_DELETE_CACHED_COPY = 19;
    
    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills or
     * starts work for the two track info ones.
     */
    private static final int DIALOG_ID_ABOUT = 0;
    private static final int DIALOG_ID_TRACK_INFO = 2;
    private static final int DIALOG_ID_GETTING_TRACK_INFO = 3;
    
    /**
     * Static, so every instance of the screen shares one helper.
     */
    static private ThemeHelper themeHelper = new ThemeHelper();
    static private boolean defaultEnabled = true;
    
    /**
     * -1 means not yet read; onCreate fetches the theme from ActionBarHelper once and later action
     * bar updates reuse it.
     */
    int themeId = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackType = PlaybackMode.STREAM;
    private Toast toast = null;
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * The bound audio service, or null. onDestroy clears it, and callers check it for null before
     * use.
     */
    AudioService audioService;
    /**
     * The playlist shown in the list. It is built from resources in onCreate or replaced by the
     * playlist receiver after a load or expand.
     */
    Playlist playlist;
    /**
     * onStop unbinds the audio connection only while this is true, then clears it.
     */
    boolean serviceBound = false;
    /**
     * Keeps onStart and playTrack from binding a second time while a bind is pending; onStop
     * resets it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * Whether the track arrays describe an expandable playlist. It chooses between the manager
     * load path and building from resources, and decides whether onStop and onRestart involve the
     * manager.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps the refresh item; saved and restored with the instance state.
     */
    private boolean needRefreshAction;
    /**
     * Held so the spinner can be set and removed; null when the menu has no refresh item or has
     * not been built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * apply it once the item is created.
     */
    private boolean progressWhenReady;
    /**
     * Flags that decide which context menu entries are added and acted on; only sharing starts
     * enabled.
     */
    private boolean shareAllowed = true;
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /** Whether the current menu will include a sharing item. */
    private boolean shareEnabled = false;
    boolean blinkVisible = false;
    /**
     * Created during construction on the main thread, so tasks posted to it run there;
     * postTrackInfo and the lookup error paths use it to reach the UI.
     */
    private final Handler handler = new Handler();
    /** The rotation of the default display when the activity was created */
    private int displayRotation = -1;
    /** Information about the track whose info is being displayed */
    AudioItem trackInfoItem;
    /**
     * Scroll state taken in onRestoreInstanceState and applied once in onResume, then dropped.
     */
    private Parcelable listState;
    /** Whether the track info is being displayed */
    boolean showingTrackInfo;
    /** The track info dialog's view */
    private View trackInfoView;
    /** The position of the scroller in the info dialog */
    int trackInfoScrollY;
    /** The track info title text to display */
    String trackInfoTitle;
    /** The track info album text to display */
    String trackInfoAlbum;
    /** The track info artist text to display */
    String trackInfoArtist;
    /** The track info year text to display */
    String trackInfoYear;
    /** The shoutcast track info to display */
    String trackInfoShoutcast;
    /** The description text to display */
    String trackInfoDescription;
    /**
     * The latest cache refresh task; the audio receiver replaces it on each state change and
     * onStop cancels it.
     */
    CacheRefreshTask23 cacheSyncTask;
    /**
     * Compared with a live stream's URI by isNewTrackInfo, and carried across recreation under the
     * LastBad7Html key.
     */
    volatile String lastTrackInfoHtml;
    /**
     * The same connection objects must be passed to unbindService in onStop as were passed to
     * bindService.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection9(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection13(this);
    /**
     * Receivers exist only between onStart and onStop; the null checks in onStart keep a second
     * copy from being registered.
     */
    private Radio89524$AudioServiceReceiver audioServiceReceiver;
    private Radio89524$SetRingtoneReceiver ringtoneReceiver;
    private Radio89524$PlaylistManagerReceiver playlistReceiver;
    /**
     * Cache service reference; when it is null, download and delete requests fall back to start
     * intents.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * Last text given to setTrackTitle; saved across recreation and compared with the no-track
     * string by the audio receiver.
     */
    String statusText;
    /** The TextView that displays the current position */
    TextView currentTimeView;
    /** The repeating task that's run to blink the text in the current time view when
     * the player is paused 
     */
    RepeatingTask positionTicker = new RepeatingTask(new BlinkTask3(this));
    /** The seek bar widget that shows the current position in the track */
    SeekBar seekBar;
    /**
     * True only on a fresh start. refreshListAdapter may then play track 0 once, and clears it.
     */
    boolean initialLoad;
    /** Periodically updates the current position display */
    Runnable progressUpdater = new ProgressUpdateTask(this);
    /** The text view that displays the now playing text */
    private TextView trackTitleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Added to a list position to turn it into a playlist index in clicks and context menus.
     */
    private int listOffset;
    CacheStore cacheStore;
    
    /**
     * Builds the listening-to line for one item: the title, then album, artist and year in
     * parentheses joined by commas, then the URI when the item shows it. With no title only the
     * URI is used. Example: title T, no album, artist R, year Y gives T (R, Y). A null item
     * formats an empty name into the template.
     */
    private String getNowPlayingText(AudioItem item) {
        String name = "";
        if (item != null) {
            name = item.getTitle();
            if (name != null && name.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one of the three fields is
                // non-empty, so a bare title has no empty pair.
                if (hasAlbum || hasArtist || hasYear) {
                    // Add some metadata
                    name += " (";
                    if (hasAlbum) {
                        name += album;
                        if (hasArtist) {
                            name += ", " + artist;
                        }
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else if (hasArtist) {
                        name += artist;
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else if (hasYear) {
                        name += year;
                    }
                    name += ")";
                }
                // The URI follows after a single space when there is already text before it.
                if (item.showsUri()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.getUri();
                }
            } else {
                // Fall back to the URI
                name = item.getUri();
                // A null or empty URI becomes the empty string, so the template never receives
                // null.
                if (name == null || name.length() <= 0) {
                    name = "";
                } else {
                    name = item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, name);
    }
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream, and for ringtones that the device has telephony; the first
     * failure shows a toast naming the sound type. On success SetRingtoneService is started with
     * the item, the playlist folder and the type.
     */
    private void setSoundFromItem(int offsetIndex, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // An invalid index yields null and the could-not-get-item toast instead of an
                // exception from getItem.
                AudioItem item = playlist.isValidIndex(offsetIndex) ? playlist.getItem(offsetIndex) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getSoundTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent setIntent = new Intent(this,
                                SetRingtoneService.class);
                        setIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM",
                                item);
                        setIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setIntent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(setIntent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio89524_PlaylistManager to load the saved JSON playlist, passing maxAgeMillis
     * through. onCreate passes 0 while track info is being restored and one day otherwise; the
     * playlist receiver handles the LOADED and NOT_LOADED replies.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent(
                "com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.action.LOAD",
                null, this,
                Radio89524_PlaylistManager.class);
        loadIntent.putExtra(
                "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                "Radio89524_playlist.json");
        loadIntent.putExtra(
                "com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Creates the PlaylistAdapter on first use and otherwise points the existing one at the
     * current playlist, then restores the scroll saved by saveListPosition. A null list does
     * nothing at all.
     */
    private void refreshListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_radio89524);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs
                        .getInt("listIndex", 0);
                int top = prefs
                        .getInt("listTop", 0);
                // listIndex and listTop default to 0, so a first run shows the top of the list.
                getListView().setSelectionFromTop(index, top);
            }
            
            // Runs once per fresh start. Because && binds tighter than ||, playback starts when
            // the service is idle, or when it is not playing and does not already hold this
            // playlist. A playlist already playing in the service is therefore not restarted.
            if (initialLoad && playlist != null && audioService != null) {
                // Start playback if requested
                boolean isLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
                boolean autoPlay = audioService.isIdle();
                // Example: the service is not idle, not playing and holds another playlist, so
                // autoPlay is false, isLoaded is false, and track 0 plays.
                if (autoPlay || !audioService.isPlaying() && !isLoaded) {
                    playTrack(0);
                }
                // Cleared only inside this branch, so a call made before the service is bound
                // leaves the auto-play chance for a later call.
                initialLoad = false;
            }
        }
    }

    /**
     * Ends a lookup: clears infoTask and trackInfoItem, so onSaveInstanceState no longer stores a
     * pending item, then posts a PlayTrackTask with the item and metadata to the main-thread
     * handler.
     */
    private void postTrackInfo(AudioItem item, StreamMetadata md) {
        // We're done, clear the reference to the current task
        infoTask = null;
        trackInfoItem = null;
        
        // Show it from the main thread
        if (handler != null) {
            handler.post(new PlayTrackTask(this, item, md));
        }
    }
    
    /**
     * The track info lookup in flight, if any. onDestroy cancels it, and postTrackInfo and the
     * IOException path clear it.
     */
    Cancelable infoTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The hooks run before the superclass handles back, which normally finishes the activity.
        ActivityHooks.onBackPressed(this);
        
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons. Play hands the playlist to the service before the start
     * intent so the service plays this list from its current index. Next and previous go through
     * the service only when it holds this playlist; otherwise they move the local selection and
     * redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent startIntent = new Intent(
                            audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    startIntent
                            .putExtra(
                                    "com.mivorio.dev260045.app448077.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent
                            .putExtra(
                                    "com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
                                    3);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    startService(new Intent(
                            audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(
                            audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE; the toast text states the new
                // mode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Reads the saved repeat mode, defaulting to OFF, and steps OFF to ONE_TRACK to
                // ALL_TRACKS and back to OFF. valueOf throws for a stored name that is not a
                // RepeatMode.
                RepeatMode repeat = RepeatMode.valueOf(getSharedPreferences(SAVED_LIST_PREFS_FILE, MODE_PRIVATE)
                        .getString("REPEAT_MODE", RepeatMode.OFF.name()));
                switch (repeat) {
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
    
    /**
     * Selects index in the playlist and asks the service to play it with auto-resume off. The item
     * is looked up through the list adapter, so the adapter must be set before this runs.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem selectedItem = (AudioItem) getListAdapter()
                .getItem(index);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(
                    audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra(
                    "com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
            startService(intent);
            // updateNowPlaying sets the title only while this view is null, so clearing it makes
            // the new track's title appear.
            trackTitleView = null;
            // Without a binding the same play intent is used to bind; once bound, the display is
            // refreshed straight away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }
    
    /**
     * Reuses one Toast so quick successive mode changes replace the text instead of stacking; null
     * or empty messages show nothing.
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
     * The item id carries the list position and the group id the action; the position plus
     * listOffset is the playlist index. Handled groups return true even when a permission flag or
     * a null check stops the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // See if one of mine was selected
        int itemId = item.getItemId();
        // -1 is not a row position, so such items go to the superclass.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int offsetIndex = listOffset + itemId;

        switch (item.getGroupId()) {
        case CONTEXT_MENU_RINGTONE:
            // Each permission flag is checked again here, not only when the menu is built.
            if (ringtoneAllowed) {
                setSoundFromItem(offsetIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;

        case CONTEXT_MENU_NOTIFICATION_SOUND:
            if (notificationAllowed) {
                setSoundFromItem(offsetIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;

        case CONTEXT_MENU_ALARM_SOUND:
            if (alarmAllowed) {
                setSoundFromItem(offsetIndex, RingtoneManager.TYPE_ALARM);
            }
            break;

        case CONTEXT_MENU_SHARE:
            if (shareAllowed) {
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(offsetIndex);
                    if (selectedItem != null) {
                        String messageText = getNowPlayingText(selectedItem);
                        if (messageText.length() == 0) {
                            messageText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                        }
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
            }
            break;

        case CONTEXT_MENU_TRACK_INFO:
            // Stores the item for onPrepareDialog, which starts the lookup when the progress
            // dialog is shown.
            if (playlist != null) {
                AudioItem trackItem = playlist
                        .getItem(offsetIndex);
                if (trackItem != null) {
                    trackItem.getTrackType().isLiveStream();
                    trackInfoItem = trackItem;
                        
                    showDialog(DIALOG_ID_GETTING_TRACK_INFO);
                }
            }
            break;

        case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
            if (playlist != null) {
                AudioItem cacheItem = playlist
                        .getItem(offsetIndex);
                // Only cacheable items that are not live streams download. With the cache service
                // bound the call is direct; otherwise a DOWNLOAD intent carries the URI and an
                // autoplay flag of true.
                if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getTrackType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(cacheItem.getUri(), false, true);
                    } else {
                        Intent msgIntent = new Intent(
                                "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(),
                                AudioCacheService.class);
                        msgIntent.putExtra(
                                "com.mivorio.dev260045.app448077.extra.FROM_URI",
                                cacheItem.getUri());
                        msgIntent.putExtra(
                                "com.mivorio.dev260045.app448077.extra.AUTOPLAY",
                                true);
                        startService(msgIntent);
                    }
                }
            }
            break;

        case CONTEXT_MENU_DOWNLOAD:
            if (playlist != null) {
                AudioItem cacheItem = playlist
                        .getItem(offsetIndex);
                // Same as download-and-play but with autoplay false.
                if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getTrackType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.download(cacheItem.getUri(), false, false);
                    } else {
                        Intent msgIntent = new Intent(
                                "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                                getApplicationContext(),
                                AudioCacheService.class);
                        msgIntent.putExtra(
                                "com.mivorio.dev260045.app448077.extra.FROM_URI",
                                cacheItem.getUri());
                        msgIntent.putExtra(
                                "com.mivorio.dev260045.app448077.extra.AUTOPLAY",
                                false);
                        startService(msgIntent);
                    }
                }
            }
            break;

        case CONTEXT_MENU_CANCEL_DOWNLOAD:
            // Cancelling needs the bound cache service; there is no intent fallback.
            if (playlist != null && audioCacheService != null) {
                AudioItem cacheItem = playlist
                        .getItem(offsetIndex);
                if (cacheItem != null) {
                    audioCacheService.cancelDownload(cacheItem.getUri());
                }
            }
            break;

        case CONTEXT_MENU_PLAY_LIVE_STREAM:
            // Both play items go straight to playTrack with the playlist index.
            playTrack(offsetIndex);
            break;

        case CONTEXT_MENU_CACHE_AND_PLAY:
            playTrack(offsetIndex);
            break;

        case CONTEXT_MENU_PAUSE_OTHER_TRACK:
            // Pause and stop act only when the service holds this playlist and the item is its
            // current track, so a different track is never paused or stopped from here.
            if (audioService != null && playlist != null) {
                boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(offsetIndex);
                if (isPlaylistActive) {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            break;

        case CONTEXT_MENU_STOP_OTHER_TRACK:
            if (audioService != null && playlist != null) {
                boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(offsetIndex);
                if (isPlaylistActive) {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;

        case CONTEXT_MENU_RESET_POSITION:
            // Reset releases the player when the item is the current track, and sets the item's
            // cache priority to 0 when the cache service is bound; the rows redraw only if one of
            // these happened.
            if (audioService != null && playlist != null) {
                boolean changed;
                boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(offsetIndex);
                if (isPlaylistActive) {
                    audioService.updatePlaylist();
                    audioService.setAutoResume(false);
                    audioService.releasePlayer();
                    if (audioCacheService != null) {
                        audioCacheService.setPriority(playlist.getItemUri(offsetIndex), 0);
                    }
                    changed = true;
                } else if (audioCacheService != null) {
                    audioCacheService.setPriority(playlist.getItemUri(offsetIndex), 0);
                    changed = true;
                } else {
                    changed = false;
                }
                if (changed) {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;

        case CONTEXT_MENU_DELETE_CACHED_COPY:
            // Deleting uses the cache service directly when bound, otherwise a DELETE intent with
            // the URI.
            if (playlist != null) {
                AudioItem cacheItem = playlist
                        .getItem(offsetIndex);
                if (cacheItem != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteItem(cacheItem.getUri());
                    } else {
                        Intent msgIntent = new Intent(
                                "com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null,
                                getApplicationContext(),
                                AudioCacheService.class);
                        msgIntent.putExtra(
                                "com.mivorio.dev260045.app448077.extra.FROM_URI",
                                cacheItem.getUri());
                        startService(msgIntent);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // The controls layout is inflated into the stub; if inflation returns nothing the stub is
        // hidden.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default color if the value can't be parsed
                    }
                }
            }
        }

        // Buttons are looked up once and kept; updatePlayPauseVisibility uses the same fields.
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
            themeId = ActionBarHelper
                    .getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeHelper.resolve(this, THEME_NAME));
            ActionBarHelper.applyTheme(Radio89524.this, actionBar, themeId);
        }

        // Long-pressing a row opens the menu built by onCreateContextMenu.
        ListView list = getListView();
        registerForContextMenu(list);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        
        boolean shouldGetLastTrack;
        
        // See if the activity was previously destroyed
        if (savedInstanceState != null) {
            // Restores the track info state saved in onSaveInstanceState so an open info dialog or
            // a pending lookup can resume after recreation.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastTrackInfoHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + lastTrackInfoHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending lookup or an open info dialog forces a fresh load below with a maximum age
            // of 0.
            shouldGetLastTrack = trackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored title is written straight back to the view.
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            shouldGetLastTrack = false;
        }
    
        // Only a fresh start may auto-play; a recreated activity leaves the service's playback
        // alone.
        initialLoad = savedInstanceState == null;
        
        // When the manager is idle, an expandable playlist is loaded through it, and a fixed one
        // is built from the resource arrays and shown at once. When the manager is busy, nothing
        // is loaded here and the playlist receiver takes over when a playlist arrives.
        if (!Radio89524_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio89524_track_types,
                    R.array.Radio89524_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 while track info is being restored, otherwise 24 × 60 × 60 × 1000 = 86,400,000
                // ms, one day.
                long age = showingTrackInfo || shouldGetLastTrack
                        ? 0
                        : 24L * 60L * 60L * 1000L;
                loadPlaylist(age);
            } else {
                // Built with PLAYLIST_NAME, the key expandPlaylist also uses; repeat starts OFF
                // and the playlist mode comes from getPlaylistMode.
                playlist = new PlaylistBuilder(this)
                    .setName(PLAYLIST_NAME)
                    .setResources(this,
                            R.array.Radio89524_track_files,
                            R.array.Radio89524_track_titles,
                            R.array.Radio89524_track_descriptions,
                            R.array.Radio89524_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                refreshListAdapter(list);
            }
        } else {
            // After recreation the restored flags are kept; only a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio89524_track_types,
                        R.array.Radio89524_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            if (Radio89524_PlaylistManager.isExpanding(this)) {
                // showRefreshProgress only records the request when the menu does not exist yet.
                showRefreshProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityHooks.onCreate(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ViewHelper.setup(this);
        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // Keeps the rotation the display had when the activity was created.
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for one row; nothing is added when there is no playlist or the
     * index is out of range. Each item's id is the list position, which onContextItemSelected adds
     * to listOffset again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int offsetIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(offsetIndex)) {
            AudioItem item = playlist
                    .getItem(offsetIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_TRACK_INFO,
                        info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone is offered only on devices with telephony, matching the toast check in
            // setSoundFromItem.
            if (ringtoneAllowed) {
                if (isTelephonyAvailable()) {
                    menu.add(CONTEXT_MENU_RINGTONE, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds each dialog for its id. The track info dialog's view is kept in trackInfoView so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        
        switch (id) {
        
        case DIALOG_ID_ABOUT:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
            
        case DIALOG_ID_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogClickFlagListener2(this))
                    .setOnCancelListener(
                            new DialogCancelFlagListener2(this))
                    .create();
            break;
            
        case DIALOG_ID_GETTING_TRACK_INFO:
            // Showing this indeterminate dialog triggers the lookup in onPrepareDialog.
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress
                    .setOnCancelListener(new CancelLoadDialogListener2(this));
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /**
     * Inflates the radio menu and then the default one. Share is removed unless shareEnabled, and
     * refresh is kept only when needRefreshAction; a spinner request held in progressWhenReady is
     * applied once the refresh item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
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
        // Cancels a running track info lookup and drops the service and background image
        // references.
        ActivityHooks.onDestroy(this);
        
        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        this.audioService = null;
 
        if (backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int offsetIndex = listOffset + position;
        // Tapping a row plays it; negative indexes are ignored.
        if (offsetIndex >= 0) {
            playTrack(offsetIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh saves the scroll position first so the rebuilt list can return to it. Shuffle
        // items return not handled and fall through to ActionBarHelper and the superclass; repeat
        // items count as handled only with a playlist.
        boolean itemHandled = false;

        switch (item.getItemId()) {

        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(
                        audioService.getStopAction(),
                        null, this, audioService.getClass()));
            }
            itemHandled = true;
            break;

        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            itemHandled = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            itemHandled = true;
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
                itemHandled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                itemHandled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                itemHandled = true;
            }
            break;

        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            itemHandled = true;
            break;

        default:
            break;
        }
        return itemHandled || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }
    
    private void saveListPosition() {
        int index = getListView()
                .getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        // An empty list has no child view, so the offset falls back to 0.
        int top = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Stores the first visible row and its top offset, which refreshListAdapter reads back,
        // plus the playback state and current track when there is a playlist. commit writes before
        // returning.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs
                    .edit();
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
     * Sets a playlist with PLAYLIST_NAME and no track resources as the manager's current playlist,
     * then asks the manager to expand from the resource arrays and save the result to the same
     * JSON file loadPlaylist reads.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(),
                Radio89524_PlaylistManager.class);
        Playlist surrogatePlaylist = new PlaylistBuilder(this)
                .setName(PLAYLIST_NAME)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // If the builder returns null, a toast reports the failure and the current list is
        // redrawn.
        if (surrogatePlaylist != null) {
            Radio89524_PlaylistManager.setCurrentPlaylist(surrogatePlaylist);
            intent.putExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89524_track_files);
            intent.putExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89524_track_titles);
            intent.putExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89524_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89524_track_types);
            intent.putExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                    "Radio89524_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches the
            // playlist receiver.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Prefers the saved mode, then the screen's playlist, then the service, then SEQUENTIAL.
     * valueOf throws for a stored name that is not a PlaylistMode.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences(SAVED_LIST_PREFS_FILE, MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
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
     * Applies the mode to the screen's playlist and to the service's playlist, which may be
     * another object, then saves it so getPlaylistMode returns it next time.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist playbackPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (playbackPlaylist != null) {
            playbackPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(SAVED_LIST_PREFS_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            // Let the user know what just changed
            showToast(message);
        }
    }

    private boolean isTelephonyAvailable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // none.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Sets repeat on the service and the screen's playlist and saves it under REPEAT_MODE, which
     * the repeat button reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(SAVED_LIST_PREFS_FILE, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            // Let the user know what just changed
            showToast(message);
        }
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        
        super.onPause();

        // Saves the scroll position each time the screen leaves the foreground.
        saveListPosition();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the info dialog, each optional field shows its heading, divider and text when
        // non-empty and hides all three otherwise, and the title falls back to a no-title string.
        // For the progress dialog it starts the lookup.
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_ID_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }
                    
                View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                View artistTextView = trackInfoView.findViewById(R.id.artist_text);
                textView = (TextView) artistTextView;
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                    
                View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = trackInfoView.findViewById(R.id.album_line);
                View albumTextView = trackInfoView.findViewById(R.id.album_text);
                textView = (TextView) albumTextView;
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                    
                View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = trackInfoView.findViewById(R.id.year_line);
                View yearTextView = trackInfoView.findViewById(R.id.year_text);
                textView = (TextView) yearTextView;
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                    
                View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                View shoutcastTextView = trackInfoView.findViewById(R.id.shoutcast_text);
                textView = (TextView) shoutcastTextView;
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                        
                View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                View descriptionTextView = trackInfoView.findViewById(R.id.description_text);
                textView = (TextView) descriptionTextView;
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll task is posted to the view rather than run now, so it
                            // runs after the new text has been laid out.
                            ScrollToPositionTask2 task = new ScrollToPositionTask2(
                                    this, scrollView);
                            scrollView.post(task);
                        }
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_ID_GETTING_TRACK_INFO) {
            // There are three lookup paths: live streams query the stream URI, asset tracks read
            // the packaged file, and others go through MetadataTask3. Each path records its
            // task in infoTask so onDestroy can cancel it.
            AudioItem item = trackInfoItem;

            if (item != null) {
                boolean uriLooksLive = item
                        .getTrackType().isLiveStream();
                if (uriLooksLive) {
                    // A live stream whose URI equals lastTrackInfoHtml skips the network lookup
                    // and posts empty metadata.
                    if (isNewTrackInfo(item.getUri())) {
                        trackInfoItem = item;

                        RadioItemErrorListener2 callback = new RadioItemErrorListener2(
                                this, item);
                        MetadataTask2 task = new MetadataTask2(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    } else {
                        postTrackInfo(item, StreamMetadata
                                .empty());
                    }
                } else {
                    trackInfoItem = item;
                    TrackInfoLoadedCallback2 callback = new TrackInfoLoadedCallback2(this, item);
                    if (item.isAsset()) {
                        // Get the track from the asset library
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoTask = task;
                        try {
                            String uri = item.getUri();
                            String assetPath = playlist != null ? playlist.getFolder() : null;
                            AssetFileDescriptor stream = null;
                            // Asset URIs are relative to the playlist folder; a null or empty
                            // folder leaves the URI as is. Example: folder radio and URI a.mp3
                            // open radio/a.mp3.
                            if (assetPath != null && !"".equals(assetPath)) {
                                uri = assetPath + "/" + uri;
                            }
                            stream = getAssets().openFd(uri);
                            task.execute(stream);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            // We're done, clear the reference to the current task
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoTask22(this, item));
                            }
                        }
                    } else {
                        MetadataTask3 task = new MetadataTask3(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item to look up, an error task is posted instead.
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorTask2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Removes the spinner and drops any pending request, so a later menu build does not show it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Shows the spinner on the refresh item, or records the request when the menu has not been
     * built yet.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only the list scroll state is read here; the other saved fields are read in onCreate.
        listState = savedInstanceState
                .getParcelable("listState");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // For an expandable playlist the manager's stored status decides: EXPANDED runs the
        // expansion again, SAVED reloads with a one-day maximum age, and any other status does
        // nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus status = Radio89524_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // 1000 × 60 × 60 × 24 = 86,400,000 ms.
                long age = 1000L * 60 * 60 * 24;
                loadPlaylist(age);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null) {
            ListView list = getListView();
            list.onRestoreInstanceState(listState);
            // Cleared after use so later resumes keep the user's own scrolling.
            listState = null;
        }
        
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared in onPause.
        retainingInstance = true;
        
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves everything onCreate and onRestoreInstanceState read back: list state, the pending
        // track item, the info dialog fields and scroll, the menu flags and the title text.
        super.onSaveInstanceState(outState);
        
        ListView list = getListView();
        listState = list.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Only present while a lookup is pending, because postTrackInfo clears trackInfoItem when
        // the lookup ends.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastTrackInfoHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll is read from the dialog only while it is showing; otherwise the last stored
        // value is saved.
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
        outState.putBoolean("StartProgressWhenActionReady",
                progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    private String getSoundTypeLabel(int type) {
        String soundType;

        // Maps a RingtoneManager type to its label; any other type throws
        // IllegalArgumentException.
        switch (type) {
        case RingtoneManager.TYPE_ALARM:
            soundType = getString(R.string.alarm_sound);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            soundType = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_RINGTONE:
            soundType = getString(R.string.ringtone);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return soundType;
    }

    @Override
    protected void onStart() {
        // Binds both services once per start, registers the three receivers, and refreshes the
        // now-playing display.
        super.onStart();
        
        ActivityHooks.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackType = PodcastPreferences.getPlaybackMode(this);
    
        // Might already be playing, so get the playlist service bound to this activity
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent(
                    "com.mivorio.dev260045.app448077.audio.action.START", null,
                    this, AudioService.class);
            startIntent
                    .putExtra(
                            "com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
                            3);
            bindService(startIntent, audioConnection,
                    Context.BIND_AUTO_CREATE);
            // The cache service is bound under the same guard as the audio service.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Register to receive service status
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89524$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio89524$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio89524$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        updateNowPlaying();
        // onStop stopped the ticker, so a paused track needs it started again here.
        if (audioService != null && isPlaylistActive()
                && audioService.getState() == PlaybackState.Paused) {
            startPositionTicker(this);
        }
    }

    /** Called when the activity is stopped */
    @Override
    protected void onStop() {
        // Undoes onStart: saves an expandable playlist unless the manager is busy saving or
        // expanding, cancels the cache task, stops the ticker, unbinds both services and
        // unregisters all three receivers.
        super.onStop();

        if (playlistExpandable && !Radio89524_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (positionTicker != null) {
            positionTicker.stop();
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Remove stale views
        trackTitleView = null;
        seekBar = null;
        
        // Clears any pending spinner request; a restart that expands again shows it anew.
        hideRefreshProgress();
        
        ActivityHooks.onStop(this);
    }
    
    private boolean isNewTrackInfo(String trackUri) {
        // False for a null URI or one equal to lastTrackInfoHtml.
        return trackUri != null && !trackUri.equals(lastTrackInfoHtml);
    }

    final boolean isPlaylistActive() {
        // True only when the service is bound and isSamePlaylist matches its playlist to this
        // screen's; it gates the receivers, next and previous, and the now-playing display.
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /** Save the playlist. */
    final void savePlaylist() {
        // The playlist is published as the manager's current playlist before the SAVE action
        // starts, since the intent carries only the file name.
        Intent intent = new Intent(
                "com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.action.SAVE", null, this,
                Radio89524_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                "Radio89524_playlist.json");
        Radio89524_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void setTrackTitle(String title) {
        // statusText is recorded even when the view is not found, so the title can be saved and
        // restored.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /** Update the playing track display while audio is playing. */
    final void updateNowPlaying() {
        // Does nothing unless the service holds this playlist. The title is set only while
        // trackTitleView is null, the time shows the service position or 0:00 for -1 or no track,
        // and progressUpdater is posted one second later while playing.
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int pos = audioService.getPosition();
                if (pos != -1) {
                    setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    setCurrentTimeText("0:00");
                }
                
                if (audioService.isPlaying()) {
                    // Check the playback position once a second to update the display
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(progressUpdater,
                                1000L);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            
            updatePlayPauseVisibility(audioService.isPlaying());
        }
    }

    private void updatePlayPauseVisibility(boolean isPlaying) {
        // Exactly one of play and pause is visible: pause only while this screen's playlist is
        // playing.
        boolean showPauseButton = isPlaying && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private Intent createShareIntent() {
        // Prefers the service's current track: its now-playing text unless empty or the no-track
        // string, then its URI when the item shows it. Without a service track it uses the
        // playlist's current item, and as a last resort the action bar title. Example: text T and
        // URI u give the listening-to line for T, a space, then u.
        String messageText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                messageText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (messageText.length() > 0) {
                    messageText += " ";
                }
                messageText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            messageText = getNowPlayingText(playlist.getCurrentItem());
        }
        if (messageText.length() == 0) {
            messageText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, messageText);
        return shareIntent;
    }

    static String formatTime(int position) {
        // Receivers format positions through this so they match the time shown by
        // updateNowPlaying.
        return TimeFormatter.format(position);
    }

    static void showPlaylist(Radio89524 radio, ListView list) {
        // Static access to refreshListAdapter for the playlist receiver.
        radio.refreshListAdapter(list);
    }

    /** Fill in the track info fields from the item and its stream metadata */
    static void setTrackInfo(Radio89524 radio, AudioItem item, StreamMetadata metadata) {
        // With real metadata, the title gets the stream's song title after a blank line and the
        // shoutcast block lists status, current and unique listeners, peak, maximum and bitrate on
        // separate lines. Otherwise the block is empty. Artist, album and year are set blank in
        // both cases.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(radio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }

    static boolean hasSeekBar() {
        return false;
    }

    /** Whether a cached copy of the track exists on the device */
    static boolean isCached(Radio89524 radio, String uri) {
        // No bound cache service, or a null or empty URI, counts as not cached; otherwise the file
        // at the cache service's local path must exist.
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getLocalPath(uri)).exists();
    }

    static void showTrackInfo(Radio89524 radio, AudioItem item, StreamMetadata metadata) {
        // Static entry point to postTrackInfo.
        radio.postTrackInfo(item, metadata);
    }

    /** Hand the new playlist to the audio service, keeping the current track selected */
    static void updateServicePlaylist(Radio89524 radio, Playlist newPlaylist) {
        // If the service holds a playlist that is not radio.playlist and isSamePlaylist rejects
        // newPlaylist, nothing is handed over. Otherwise the current index is carried over, or
        // found again by item and then by URI when the old index no longer holds the playing item.
        // Example: old index 3 holds X but the service plays Y, so the index becomes
        // newPlaylist.indexOf(Y).
        if (radio.audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = radio.audioService.getPlaylist();
            if (oldPlaylist != null) {
                if (!oldPlaylist.equals(radio.playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index),
                            radio.audioService.getCurrentItem())) {
                        // The index is bad, use the current track to find the index
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves newPlaylist's own index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's state is copied onto the new playlist before the handover.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.updatePlaylist();
        }
    }

    static void setPlayingControls(Radio89524 radio, boolean isPlaying) {
        // Static access to updatePlayPauseVisibility for the receivers.
        radio.updatePlayPauseVisibility(isPlaying);
    }

    static boolean showsCurrentTime() {
        return true;
    }

    static boolean checkNewTrackInfo(Radio89524 radio, String trackUri) {
        return radio.isNewTrackInfo(trackUri);
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Zeroes the info dialog scroll and returns the new value.
     */
    static int resetTrackInfoScroll(Radio89524 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static boolean usesAudioCache() {
        return false;
    }

    /**
     * Each clear helper sets its field to null or false and returns that same value.
     */
    static AudioItem clearTrackInfoItem(Radio89524 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static Cancelable clearInfoTask(Radio89524 radio) {
        radio.infoTask = null;
        return null;
    }

    static void stopPositionTicker(Radio89524 radio) {
        // Stops the ticker and forces the time view visible, so a blink cannot leave it hidden.
        // Nothing happens until the time view has been looked up.
        if (radio.positionTicker != null && radio.currentTimeView != null) {
            radio.positionTicker.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    static void setCurrentTime(Radio89524 radio, String text) {
        radio.setCurrentTimeText(text);
    }

    static void resetPosition(Radio89524 radio) {
        // Looks up the seek bar if needed, then sets it and the time text to zero.
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setCurrentTimeText("0:00");
    }

    static void startPositionTicker(Radio89524 radio) {
        // Starts the ticker whether or not the time view has been found.
        if (radio.positionTicker != null) {
            radio.positionTicker.start();
        }
    }

    static void playFirstTrack(Radio89524 radio) {
        // Static access to playTrack for index 0.
        radio.playTrack(0);
    }

    static boolean clearInitialLoad(Radio89524 radio) {
        radio.initialLoad = false;
        return false;
    }

    static CacheStore clearCacheStore(Radio89524 radio) {
        radio.cacheStore = null;
        return null;
    }
}
