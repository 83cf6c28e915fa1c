/*
 * Drives a radio playlist screen: it builds or loads a playlist, shows it in a list, and controls
 * playback by starting the bound audio service with action intents. onStart binds the audio and
 * cache services and registers three receivers that feed service and playlist-manager broadcasts
 * back into this activity's package-private fields; onStop saves, cancels tasks, unbinds and
 * unregisters, so that state is live only between the two. The playlist comes either straight from
 * resource arrays or, when expandable, through the playlist manager service's load, expand and
 * save actions. A context menu offers sharing, ringtone setting, caching and track info, which
 * dialogs 3 and 2 fetch and show, and shuffle and repeat choices are written to shared
 * preferences.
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

public class Radio89432 extends SherlockListActivity implements View.OnClickListener {

    private static boolean keepLoading = true;

    /**
     * A single ThemeHelper shared by every instance; onCreate uses it to resolve the action bar
     * style.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * The cache refresh started by the audio receiver on each state broadcast; the receiver
     * cancels the previous one first, and onStop cancels and clears it.
     */
    CacheRefreshTask cacheSyncTask;

    /**
     * Non-null only between onStart and onStop; onStart's null check keeps it from being
     * registered twice.
     */
    private Radio89432$PlaylistManagerReceiver playlistManagerReceiver;

    // This holds the view of the track info dialog.
    private View trackInfoView;

    // This holds the track info we display to show track info.
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * The multi-line stream status text built by setTrackInfo; it is empty for items without
     * metadata, which hides its section in the info dialog.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;

    // This holds the track we're getting info on.
    AudioItem trackInfoItem;

    // This holds the track fetcher.
    Cancelable trackInfoTask;

    /**
     * A stream URI that isNewHtml compares against; when an item's URI equals it, dialog 3 skips
     * the fetch and shows empty metadata. It is saved and restored across recreation, and volatile
     * so a write on any thread is seen by the UI thread.
     */
    volatile String lastBadHtml;

    // Whether the playlist is expandable.
    private boolean playlistExpandable;

    /**
     * True only after onCreate ran without saved state; setupList may then autoplay track 0 once
     * and clears it.
     */
    boolean initialLoad; // Are we loading the activity for the first time?

    private boolean retainingConfig; // Are we retaining configuration data?

    /**
     * List scroll state from onSaveInstanceState or onRestoreInstanceState; onResume applies it
     * once and clears it.
     */
    private Parcelable listState; // The list's state.

    private MenuItem refreshItem; // The refresh button

    /**
     * Set when showRefreshProgress runs before the options menu exists; onCreateOptionsMenu then
     * shows the spinner and hideRefreshProgress clears the request.
     */
    private boolean progressWhenReady; // Waiting to start progress until the refresh item is available.
    /**
     * Whether the options menu keeps its refresh item; onCreate sets it only for an expandable
     * playlist, and it is saved across recreation.
     */
    private boolean needRefreshAction;

    boolean showingTrackInfo; // Are we showing track info?

    private int listOffset; // Added to list positions to get track indexes.

    // This holds the current playlist.
    Playlist playlist;

    CacheStore playlistTask;

    /**
     * Cleared in onStop; the Stopped handler in the audio receiver looks it up again.
     */
    SeekBar seekBar; // A progress bar for time
    TextView currentTimeView; // A text view for current time

    private TextView trackTitleView;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is missing; receivers
     * compare it with the no-track string, and it is saved across recreation.
     */
    String statusText;

    private ImageView albumArtView;

    /**
     * Cleared in onDestroy; callers check it for null, directly or through
     * isServicePlayingPlaylist, before each use.
     */
    AudioService audioService; // The bound audio service.
    private Radio89432$AudioServiceReceiver audioServiceReceiver;

    /**
     * onStart binds the cache service only while this is false, and onStop unbinds only while it
     * is true and then clears it.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private Radio89432$SetRingtoneReceiver ringtoneReceiver;

    /*
    Views for the buttons
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * -1 until onCreate reads the theme from ActionBarHelper; it is also used for the action bar
     * title in share text.
     */
    int themeId = -1;

    private PlaybackMode playerType = PlaybackMode.STREAM;

    // A single toast that we may re-use
    private Toast toast = null;

    /*
    Are we bound to the audio service?
     */
    boolean serviceConnected  = false;

    /*
    Did we request the service to bind (but not yet connect)?
    */
    private boolean bindRequested = false;

    /*
    These flags control whether we offer the user these context menu options.
     */
    private boolean ringtoneEnabled = false;
    /**
     * With these starting values the context menu offers track info and share, and the ringtone
     * entry also needs telephony.
     */
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    /*
    This flag controls whether we put the share provider in the options
    (ActionBar) menu.
     */
    private boolean shareProviderEnabled = false;

    boolean blinkVisible = false;

    // This handler's posted to the UI thread
    private final Handler uiHandler = new Handler();

    /**
     * The display rotation read at the end of onCreate.
     */
    private int displayRotation = -1;

    /**
     * Each connection is built with this activity; onStart binds and onStop unbinds using these
     * same instances, as unbindService requires.
     */
    private ServiceConnection audioServiceConnection = new PlaybackConnection(this);

    private ServiceConnection cacheServiceConnection = new CacheConnection(this);

    /**
     * Created in the constructor; started when the service is paused on this playlist and stopped
     * on Preparing, Stopped or Playing and in onStop.
     */
    RepeatingTask progressAnimator;

    // We use this Runnable to update the activity's time display
    Runnable timeUpdater;

    /**
     * Both helpers receive this activity at construction, before onCreate, so they exist even
     * before any view is set.
     */
    public Radio89432() {
        progressAnimator = new RepeatingTask(new VisibilityBlinker(this));

        timeUpdater = new ProgressUpdater(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
    Returns R.string.listening_to filled in with the item's title and details.
     */
    private String nowPlayingText(AudioItem item) {
        // The details in parentheses join artist, album and year with commas in that order and
        // skip empty ones; for example title Song, artist A and year 1999 give "Song (A, 1999)". A
        // null item gives an empty name, so the result is always the listening_to string filled
        // in.
        String itemName = "";
        if (item != null) {
            itemName = item.getTitle();
            if (itemName != null && itemName.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);
                if (haveArtist || haveAlbum || haveYear) {
                    itemName += " (";
                    if (haveArtist) {
                        itemName += artist;
                        if (haveAlbum) {
                            itemName += ", ";
                            itemName += album;
                        }
                        if (haveYear) {
                            itemName += ", ";
                            itemName += year;
                        }
                    }
                    else if (haveAlbum) {
                        itemName += album;
                        if (haveYear) {
                            itemName += ", ";
                            itemName += year;
                        }
                    }
                    else if (haveYear) {
                        itemName += year;
                    }
                    itemName += ")";
                }
                // When the item shows its URI, it follows the text after a space, for example
                // "Song (A) " followed by the URI.
                if (item.showsUri()) {
                    if (itemName.length() > 0) {
                        itemName += " ";
                    }
                    itemName += item.getUri();
                }
            } else {
                // With no title, the URI alone is used, or an empty name when the URI is null or
                // empty.
                itemName = item.getUri();
                if (itemName == null || itemName.length() <= 0) {
                    itemName = "";
                } else {
                    itemName = item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, itemName);
    }

    /*
    Sets the item as ringtone, notification sound or alarm sound through
    SetRingtoneService.
     */
    private void setRingtone(int itemIndex, int ringtoneType) {
        // make sure that we have external storage to work with
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Checks run in order: external storage mounted, a playlist present, a valid index,
            // not a live stream, and for a ringtone a phone type; the first failing check shows a
            // long toast and no service is started.
            if (playlist != null) {
                // An invalid index yields null instead of calling getItem, which leads to the
                // could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // SetRingtoneService gets the item, the playlist folder and the type; its
                        // broadcasts reach the ringtone receiver registered in onStart.
                        Intent setRingtone = new Intent(this, SetRingtoneService.class);
                        setRingtone.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
                        setRingtone.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        setRingtone.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtone);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getRingtoneTypeName throws IllegalArgumentException for anything but the three
            // RingtoneManager types, so ringtoneType must be one of them here.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action for the stored JSON playlist, with maxAge in the
     * MAX_AGE_MILLISECS extra; onCreate passes 0 or one day, onRestart one day. The playlist
     * receiver handles the LOADED and NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.action.LOAD", null, this, Radio89432_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89432_playlist.json");
        loadIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Shows the current playlist in the list: the adapter is created on the first call and
     * afterwards only given the new playlist, then the saved scroll position is restored, and on a
     * fresh start playback may begin.
     */
    void setupList(ListView lv) {
        //
        // Display main list
        //
        if (lv != null) {
            // Reusing the adapter on later calls keeps the same adapter instance attached; only
            // its playlist is swapped.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89432));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the first visible row and its pixel offset written by savePosition; both
            // default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Autoplay happens once per fresh start: track 0 plays when the service is idle, or
            // not playing and holding a different playlist, so a service already playing keeps
            // going. If the playlist or service is still null, initialLoad stays true so a later
            // call can still autoplay.
            if (initialLoad && playlist != null && audioService != null) {
                boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (!audioService.isPlaying() && !playlistIsPlaying)) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Called with fetched metadata; clearing the task and item marks the fetch as finished, and
     * posting to uiHandler runs the dialog work on the UI thread whichever thread delivered the
     * result.
     */
    void applyTrackInfo(AudioItem item, StreamMetadata trackInfo) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PrepareTrackRunnable(this, item, trackInfo));
        }
    }

    /*
    Fills the track info fields from the item and its stream metadata.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // metadata is compared with == to the value StreamMetadata.empty() returns, so only that
        // value or null takes the plain branch. With a song title, the title becomes the item
        // title, two line separators, then the song, such as "Station", a blank line, "Song".
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Lines in order: online when getStatus is nonzero, else offline; current and unique
            // listeners; peak listeners; maximum listeners; bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied, so their sections stay hidden in the info
        // dialog; the description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * The mode is applied to the activity's playlist and to whatever playlist the service holds,
     * even a different one, then its name is stored under PLAYLIST_MODE; commit writes
     * synchronously on the calling thread.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist threadPlaylist = null;
        if (audioService != null) {
            threadPlaylist = audioService.getPlaylist();
        }
        if (threadPlaylist != null) {
            threadPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // A null or empty message, as the options menu passes, updates the mode without a toast.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Repeat goes to the service itself and to the activity's playlist; the stored REPEAT_MODE
     * name is what the repeat indicator reads to choose the next mode.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /*
    A convenience function to handle button states.
     */
    void updatePlayControls(boolean playing) {
        // Pause shows only while playing and while the service holds this activity's playlist;
        // otherwise play shows. The buttons are looked up on first use and skipped when the layout
        // has none.
        boolean showPause = playing && isServicePlayingPlaylist();

        // Update buttons
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /*
    Whether the cache service holds a downloaded file for the URI.
     */
    boolean isCached(String uri) {
        // An unbound service or a null or empty URI gives false without touching the file system;
        // otherwise the result is whether the service's local path for the URI exists as a file.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * True for any non-null track that differs from lastBadHtml, and also when lastBadHtml is
     * null; dialog 3 uses it to decide whether to fetch stream metadata.
     */
    boolean isNewHtml(String track) {
        return track != null && !track.equals(lastBadHtml);
    }

    /**
     * Makes index current, hands the playlist to the service with auto-resume off, and starts it
     * with the play action and TRACK_INDEX extra; index is used both as a playlist index and as an
     * adapter position, so the two must agree.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The list adapter must already be set; the item only decides whether to play and is not
        // passed on, so a null item or unbound service only moves the playlist's current index.
        AudioItem clickedItem = (AudioItem)getListAdapter().getItem(index);
        if (clickedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            Intent clickIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            clickIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
            startService(clickIntent);
            // Clearing the cached title view makes refreshNowPlaying set the title again from the
            // service's now-playing text.
            trackTitleView = null;
            // Before a connection exists, the same play intent is used to bind; once connected,
            // the display is refreshed right away.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(clickIntent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    /*
    Hands the playlist to the audio service, keeping the service's current
    track and state when it is playing the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a playlist. If the service holds a different object
        // that is not the same playlist, it returns without changes. If it is the same playlist
        // under another object, the service's current track is found in newPlaylist by item, then
        // by URI. The playback state is copied over before handing newPlaylist to the service.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // The equality test uses the playlist field, which the shown callers set to
                // newPlaylist beforehand, so it is skipped when the service already holds that
                // object.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if it points at the item the service is on;
                    // otherwise, for example when it is -1, the item is searched for in
                    // newPlaylist.
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A -1 result, from no current item or no match, leaves newPlaylist's own
                    // current index as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /*
    This method attempts to show a single toast.
     */
    private void showToast(String text) {
        // One Toast is created on first use and reused, so each new message replaces the text of
        // the previous one; null or empty text shows nothing.
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display string, used in messages that cannot set that
     * type.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String ringtoneTypeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                ringtoneTypeName = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneTypeName = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;

    }

    /*
    A convenience method to set the time view.
     */
    void setTimeText(String text) {
        // The view is looked up on first use and skipped silently when the layout has none.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /*
    Updates the track title.
     */
    final void setTrackTitle(String s) {
        // statusText is stored before the view check, so the text is kept even without a view and
        // saved in onSaveInstanceState.
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    /*
    Starts the playlist manager service to expand the playlist.
     */
    final void expandPlaylist() {
        // Builds a playlist with the shared name, current playlist mode and repeat OFF, publishes
        // it through the manager's static holder, then starts the EXPAND action with the four
        // resource arrays and save-after-expanding set. The spinner shown here is hidden by the
        // EXPANDED broadcast or an ERROR_EXPANDING status.
        Intent expandIntent = new Intent("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio89432_PlaylistManager.class);

        Playlist expandedPlaylist = new PlaylistBuilder(this).setName("Radio89432/radio_playlist_448077_260045_89432")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Radio89432_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89432_track_files);
            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89432_track_titles);
            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89432_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89432_track_types);
            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89432_playlist.json");
            expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            // When the builder returns null, no request is made and the existing playlist is shown
            // again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Display the existing playlist
            setupList(getListView());
        }
    }

    /*
    Returns the playlist mode to use.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            // The mode comes from the activity's playlist first, then from the service, and is
            // SEQUENTIAL when neither exists.
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null){
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset, which is negative when that row is partly
     * scrolled off, for setupList to restore; with a playlist it also stores the playback state
     * name and current index.
     */
    private void savePosition() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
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
     * True only when the service is bound, the activity has a playlist, and the service holds the
     * same playlist by isSamePlaylist; it says nothing about whether playback is running.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null
            && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /*
    Checks for the presence of telephony hardware.
     */
    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
        // none.
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /*
    Creates the share intent for the options menu.
     */
    private Intent createShareIntent() {
        // Text order: with a service track, listening_to with its now-playing text unless that is
        // empty or the no-track string, then the URI if the item shows it; else the activity's
        // current item; and if still empty, listening_to with the action bar title.
        String currentTrack = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                currentTrack = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (currentTrack.length() > 0) {
                    currentTrack += " ";
                }
                currentTrack += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            currentTrack = nowPlayingText(playlist.getCurrentItem());
        }

        if (currentTrack.length() == 0) {
            currentTrack = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrack);
        return shareIntent;
    }

    /**
     * If the menu item is not created yet, the request is kept in progressWhenReady and
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any pending request, so a menu created afterwards shows no
     * spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /*
    Updates the time view and play state controls.
     */
    final void refreshNowPlaying() {
        // Nothing changes unless the service holds this activity's playlist.
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is only set while the title view has not been looked up, which
                // playTrack and onStop force by clearing it.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 from the service shows as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // While playing, timeUpdater is posted once to run 1000 ms later on the time
                    // view's queue; each call posts another copy.
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(timeUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayControls(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the playlist from its static holder, so it is published before the SAVE
     * intent starts the service.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.action.SAVE", null, this, Radio89432_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89432_playlist.json");
        Radio89432_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        // ActivityHooks runs before the default back handling finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /*
    If the button that was clicked is one of the controls, pass the command to the audioService object.
    */
    @Override
    public void onClick(View v) {
        // Transport buttons only start the service with action intents; state and position come
        // back as broadcasts to the audio receiver.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always hands this activity's playlist to the service, so it switches
                    // the service to this list; with no playlist the index sent is 0.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", trackIndex);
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
                // When the service is on another list, previous and next only move this list's
                // current index and redraw the rows, without playing.
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles the mode: SEQUENTIAL turns into SHUFFLE, and any other mode turns into
                // SEQUENTIAL, each with its toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF, starting from the stored REPEAT_MODE
                // (OFF when never stored) rather than the playlist's mode; a stored name that is
                // not a constant makes valueOf throw.
                switch (RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()))) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id holds the list position set in onCreateContextMenu and the group id picks
        // the action; an id of -1 and any group not listed go to the superclass.
        if (item.getItemId() != -1) {
            // Convert the list position to a track index
            int trackIndex = item.getItemId() + listOffset;

            switch (item.getGroupId()) {
                // Groups 1 to 3 check their enable flag again and consume the click even when
                // disabled.
                case 1:
                    if (ringtoneEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    return true;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    return true;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    return true;
                case 4:
                    // Shares the selected row's listening_to text; nowPlayingText does not return
                    // null, so the length check only catches an empty formatted string.
                    if (shareEnabled) {
                        // Display an error message if we can't get the selected item
                        Intent i = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(trackIndex);
                            if (selectedItem != null) {
                                String itemText = nowPlayingText(selectedItem);
                                if (itemText.length() == 0) {
                                    itemText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }

                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, itemText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    return true;
                case 6:
                    /*
                    Set up the track info to be retrieved, then prepare the dialog.
                    */
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            // The item is kept for dialog 3, the progress dialog, whose
                            // onPrepareDialog starts the metadata fetch for it.
                            trackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    return true;
                case 11:
                    /*
                    Download the selected item to the cache and play it.
                     */
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(trackIndex);
                        // Only cacheable items that are not live streams can be downloaded; with a
                        // bound cache service it is called directly, otherwise a DOWNLOAD intent
                        // with AUTOPLAY true is started.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, true);
                            } else {
                                // Without a bound cache service, send the request as an intent
                                Intent downloadIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", selectedItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    return true;
                case 12:
                    /*
                    Download the selected item to the cache.
                     */
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(trackIndex);
                        // Same as the previous case, but the third argument and the AUTOPLAY extra
                        // are false, so the file is only cached.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.getUri(), false, false);
                            } else {
                                // Without a bound cache service, send the request as an intent
                                Intent downloadIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", selectedItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    return true;
                case 13:
                    // Cancelling needs a bound cache service; without one the choice does nothing.
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    return true;
                case 14:
                    // Groups 14 and 15 both play the chosen track.
                    playTrack(trackIndex);
                    return true;
                case 15:
                    playTrack(trackIndex);
                    return true;
                case 16:
                    // Pausing applies only when the service holds this playlist and the chosen row
                    // is its current track.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(trackIndex)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    return true;
                case 17:
                    /*
                     * If we're playing this item, stop playing it.
                     */
                    if (audioService != null && playlist != null) {
                        if ((playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    return true;
                case 18:
                    /*
                     * If the service is on this item, stop and reset it. Then
                     * reset the item's cache status.
                     */
                    if (audioService != null && playlist != null) {
                        // When the row is the service's current track, its player is released
                        // first; in both branches the item's cache priority is set to 0 if the
                        // cache service is bound, and the rows are redrawn after a release or a
                        // priority change.
                        boolean refresh = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(trackIndex)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setPriority(playlist.getItemUri(trackIndex), 0);
                            }
                            refresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setPriority(playlist.getItemUri(trackIndex), 0);
                            refresh = true;
                        }

                        // Re-render the list
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                case 19:
                    if (playlist != null) {
                        final AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            // Deleting uses the bound cache service directly, otherwise a DELETE
                            // intent carrying the item's URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selectedItem.getUri());
                            } else {
                                // Without a bound cache service, send the request as an intent
                                Intent deleteIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", selectedItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate and setup the view stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        // The stub is inflated with the radio controls, and with NO_ID the inflated root keeps the
        // id from that layout; a null result hides the stub.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    // An IllegalArgumentException from parseColor is swallowed, leaving the
                    // title's default color.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException x) {
                    }
                }
            }
        }

        // Set up the play control buttons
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

        //
        // Set up the Action Bar
        //
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.configure(ab, false, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView lv = getListView();

        // Set up the context menu
        registerForContextMenu(lv);

        // Set up the background view.
        View v = findViewById(R.id.background_frosting);
        if (v != null) {
            // Packs ARGB 0x7f333333: alpha 127 of 255, about half opaque, over grey 0x33 in each
            // color channel.
            int argb = 0x7f << 24 | 0x33 << 16 | 0x33 << 8 | 0x33;
            v.setBackgroundColor(argb);
        }

        // Set up dialogs
        boolean haveTrackData = false;
        // Restores the track info fields, title and spinner flags written by onSaveInstanceState;
        // the keys must match those used there.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a track info fetch was under way when the activity was
            // destroyed.
            haveTrackData = trackInfoItem != null;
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
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start may autoplay; see setupList.
        initialLoad = savedInstanceState == null;

        // While the manager is already loading or expanding, no new request is made and the
        // playlist is left to its broadcasts; otherwise the resource arrays decide between the
        // manager and a direct build.
        boolean isJsonPlaylist = Radio89432_PlaylistManager.isLoadingOrExpanding(this);
        if (!isJsonPlaylist) {
                 playlistExpandable = Playlist.isExpandable(this, R.array.Radio89432_track_types, R.array.Radio89432_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                boolean isBackground = showingTrackInfo || haveTrackData;
                // maxAge is 0 while track info is being restored and 86400000 ms, one day,
                // otherwise.
                loadPlaylist(isBackground ? 0 : 86400000L);
            } else {
                 // Not expandable: the playlist is built at once from the four resource arrays and
                 // shown right away.
                 playlist = new PlaylistBuilder(this).setName("Radio89432/radio_playlist_448077_260045_89432").setResources(this, R.array.Radio89432_track_files, R.array.Radio89432_track_titles,
					R.array.Radio89432_track_descriptions, R.array.Radio89432_track_types).setLoadMode(
                        PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(
                        RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                setupList(lv);
            }
        } else {
            // The flags are only recomputed on a fresh start; after recreation the restored values
            // stay.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89432_track_types, R.array.Radio89432_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If an expand is running, the spinner is requested again, and it waits for the menu
            // if that does not exist yet.
            boolean newPlaylistRequested = Radio89432_PlaylistManager.isExpanding(this);
            if (newPlaylistRequested) {
                showRefreshProgress();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout)findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, contentLayout);

        ViewHelper.setup(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // The cast needs the menu to come from the registered list view; each item's id is the
        // list position and its group the action, as onContextItemSelected expects.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;
        // Nothing is added for a position that is not a valid track index; a null item gets the
        // generic header and no track info entry.
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, android.view.Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, which setRingtone checks again.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, android.view.Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, android.view.Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, android.view.Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, android.view.Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog 0 is the about box, 2 the track info view and 3 the indeterminate progress shown
        // while info loads; trackInfoView is captured only when dialog 2 is created, and
        // onPrepareDialog fills that view.
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(
                        android.R.string.ok, new DialogClickReset(this)).setOnCancelListener(new DialogCancelReset(this)).create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TrackInfoCancelListener(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets its intent only here, when the menu is built; otherwise the
        // share item is removed.
        if (shareProviderEnabled) {
            MenuItem share = menu.findItem(R.id.share);
            if (share != null) {
                ShareActionProvider provider = (ShareActionProvider) share.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }  else {
            menu.removeItem(R.id.share);
        }

        // A second menu resource is inflated into the same menu after the radio items.
        mi.inflate(R.menu.default_options_menu, menu);

        // refreshItem is captured here so showRefreshProgress can set the spinner on it, and a
        // request made earlier is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        @SuppressWarnings("unused")
        AudioService serviceToStop = audioService;

        // A pending track info fetch is cancelled and the service reference dropped; unbinding
        // already happened in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        //
        // Release background drawable
        //
        if (albumArtView != null) {
            // The drawables are removed so the album art view no longer holds them after the
            // activity is destroyed.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap plays the track at the list position plus listOffset; a negative result is
        // ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // processed marks items handled here; the shuffle items leave it false, so they also reach
        // ActionBarHelper and the superclass.
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                processed = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, because expanding rebuilds the list and
                // setupList restores that position.
                savePosition();
                expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                processed = true;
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
                    processed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // This item always shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            default:
                break;
        }

        return processed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saving on every pause keeps the scroll position and the playback index current in
        // preferences.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                // Each optional field shows its heading, divider and text only when it is
                // non-empty and hides all three otherwise; the title falls back to
                // track_has_no_title.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleTextView != null) {
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            titleTextView.setText(getString(R.string.track_has_no_title));
                        } else {
                            titleTextView.setText(trackInfoTitle);
                        }
                    }

                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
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

                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumLine = trackInfoView.findViewById(R.id.album_line);
                    final TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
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

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearLine = trackInfoView.findViewById(R.id.year_line);
                    final TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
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

                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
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

                    final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    final TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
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

                            // Scroll the dialog
                            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the newly set text has
                                // been laid out.
                                scrollView.post(new ScrollToPositionRunnable89432(this, scrollView));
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
                break;
            case 3:
                // Picks a fetcher by kind: a live stream uses MetadataTask2 unless its URI equals
                // lastBadHtml, which gives empty metadata at once; an asset is opened from the
                // APK's assets; others use MetadataTask3. The running fetcher is kept in
                // trackInfoTask so onDestroy can cancel it.
                AudioItem track = trackInfoItem;
                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {
                        String trackUri = track.getUri();
                        if (isNewHtml(trackUri)) {
                            trackInfoItem = track;
                            TrackLoadListener2 callback = new TrackLoadListener2(this, track);
                            MetadataTask2 fetcher = new MetadataTask2(callback);
                            trackInfoTask = fetcher;
                            fetcher.execute(trackUri);
                        } else {
                            applyTrackInfo(track, StreamMetadata.empty());
                        }
                    } else {
                        trackInfoItem = track;
                        TrackInfoCallback3 callback = new TrackInfoCallback3(this, track);
                        if (track.isAsset()) {
                            MetadataLoadTask fetcher = new MetadataLoadTask(callback);
                            trackInfoTask = fetcher;
                            try {
                                String fileName = track.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // For asset "a.mp3" in folder "radio" the opened path is
                                // "radio/a.mp3"; a null or empty folder uses the name alone.
                                if (folder != null && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                fetcher.execute(getAssets().openFd(fileName));
                            } catch (IOException e) {
                                // If the asset cannot be opened, the pending state is cleared and
                                // ShowTrackInfoTask is posted with the item, so the dialog still
                                // gets content.
                                e.printStackTrace();
                                trackInfoTask = null;
                                trackInfoItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new ShowTrackInfoTask(this, track));
                                }
                            }
                        } else {
                            MetadataTask3 fetcher = new MetadataTask3(callback);
                            trackInfoTask = fetcher;
                            fetcher.execute(track.getUri());
                        }
                    }
                } else if (uiHandler != null) {
                    // Without an item, an error toast is posted instead.
                    uiHandler.post(new TrackInfoErrorToast(this));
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

        // When the activity returns with an expandable playlist, the manager's stored status
        // decides: EXPANDED expands again from resources, SAVED reloads the file with a one-day
        // limit, and other statuses do nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio89432_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore state after we created the list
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is also kept in listState, so onResume can apply it if the activity is
        // not recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is only captured while the info dialog is showing and its view exists.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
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

        ActionBar ab = getSupportActionBar();
        ActionBarHelper.updateActionBar(ab, themeId);

        playerType = PodcastPreferences.getPlaybackMode(this);
        // bindRequested keeps a second bind from being issued while one is pending; onStop clears
        // it together with serviceConnected.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent bindIntent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null; onStop unregisters it and
        // clears the field, so a start and stop pair registers exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter updateIntentFilter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            updateIntentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            updateIntentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            updateIntentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            updateIntentFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            updateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89432$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, updateIntentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter updateIntentFilter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            updateIntentFilter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            updateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio89432$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, updateIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter updateIntentFilter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.broadcast.PLAYLIST_LOADED");
            updateIntentFilter.addAction("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            updateIntentFilter.addAction("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.broadcast.PLAYLIST_SAVED");
            updateIntentFilter.addAction("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            updateIntentFilter.addAction("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.broadcast.ERROR");
            updateIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio89432$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, updateIntentFilter);
            }
        }
        // bindService connects later, so on a first start audioService may still be null and these
        // lines then do nothing.
        refreshNowPlaying();
        if (isServicePlayingPlaylist() && audioService.getState() == PlaybackState.Paused && progressAnimator != null) {
            progressAnimator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable) {
            if (!Radio89432_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (progressAnimator != null) {
            progressAnimator.stop();
        }

        // Unbinding uses the same connection objects as the binds, and the flags are cleared so
        // the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so they are looked up again after restart; the audio receiver's
        // Stopped handler depends on this for the seek bar.
        trackTitleView = null;
        seekBar = null;

        // Hides the spinner and clears any pending request, so a spinner request does not outlive
        // the stop.
        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        @SuppressWarnings("unused")
        AudioService service = audioService;
    }

}
