/*
 * Shows a radio playlist in a list, plays it through a bound AudioService and downloads items
 * through an AudioCacheService, while keeping a local Playlist copy in step with the one the
 * service holds. An expandable playlist is loaded, expanded and saved by the
 * Radio89533_PlaylistManager service, which hands the result over in a static slot and announces
 * it by broadcast to PlaylistManagerReceiver. A playlist that cannot expand is built straight from
 * resource arrays in onCreate. AudioServiceReceiver turns player broadcasts into button, time and
 * title updates, but only while the service holds this activity's playlist. Bindings and receivers
 * are set up in onStart and torn down in onStop. Track info is fetched by preparing a progress
 * dialog, which starts a background task whose result comes back through postTrackInfo.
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

/**
 * onCreate attaches this activity as the click listener for the play, pause and stop buttons, and
 * onClick dispatches on the clicked view's id.
 */
public class Radio89533 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance of the activity; onCreate asks it to resolve the "classic" style
     * for the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    private static boolean initialized = true;
    /**
     * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog, which keep
     * the created dialog and refill it each time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;    // basic dialogs
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;
    /**
     * While this is -1, onCreate fetches the theme from ActionBarHelper. The value is later used
     * for action bar updates in onStart and as the fallback share title.
     */
    int themeId = -1;                             // currently applied theme ID
    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * showToast creates it on first use and then only swaps its text, so a quick run of messages
     * replaces the visible one instead of queuing several.
     */
    private Toast toast = null;                   // shouldn't have more than one
    /**
     * onStart binds only when this and bindRequested are both false. onStop clears both after
     * unbinding, so the next start binds again.
     */
    boolean serviceBound = false;                 // is the activity bound to the service
    /**
     * Set just before bindService in onStart and playTrack, so a second start or play before the
     * connection arrives does not issue another bind.
     */
    private boolean bindRequested = false;        // have we already requested a bind to the service
    /**
     * These flags gate both the context menu entries added in onCreateContextMenu and the matching
     * actions in onContextItemSelected. Ringtone, notification and alarm start off, and share
     * starts on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean showShareAction = false;
    /**
     * onCreate sets this to true only when there is no saved state. updateList clears it after the
     * first auto-play check that runs with a bound service.
     */
    boolean firstLoad;                            // is this the first time the list is being shown?
    /**
     * Replaced whole when the PlaylistManager reports a loaded or expanded list. playTrack,
     * onClick and syncServicePlaylist hand this same object to the service.
     */
    Playlist playlist;  // the activity keeps a copy of the Playlist locally
    /**
     * setTrackTitle sets this even when the title view cannot be found. It is saved as
     * "StatusText" and re-applied in onCreate, and the Stopped and NOW_PLAYING_TEXT_CHANGED
     * handlers compare it with the no_track text.
     */
    String statusText;  // the text shown in the status window (if any)
    boolean showingTrackInfo;                     // is the track info dialog being shown?
    /**
     * Saved and restored through the instance state as "LastBad7Html". isNewHtml compares URIs
     * against it to skip a metadata fetch.
     */
    volatile String lastBad7Html;                 // last html value that gave an error 7 (if any)
    boolean blinkVisible = false;
    /**
     * These fields are filled by setTrackInfo, drawn into the dialog by onPrepareDialog and saved
     * one by one in onSaveInstanceState. setTrackInfo resets artist, album and year to empty, so
     * those rows are hidden unless restored state brings values.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Read from "TrackInfoScrollY" on restore and set from the dialog's scroll view when the state
     * is saved while the dialog is showing.
     */
    int trackInfoScrollY;
    /**
     * Also saved as "GettingTrackInfo", so after re-creation onCreate treats the retrieval as
     * still pending and forces a fresh playlist load.
     */
    AudioItem pendingTrackItem;                   // the current AudioItem metadata is being retrieved for
    /**
     * Cancelled in onDestroy and cleared by postTrackInfo, so it refers to a task only while one
     * is running.
     */
    Cancelable trackInfoTask;                     // the TrackInfo task that is currently executing
    /**
     * Set through the connection objects, which receive this activity. onDestroy sets it to null,
     * and every use here checks it for null first.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    CacheStore cacheStore;
    /**
     * Set true in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Decides whether the playlist comes from the PlaylistManager, whether onStop saves it and
     * whether onRestart checks the manager's stored status. It survives re-creation as
     * "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * Saved as "NeedRefreshAction". onCreateOptionsMenu keeps the refresh item only when this is
     * set.
     */
    private boolean needRefreshAction;             // does the action bar need refresh button?
    /**
     * A refresh can start before the options menu exists. startRefreshing then records the request
     * here, and onCreateOptionsMenu calls startRefreshing again once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;        // should we start refresh progress?
    /**
     * Holds the ListView's own saved state between onRestoreInstanceState and onResume, which
     * applies it once and clears it.
     */
    private Parcelable listState;
    /**
     * Each STATE_CHANGED broadcast cancels any running instance and starts a new one. onStop
     * cancels and drops it.
     */
    CacheSyncTask89533 cacheSyncTask;
    /**
     * Null whenever the menu has no refresh action, and then startRefreshing only records a
     * pending request.
     */
    private MenuItem refreshMenuItem;
    private View trackInfoView;
    /**
     * Created when the activity object is built, so it posts to the activity's main looper. The
     * track info results are posted through it so they reach the UI thread.
     */
    private final Handler handler = new Handler();
    // UI elements, looked up again after they are released
    private ImageButton playButton;
    /**
     * Cached lookups: each is found with findViewById on first need and may stay null if the
     * layout lacks the view.
     */
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView timeCurrent;
    SeekBar seekBar;
    private TextView trackTitle;
    private ImageView backgroundImage;
    // Our handlers for broadcasts - registered in onStart and unregistered in onStop
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Recorded from the default display in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Each connection is built with this activity and is the object passed to bindService and
     * unbindService. The audio one is unbound only while serviceBound is set.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection89533(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection89533(this);

    // Repeating task and Runnable for updating the progress of the track playing in the background.
    RepeatingTask progressTask = new RepeatingTask(new BlinkRunnable89533(this));
    /**
     * updatePlaybackUi posts it on the time view with a delay of 1000 ms while the service is
     * playing.
     */
    Runnable timeUpdater = new ProgressUpdateRunnable89533(this);
    /**
     * Added to a list row position to get the playlist index. With an offset of 0, row 3 is
     * playlist item 3. onCreateContextMenu stores the unadjusted row in the menu item id, so the
     * offset is added once when the item is handled.
     */
    private int listOffset;

    @Override
    public void onBackPressed() {
        // The hook runs before super, because the default back handling finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Builds "title (artist, album, year)", leaving out missing parts without leaving stray
     * commas. For example, with no artist it gives "Song (Album, 1999)". A shared URL is appended
     * after a space. With no title the URI is used, and with neither the text is formatted from an
     * empty string.
     */
    private String getListeningText(AudioItem track) {
        // Stays empty when track is null or has neither title nor URI, and is then passed to the
        // format unchanged.
        String trackInfo = "";

        if (track != null) {
            String title = track.getTitle();
            if (title != null && title.length() > 0) {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // With all three present the result is "Song (Artist, Album, 1999)". With only a
                // year it is "Song (1999)", and with none of them no brackets are added.
                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                if (track.showsUri()) {
                    // The length check only guards the separating space, since title is known to
                    // be non-empty on this branch.
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += track.getUri();
                }
                trackInfo = title;
            } else {
                // Without a title the URI stands alone, with no artist, album or year added even
                // if they exist.
                title = track.getUri();
                if (title != null && title.length() > 0) {
                    trackInfo = track.getUri();
                }
            }
        }

        // The listening_to resource wraps the built text, so callers get the formatted sentence
        // rather than the bare track text.
        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Setting a sound needs mounted external storage, a playlist, a valid item and an item that is
     * not a live stream. The ringtone type is also refused whenever hasPhone() returns false.
     */
    private void setRingtoneFor(int position, int ringtoneType) {
        // The external storage check comes first, so an unmounted card gives its own message even
        // when the playlist or position is also bad.
        String extState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extState)) {
            if (playlist != null) {
                // An out-of-range position is turned into null here instead of reaching getItem,
                // and then falls through to the could-not-get-selected-item toast.
                AudioItem track = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs telephony hardware. Notification and alarm
                        // sounds go ahead without it.
                        if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // The work runs in SetRingtoneService, which receives the item, the
                            // playlist folder and the RingtoneManager type. The receiver
                            // registered in onStart listens for that service's RINGTONE_SET and
                            // ERROR actions.
                            Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra(
                                    "com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM",
                                    track);
                            setRingtoneIntent.putExtra(
                                    "com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            setRingtoneIntent.putExtra(
                                    "com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the LOAD action for the saved JSON file. The manager answers with PLAYLIST_LOADED,
     * which adopts the list, or PLAYLIST_NOT_LOADED, which makes PlaylistManagerReceiver call
     * expandPlaylist. onCreate passes 0 as maxAge to force a reload while track info is involved,
     * and passes 86400000 ms otherwise.
     */
    private void loadPlaylist(long maxAge) {
        // Ask the PlaylistManager service to load the saved playlist
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.action.LOAD",
                null, this, Radio89533_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                "Radio89533_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Called with the list whenever the playlist object changes. It swaps the adapter's data,
     * restores the saved scroll spot and may start the first track.
     */
    void updateList(ListView list) {
        if (list != null) {
            // The adapter is created only once, and later calls just give it the new playlist, so
            // the ListView keeps the same adapter.
            if (getListAdapter() == null) {
                // If no ListAdapter set yet create one based on the new Playlist
                ListAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89533);
                setListAdapter(adapter);
            } else {
                // If we're already displaying something, change the data and update the display
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Reads the activity-private preferences that savePositionState writes. With no saved
            // values both default to 0, which puts row 0 at the top.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }

            // Auto-play starts track 0 only on the first list shown. It fires when the service is
            // idle, or when it is not playing and does not already hold this playlist. firstLoad is cleared only once audioService is bound, so a list
            // update that happens before binding can still auto-play later.
            if (firstLoad && playlist != null && audioService != null) {
                // The service may already hold this playlist from an earlier visit. It is then
                // left alone unless it is idle, so returning to the screen does not restart a
                // paused or different track.
                boolean serviceHasCopy = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isIdle() || (!audioService.isPlaying() && !serviceHasCopy)) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Clearing the task and pending item before posting marks the retrieval as finished, so a new
     * track info request can start cleanly. PlayTrackRunnable89533 then runs on the main thread
     * with the item and whatever metadata was found.
     */
    void postTrackInfo(final AudioItem toInfo, StreamMetadata metadata) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new PlayTrackRunnable89533(this, toInfo, metadata));
        }
    }

    // Fills in the track info fields from the item and the stream metadata (if any)
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by identity. Any other metadata object, even an empty
        // one, takes the stream branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // With item title "Station" and song title "Tune", the dialog title becomes "Station",
            // a blank line, then "Tune".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero status is reported as online and 0 as offline, followed by lines for
            // current and unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // The stream and non-stream paths both reset these three, so onPrepareDialog hides their
        // rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Whether the audio cache already holds a file for the given URI
    private boolean isCached(String uri) {
        // A null or empty URI, or an unbound cache service, gives false before any file check.
        // Otherwise the cache service maps the URI to a local path, and the file's existence
        // decides.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    // Hands the given playlist to the AudioService, keeping the service's current track and state
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service holds no playlist, the new one is handed over without carrying over any
        // index or state.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // This compares with the playlist field, which the receivers in this class also
                // pass as newPlaylist. When the service's copy is equal, the index search is
                // skipped and only the state is carried over.
                if (!servicePlaylist.equals(playlist)) {
                    // A service busy with some other playlist is left untouched.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only while it still points at the item the
                    // service is playing. For example, if index 4 now holds item X but the service
                    // plays Y, Y is searched for in the new list.
                    if (currentTrack == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentTrack),
                            audioService.getCurrentItem())) {
                        // Look for the service's current item in the new list
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // The search tries a match by item first and then by URI. Finding Y at
                            // 2 makes 2 the new current index, and finding it nowhere leaves -1,
                            // which is not applied.
                            currentTrack = newPlaylist.indexOf(item);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copying the service's state onto the new list lets the UI keep showing playing
                // or paused after the swap.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // setPlaylist alone does not refresh the service's view of the list, so updatePlaylist
            // follows it, the same pairing used in playTrack and onClick.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Sets the mode on both the local list and the service's copy, which can be different objects,
     * so shuffle takes effect in both right away. The mode name is stored in the shared
     * preferences file that getPlaylistMode reads first.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist copy = audioService != null ? audioService.getPlaylist() : null;
        if (copy != null) {
            copy.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getPlaylistMode call made right after already
                // sees the new value.
                edit.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Sets the mode on the service itself rather than on its playlist copy, and on the local list.
     * The name is saved under REPEAT_MODE, which the repeat toggle in onClick reads back.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        // Set it in the AudioService
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        // Set it in the Playlist copy if there is one
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void updatePlayPauseButtons(boolean playing) {
        // Exactly one of the two buttons is shown. Pause appears only when the caller says it is
        // playing and the service holds this playlist, and play appears in every other case,
        // including when another playlist is playing.
        boolean servicePlayingPlaylist = playing && isServicePlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (servicePlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (servicePlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    boolean isNewHtml(String toCheck) {
        return toCheck != null && !toCheck.equals(lastBad7Html);
    }

    /**
     * The position must be a valid adapter position, since the item is read from the list adapter.
     * The local list's current index moves first, so the playlist handed to the service already
     * points at the chosen track.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            // Auto-resume is switched off so this explicit choice is not overridden. The play
            // action carries the index as TRACK_INDEX.
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
            startService(intent);
            // Get rid of it, then we'll get a new one when the track is started playing
            trackTitle = null;

            // When the service is not bound yet, the same intent is used to bind, and the UI is
            // refreshed once the connection arrives. When it is bound, the UI is refreshed now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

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
     * Only the three RingtoneManager types handled here are accepted, and any other value throws
     * IllegalArgumentException. Callers in this class pass only these constants.
     */
    private String getTypeLabel(int ringtoneType) {
        String label;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }

    /**
     * The time view is looked up lazily and cached in timeCurrent, which updatePlaybackUi then
     * uses to post timeUpdater.
     */
    void setTimeText(String timeText) {
        // If we don't have a reference to the view showing the time yet, get one
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(timeText);
        }
    }

    final void setTrackTitle(String title) {
        // The text is stored before the view lookup, so it survives into the saved state even when
        // the controls have no title view.
        statusText = title;
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(title);
        }
    }

    /**
     * Builds an empty shell playlist with this list's name, modes and owner and puts it in the
     * manager's static slot. It then asks the manager to fill it from the four resource arrays and
     * save it to the JSON file. The spinner started here stops on PLAYLIST_EXPANDED or on an
     * ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio89533_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist newList = builder.setName("Radio89533/radio_playlist_448077_260045_89533")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        // A null build means nothing was handed to the manager, so the user sees a toast and the
        // current list is redrawn.
        if (newList != null) {
            // If we got the expanded playlist, put it in the PlaylistManager and then start the
            // PlaylistManager service with the proper values to save the playlist
            Radio89533_PlaylistManager.setCurrentPlaylist(newList);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89533_track_files);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89533_track_titles);
            intent.putExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89533_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89533_track_types);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                    "Radio89533_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            startRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The saved preference wins. Its stored name must match a PlaylistMode constant, because
        // valueOf throws IllegalArgumentException for any other string.
        String savedMode = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity",
                Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        // With nothing saved, the local list's mode is used, then the service's, and finally
        // SEQUENTIAL when neither exists.
        if (mode == null) {
            // Use the mode of the list, or failing that, the service's mode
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
     * Used as the REPEAT_MODE fallback when the repeat toggle finds no saved preference.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge, which updateList later
     * hands to setSelectionFromTop. An empty list has no child 0, so the offset defaults to 0.
     * Runs from onPause and before a refresh.
     */
    private void savePositionState() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    // The playback state and current index are written only when a playlist
                    // exists. No method in this class reads them back.
                    edit.putString("playerState", playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True whenever the service holds the same playlist, whether it is playing, paused or stopped.
     * Most UI updates and the player broadcasts are gated on it.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean hasPhone() {
        TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone. Only an explicit PHONE_TYPE_NONE
        // blocks the ringtone choice.
        return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        // Use the track the service is playing if there is one, otherwise the playlist's current track
        String listeningTo = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String playerInfo = audioService.getNowPlayingText();
            // The service's placeholder no_track text is not shared as a song. In that case only
            // the URI, if the item shows it, is used.
            if (playerInfo != null && playerInfo.length() > 0
                    && !playerInfo.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, playerInfo);
            }

            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null && trackItem.showsUri()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }
                listeningTo += trackItem.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem playlistTrack = playlist.getCurrentItem();
                listeningTo = getListeningText(playlistTrack);
            }
        }

        // With nothing found from either source, the share text falls back to the theme's title.
        if (listeningTo.length() == 0) {
            String themeName = ActionBarHelper.getTitle(this, themeId);
            listeningTo = getString(R.string.listening_to, themeName);
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return shareIntent;
    }

    private void startRefreshing() {
        if (refreshMenuItem != null) {
            // The indeterminate progress layout replaces the refresh icon as its action view.
            // Clearing the pending flag stops onCreateOptionsMenu from starting it a second time.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void stopRefreshing() {
        if (refreshMenuItem != null) {
            // Setting the action view to null restores the plain refresh icon. The pending flag is
            // cleared even when no menu item exists yet.
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    final void updatePlaybackUi() {
        // Nothing changes while the service plays some other playlist, so that playlist's position
        // and buttons never show on this screen.
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is refreshed only when the cached view is gone, which happens after
                // playTrack or onStop clears it, so other updates do not overwrite newer broadcast
                // text.
                if (trackTitle == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int playPosition = audioService.getPosition();
                // A position of -1 means the service has none, and it is shown as 0:00.
                if (playPosition != -1) {
                    setTimeText(TimeFormatter.format(playPosition));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrent != null) {
                        // timeCurrent is set by the setTimeText calls above, so the one-second
                        // update is scheduled only when the time view exists.
                        timeCurrent.postDelayed(timeUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist must be placed in the manager's static slot before the SAVE intent is sent,
     * because the intent carries only the file name. The result comes back as a PLAYLIST_SAVED
     * broadcast.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.action.SAVE", null, this,
                Radio89533_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                "Radio89533_playlist.json");
        Radio89533_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play gives the local list to the service, then starts the current index, or 0 when
            // there is no playlist.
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
                // When the service holds this playlist, previous and next go to the service as
                // actions. Otherwise only the local cursor moves and the rows are redrawn, without
                // starting playback.
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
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
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the toggle always
                // moves between these two modes.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat mode cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                // starting from the saved preference or the default. The saved string must be a
                // RepeatMode name for valueOf to accept it.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences(
                        "com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE)
                        .getString("REPEAT_MODE", getDefaultRepeatMode().name()));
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        AudioItem track = null;

        // The item id is the position in the list; the group id is the action
        int position = item.getItemId();
        // The id is the row position stored by onCreateContextMenu, and listOffset turns it into a
        // playlist index.
        if (position != -1) {
            position += listOffset;
            // The group id picks the action. The ringtone, notification and alarm groups are
            // marked handled even when their feature flag is off, so they never reach the default
            // handler.
            switch (item.getGroupId()) {
                case 1:
                    // Ringtone
                    if (ringtoneEnabled) {
                        setRingtoneFor(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2:
                    // Notification sound
                    if (notificationEnabled) {
                        setRingtoneFor(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    // Alarm sound
                    if (alarmEnabled) {
                        setRingtoneFor(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4: {
                    // Share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        // The share text comes from getListeningText for the chosen row, not from
                        // the track that is playing. Nothing is started when the item cannot be
                        // found.
                        if (playlist != null) {
                            track = playlist.getItem(position);
                            if (track != null) {
                                String listeningTo = getListeningText(track);
                                if (listeningTo.length() == 0) {
                                    String themeName = ActionBarHelper.getTitle(this, themeId);
                                    listeningTo = getString(R.string.listening_to, themeName);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                }
                break;
                case 6:
                    // Track Info
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            track.getTrackType().isLiveStream();

                            // Keep a reference to the AudioItem for use when data arrives
                            pendingTrackItem = track;

                            // Display the "getting Track Info" dialog
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    handled = true;
                    break;
                case 11: {
                    // Download and autoplay
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            // Only cacheable items that are not live streams can be downloaded.
                            // When the cache service is bound it is called directly, and otherwise
                            // the service is started with a DOWNLOAD intent carrying the URI and
                            // the autoplay flag.
                            if (track.isCacheable() && !track.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(track.getUri(), false, true);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
                                            track.getUri());
                                    cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY",
                                            true);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    handled = true;
                }
                break;
                case 12: {
                    // Download
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            // Same path as the autoplay download, with the autoplay flag off.
                            if (track.isCacheable() && !track.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(track.getUri(), false, false);
                                } else {
                                    Intent cacheIntent = new Intent(
                                            "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
                                            track.getUri());
                                    cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY",
                                            false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    handled = true;
                }
                break;
                case 13:
                    // Stop Download
                    if (playlist != null && cacheService != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            cacheService.cancelDownload(track.getUri());
                        }
                    }
                    handled = true;
                    break;
                case 14:
                    // Play
                    playTrack(position);
                    handled = true;
                    break;
                case 15:
                    playTrack(position);
                    handled = true;
                    break;
                case 16:
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only on the row that is the current index of the
                        // playlist the service holds. A request on any other row is still reported
                        // as handled but does nothing.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 17:
                    // Stop
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                // When the service plays this playlist, priority is set only for the current
                // track, after the service releases its player. For another playlist, any row's URI
                // gets priority 0 if the cache service is bound.
                case 18: {
                    // Set High Priority
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                // The player is released before the cache priority changes, so the
                                // service stops using the current track first.
                                audioService.releasePlayer();
                                if (cacheService != null) {
                                    cacheService.setPriority(playlist.getItemUri(position), 0);
                                }
                                changed = true;
                            }
                        } else {
                            if (cacheService != null) {
                                cacheService.setPriority(playlist.getItemUri(position), 0);
                                changed = true;
                            }
                        }
                        // The rows are redrawn only when a priority was actually set.
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                }
                break;
                case 19: {
                    // Delete Cache
                    if (playlist != null) {
                        track = playlist.getItem(position);
                        if (track != null) {
                            // Deletion goes directly to a bound cache service, and otherwise
                            // through a DELETE intent that starts the service.
                            if (cacheService != null) {
                                cacheService.deleteItem(track.getUri());
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI",
                                        track.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlsViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsViewStub != null) {
            // The stub is replaced by the radio controls layout. NO_ID keeps the inflated root's
            // own id instead of giving it the stub's id.
            controlsViewStub.setLayoutResource(R.layout.radio_controls);
            controlsViewStub.setInflatedId(View.NO_ID);
            View controlsView = controlsViewStub.inflate();

            if (controlsView == null) {
                controlsViewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
                int titleColor;
                if (trackTitleView != null) {
                    try {
                        // If the track status text view is present, then set its text color
                        titleColor = ColorParser.parseColor("#bebebe");
                        trackTitleView.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {
                        // No need to report this - if it fails just use the default
                    }
                }
            }
        }

        // Set event handlers to the play buttons so we'll be able to respond to click events
        if (playButton == null) {
            // These lookups run after the controls are inflated, so the buttons inside the stub
            // can be found.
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

        // Set the action bar styling
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            boolean actionBarSet = false;
            // actionBarSet is always false here, and it is passed to configure together with the
            // style resolved by themeHelper.
            ActionBarHelper.configure(bar, actionBarSet, themeHelper.resolve(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();

        // Register the ListView for Context menus
        registerForContextMenu(listView);

        // A translucent frosting over the background so text stands out better
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            int frostingColor = 2134061875;
            frosting.setBackgroundColor(frostingColor);
        }

        boolean trackInfoRetrieved = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            String debugText = "got mLastBad7Html: " + lastBad7Html;
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A retrieval that was pending or a dialog that was showing counts as track info in
            // use, which later forces a fresh playlist load.
            trackInfoRetrieved = pendingTrackItem != null || showingTrackInfo;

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
        }
        // Only a fresh start, with no saved state, may auto-play the first track.
        firstLoad = savedInstanceState == null;

        // When the manager is already loading or expanding, for example after a rotation, no new
        // request is sent. The pending broadcast will deliver the playlist instead.
        if (!Radio89533_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check if this playlist is defined as refreshable
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio89533_track_types, R.array.Radio89533_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // Load the playlist asynchronously and update the list when the broadcast arrives;
                // force a reload while track info is being shown or retrieved
                long maxAge = showingTrackInfo || trackInfoRetrieved ? 0 : 86400000;
                loadPlaylist(maxAge);
            } else {
                // A list that cannot expand is built right away from the resource arrays, with
                // repeat OFF and the saved playlist mode, and shown at once.
                playlist = new PlaylistBuilder(this).setName("Radio89533/radio_playlist_448077_260045_89533")
                        .setResources(this, R.array.Radio89533_track_files, R.array.Radio89533_track_titles,
                                R.array.Radio89533_track_descriptions, R.array.Radio89533_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // It's loading, but it might not be expanding, just loading from cache
            if (savedInstanceState == null) {
                // On a fresh start the flags are worked out from the resources. After re-creation
                // the restored values stay.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio89533_track_types, R.array.Radio89533_track_files);
            }
            if (Radio89533_PlaylistManager.isExpanding(this)) {
                // A running expansion gets its spinner back, since the new activity's menu starts
                // without it.
                startRefreshing();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ViewHelper.setup(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Only row positions are taken from the menu info. The unadjusted position is stored as
        // each item's id, and onContextItemSelected adds listOffset.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());
                // The track info entry and the track's title as header appear only when the item
                // exists. An item that cannot be loaded gets the generic header.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony hardware, matching the check in
            // setRingtoneFor.
            if (ringtoneEnabled && hasPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT: {
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill its fields each time and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ClickDismissListener89533(this))
                        .setOnCancelListener(
                                new DismissCancelListener89533(this)).create();
                break;
            }
            case DIALOG_TRACK_INFO_PROGRESS: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by CancelTaskListener89533, which
                // receives this activity.
                progressDialog.setOnCancelListener(
                        new CancelTaskListener89533(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean created = false;
        MenuInflater inflater = getSupportMenuInflater();

        // The share item comes from this menu. It is either wired to a provider whose intent is
        // built now, or removed.
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Sharing
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Non-version-specific options
        inflater.inflate(R.menu.default_options_menu, menu);

        // Set up the refresh action
        if (needRefreshAction) {
            // The refresh item is looked up after both menus are inflated. A refresh requested
            // earlier starts its spinner now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshing();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        created = super.onCreateOptionsMenu(menu);

        return created;
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // The running task is cancelled and the service reference dropped, so a late task result
        // finds no pending item.
        AudioService audioService = this.audioService;

        // Clean up anything we may have left running
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;

        // Release the background image
        if (backgroundImage != null) {
            // Both the drawable and the background are cleared before the reference is dropped, so
            // the view no longer holds the images.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        int index = position + listOffset;
        // A negative index cannot come from the list, but the check keeps playTrack from receiving
        // one. The click still reaches super afterwards.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (id == R.id.refresh) {
            savePositionState();
            expandPlaylist();
            handled = true;
        } else if (id == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            // The shuffle items leave handled false, so ActionBarHelper and super still see them
            // after the mode is set.
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            // The repeat items need a playlist. Without one they stay unhandled and fall through
            // to the common handlers.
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
            // This item only shows a toast; it does not scroll the list.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }

        if (!handled) {
            // Next try the common options handler in the ActionBarHelper, if it's not resolved then
            // finally check with the super's method
            handled = ActionBarHelper.handleOptionsItem(this, item) ||
                    super.onOptionsItemSelected(item);
        }

        return handled;
    }


    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saving in onPause means a refresh or re-creation later restores the scroll spot through
        // updateList.
        savePositionState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView nameTextView;

        if (id == DIALOG_TRACK_INFO) {
            // The dialog is filled from the trackInfo fields only while showingTrackInfo is set
            // and the view has been inflated.
            if (showingTrackInfo && trackInfoView != null) {
                View headingView;
                View lineView;

                nameTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (nameTextView != null) {
                    // An empty title shows the track_has_no_title text instead of a blank line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        nameTextView.setText(trackInfoTitle);
                    } else {
                        String unknownTitle = getString(R.string.track_has_no_title);
                        nameTextView.setText(unknownTitle);
                    }
                }

                // Each section, artist, album, year, stream status and description, shows its
                // heading, divider and text only when the value is non-empty, and hides all three
                // otherwise.
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                nameTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setText(trackInfoArtist);
                        nameTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                nameTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setText(trackInfoAlbum);
                        nameTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                nameTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setText(trackInfoYear);
                        nameTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                nameTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setText(trackInfoShoutcast);
                        nameTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setVisibility(View.GONE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                nameTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setText(trackInfoDescription);
                        nameTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after layout has measured the new
                            // description text.
                            scrollView.post(new ScrollToBottomRunnable89533(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (nameTextView != null) {
                        nameTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {

            // Starting the retrieval, pendingTrackItem has the AudioItem that needs data retrieved
            AudioItem pendingItem = pendingTrackItem;
            if (pendingItem != null) {
                if (pendingItem.getTrackType().isLiveStream()) {
                    // Live stream: fetch the stream metadata unless this html last gave an error 7
                    if (isNewHtml(pendingItem.getUri())) {
                        pendingTrackItem = pendingItem;
                        TrackCallback89533 callback = new TrackCallback89533(this, pendingItem);
                        MetadataTask2 task = new MetadataTask2(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{
                                pendingItem.getUri()
                        });
                    } else {
                        postTrackInfo(pendingItem, StreamMetadata.empty());
                    }
                } else {
                    // We need to get the metadata to display using our task
                    pendingTrackItem = pendingItem;
                    TrackInfoCallback89533 callback = new TrackInfoCallback89533(this,
                            pendingItem);
                    // A bundled asset is opened by path under the playlist's folder. For example,
                    // folder "radio" and URI "a.mp3" open "radio/a.mp3", and an empty folder
                    // leaves the URI unchanged.
                    if (pendingItem.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        try {
                            // Call the load task on the asset file
                            String filePath = pendingItem.getUri();
                            String playlistPath = playlist != null ? playlist.getFolder() : null;
                            if (playlistPath != null && !"".equals(playlistPath)) {
                                filePath = playlistPath + "/" + filePath;
                            }
                            task.execute(new AssetFileDescriptor[]{
                                    getAssets().openFd(filePath)
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable89533(this, pendingItem));
                            }
                        }
                    } else {
                        // Any other item gets MetadataTask3 on its URI, and its result comes back
                        // through the same callback type as the asset path.
                        MetadataTask3 task = new MetadataTask3(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{
                                pendingItem.getUri()
                        });
                    }
                }
            } else {
                // We got called but the AudioItem is missing
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorRunnable89533(this));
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

        // If this is a refreshable list, check the stored status and act accordingly
        if (playlistExpandable) {

            ActivityHooks.onRestart();

            PlaylistStatus state = Radio89533_PlaylistManager.readStatus(this);
            if (state == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (state == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The ListView's state is held until onResume, when the list has been set up again.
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
        // The flag records that a configuration change is under way. onPause clears it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The ListView state is taken here and read back in onRestoreInstanceState. The other keys
        // match the ones onCreate reads.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        View scrollView;
        // The scroll position is updated only while the dialog is showing. Otherwise the key is
        // left out, and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                scrollView = trackInfoView.findViewById(R.id.scrollview);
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

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        // Set the ActionBar theme variations
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // The playback mode is reloaded on each start, so a preference changed elsewhere applies
        // when the user returns.
        playbackMode = PodcastPreferences.getPlaybackMode(this);

        // Make sure the AudioService is bound (only requesting it once)
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register our broadcast receivers
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            audioServiceFilter
                    .addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter
                    .addAction("com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter
                    .addAction("com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter
                    .addAction("com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter
                    .addAction("com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        // The cache service is bound on every start and unbound on every stop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Update the play/pause buttons
        updatePlaybackUi();
        if (audioService != null && isServicePlayingPlaylist()
                && audioService.getState() == PlaybackState.Paused && progressTask != null) {
            progressTask.start();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Don't save the playlist if the PlaylistManager service is already saving it
        if (playlistExpandable && !Radio89533_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel the metadata task if it is running
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (progressTask != null) {
            progressTask.stop();
        }

        // Unbind from the AudioService
        if (serviceBound) {
            // Both flags are cleared after unbinding, so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Unregister all of our broadcast receivers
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
        unbindService(cacheConnection);
        cacheServiceBound = false;

        // Clear our various references
        trackTitle = null;
        seekBar = null;

        // Clear any leftover indicators
        stopRefreshing();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio89533 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Registered in onStart for the state, now-playing text, position, track and error broadcasts.
     * Each broadcast is ignored unless the service holds the activity's playlist.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio89533 activity;

        public AudioServiceReceiver(Radio89533 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignore these messages if the service isn't playing the playlist we're displaying
            String action = intent.getAction();
            if (activity.isServicePlayingPlaylist()) {
                if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                    // Check the state and set any UI changes as necessary
                    final String state = intent
                            .getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                    // The STATE extra must name a PlaybackState constant for valueOf. The player
                    // type is read but not used by any branch.
                    final int playerType = intent.getIntExtra(
                            "com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);

                    switch (PlaybackState.valueOf(state)) {
                        // On Stopped the seek bar and time are reset and the play button shown.
                        // The title is blanked unless it already shows the no_track text.
                        case Stopped:
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTask != null
                                    && activity.timeCurrent != null) {
                                activity.progressTask.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                            if (activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        // On Preparing the title switches to the new track and the pause button
                        // shows before the audio starts.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTask != null
                                    && activity.timeCurrent != null) {
                                activity.progressTask.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setTimeText("0:00");
                            break;
                        case Playing:
                            activity.updatePlaybackUi();
                            activity.updatePlayPauseButtons(true);
                            if (activity.progressTask != null
                                    && activity.timeCurrent != null) {
                                activity.progressTask.stop();
                                activity.timeCurrent.setVisibility(View.VISIBLE);
                            }
                            break;
                        // On Paused the progress task starts. The other states stop it and make
                        // the time view visible again.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            if (activity.progressTask != null) {
                                activity.progressTask.start();
                            }
                            break;
                        default:
                            break;
                    }

                    // The cache states follow the player's new state.
                    if (activity.cacheSyncTask != null) {
                        activity.cacheSyncTask.cancel(true);
                    }
                    // After every state change a new cache sync runs and the rows are redrawn, so
                    // row indicators follow the player's state.
                    activity.cacheSyncTask = new CacheSyncTask89533(activity);
                    activity.cacheSyncTask.execute();
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED"
                        .equals(action)) {

                    // The time text is updated in both branches. The seek bar moves only if an
                    // earlier lookup found it.
                    if (activity.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setTimeText(TimeFormatter.format(position));
                    } else {
                        int playPosition = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                        activity.setTimeText(TimeFormatter.format(playPosition));
                    }

                } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String title = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no_track string. Non-empty text that arrives while
                    // the service is stopped is blanked, unless no_track is already showing.
                    if (title == null || title.length() == 0) {
                        title = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null &&
                            activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        title = "";
                    }
                    activity.setTrackTitle(title);
                } else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {

                } else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                    String errorText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                    if (errorText != null) {
                        activity.setTrackTitle(errorText);
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the manager's loaded, not-loaded, saved, expanded and error
     * broadcasts, and it carries the result into the activity.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio89533 activity;

        public PlaylistManagerReceiver(Radio89533 activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Whether the service has no playlist yet or already has this one
                boolean activeRadio = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist managerList = Radio89533_PlaylistManager.getCurrentPlaylist();
                if (managerList != null) {
                    // The manager's list is adopted with repeat OFF and the saved playlist mode.
                    // It is then synced to the service, shown, and saved again.
                    activity.playlist = managerList;

                    // Apply the default repeat and playlist modes to it
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.syncServicePlaylist(activity.playlist);

                    // Update the ListView
                    ListView listView;
                    listView = activity.getListView();
                    activity.updateList(listView);
                    activity.savePlaylist();
                    // When the service had no list or had this one, it receives the new object and
                    // is told to refresh.
                    if (activeRadio) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                    activity.updatePlaybackUi();
                    if (activity.audioService != null) {
                        if (activity.isServicePlayingPlaylist()) {
                            // If the service is paused, restart the progress timer
                            if (activity.audioService.getState() == PlaybackState.Paused) {
                                if (activity.progressTask != null) {
                                    activity.progressTask.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // Nothing usable was saved, so the list is built by expanding it, which also
                // starts the refresh spinner.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                boolean activeRadio = activity.audioService != null &&
                        (activity.audioService.getPlaylist() == null ||
                                activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist managerList = Radio89533_PlaylistManager.getCurrentPlaylist();
                if (managerList != null) {
                    activity.playlist = managerList;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.syncServicePlaylist(activity.playlist);

                    ListView listView;
                    listView = activity.getListView();
                    activity.updateList(listView);
                    if (activeRadio) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.updatePlaylist();
                    }
                }
                // The spinner stops whether or not the expanded list arrived in the static slot.
                activity.stopRefreshing();
            } else if ("com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev260045.app448077.Radio89533.PlaylistManager.broadcast.ERROR".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
                if (state != null) {
                    // The STATUS extra must be a PlaylistStatus name. Only ERROR_EXPANDING changes
                    // the UI, by stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(state);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.stopRefreshing();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions. Neither action changes the
     * activity.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio89533 activity;

        public SetRingtoneReceiver(Radio89533 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }


}
