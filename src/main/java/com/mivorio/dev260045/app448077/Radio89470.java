/*
 * Shows a list of radio tracks, plays them through a bound AudioService and keeps the rows' cache
 * state in step with AudioCacheService. The playlist is either built straight from resource arrays
 * or, when it is expandable, obtained from the playlist manager service, which loads a saved JSON
 * file or expands the arrays and reports back through broadcasts. onStart binds both services and
 * registers four receivers, and onStop undoes each of them, so the receivers and service bindings
 * are live only between those calls. Row clicks, context menu entries, control buttons and the
 * options menu all act on playlist indexes, with listOffset added to the row position. Track info
 * is gathered by background metadata tasks and shown in managed dialogs.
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

public class Radio89470 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Name given to both the resource-built list and the base list for expansion, so both builds
     * carry the same name.
     */
    private final static String _playlistName = "Radio89470/radio_playlist_448077_260045_89470";

    /**
     * Null until the audio service is connected and again after onDestroy, which is why almost
     * every use checks it first.
     */
    AudioService audioService;
    private ServiceConnection audioConnection = new PlayerServiceConnectionTwo(this);
    boolean audioBound;

    private Radio89470$AudioServiceReceiver audioServiceReceiver;

    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnectionTwo(this);

    private Radio89470$SetRingtoneReceiver ringtoneReceiver;

    private Radio89470$PlaylistManagerReceiver playlistManagerReceiver;

    private Radio89470$AudioCacheServiceReceiver audioCacheServiceReceiver;

    /**
     * -1 means not yet resolved; onCreate looks it up through ActionBarHelper only while it is
     * still -1.
     */
    int themeId = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();
    private PlaybackMode playerType = PlaybackMode.STREAM;
    Playlist playlist;
    Cancelable trackLoader;
    private Toast toast = null;
    private int listOffset;									// offset to add to user-specified indexes
    private boolean configChanging;
    /**
     * True while the audio service is bound; onStop unbinds only when it is set.
     */
    boolean connected = false;
    /**
     * Set when a bind is requested, so onStart does not ask for a second bind while the first is
     * still pending; cleared in onStop.
     */
    private boolean binding = false;
    /**
     * List scroll state saved by onSaveInstanceState and restored once in onResume, after which it
     * is dropped.
     */
    private Parcelable listState;

    private TextView titleView;
    private ImageView backgroundView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;

    /**
     * Feature switches for the menus: with these values the context menu offers only track info
     * and share, and the options menu drops its share item.
     */
    private boolean shareEnabled = true;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareAvailable = false;
    /**
     * Whether the track arrays need the playlist manager to expand them; decides between the
     * manager path and a direct build, and is kept across recreation in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * True for an activity started without saved state, until updateList has made its single
     * autoplay decision.
     */
    boolean initialLoad;
    TextView timeView;
    private static boolean autoplayEnabled = true;
    /**
     * Last text put in the title, kept so it survives recreation and so the receivers can compare
     * it with the no_track string.
     */
    String statusText;
    /**
     * onStart binds the cache service while this is false; onStop unbinds only when it is true.
     */
    boolean cacheConnected = false;
    /**
     * Menu item whose action view shows the progress spinner; null before onCreateOptionsMenu and
     * whenever the refresh action is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Keeps the refresh item in the options menu; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can show it
     * later.
     */
    private boolean progressPending;

    /**
     * Only one cache state task is kept: startCacheSync cancels the previous one and onStop
     * cancels and drops it.
     */
    private CacheStateTask cacheSyncTask;

    /**
     * The text is stored even when the view cannot be found, so onSaveInstanceState and the
     * receivers still see it; the view is looked up lazily because playTrack and onStop null the
     * reference.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if(titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists and the index gives an
     * item, then rejects live streams and ringtones on devices without a phone. Only then is
     * SetRingtoneService started with the item, the playlist folder and the type. Each failed
     * check shows a long toast naming the problem.
     */
    private void setAsSound(int position, int type) {
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if(playlist != null) {
                AudioItem item = null;
                if(playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if(item != null) {
                    if(item.getTrackType().isLiveStream()) {
                        CharSequence message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if(!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        CharSequence message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String unableToSet = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast.makeText(this, unableToSet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException, so callers pass only the three constants.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Assumes a phone unless the telephony service reports PHONE_TYPE_NONE; a missing telephony
     * service also counts as a phone.
     */
    private boolean hasCellularPhone() {
        boolean result = true;
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if(manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            result = false;
        }
        return result;
    }

    /**
     * Creates the adapter on the first call and afterwards swaps the new playlist into the
     * existing one, so the list keeps a single adapter across reloads. It then scrolls to the row
     * and pixel offset that savePreferences stored, defaulting to row 0 at offset 0. Nothing
     * happens when lv is null, not even the autoplay check.
     */
    void updateList(ListView lv) {
        int listIndex;
        int listTop;
        if(lv != null) {
            /* Update list view */
            if(getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89470));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            /* Restore settings */
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if(settings != null) {
                listIndex = settings.getInt("listIndex", 0);
                listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // The autoplay decision is taken once per fresh activity, and only when both the
            // playlist and the service are present. If either is missing, initialLoad stays true
            // and a later call tries again. Track 0 plays when the service is idle, or when it is
            // not playing and is not already holding this one.
            if(initialLoad && playlist != null && audioService != null) {
                boolean inPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if(audioService.isIdle() || (!audioService.isPlaying() && !inPlaylist)) {
                    playTrack(0);
                }
                // Cleared even when no track was started, so a later call, for example after the
                // service reconnects, does not autoplay a second time.
                initialLoad = false;
            }
        }
    }

    /**
     * True only when the bound service currently holds this activity's list; it says nothing about
     * whether anything is playing. Receivers and buttons use it to decide whether service state
     * belongs to this screen.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Example: title "Song", artist "M", no album, year "A" gives "Song (M, A)". If
     * showsUri is set, the URI is appended after a space. A missing title falls back to the URI
     * alone. The result is always passed through the listening_to format, even for a null item.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if(item != null) {
            String title = item.getTitle();
            // With a title, the non-empty values among artist, album and year go in parentheses in
            // that order, separated by commas.
            if(title != null && title.length() > 0) {
                nowPlaying = title;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if(hasArtist || hasAlbum || hasYear) {
                    nowPlaying = title + " (";
                    if(hasArtist) {
                        nowPlaying += artist;
                        if(hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if(hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if(hasAlbum) {
                        nowPlaying += album;
                        if(hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if(hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                if(item.showsUri()) {
                    if(nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            } else {
                // Without a title the URI is used alone and showsUri is not consulted.
                String name = item.getUri();
                if(name != null && name.length() > 0) {
                    nowPlaying = item.getUri();
                } else {
                    nowPlaying = "";
                }
            }
        }
        nowPlaying = getString(R.string.listening_to, nowPlaying);
        return nowPlaying;
    }

    /**
     * Prefers the service's text when it has a current track, skipping the no_track placeholder,
     * and appends the URI for items that show it. Without a service track it describes the
     * playlist's current item, and if both give nothing the app title is shared. Example: service
     * text "Song" and a URI-showing item at "u" share listening_to of "Song", then a space and
     * "u".
     */
    private Intent buildShareIntent() {
        String nowPlaying = "";
        if(audioService != null && audioService.hasCurrentTrack()) {
            String name = audioService.getNowPlayingText();
            if(name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, name);
            }
            AudioItem item = audioService.getCurrentItem();
            if(item != null && item.showsUri()) {
                if(nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if(playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if(nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }

    /**
     * Also clears progressPending, so a spinner requested before the menu existed is dropped as
     * well.
     */
    final void hideProgressAction() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * If the menu item does not exist yet, the request is parked in progressPending and replayed
     * by onCreateOptionsMenu.
     */
    private void showProgressAction() {
        if(refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Does nothing unless the service holds this list. With a current track it shows the service
     * position, or 0:00 when the position is -1, and while playing posts timeTicker to run one
     * second later.
     */
    final void refreshNowPlaying() {
        if(audioService != null && isPlayingPlaylist()) {
            if(audioService.hasCurrentTrack()) {
                // The title is reloaded from the service only when the view reference was dropped
                // by playTrack or onStop.
                if(titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if(position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if(audioService.isPlaying() && timeView != null) {
                    timeView.postDelayed(timeTicker, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            // The buttons follow the service's playing flag even when it has no current track.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Looks the view up on first use; if the layout lacks it the text is dropped and only the
     * call's effect on other views remains.
     */
    void setTimeText(String timeText) {
        if(timeView == null) {
            timeView = (TextView)findViewById(R.id.time_current);
        }
        if(timeView != null) {
            timeView.setText(timeText);
        }
    }

    /**
     * This is the only lookup of the seek bar, so position broadcasts move it only after the first
     * reset; the time text goes back to 0:00.
     */
    void resetProgress() {
        if(seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * The view is made visible after stopping so the text is not left in whatever blink phase it
     * stopped in; with no time view the blinker is left running.
     */
    void stopTimeBlinker() {
        if(timeBlinker != null && timeView != null) {
            timeBlinker.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * While paused the time view blinks: timeBlinker is the blink task.
     */
    void startTimeBlinker() {
        if(timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /**
     * One Toast object is reused for every message, so quick successive messages update the same
     * toast; null or empty messages show nothing.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Applies the mode to both the service and the local playlist, then saves it under REPEAT_MODE
     * in the shared AudioActivity preferences, which the repeat button reads back to pick the next
     * mode.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if(audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(mode);
        }

        /* Save for later */
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Resolution order: the local playlist's mode, else the service's, else SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if(mode == null) {
            if(playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if(audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * The local list and the service's list are set separately because they can be different
     * objects; the mode is then saved under PLAYLIST_MODE.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if(playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if(audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if(servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        /* Save for later */
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Marks the index current, hands the playlist to the service and starts its play action with
     * TRACK_INDEX. The item is read through getListAdapter(), so an adapter from updateList is
     * required before this is called; a null item or a null service starts nothing.
     */
    void playTrack(int index) {
        if(playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if(item != null) {
            if(audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.updatePlaylist();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);
                startService(intent);
                // Dropping the title view makes refreshNowPlaying reload the title from the
                // service.
                titleView = null;
                // If the service is not yet connected, the same intent is used to bind; otherwise
                // the screen is refreshed at once.
                if(!connected) {
                    binding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    /* Just update */
                    refreshNowPlaying();
                }
            }
        }
    }

    /* Brings the service's playlist in line with a freshly loaded or expanded one */
    void syncServicePlaylist(Playlist newPlaylist) {
        if(audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if(servicePlaylist != null) {
                // When the service already holds this very list object, no index is remapped and
                // only the playback state is copied below.
                if(!servicePlaylist.equals(playlist)) {
                    // A service holding some other list is left untouched: the method returns
                    // before setPlaylist.
                    if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only while it still points at the item the
                    // service is playing; otherwise that item is looked up in the new list, first
                    // as an item and then by URI. Example: index 3 points at B while the service
                    // plays A, and A sits at 5 in the new list, so 5 is used.
                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem old = audioService.getCurrentItem();
                        if(old != null) {
                            index = newPlaylist.indexOf(old);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(old.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's current index as it
                    // was.
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // A service with no list receives the new one directly, without index or state
            // mapping.
            audioService.setPlaylist(newPlaylist);
            audioService.updatePlaylist();
        }
    }

    /**
     * Asks the playlist manager to read the saved JSON file, passing maxAge in milliseconds;
     * callers use 24*60*60*1000 = 86,400,000, or 0 while track info is shown or being fetched.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
            "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.action.LOAD",
            null,
            this,
            Radio89470_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89470_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The playlist is passed through the static setCurrentPlaylist rather than the intent, so it
     * must be set before startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
            "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.action.SAVE",
            null,
            this,
            Radio89470_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89470_playlist.json");
        Radio89470_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first visible row and the pixel top of its view so updateList can restore the
     * exact scroll position; an empty list stores offset 0. The playback state name and current
     * index are stored only when a playlist exists.
     */
    private void savePreferences() {
        int listIndex = getListView().getFirstVisiblePosition();
        View listTopView = getListView().getChildAt(0);
        int listTop = listTopView == null ? 0 : listTopView.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if(settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if(editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Dialog ids for showDialog; id 0 is used for the about dialog in onCreateDialog.
     */
    private static final int INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;

    /**
     * Kept across recreation; when set, or when a fetch was pending, onCreate loads the playlist
     * with a maxAge of 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState only while the dialog
     * shows and restored in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Texts for the info dialog's sections; a null or empty value hides that section's heading,
     * rule and text.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; saved when non-null, and its presence on restore marks an
     * interrupted fetch.
     */
    AudioItem trackInfoItem;
    /**
     * Running metadata task; onDestroy cancels it.
     */
    Cancelable infoTask;

    /**
     * Saved and restored with the instance state; isNewHtml compares against it.
     */
    volatile String lastBad7Html;

    /**
     * True for any non-null value that differs from lastBad7Html, so with a null field every
     * non-null value counts as new. The live stream branch passes the URI, and an equal URI skips
     * the fetch and shows empty metadata.
     */
    boolean isNewHtml(String html) {
        if(html != null && !html.equals(lastBad7Html)) {
            return true;
        }
        return false;
    }

    /**
     * Matches the rows' cache state to the cache and the player, in the background.
     */
    final void startCacheSync() {
        // Cancelling first keeps a single sync in flight, so a burst of cache broadcasts ends with
        // the result of the last one.
        if(cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheStateTask(this);
        cacheSyncTask.execute();
    }

    /**
     * Cached means the cache service is bound and the local path it gives for the URI exists as a
     * file; null or empty URIs and an unbound service count as not cached.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * Clears the pending fetch state, then posts the display step to the handler, so the dialog
     * work runs on the main thread after the current callback returns.
     */
    void showMetadata(AudioItem item, StreamMetadata metadata) {
        infoTask = null;
        trackInfoItem = null;
        if(handler != null) {
            handler.post(new StartPlaybackRunnable2(this, item, metadata));
        }
    }

    /**
     * Builds the info texts for a live stream. With metadata, the song title follows the item
     * title after a blank line, and the stream section lists online status, current and unique
     * listeners, peak, maximum and bitrate on separate lines. Artist, album and year are cleared
     * in every case and the description comes from the item.
     */
    void setMetadata(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference, so only that shared instance counts as
        // no metadata.
        if(metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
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
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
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

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean gettingTrackInfo = false;
        setContentView(R.layout.audio_list);

        /* Add color to text in player controls, if possible */
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if(controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the ids of the inflated controls layout, so the later findViewById
            // lookups still find them.
            controlsStub.setInflatedId(ViewStub.NO_ID);
            View controls = controlsStub.inflate();
            // If inflation yields no view the stub is hidden and the controls are left out.
            if(controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView header;
                header = (TextView)controls.findViewById(R.id.track_title);
                if(header != null) {
                    try {
                        // A color string that cannot be parsed leaves the header's default color.
                        header.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch(IllegalArgumentException e) {
                    }
                }
            }
        }

        // The three control buttons report to onClick, which dispatches on the view id.
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            playButton.setOnClickListener(this);
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if(stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if(themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            String themeName = "classic";
            ActionBarHelper.configure(ab, false, themeHelper.resolve(this, themeName));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        // Long presses on rows open the menu built in onCreateContextMenu.
        ListView lv = getListView();
        registerForContextMenu(lv);
        View frosting = findViewById(R.id.background_frosting);
        if(frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        /* If activity is being restored after being killed by Android, restore track info state */
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBad7Html = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a track info fetch was interrupted; it forces a fresh
            // load below.
            if(trackInfoItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The title is restored at once so it shows before the service reconnects.
            if(statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a start without saved state may autoplay; a recreated activity keeps whatever the
        // service is doing.
        initialLoad = savedInstanceState == null;
        // While the manager is already loading or expanding, no new request is sent and the
        // pending request's broadcast is left to supply the list.
        if(!Radio89470_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Radio89470_track_types,
                R.array.Radio89470_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                // 24 hours is 86,400,000 ms; it drops to 0 when track info is showing or was being
                // fetched.
                long maxAge = 24/*hours*/*60/*minutes*/*60/*seconds*/*1000/*millisecs*/;
                if(showingTrackInfo || gettingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // A list that needs no expansion is built straight from the four resource arrays
                // and drawn at once, and updateList can then autoplay track 0 if the service is
                // already connected.
                playlist = new PlaylistBuilder(this)
                    .setName(_playlistName)
                    .setResources(this, R.array.Radio89470_track_files, R.array.Radio89470_track_titles, R.array.Radio89470_track_descriptions, R.array.Radio89470_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateList(lv);
            }
        } else {
            // A recreated activity keeps the restored flag; a fresh one works it out again here.
            if(savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio89470_track_types,
                    R.array.Radio89470_track_files);
            }
            // An expansion already in flight shows the spinner, or parks the request until the
            // menu exists.
            if(Radio89470_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ViewHelper.setup(this);

        Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(d != null) {
            rotation = d.getRotation();
        }
    }

    private int rotation = -1;

    /**
     * Builds a base playlist without track resources and hands it over through setCurrentPlaylist.
     * It then sends the resource ids so the manager can expand the list and save the JSON. The
     * result arrives as PLAYLIST_EXPANDED or ERROR, and the spinner stays until then. If the build
     * fails, a toast is shown and the current list is redrawn.
     */
    final void expandPlaylist() {
        /* Expand playlist */
        Intent intent = new Intent(
            "com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Radio89470_PlaylistManager.class);
        Playlist basePlaylist = null;
        basePlaylist = new PlaylistBuilder(this)
            .setName(_playlistName)
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if(basePlaylist != null) {
            // The base list has to be in the static slot before startService, because that is
            // where the manager gets it from.
            Radio89470_PlaylistManager.setCurrentPlaylist(basePlaylist);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89470_track_files);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89470_track_titles);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89470_track_descriptions);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89470_track_types);
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89470_playlist.json");
            intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays up until the receiver hides it on PLAYLIST_EXPANDED or on an
            // ERROR_EXPANDING error.
            showProgressAction();
        } else {
            String message = getString(R.string.unable_to_expand_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();

            /* Update list to show local tracks */
            updateList(getListView());
        }
    }

    /**
     * {@inheritDoc}
     * Create the options menu using the inflater from ActionBarSherlock
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // The share item is kept only when shareAvailable, and the refresh item only when
        // needRefreshAction; the refresh item also serves as the spinner holder.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareAvailable) {
            MenuItem mi = menu.findItem(R.id.share);
            if(mi != null) {
                ShareActionProvider sap = (ShareActionProvider)mi.getActionProvider();
                if(sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    Intent intent = buildShareIntent();
                    sap.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        
        /* Set up REFRESH action and use it to show progress if required */
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Replays a spinner request that came in before the menu was built.
            if(progressPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id and refilled in onPrepareDialog each time they
        // are shown.
        Dialog dialog = null;
        switch (id) {
            case INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                // The view is kept so onPrepareDialog and onSaveInstanceState can reach its text
                // fields and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickResetListener(this))
                    .setOnCancelListener(new CancelResetListener(this))
                    .create();
                break;
            case GET_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener6(this));
                dialog = progressDialog;
                break;
            case 0:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Each of the artist, album, year, stream and description sections shows its heading, rule
        // and text only for a non-empty value and hides all three otherwise; an empty title shows
        // track_has_no_title.
        if(id == INFO_DIALOG && showingTrackInfo && trackInfoView != null) {
            TextView text;
            View label;
            View line;
            text = (TextView)trackInfoView.findViewById(R.id.title_text);
            if(text != null) {
                if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    text.setText(trackInfoTitle);
                } else {
                    text.setText(getString(R.string.track_has_no_title));
                }
            }
            label = trackInfoView.findViewById(R.id.artist_heading);
            line = trackInfoView.findViewById(R.id.artist_line);
            text = (TextView)trackInfoView.findViewById(R.id.artist_text);
            if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if(label != null) {
                    label.setVisibility(View.VISIBLE);
                }
                if(line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if(text != null) {
                    text.setText(trackInfoArtist);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if(label != null) {
                    label.setVisibility(View.GONE);
                }
                if(line != null) {
                    line.setVisibility(View.GONE);
                }
                if(text != null) {
                    text.setVisibility(View.GONE);
                }
            }
            label = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            text = (TextView)trackInfoView.findViewById(R.id.album_text);
            if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if(label != null) {
                    label.setVisibility(View.VISIBLE);
                }
                if(line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if(text != null) {
                    text.setText(trackInfoAlbum);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if(label != null) {
                    label.setVisibility(View.GONE);
                }
                if(line != null) {
                    line.setVisibility(View.GONE);
                }
                if(text != null) {
                    text.setVisibility(View.GONE);
                }
            }
            label = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            text = (TextView)trackInfoView.findViewById(R.id.year_text);
            if(trackInfoYear != null && trackInfoYear.length() > 0) {
                if(label != null) {
                    label.setVisibility(View.VISIBLE);
                }
                if(line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if(text != null) {
                    text.setText(trackInfoYear);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if(label != null) {
                    label.setVisibility(View.GONE);
                }
                if(line != null) {
                    line.setVisibility(View.GONE);
                }
                if(text != null) {
                    text.setVisibility(View.GONE);
                }
            }
            label = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if(label != null) {
                    label.setVisibility(View.VISIBLE);
                }
                if(line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if(text != null) {
                    text.setText(trackInfoShoutcast);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if(label != null) {
                    label.setVisibility(View.GONE);
                }
                if(line != null) {
                    line.setVisibility(View.GONE);
                }
                if(text != null) {
                    text.setVisibility(View.GONE);
                }
            }
            label = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            text = (TextView)trackInfoView.findViewById(R.id.description_text);
            if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if(label != null) {
                    label.setVisibility(View.VISIBLE);
                }
                if(line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if(text != null) {
                    text.setText(trackInfoDescription);
                    text.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    if(scrollView != null) {
                        // The scroll is posted so it runs after the dialog has laid out the
                        // description text.
                        scrollView.post(new ScrollToRunnable3(this, scrollView));
                    }
                }
            } else {
                if(label != null) {
                    label.setVisibility(View.GONE);
                }
                if(line != null) {
                    line.setVisibility(View.GONE);
                }
                if(text != null) {
                    text.setVisibility(View.GONE);
                }
            }
        } else if(id == GET_TRACK_INFO_DIALOG) {
            // Preparing the progress dialog is what starts the fetch for trackInfoItem, so every
            // showing starts a new one.
            AudioItem item = trackInfoItem;
            if(item != null) {
                if(item.getTrackType().isLiveStream()) {
                    /* Get latest stream metadata */
                    if(isNewHtml(item.getUri())) {
                        trackInfoItem = item;
                        TrackLoadCallback loadCallback = new TrackLoadCallback(
                            this, item);
                        MetadataTask2 task = new MetadataTask2(loadCallback);
                        infoTask = task;
                        task.execute(item.getUri());
                    } else {
                        // An unchanged URI skips the fetch and shows empty metadata straight away.
                        showMetadata(item, StreamMetadata.empty());
                    }
                } else {
                    /* Get audio information from track */
                    trackInfoItem = item;
                    TrackInfoCallback6 loadCallback =
                        new TrackInfoCallback6(this, item);
                    // Assets are opened through a file descriptor, prefixed with the playlist
                    // folder when one is set. Example: folder "music" and URI "a.mp3" open
                    // "music/a.mp3".
                    if(item.isAsset()) {
					 /* Get an info object for the data source */
                        MetadataLoadTask task = new MetadataLoadTask(loadCallback);
                        infoTask = task;
                        try {
                            String fileName = item.getUri();
                            String dirName = playlist != null ? playlist.getFolder() : null;
                            if(dirName != null && !"".equals(dirName)) {
                                fileName = dirName + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);

                            task.execute(afd);
                        } catch(IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if(handler != null) {
                                handler.post(new TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        MetadataTask3 task = new MetadataTask3(loadCallback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item the failure runnable is posted to the handler.
                if(handler != null) {
                    handler.post(new UnableToGetTrackInfoRunnable(this));
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // done marks items fully handled here; the rest go to ActionBarHelper and then to the
        // superclass.
        boolean done = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                done = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first because the expansion redraws the list
                // through updateList, which restores it from the preferences.
                savePreferences();
                expandPlaylist();
                done = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                done = true;
                break;
            // The shuffle items leave done false, so they are also passed on to ActionBarHelper
            // and the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat items count as handled only when a playlist exists.
            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    done = true;
                }
                break;
            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    done = true;
                }
                break;
            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    done = true;
                }
                break;
            case R.id.goto_current_track:
                if(playlist != null) {
                    AudioService as = audioService;
                }
                String message = getString(R.string.no_current_track);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                done = true;
                break;
            default:
                break;
        }
        if(!done && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBar ab = getSupportActionBar();
        ActionBarHelper.updateActionBar(ab, themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Binds unless already connected or binding; the binding flag stops a second request while
        // the first one is pending.
        if(!connected && !binding) {
            binding = true;
            Intent intent = new Intent(
                "com.mivorio.dev260045.app448077.audio.action.START",
                null,
                this,
                AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if(!cacheConnected) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only after onStop has dropped the previous one,
        // so repeated onStart calls do not register it twice.
        if(audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89470$AudioServiceReceiver(this);
            if(audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio89470$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if(playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio89470$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        if(audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev260045.app448077.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Radio89470$AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // Brings the controls up to date with the service when it holds this list.
        refreshNowPlaying();
        // isPlayingPlaylist ensures audioService is non-null before its state is read; a paused
        // track of this list gets its blinking time text back.
        if(isPlayingPlaylist() && audioService.getState() == PlaybackState.Paused && timeBlinker != null) {
            timeBlinker.start();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** {@inheritDoc} */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change; onPause clears the flag again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
        // The manager is not asked to save while it is already saving or expanding.
        if(playlistExpandable && !Radio89470_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // Everything onStart set up is torn down here: the cache task, the blinker, both service
        // bindings and all four receivers.
        if(cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if(timeBlinker != null) {
            timeBlinker.stop();
        }
        if(connected) {
            unbindService(audioConnection);
            connected = false;
            binding = false;
        }
        if(cacheConnected) {
            unbindService(cacheConnection);
            cacheConnected = false;
        }
        if(audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if(audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }
        // The view references are dropped so the next start looks them up again.
        titleView = null;
        seekBar = null;
        // Hiding the spinner also drops any parked spinner request.
        hideProgressAction();
        ActivityHooks.onStop(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onUserLeaveHint() {
        AudioService as = audioService;
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService as = audioService;
        // A running info fetch is cancelled and its item cleared before the service reference and
        // background image are released.
        if(infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if(backgroundView != null) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // The scroll state is held until onResume, which applies it to the list once and drops it.
        listState = savedState.getParcelable("listState");
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // The scroll position and current track are written at every pause, so updateList can
        // restore them on the next load.
        savePreferences();
        configChanging = false;
    }

    /** {@inheritDoc} */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // The pending item is saved only when present; on restore its presence marks an
        // interrupted fetch.
        if(trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBad7Html);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while the info dialog is showing.
        if(showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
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

    /** {@inheritDoc} */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row position plus listOffset gives the playlist index, and a negative result is ignored.
        // Example: offset 0 and row 2 play index 2.
        int index = listOffset + position;
        if(index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Each entry's item id is the row position and its group id selects the action in
        // onContextItemSelected: 6 is track info, 1 to 3 the sound types and 4 share.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = listOffset + info.position;
        if(playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if(item != null) {
                String header = item.getTitle();
                menu.setHeaderTitle(header);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone, matching the check in setAsSound.
            if(ringtoneEnabled && hasCellularPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean done = false;
        // The item id carries the row position set in onCreateContextMenu, and listOffset turns it
        // into a playlist index; an id of -1 skips straight to the superclass.
        int index = menuItem.getItemId();
        if(index != -1) {
            done = true;
            index += listOffset;
            switch (menuItem.getGroupId()) {
                case 1:
                    // The feature flags are checked again, so a disabled action does nothing even
                    // if its entry exists.
                    if(ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if(notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if(alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    Intent intent = null;
                    if(shareEnabled) {
                        if(playlist != null) {
                            AudioItem item = playlist.getItem(index);
                            if(item != null) {
                                String nowPlaying = buildNowPlayingText(item);
                                // An empty text falls back to the app title, as in
                                // buildShareIntent.
                                if(nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                String message = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String message = getString(R.string.error_no_playlist);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                    if(intent != null) {
                        startActivity(intent);
                    }
                    break;
                case 6:
                    /* Track info */
                    if(playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if(item != null) {
                            item.getTrackType().isLiveStream();
                            trackInfoItem = item;
                            // showDialog leads to onPrepareDialog, which starts the fetch for
                            // trackInfoItem.
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case 11:
                    /* Download with autoplay */
                    if(playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if(item != null) {
                            // Only cacheable items that are not live streams are downloaded; with
                            // the cache service bound it is called directly, otherwise a DOWNLOAD
                            // intent carries the URI and the autoplay flag.
                            if(item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                if(audioCacheService != null) {
                                    audioCacheService.download(item.getUri(), false, true);
                                } else {
                                    boolean autoPlay = true;
                                    Intent downloadIntent = new Intent(
                                        "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", item.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", autoPlay);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    /* Download */
                    if(playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if(item != null) {
                            // Same as the group above, but with autoplay off.
                            if(item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                if(audioCacheService != null) {
                                    audioCacheService.download(item.getUri(), false, false);
                                } else {
                                    boolean autoPlay = false;
                                    Intent downloadIntent = new Intent(
                                        "com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", item.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", autoPlay);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    /* Cancel download */
                    if(playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(index);
                        if(item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen track.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    /* Pause */
                    if(audioService != null && playlist != null) {
                        if(playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if(playlist.isCurrentIndex(index)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(pauseIntent);
                            }
                        }
                    }
                    break;
                case 17:
                    /* Stop */
                    if(audioService != null && playlist != null) {
                        if(playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if(playlist.isCurrentIndex(index)) {
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(stopIntent);
                            }
                        }
                    }
                    break;
                case 18:
                    /* Download priority */
                    boolean redraw = false;
                    // For the current track of the playing list the player is released before the
                    // item's download priority is set to 0; for any other row only the priority is
                    // set, and only with the cache service bound. The rows are redrawn when either
                    // branch ran.
                    if(audioService != null && playlist != null) {
                        if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.updatePlaylist();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if(audioCacheService != null) {
                                audioCacheService.setPriority(playlist.getItemUri(index), 0);
                            }
                            redraw = true;
                        } else if(audioCacheService != null) {
                            audioCacheService.setPriority(playlist.getItemUri(index), 0);
                            redraw = true;
                        }
                    }
                    if(redraw) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    /* Delete download */
                    if(playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if(item != null) {
                            // With the cache service bound the item is deleted directly, otherwise
                            // through a DELETE intent carrying its URI.
                            if(audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                    "com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", item.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups fall through to the superclass.
                    done = false;
                    break;
            }
        }
        if(!done && !super.onContextItemSelected(menuItem)) {
            return false;
        }
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        if(v != null) {
            int id = v.getId();
            if(id == R.id.play) {
                if(audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.updatePlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Play restarts from the list's current index, or index 0 when there is no
                    // playlist.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if(id == R.id.pause) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if(id == R.id.stop) {
                if(audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if(id == R.id.prev) {
                // Prev and next go through the service when it holds this list; otherwise they
                // only move the local list's current index and redraw the rows, without playing.
                if(isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if(playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String message = getString(R.string.error_no_playlist);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.next) {
                if(isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if(playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        String message = getString(R.string.error_no_playlist);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                }
            } else if(id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new
                // state.
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if(id == R.id.indicator_repeat_box) {
                // The next repeat mode comes from the saved preference, not from the playlist,
                // cycling OFF, ONE_TRACK, ALL_TRACKS and back to OFF; a stored name outside
                // RepeatMode makes valueOf throw.
                RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    /**
     * Created with the activity on the main thread, so the runnables posted to it run there.
     */
    private final Handler handler = new Handler();

    /**
     * Repeats the blink runnable while paused; started by startTimeBlinker and onStart, stopped by
     * stopTimeBlinker and onStop.
     */
    RepeatingTask timeBlinker = new RepeatingTask(new BlinkRunnableTwo(this));

    /**
     * The blink state of timeView: whether the next blink shows it.
     */
    boolean blinkVisible;

    /**
     * Posted by refreshNowPlaying one second ahead while the service is playing.
     */
    Runnable timeTicker = new ProgressRunnableTwo(this);

    void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playing is true and the service holds this list; otherwise play
        // shows, so playback of another list leaves play visible here.
        boolean playingPlaylist = playing && isPlayingPlaylist();
        if(playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null) {
            if(playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if(pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null) {
            if(playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For an expandable list the manager's stored status decides the refresh: EXPANDED expands
        // again, SAVED reloads with the 24 hour limit, and any other status keeps the current
        // list.
        if(playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Radio89470_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                long maxAge = 24/*hours*/*60/*minutes*/*60/*seconds*/*1000/*millisecs*/;
                loadPlaylist(maxAge);
            }
        }
    }
}
