/*
 * Shows a radio playlist in a list screen and controls its playback through a bound audio service,
 * with an audio cache service for downloads. The playlist is either built directly from resource
 * arrays or, when expandable, loaded or expanded by the playlist manager service, whose broadcasts
 * come back through PlaylistManagerReceiver; the audio service's broadcasts come through
 * AudioServiceReceiver. onStart binds both services and registers the receivers, and onStop saves
 * the list, unbinds and unregisters, so these helpers reach the activity only while it is started.
 * Track info is fetched in onPrepareDialog for the pending item and shown in a dialog whose
 * strings survive recreation through the instance state.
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

public class Radio89535 extends SherlockListActivity implements View.OnClickListener {

    // **************************************************************************************
    // * Configuration section begins
    // **************************************************************************************
    static private  boolean styleEnabled = true;
    /**
     * Its resolve(this, "classic") result in onCreate decides whether the action bar is split.
     */
    static private ThemeHelper styleHelper = new ThemeHelper();
    // **************************************************************************************
    // * Configuration section ends
    // **************************************************************************************

    /**
     * Our broadcast receiver for events from the audio playback service.
     */
    private Radio89535$AudioServiceReceiver audioReceiver;

    /**
     * Our broadcast receiver for when we set a ringtone, notification sound, or alarm sound.
     */
    private Radio89535$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Created and registered in onStart and set back to null in onStop, so each start registers a
     * fresh receiver once.
     */
    private Radio89535$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The current theme id.
     */
    int themeId = -1;

    // This is the default type.
    private PlaybackMode playerType = PlaybackMode.STREAM;

    /**
     * The current playlist that we are playing from.
     */
    Playlist playlist;

    /**
     * Toast that we use for informational pop-ups.
     */
    private Toast toast = null;

    /**
     * Indicates whether we are connected to the audio service.
     */
    boolean serviceConnected = false;

    /**
     * Indicates whether we are in the process of binding to the service.
     */
    private boolean serviceBinding = false;

    /**
     * A reference to the audio playback service that we use for playing back audio files.
     */
    AudioService audioService;

    /**
     * These three gate both adding the ringtone, notification and alarm entries in
     * onCreateContextMenu and acting on them in onContextItemSelected; while false neither
     * happens.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Gates the per-track share entry in the context menu and its handler.
     */
    private boolean shareAllowed = true;
    /**
     * When true the action bar share item gets a provider with a history file; when false the item
     * is removed from the menu.
     */
    private boolean shareHistoryEnabled = false;
    boolean blinkVisible = false;
    /**
     * Created on the thread that constructs the activity, so runnables posted through it run on
     * the UI thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Context menu actions travel as menu group ids while the item id carries the list position;
     * onContextItemSelected switches on the group, so each value must be distinct.
     */
    private static final int CONTEXT_MENU_PLAY = 14;
    private static final int CONTEXT_MENU_RINGTONE = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
    private static final int CONTEXT_MENU_ALARM_SOUND = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD = 12;
    private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    private static final int CONTEXT_MENU_PLAY_NEXT = 15;
    private static final int CONTEXT_MENU_PAUSE = 16;
    private static final int CONTEXT_MENU_STOP = 17;
    private static final int CONTEXT_MENU_MARK_UNPLAYED = 18;
    private static final int CONTEXT_MENU_DELETE_FILE = 19;

    /**
     * Ids passed to showDialog; onCreateDialog builds the dialog for each, and onPrepareDialog
     * fills the track info one or starts the fetch for the getting-track one.
     */
    private static final int DIALOG_ID_ABOUT = 0;
    private static final int DIALOG_ID_TRACK_INFO = 2;
    private static final int DIALOG_ID_GETTING_TRACK = 3;

    /**
     * Added to list positions in onCreateContextMenu, onContextItemSelected and onListItemClick to
     * get playlist indexes; at 0 list and playlist positions are the same.
     */
    private int listOffset;

    /**
     * The metadata fetch in flight; postTrackInfo and the asset failure path clear it, and
     * onDestroy cancels it.
     */
    Cancelable pendingTask;
    /**
     * The item whose info is being fetched. onSaveInstanceState stores it under
     * "GettingTrackInfo", so after recreation onCreate knows the getting-track dialog was up and
     * skips the auto-refresh.
     */
    AudioItem pendingItem;
    /**
     * True only when onCreate had no saved state; refreshList uses it to start track 0 once and
     * clears it only when it has both a playlist and a service.
     */
    boolean firstLaunch;

    /**
     * A live-stream URL equal to this skips the network fetch in onPrepareDialog; volatile makes a
     * write from any thread visible to the UI thread, and the value survives recreation under
     * "LastBad7Html".
     */
    volatile String lastBadHtml;

    /**
     * The six track info strings are filled by setTrackInfo or restored in onCreate, read by
     * onPrepareDialog and written back in onSaveInstanceState; a null or empty string hides that
     * row of the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the description area. onSaveInstanceState captures it while the dialog is
     * showing, and ScrollRunnable puts it back.
     */
    int trackInfoScrollY;
    /**
     * Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's views; it stays null
     * until the track info dialog is first created.
     */
    private View trackInfoView;

    /**
     * onPrepareDialog fills the dialog only while this is true, and onCreate uses it to turn the
     * one-day playlist refresh into a zero maximum age.
     */
    boolean showingTrackInfo;

    /**
     * Holds the list view's saved scroll state between onRestoreInstanceState and onResume, where
     * it is applied once and cleared.
     */
    private Parcelable listState;

    /**
     * Builds share text for one item. With a title it adds the non-empty album, artist and year in
     * brackets, for example title "Song", artist "Band" and year "1999" give "Song (Band, 1999)",
     * then the URI when the item shows it. Without a title the URI alone is used. A null item, or
     * one with neither title nor URI, gives empty text that is still wrapped in the listening_to
     * string.
     */
    private String describeItem(AudioItem audioItem) {
        String text = "";
        if (audioItem != null) {
            String name = audioItem.getTitle();
            // A null or empty title falls back to the URI, and in that case album, artist, year
            // and showsUri are not consulted.
            if (name == null || name.length() <= 0) {
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    text = audioItem.getUri();
                }
            } else {
                text = name;
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean showAlbum = album != null && album.length() > 0;
                boolean showArtist = artist != null && artist.length() > 0;
                boolean showYear = year != null && year.length() > 0;
                // Values join with ", " in album, artist, year order, and the brackets are added
                // only when at least one of them is non-empty.
                if (showAlbum || showArtist || showYear) {
                    String info = text + " (";
                    if (showAlbum) {
                        info = info + album;
                        if (showArtist) {
                            info = info + ", " + artist;
                        }
                        if (showYear) {
                            info = info + ", " + year;
                        }
                    } else if (showArtist) {
                        info = info + artist;
                        if (showYear) {
                            info = info + ", " + year;
                        }
                    } else if (showYear) {
                        info = info + year;
                    }
                    text = info + ")";
                }
                // A space separates the URI from any text before it, so title "Song" with URI u
                // gives "Song u".
                if (audioItem.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.getUri();
                }
            }
        }
        // Always wrapped in the listening_to format, even when text is empty.
        return getString(R.string.listening_to, text);
    }

    /**
     * Begins generating a ringtone (or notification sound or alarm sound) using the currently-selected file.
     * This method checks first to make sure that we can come up with a selected item to begin. If
     * so, it starts the ringtone generation service. Otherwise it displays an appropriate notification.
     * @param position The position in the current playlist of the selected track.
     * @param type RingtoneManager.TYPE_RINGTONE, for example.
     */
    private void startSetRingtone(int position, int type) {

        // We use external storage to store our ringtone files, so check to make sure that external storage
        // is mounted and usable.

        String state = Environment.getExternalStorageState();
        // The storage state must equal MEDIA_MOUNTED; any other state gets the no-external-storage
        // toast naming the sound type.
        if (Environment.MEDIA_MOUNTED.equals(state)) {

            // External storage is OK, so set the ringtone.

            if (playlist != null) {
                AudioItem audioItem = null;
                // An index outside the playlist leaves the item null, which gives the
                // could-not-get-item toast instead of an exception.
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    // Checks run in order: a live stream is refused first, then a ringtone on a
                    // device without phone service; notification and alarm sounds are still
                    // allowed on such devices.
                    if (audioItem.getTrackType().isLiveStream()) {

                        // We can't use live streams for a ringtone so display a warning.

                        String typeName = getTypeName(type);
                        Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                typeName), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {

                        // On Wi-Fi-only devices (tablets), don't allow changing the phone ringtone.

                        Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // The service gets the item, the playlist's folder and the type; its
                        // outcome comes back as a RINGTONE_SET or ERROR broadcast to
                        // SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            String typeName = getTypeName(type);
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    typeName), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager to load the saved "Radio89535_playlist.json" with the given
     * maximum age; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * makes the receiver call expandPlaylist. onCreate and onRestart pass 1000 * 60 * 60 * 24 =
     * 86,400,000 ms, and onCreate passes 0 while a track info dialog is pending.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.action.LOAD", null, this,
                Radio89535_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89535_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);

    }

    /**
     * Puts the current playlist into the list, restores the saved scroll position, and on first
     * launch may start playback; a null list view does nothing. The first call creates a
     * PlaylistAdapter and later calls swap its playlist, so the list adapter must be a
     * PlaylistAdapter once set.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio89535);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the list position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // Reads the activity-private keys written by saveListPosition; with nothing saved,
            // index 0 and offset 0 put the list at its top.
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(listIndex, listTop);
            }

            if (firstLaunch && playlist != null && audioService != null) {
                // On first launch, start playing from this list unless the player is busy with it.
                boolean playerOnOurPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Plays from track 0 when the service is idle, or paused on a different playlist;
                // a service paused on this playlist, or playing, is left alone. If the playlist or
                // service is still missing, firstLaunch stays set and a later call can try again.
                if (audioService.isIdle() || (audioService.isPaused() && !playerOnOurPlaylist)) {
                    playTrack(0);
                }
                firstLaunch = false;
            }

        }
    }

    /**
     * Called when a fetch finishes. Clearing pendingTask and pendingItem first means a later
     * onSaveInstanceState no longer stores the item, so a recreation does not treat the finished
     * fetch as running; the result is then shown through LoadTrackRunnable on the UI thread.
     */
    void postTrackInfo(AudioItem audioItem, StreamMetadata info) {

        pendingTask = null;
        pendingItem = null;

        if (uiHandler != null) {
            uiHandler.post(new LoadTrackRunnable(this, audioItem, info));
        }
    }

    /**
     * Fills in the track info dialog fields for the given item and stream metadata.
     * @param audioItem The item whose info is shown.
     * @param info The stream metadata, or the empty metadata if there is none.
     */
    void setTrackInfo(AudioItem audioItem, StreamMetadata info) {
        // The empty metadata is matched by identity, so only null or the object
        // StreamMetadata.empty() returns takes the plain branch, which leaves the stream section
        // empty and so hidden. audioItem must not be null because its title and description are
        // always read.
        if (info != null && info != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // A non-empty song title is added after two line separators, for example item
            // "Station" and song "Tune" give "Station", a blank line, then "Tune".
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = audioItem.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            // A status other than 0 reads as online; the block then lists current and unique
            // listeners, peak, maximum and bitrate on separate lines.
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always reset to empty here, so onPrepareDialog hides those
        // rows for fetched info.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Checks whether the file for the given URI is already in the audio cache.
     * @param uri The URI of the file.
     * @return True if the cached file exists.
     */
    boolean isCached(String uri) {
        // Returns false without touching storage while the cache service is unbound or the URI is
        // null or empty; otherwise it checks that the service's local path for the URI exists as a
        // file.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getLocalPath(uri)).exists();
    }

    /**
     * Hands a newly-loaded playlist to the audio service, keeping the service's current
     * track and state when the new playlist holds the same tracks.
     * @param newPlaylist The newly-loaded playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new list; with no service playlist the new list
        // is handed over as it is.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service playlist does not equal the activity's playlist, it is only
                // switched if isSamePlaylist accepts the new list; otherwise the method returns
                // and the service keeps its own list.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        // The service is playing a different set of tracks, so it is left alone.
                        // The return also skips setPlaylist and updatePlaylist below.
                        return;
                    }

                    // If the service's current track isn't the one it is playing, look up the
                    // playing item in the new playlist.
                    int currentTrack = servicePlaylist.getCurrentIndex();
                    // The service's index is reused when it points at the item now playing, for
                    // example index 3 holding the playing item sets index 3 in the new list.
                    // Otherwise the playing item is looked up in the new list, by item and then by
                    // URI, giving -1 when it is absent or nothing is playing.
                    if (currentTrack == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(currentTrack),
                            audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentTrack = newPlaylist.indexOf(audioItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    // An index the new list rejects, such as -1, leaves its current index as it
                    // was.
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copying the service state lets views that read the playlist's state match the
                // player.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Update the current playlist of the audio service.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * This is called to set the playlist mode.
     * @param newMode The mode to set.
     * @param message If not null, a message will be displayed to the user.
     */
    private void setPlaylistMode(PlaylistMode newMode, String message) {
        // The mode is set on both the activity's list and the service's list, since
        // syncServicePlaylist shows the two can differ, and stored under PLAYLIST_MODE where
        // getPlaylistMode reads it back.
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newMode);
        }

        // Save the mode for the next time the activity is opened.
        // Assume that we are alone updating these preferences.
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String modeString = newMode.name();
                editor.putString("PLAYLIST_MODE", modeString);
                // commit writes synchronously, so the stored value is in place before the next
                // read of the preference.
                editor.commit();
            }
        }
        // A null or empty message sets the mode silently, as the options menu items do.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * This is called to set the repeat playback mode.
     * @param newMode The mode to set (off, repeat one track, or repeat all tracks).
     * @param message If not null, a message will be displayed to the user.
     */
    private void setRepeatMode(RepeatMode newMode, String message) {

        // Set it in the service so our service connection will know the repeat mode when it first
        // connects.

        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        // Save the mode for the next time the activity is opened.
        // Assume that we are alone updating these preferences.
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String modeString = newMode.name();
                // REPEAT_MODE is what the repeat button in onClick reads to pick the next mode in
                // its cycle.
                editor.putString("REPEAT_MODE", modeString);
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the visibility of the Play and Pause buttons based on the state of the player.
     * @param wantShowPause Indicates whether we want to show the Pause button (versus the Play button).
     */
    void updatePlayPauseButtons(boolean wantShowPause) {

        // Make sure the pause button is only available if we are actually playing our playlist.
        boolean showPause = wantShowPause && isPlayingPlaylist();

        // When both buttons exist exactly one is visible afterwards; they are looked up lazily
        // because the fields start null, and a missing view is skipped.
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
     * Returns false for null, so a live stream with no URL is shown with empty metadata rather
     * than fetched; any other URL that differs from lastBadHtml counts as new.
     */
    boolean hasNewHtml(String html) {
        return (html != null && !html.equals(lastBadHtml));
    }

    /**
     * Starts playback of the specified track.
     * @param position The position of the track in the playlist.
     */
    void playTrack(int position) {
        // Selects the track in the playlist, then, when the service is connected and the adapter
        // has an item there, hands the playlist to the service and starts the play action with
        // TRACK_INDEX. The list adapter must already be set by refreshList, since its item is read
        // directly.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // We need to get the new track.
        // We need to start the playback service.

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
        if (audioItem != null && audioService != null) {

            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes refreshPlaybackUi take the title from the
            // service again, because it only sets the title while that view is null.
            trackTitleView = null;

            // Binds with the same intent only when no connection exists; serviceBinding marks the
            // bind in progress so onStart does not bind a second time.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {

                // The service is already connected, so don't bother rebinding.

                refreshPlaybackUi();
            }
        }
    }

    /**
     * Shows a toast with the specified message.
     * @param toastText The message to show.
     */
    private void showToast(String toastText) {
        // One toast is reused, so a new message replaces the text of the toast already shown; null
        // or empty text shows nothing.
        if (toastText != null && toastText.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Gets the name of the type of audio being used to set a ringtone.
     * @param type The type of audio (ringtone, notification, alarm sound).
     * @return The name of the specified type (examples "ringtone", "alarm sound").
     */
    private String getTypeName(int type) {
        String typeName = "";
        // Only the three RingtoneManager types are accepted and anything else throws
        // IllegalArgumentException; the callers here pass only those three.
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Views are looked up on first use and cached; onStop clears trackTitleView and seekBar so
     * they are found again after the next start, and playTrack clears trackTitleView too.
     */
    TextView timeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-private so AudioServiceReceiver can look it up, reset it and move it.
     */
    SeekBar seekBar;
    /**
     * The last text given to setTrackTitle, kept even when no title view exists; the receivers
     * compare it with the no-track string, and it is saved as "StatusText".
     */
    String statusText;

    /**
     * The view is looked up only while the field is null; without a time_current view the text is
     * dropped.
     */
    void setTimeText(String text) {
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(text);
        }
    }

    /**
     * statusText is set before the view lookup, so it holds the text even when the view cannot be
     * found.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Expands the playlist (if its files are incorporated into the app). This is done on a
     * background thread and the activity will be updated when the playlist is ready.
     */
    final void expandPlaylist() {
        // Starts an expansion by the playlist manager. The builder gets no resource arrays here;
        // their ids go in the intent instead, and the built list is placed in the manager's shared
        // slot before the service starts. The result returns as PLAYLIST_EXPANDED, or as ERROR
        // with ERROR_EXPANDING, both of which stop the spinner started here.
        Context cx = getApplicationContext();
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.action.EXPAND", null, cx,
                Radio89535_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist newPlaylist = builder
                .setName("Radio89535/radio_playlist_448077_260045_89535")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        // If the builder returns null no request is sent and the spinner stays off.
        if (newPlaylist != null) {
            Radio89535_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio89535_track_files);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio89535_track_titles);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio89535_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio89535_track_types);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME",
                    "Radio89535_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressAction();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG);
            toast.show();
            // Even though we failed to expand the playlist, go ahead
            // and refresh the list because the user should still be able to
            // stream individual files.
            refreshList(getListView());
        }
    }

    /**
     * Gets the playlist mode to use in the user interface. This does not necessarily
     * match the mode in the currently-playing playlist.
     * @return The playlist mode.
     */
    final PlaylistMode getPlaylistMode() {
        // The saved preference wins; a missing or unknown name, for example "XYZ" making valueOf
        // throw, falls back to the loaded playlist, then the service, then SEQUENTIAL.
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeString = prefs.getString("PLAYLIST_MODE", null);
            if (modeString != null) {
                try {
                    mode = PlaylistMode.valueOf(modeString);
                } catch (IllegalArgumentException ex) {
                    mode = null;
                }
            }
        }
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
     * Used when REPEAT_MODE is missing or holds an unknown name.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Saves the position in the list on which we were last focused.
     */
    private void saveListPosition() {
        // Stores the first visible row and its top offset in the activity's own preferences,
        // separate from the shared mode file; for example row 5 scrolled 12 pixels up saves 5 and
        // -12, which refreshList passes to setSelectionFromTop. With no child views the offset is
        // 0.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null ? 0 : v.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    // The playback state name and current index are saved alongside, under
                    // playerState and currentTrack.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Checks to see if the audio player is currently playing from our last-loaded
     * list.
     * @return True if the player is currently playing from our list, otherwise false.
     */
    final boolean isPlayingPlaylist() {
        // False while no service is bound or no playlist is loaded; otherwise isSamePlaylist
        // compares the loaded playlist with the service's one.
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * True if this device has phone capabilities, otherwise false.
     * @return Returns true if the device has phone capability (as opposed to a Wi-Fi-only tablet).
     */
    private boolean isPhoneCapable() {
        TelephonyManager tm = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE
        );
        // A missing TelephonyManager counts as phone capable; only PHONE_TYPE_NONE marks a device
        // without phone service.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Gets an intent for sharing the current track.
     * @return A sharing intent.
     */
    private Intent buildShareIntent() {
        // Text is chosen in order: the service's now-playing text wrapped in listening_to, plus
        // the item's URI when shown; else describeItem of the playlist's current item; else
        // listening_to with the action bar title. A now-playing text equal to the no-track string
        // is left out.
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to,
                        trackName);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }
        // Empty text falls back to the action bar title, for example when the service has a track
        // with no usable text and a hidden URI.
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * needRefreshAction keeps the refresh menu item; refreshItem is that item, null until
     * onCreateOptionsMenu runs or when it is removed; startProgressWhenReady remembers a spinner
     * request made before the menu existed.
     */
    private boolean needRefreshAction;
    private MenuItem refreshItem;
    /**
     * True when the playlist is loaded and expanded by the manager rather than built from
     * resources; onRestart and onStop check it before reloading or saving.
     */
    private boolean playlistExpandable;
    private boolean startProgressWhenReady;

    /**
     * Animates the refresh menu item to display a progress indicator.
     */
    private void showProgressAction() {
        // Before the menu exists only the flag is set, and onCreateOptionsMenu turns it into the
        // spinner; the flag is saved in the instance state so a pending request survives
        // recreation.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Stops the animation of the refresh menu item.
     */
    final void hideProgressAction() {
        // Clears the flag too, so a menu created later does not start a spinner for work that has
        // ended.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Updates the playback UI controls such as the play/pause buttons and the "now playing" text.
     */
    final void refreshPlaybackUi() {

        // Does nothing unless the service is playing this playlist. The title is set only while
        // the title view is uncached, so a title set by broadcasts is not overwritten on each
        // refresh.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means the service has none, and the label shows "0:00".
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeView != null) {
                        // While playing, progressRunnable is scheduled one second later on the
                        // time view; without a time view nothing is scheduled.
                        timeView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the currently-loaded playlist.
     */
    final void savePlaylist() {
        // Places the playlist in the manager's shared slot before starting the save, since the
        // intent carries only the file name.
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.action.SAVE", null, this,
                Radio89535_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89535_playlist.json");
        Radio89535_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * This is the service connection we use for connecting to the audio playback server.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection(this);

    /**
     * Bound in onStart and unbound in onStop; context menu actions use cacheService directly when
     * it is set and otherwise send intents to AudioCacheService.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection25(this);

    /**
     * Replaced on each state broadcast by AudioServiceReceiver, and cancelled and cleared in
     * onStop.
     */
    CacheSyncTask2 cacheSyncTask;

    /**
     * Started while this playlist is paused and stopped by the stop, play and prepare broadcasts
     * and in onStop; it wraps BlinkRunnable2.
     */
    RepeatingTask progressTimer = new RepeatingTask(
            new BlinkRunnable2(this));

    /**
     * Scheduled by refreshPlaybackUi one second after a refresh while playing.
     */
    Runnable progressRunnable = new ProgressRunnable(this);

    CacheStore cacheStore;

    /**
     * Cleared in onStop when the cache connection is unbound.
     */
    boolean cacheServiceBound;

    /**
     * Null while unbound; the context menu's null checks then fall back to start intents, and
     * isCached returns false.
     */
    AudioCacheService cacheService;

    /**
     * Read from the default display in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

        // Play, pause and stop go through start intents to the service's class, so they only act
        // once audioService is connected.
        if (v != null) {

            int id = v.getId();

            if (id == R.id.play) {

                if (audioService != null) {

                    // The activity's playlist is handed to the service before play, and the index
                    // is the playlist's current one, or 0 without a playlist; PLAYER_TYPE 3 is the
                    // same value onStart binds with.
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", playlist != null ? playlist
                            .getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {

                if (audioService != null) {

                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
                            .getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {

                // While the service plays this playlist, previous and next go to the service;
                // otherwise only the playlist's selection moves and the rows redraw, so the next
                // Play starts there.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService
                            .getClass());
                    startService(intent);
                } else {

                    // We are not currently playing the playlist so select
                    // the previous track for whenever the user presses Play.

                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.next) {

                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService
                            .getClass());
                    startService(intent);
                } else {

                    // We are not currently playing the playlist so select
                    // the next track for whenever the user presses Play.

                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles from the mode getPlaylistMode reports, preference first, so any mode
                // other than SEQUENTIAL turns shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {

                // Cycles the stored repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF; a
                // missing or unknown stored name counts as OFF, so the first press turns on
                // ONE_TRACK.
                RepeatMode repeatMode = getDefaultRepeatMode();
                SharedPreferences prefs = getSharedPreferences(
                        "com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
                if (prefs != null) {
                    String modeString = prefs.getString("REPEAT_MODE", null);
                    if (modeString != null) {
                        try {
                            repeatMode = RepeatMode.valueOf(modeString);
                        } catch (IllegalArgumentException ex) {
                            repeatMode = getDefaultRepeatMode();
                        }
                    }
                }
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song)
                        );
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs)
                        );
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF,
                                getString(R.string.repeat_is_off)
                        );
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;

        int itemId = item.getItemId();
        // Menu items carry the action as group id and the list position as item id; an id of -1
        // goes straight to the superclass. Matched actions report handled even when a gate flag
        // stops them, and unknown groups return the superclass result.
        if (itemId != -1) {

            // Since we will be using this ID to adjust an index in the playlist's list,
            // add the offset to it now.

            int playlistPosition = listOffset + itemId;

            switch (item.getGroupId()) {
                // PLAY and PLAY_NEXT both start the chosen track at once through playTrack.
                case CONTEXT_MENU_PLAY:
                    playTrack(playlistPosition);
                    break;
                case CONTEXT_MENU_RINGTONE:
                    if (ringtoneAllowed) {
                        startSetRingtone(
                                playlistPosition,
                                RingtoneManager.TYPE_RINGTONE
                        );
                    }
                    break;
                case CONTEXT_MENU_NOTIFICATION_SOUND:
                    if (notificationAllowed) {
                        startSetRingtone(
                                playlistPosition,
                                RingtoneManager.TYPE_NOTIFICATION
                        );
                    }
                    break;
                case CONTEXT_MENU_ALARM_SOUND:
                    if (alarmAllowed) {
                        startSetRingtone(
                                playlistPosition,
                                RingtoneManager.TYPE_ALARM
                        );
                    }
                    break;
                case CONTEXT_MENU_SHARE:
                    // Shares the chosen track, not the playing one; with no playlist or no item it
                    // shows an error toast and starts nothing.
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(playlistPosition);
                            if (audioItem != null) {
                                String shareText = describeItem(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(
                                                    this,
                                                    themeId
                                            ));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast toast = Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG
                                );
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG
                            );
                            toast.show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    // Cancelling needs a bound cache service; without one the choice does nothing.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(playlistPosition);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case CONTEXT_MENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(playlistPosition);
                        // Only cacheable, non-live tracks are downloaded; with the cache service
                        // bound the call goes to it directly, otherwise a DOWNLOAD intent with
                        // AUTOPLAY false starts the service.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Context cx = getApplicationContext();
                                Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                                        cx, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(playlistPosition);
                        // Same as the download case, but with AUTOPLAY true in the intent and a
                        // different last argument to download.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Context cx = getApplicationContext();
                                final Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD", null,
                                        cx, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_DELETE_FILE:
                    if (playlist != null) {
                        // Delete works with or without a bound cache service, falling back to a
                        // DELETE intent.
                        AudioItem audioItem = playlist.getItem(playlistPosition);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Context cx = getApplicationContext();
                                Intent intent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE", null,
                                        cx, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        // Only stores the item and shows the progress dialog; onPrepareDialog then
                        // starts the fetch for pendingItem.
                        AudioItem audioItem = playlist.getItem(playlistPosition);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();

                            // Wait until we are sure we need to present the
                            // dialog before we set these.
                            pendingItem = audioItem;

                            showDialog(DIALOG_ID_GETTING_TRACK);
                        }
                    }
                    break;
                case CONTEXT_MENU_STOP:
                    // Stop and pause act only when the chosen row is the current index of the
                    // playlist the service is playing; other rows do nothing.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(playlistPosition)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_PLAY_NEXT:
                    playTrack(playlistPosition);
                    break;
                case CONTEXT_MENU_PAUSE:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(playlistPosition)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case CONTEXT_MENU_MARK_UNPLAYED:
                    // On the current track of the service's playlist the player is released and
                    // the cache priority reset to 0; on other rows only the priority is reset,
                    // which needs the cache service. Rows redraw only when one of these ran.
                    if (audioService != null && playlist != null) {
                        boolean handledFlag = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(playlistPosition)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (cacheService != null) {
                                cacheService.setPriority(playlist.getItemUri(playlistPosition), 0);
                            }
                            handledFlag = true;
                        } else if (cacheService != null) {
                            cacheService.setPriority(playlist.getItemUri(playlistPosition), 0);
                            handledFlag = true;
                        }
                        if (handledFlag) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Instantiate the controls at the bottom of the list.
        // First get a reference to the stub.

        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        // The stub in audio_list is replaced by the radio_controls layout and the title text in it
        // is recoloured; an invalid color string is ignored.
        if (viewStub != null) {

            // Set the layout we want to inflate.

            viewStub.setLayoutResource(R.layout.radio_controls);

            // Let the inflated view keep its own ID.

            viewStub.setInflatedId(View.NO_ID);

            // Now get the created view.

            View inflatedView = viewStub.inflate();
            if (inflatedView == null) {

                // We failed to inflate the view. Hide it with the stub.

                viewStub.setVisibility(View.GONE);
            } else {

                // We have the created view so customize it to our theme.

                TextView tv = (TextView) inflatedView.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {

                        // Ignore an invalid color.

                    }
                }
            }
        }

        // Assign delegates to the playback controls.

        if (playButton == null) {
            // Only play, pause and stop get this activity as click listener here.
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

        // Set the theme.
        if (themeId == -1) {
            // Read only while the id is still -1.
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            boolean homeAsUpEnabled = false;
            // Whether the action bar is split comes from the style helper for "classic";
            // home-as-up is off.
            boolean splitActionBarEnabled = styleHelper.resolve(this, "classic");
            ActionBarHelper.configure(ab, homeAsUpEnabled, splitActionBarEnabled);
            ActionBarHelper.applyTheme(this, ab, themeId);

        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        View v = findViewById(R.id.background_frosting);
        // A background_frosting view, when the layout has one, gets 0x7F333333, a dark grey whose
        // alpha 0x7F is about half opacity.
        if (v != null) {
            // Frosting color. aarrggbb
            v.setBackgroundColor(0x7F333333);
        }

        boolean masterGettingDialog = false;
        // Restores dialog, status and menu flags saved by onSaveInstanceState; a saved pendingItem
        // means the getting-track dialog was up, which is recorded to skip the auto-refresh.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String s = "got mLastBad7Html: " + lastBadHtml;

            // Load the dialog strings from the savedInstanceState.
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingItem != null) {
                masterGettingDialog = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore the status.

            statusText = savedInstanceState.getString("StatusText");
            // The saved status text goes back into the title view at once.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // True only on a fresh start, so rotations and other recreations never autoplay.
        firstLaunch = (savedInstanceState == null);

        // When the manager is not already loading or expanding, the list is requested: expandable
        // lists are loaded from the saved file, and others are built straight from the four
        // resource arrays and shown at once. When the manager is busy no new request is made, and
        // its result arrives through the receiver registered in onStart.
        if (!Radio89535_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio89535_track_types, R.array.Radio89535_track_files);

            // Load the playlist.
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = 1000 * 60 * 60 * 24; // one day times 1000 msecs/sec.
                if (showingTrackInfo || masterGettingDialog) {
                    // If the track info dialog is showing, we don't auto-refresh.
                    maxAgeMillis = 0;
                }
                requestPlaylistLoad(maxAgeMillis);
            } else {
                // Not expandable: the whole list comes from resources, with no manager request and
                // no saved file.
                PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
                Playlist newPlaylist = playlistBuilder
                        .setName(
                                "Radio89535/radio_playlist_448077_260045_89535"
                        )
                        .setResources(
                                this,
                                R.array.Radio89535_track_files,
                                R.array.Radio89535_track_titles,
                                R.array.Radio89535_track_descriptions,
                                R.array.Radio89535_track_types
                        )
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                playlist = newPlaylist;
                refreshList(lv);
            }
        } else {
            // On a fresh start while the manager is busy, the expandable flag is worked out here
            // because no saved state supplies it.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio89535_track_types,
                        R.array.Radio89535_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Restores the spinner for an expansion already running.
            if (Radio89535_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        // Enable the volume buttons to affect the media stream volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(
                this,
                ((LinearLayout) findViewById(R.id.contentLayout))
        );

        ViewHelper.setup(this);

        // The rotation is recorded from the default display when one is available.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Examine the playlist size and create a context menu.

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Entries are added with info.position as item id, and onContextItemSelected adds
        // listOffset back, so both sides must use the same offset; an index the playlist rejects
        // adds no entries here.
        int itemPosition = info.position + listOffset;

        // The ringtone menu items should only appear when the selected track is a list item.
        if (playlist != null && playlist.isValidIndex(itemPosition)) {
            AudioItem audioItem = playlist.getItem(itemPosition);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(
                        CONTEXT_MENU_TRACK_INFO,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info
                );
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs phone capability, unlike the notification and alarm
            // sound entries.
            if (ringtoneAllowed && isPhoneCapable()) {
                menu.add(
                        CONTEXT_MENU_RINGTONE,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone
                );
            }
            if (notificationAllowed) {
                menu.add(
                        CONTEXT_MENU_NOTIFICATION_SOUND,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound
                );
            }
            if (alarmAllowed) {
                menu.add(
                        CONTEXT_MENU_ALARM_SOUND,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound
                );
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Because onCreate() is called each time the orientation changes, we don't create/show
     * dialogs here. Otherwise on one orientation we might create a dialog and then when the
     * orientation changes and the Activity is destroyed and recreated, the creation code is
     * run again and we get an unwanted second dialog.
     * @param dialogId The dialog to create.
     * @return The created dialog.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Dialogs are built once per id by the activity's managed dialog support, and
        // onPrepareDialog runs before each showing, so content is filled there.
        Dialog dialog;
        switch (dialogId) {
            case DIALOG_ID_ABOUT:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            case DIALOG_ID_TRACK_INFO:

                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the scroll
                // view and text fields.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                        .setOnCancelListener(new DismissCancelListener2(this))
                        .create();
                break;
            case DIALOG_ID_GETTING_TRACK:
                ProgressDialog getTrackDialog = new ProgressDialog(this);
                getTrackDialog.setMessage(getString(R.string.getting_track_info));
                // Indeterminate because the fetch reports no progress. Cancelling is handled by
                // CancelTaskListener2.
                getTrackDialog.setIndeterminate(true);
                getTrackDialog.setOnCancelListener(new CancelTaskListener2(this));
                dialog = getTrackDialog;
                break;
            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share intent is built once here, so it reflects the track at the moment the menu is
        // created.
        if (shareHistoryEnabled) {

            // Initialize the share action provider so it has a history file.

            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sp = (ShareActionProvider) shareItem.getActionProvider();
                if (sp != null) {
                    sp.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    sp.setShareIntent(shareIntent);
                }
            }
        } else {

            // Remove the share button from the action bar because we can't share.

            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is set; a spinner requested earlier
        // starts as soon as the item exists.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showProgressAction();
            }
        } else {
            refreshItem = null;

            // Remove the refresh item.

            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Any metadata fetch still running is cancelled with interruption allowed, and the pending
        // item and service reference are dropped.
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService temp = audioService;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        pendingItem = null;
        audioService = null;

        // Break link for GC.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        // Play the clicked track.

        int clickedPosition = position + listOffset;
        // Adds listOffset to the tapped row; a negative result is ignored.
        if (clickedPosition >= 0) {
            playTrack(clickedPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {

            case R.id.stop:
            {
                if (audioService != null) {

                    // Tell the service to stop.

                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            }

            case R.id.refresh:
            {
                // Make sure position of the list is saved, then expand the
                // playlist via the Playlist Manager.

                saveListPosition();
                // The list position is saved first so refreshList, run when the expanded list
                // arrives, scrolls back to the same row.
                expandPlaylist();
                handled = true;
                break;
            }

            case R.id.share:
            {
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            }

            case R.id.shuffle_mode_on:
                // Shuffle items leave handled false, so after the mode is set the item also goes
                // to ActionBarHelper and the superclass.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Without a playlist these repeat items stay unhandled and fall through to
                // ActionBarHelper and then super.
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
            {
                if (playlist != null) {
                    AudioService service = audioService;
                }

                // Inform the user that there is no current track.

                Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();

                handled = true;
                break;
            }
        }

        // Items not handled above go to ActionBarHelper first and then to super.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();
        // Saving on every pause keeps the scroll position that refreshList restores;
        // retainingConfig, set by onRetainNonConfigurationInstance, is cleared on each pause.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_ID_TRACK_INFO) {
            // Populate the track info dialog.
            if (showingTrackInfo && trackInfoView != null) {
                // Each optional row has a heading, a divider line and a text view that are shown
                // or hidden together; a null or empty string hides all three, and a missing view
                // is skipped.
                TextView tv;
                tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    // An empty title shows the track-has-no-title string instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View trackInfoArtistHeading = trackInfoView
                        .findViewById(R.id.artist_heading);
                View trackInfoArtistLine = trackInfoView
                        .findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading
                                .setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading
                                .setVisibility(View.GONE);
                    }
                    if (trackInfoArtistLine != null) {
                        trackInfoArtistLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                View trackInfoAlbumHeading = trackInfoView
                        .findViewById(R.id.album_heading);
                View trackInfoAlbumLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumLine != null) {
                        trackInfoAlbumLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                View trackInfoYearHeading = trackInfoView
                        .findViewById(R.id.year_heading);
                View trackInfoYearLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoYearLine != null) {
                        trackInfoYearLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                View trackInfoShoutcastHeading = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View trackInfoShoutcastLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading
                                .setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading
                                .setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastLine != null) {
                        trackInfoShoutcastLine.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                View trackInfoDescriptionHeading = trackInfoView
                        .findViewById(R.id.description_heading);
                View trackInfoDescriptionLine = trackInfoView
                        .findViewById(R.id.description_line);
                tv = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading
                                .setVisibility(View.VISIBLE);
                    }
                    if (trackInfoDescriptionLine != null) {
                        trackInfoDescriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // Posting ScrollRunnable defers restoring trackInfoScrollY to a later pass
                        // of the UI thread, after the new text is in place.
                        final ScrollView scrollview = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            scrollview.post(
                                    new ScrollRunnable(this, scrollview));
                        }
                    }
                } else {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading
                                .setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionLine != null) {
                        trackInfoDescriptionLine
                                .setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_ID_GETTING_TRACK) {
            // Fetch the track info.
            final AudioItem audioItem = pendingItem;
            // A live stream fetches metadata from its URI unless hasNewHtml rejects it, an asset
            // reads its file descriptor, and any other item fetches from its URI. Each task is
            // stored in pendingTask so onDestroy can cancel it.
            if (audioItem != null) {
                String url;
                if (audioItem.getTrackType().isLiveStream()) {
                    url = audioItem.getUri();

                    // A URL equal to lastBadHtml skips the network fetch. Its info is shown
                    // with empty metadata, so the stream status section stays hidden.
                    if (hasNewHtml(url)) {

                        pendingItem = audioItem;

                        MetadataTask2 streamTask = new MetadataTask2(
                                new TrackResultListener(this, audioItem)
                        );
                        pendingTask = streamTask;

                        streamTask.execute(url);
                    } else {
                        // Don't bother refreshing since the URL hasn't
                        // changed since we got the last record from that URL,
                        // so we should just go show the info. To do that we just
                        // simulate the fact that we finished the task.
                        postTrackInfo(audioItem, StreamMetadata.empty());
                    }
                } else {

                    pendingItem = audioItem;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(
                            this,
                            audioItem
                    );

                    if (audioItem.isAsset()) {
                        MetadataLoadTask assetTask = new MetadataLoadTask(callback);
                        pendingTask = assetTask;
                        try {
                            url = audioItem.getUri();
                            // The asset path is folder + "/" +
                            // uri, for example "audio" and "a.mp3" give "audio/a.mp3". A null or
                            // empty folder uses the URI alone.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String fullPath;
                            if (folder == null || "".equals(folder)) {
                                fullPath = url;
                            } else {
                                fullPath = folder + "/" + url;
                            }
                            // openFd throws an IOException for a path that is not in the assets or
                            // for a compressed asset; the catch then clears the pending state and
                            // posts ApplyInfoRunnable.
                            AssetFileDescriptor afd = getAssets().openFd(
                                    fullPath);
                            assetTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Cleared so onSaveInstanceState does not store an item whose fetch
                            // never started.
                            pendingTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler
                                        .post(
                                                new ApplyInfoRunnable(
                                                        this,
                                                        audioItem
                                                )
                                        );
                            }
                        }
                    } else {
                        MetadataTask3 fileTask = new MetadataTask3(callback);
                        pendingTask = fileTask;
                        fileTask.execute(audioItem.getUri());
                    }
                }
            } else if (uiHandler != null) {
                // No pending item, for example after recreation without one, posts
                // ToastRunnable instead.
                uiHandler.post(new ToastRunnable(this));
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

        // Reload or expand the playlist again if needed.

        if (playlistExpandable) {
            ActivityHooks.onRestart();
            // For expandable lists the manager's stored status decides: EXPANDED expands again,
            // SAVED reloads with a one-day maximum age of 86,400,000 ms, and any other status does
            // nothing.
            PlaylistStatus status = Radio89535_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart and before onResume, so the list state is only stored here and
        // applied in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so later resumes without a recreation keep the current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state goes both to the field and to the bundle; the track info strings and
        // flags go in too, so onCreate can rebuild the dialogs and menu state.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // When the screen rotates, preserve the status dialog if it is in use.

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean(
                "ShowingTrackInfo",
                showingTrackInfo
        );
        // The scroll offset is captured only while the track info dialog shows and its view
        // exists; otherwise no offset is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View contentView = trackInfoView.findViewById(R.id.scrollview);
            if (contentView != null) {
                trackInfoScrollY = contentView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean(
                "StartProgressWhenActionReady",
                startProgressWhenReady
        );
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Save the status.

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        // We need to set this every time in case the user
        // switched the option in our options menu.
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // Read from preferences on each start.
        playerType = PodcastPreferences.getPlaybackMode(this);

        // Start and bind to the playback service.

        if (!serviceConnected && !serviceBinding) {
            // Binding only when neither connected nor already binding avoids a second bind;
            // playTrack sets the same flag when it binds.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, and onStop
        // unregisters it and nulls the field, so it is registered once per start.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver =
                    new Radio89535$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver =
                    new Radio89535$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver =
                    new Radio89535$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The cache service is bound on every start without a check, matched by the unconditional
        // unbind in onStop.
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);


        // Redraws the controls from the service and restarts the repeating timer when this
        // playlist is paused, since onStop stops it.
        refreshPlaybackUi();
        if (audioService != null && isPlayingPlaylist()
                && audioService.getState() == PlaybackState.Paused && progressTimer != null) {
            progressTimer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist since we are no longer visible.

        if (playlistExpandable && !Radio89535_PlaylistManager.isSavingOrExpanding(this)) {
            // The save is skipped while the manager is saving or expanding, and for lists built
            // from resources.
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (progressTimer != null) {
            progressTimer.stop();
        }

        // The audio service is unbound only once connected; both flags then reset so onStart binds
        // again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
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


        // Cached views are dropped so the next start looks them up again, and the spinner is
        // cleared along with any pending request for it.
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
