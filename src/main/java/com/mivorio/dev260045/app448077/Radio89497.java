/*
 * A list screen for a radio playlist that plays, pauses, stops and steps tracks, toggles shuffle
 * and repeat, shares, sets ringtones, drives the audio cache and shows track info. The playlist is
 * built from the Radio89497_track_* resource arrays or, when those are expandable, loaded or
 * expanded by the Radio89497_PlaylistManager service and returned through
 * Radio89497$PlaylistManagerReceiver. onStart binds AudioService and the cache service and onStop
 * unbinds them. Commands go out as startService intents built from the service's action strings.
 * Receivers registered in onStart write service state back into package-visible fields. Dialog 3
 * fetches track metadata and dialog 2 shows it.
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

public class Radio89497 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Created and registered in onStart only when null, then unregistered and set back to null in
     * onStop, so null means no registration is active.
     */
    private Radio89497$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Radio89497$AudioServiceReceiver replaces it on each playback state change after canceling
     * the previous task; onStop cancels it and drops the reference.
     */
    CacheSyncTaskA cacheSyncTask;
    /**
     * Inflated once in onCreateDialog for dialog 2. onPrepareDialog fills its sections, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info text, saved under TrackInfoScrollY in onSaveInstanceState
     * and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * These strings feed the track info dialog. applyTrackInfo fills them, onPrepareDialog hides
     * any section whose string is null or empty, and each one survives recreation under its
     * TrackInfo* key.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. Context menu group 6 sets it before showDialog(3),
     * and showTrackInfo and onDestroy clear it. It is saved as GettingTrackInfo; finding it on
     * restore makes onCreate request a playlist load with a max age of 0.
     */
    AudioItem pendingTrackItem;
    /**
     * Metadata task that onPrepareDialog starts for dialog 3; showTrackInfo clears it once results
     * arrive and onDestroy cancels it.
     */
    Cancelable currentTask;
    /**
     * URL checked by isNewTrack. Stream metadata is fetched only when a live stream's URL
     * differs from this value. It is saved under "LastBad7Html" and restored in onCreate, so it
     * survives recreation.
     */
    volatile String lastBadHtml;
    /**
     * True when the playlist manager can expand the resource arrays. It decides whether onRestart
     * reloads or re-expands and whether onStop saves the playlist, and it is saved under
     * PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * True only for an activity created without saved state; populateList clears it after its one
     * auto-play decision.
     */
    boolean firstLoad;
    /**
     * Set by onRetainNonConfigurationInstance and reset by every onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state taken in onSaveInstanceState; onRestoreInstanceState stores it, and
     * onResume applies it once and drops it.
     */
    private Parcelable savedListState;
    /**
     * The refresh menu item whose action view becomes the progress spinner; it is null before the
     * menu is built or when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a showProgress call made while refreshMenuItem was null, so onCreateOptionsMenu
     * can show the spinner once the item exists.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh item in the options menu; it is set whenever the playlist is expandable
     * and saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * onPrepareDialog reads it to decide whether to fill dialog 2, and onCreate reads it to force
     * a fresh playlist load; it is saved under ShowingTrackInfo.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to get playlist indices in onListItemClick, onCreateContextMenu
     * and onContextItemSelected; with its default of 0, a list position is the playlist index.
     */
    private int listOffset;
    Playlist playlist;
    CacheStore expandTask;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. The receivers
     * compare it with the no_track string, and onCreate restores it from StatusText.
     */
    String statusText;
    private static boolean sIsPlaylistEnabled = true;
    /**
     * Shared by all instances; onCreate uses it to resolve the classic style for the action bar.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    AudioService audioService;
    private Radio89497$AudioServiceReceiver audioServiceReceiver;
    /**
     * Guards the cache binding: onStart binds only while it is false, and onStop unbinds and
     * clears it only while it is true.
     */
    boolean cacheServiceBound;
    /**
     * Null until the cache service is connected. While it is null, the context menu sends
     * startService intents to AudioCacheService instead, and isCached reports false.
     */
    AudioCacheService audioCacheService;
    private Radio89497$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means the theme has not been resolved yet. onCreate then replaces it with
     * ActionBarHelper's theme id.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * One Toast reused by showToast, so a new message replaces the text of the shown toast instead
     * of queuing another one.
     */
    private Toast toast = null;
    /**
     * Together with serviceBindRequested this prevents double binding: onStart binds only when
     * both are false, playTrack binds when not connected, and onStop clears both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBindRequested = false;
    /**
     * These flags decide which context menu entries onCreateContextMenu adds and which actions
     * onContextItemSelected runs; with these initial values, only sharing is offered besides track
     * info.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionVisible = false;
    boolean blinkVisible = false;
    /**
     * Created with the activity, so posted runnables run on the thread that built it; track info
     * results are delivered through it.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Rotation of the default display, read in onCreate; it stays -1 until then.
     */
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new PlayerServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection11(this);
    
    /**
     * The receivers and onStart start it when this playlist's playback is paused; other states and
     * onStop stop it.
     */
    RepeatingTask timeBlinker = new RepeatingTask(new BlinkRunnable11(this));
    
    /**
     * updateNowPlaying posts it on timeCurrentView to run one second later while the service is
     * playing.
     */
    Runnable timeUpdater = new ProgressUpdateRunnable10(this);
    
    /**
     * Builds the share text for one item. With a title, the non-empty album, artist and year
     * follow in parentheses, then the URI when showsUri is true. For example, title Song, no
     * album, artist Band and year 1999 give Song (Band, 1999). The result always goes through the
     * listening_to string, even for a null item.
     */
    private String buildTrackLabel(AudioItem item) {
    	String res = "";
    	if (item != null) {
    		String title = item.getTitle();
	    	if (title != null && title.length() > 0) {
	    		res = title;
	    		String album = item.getAlbum();
	    		String artist = item.getArtist();
	    		String year = item.getYear();
	            boolean hasAlbum = (album != null && album.length() > 0);
	            boolean hasArtist = (artist != null && artist.length() > 0);
	            boolean hasYear = (year != null && year.length() > 0);
	            if (hasAlbum || hasArtist || hasYear) {
	            	res += " (";
	            	if (hasAlbum) {
	            		res += album;
	            		if (hasArtist) {
	            			res += ", " + artist;
	            		}
	            		if (hasYear) {
	            			res += ", " + year;
	            		}
	            	}
	            	else if (hasArtist) {
	            		res += artist;
	            		if (hasYear) {
	            			res += ", " + year;
	            		}
	            	}
	            	else if (hasYear) {
	            		res += year;
	            	}
	                res+= ")";
	            }
	            if (item.showsUri()) {
	                if (res.length() > 0) {
	                	res += " ";
	                }
	                res += item.getUri();
	            }
	    	}
	    	else {
	    		// Without a title there are no parentheses and no showsUri check; a null or empty
	    		// URI leaves the label empty.
	    		String fileName = item.getUri();
	    		if (fileName != null && fileName.length() > 0) {
	    			res = item.getUri();
	    		}
	    	}
    	}
        return getString(R.string.listening_to, res);
    }
    
    /**
     * Hands a track to SetRingtoneService, which reports back through broadcasts. The request
     * needs mounted external storage, a playlist, a valid position and a track that is not a live
     * stream. The ringtone type also requires hasCellularPhone to be true. Notification and alarm types
     * skip that check. Every refusal is reported with a long toast.
     */
    private void setAsRingtone(int position, int type) {
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
	    	if (playlist != null) {
	    		// An index outside the playlist is treated like a missing item and reported with
	    		// the same toast.
	    		AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
	    		if (item != null) {
	    			if (item.getTrackType().isLiveStream()) {
	    	            Toast.makeText(this,
	    	            		getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
	    						Toast.LENGTH_LONG).show();
	    			}
	    			else if (hasCellularPhone() || type != RingtoneManager.TYPE_RINGTONE) {
		            	Intent intent = new Intent(this, SetRingtoneService.class);
		            	intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_ITEM", item);
		            	intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		            	intent.putExtra("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_TYPE", type);
		            	startService(intent);
	    			}
	    			else {
			            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
	    			}
	    		}
	    		else {
	    			Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else {
	            Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
	    	}
    	}
    	else {
            // getRingtoneTypeName throws IllegalArgumentException for any type other than
            // ringtone, notification or alarm, so callers must pass one of those three
            // RingtoneManager constants.
            Toast.makeText(this,
            		getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Asks the playlist manager to load Radio89497_playlist.json, passing maxAgeMillis as its age
     * limit. onCreate and onRestart pass 86400000 ms, which is 24 hours, or 0 when track info is
     * pending. The reply arrives at the playlist manager receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMillis){
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.action.LOAD",
                null,
                this,
                Radio89497_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89497_playlist.json");
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    
    private void populateList (ListView listView){
            if (listView != null) {
                // The adapter is created once; later calls hand the current playlist to the
                // existing adapter instead of replacing it.
                if (getListAdapter() == null){
                    setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio89497));
                }
                else {
                    PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }

                // Restores the scroll position that savePlaybackState wrote, so index 12 with top
                // -40 puts row 12 forty pixels above the list top; both values default to 0.
                SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                if (preferences != null) {
                    int listIndex = preferences.getInt("listIndex", 0);
                    int listTop = preferences.getInt("listTop", 0);
                    getListView().setSelectionFromTop(listIndex, listTop);
                }

               // Auto-play runs only on the first load of a fresh activity. It needs both the
               // playlist and the bound service, so a load that finishes before the service
               // connects leaves firstLoad set for a later call. It starts track 0 when the
               // service is stopped, or when it is not playing and holds a different playlist.
               if (firstLoad && playlist != null && audioService != null) {
                    boolean isLoadedPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                    // isIdle is checked first. Otherwise track 0 starts only when the service is
                    // not playing and holds another playlist, so a playing or paused session of
                    // this playlist is left alone.
                    if (audioService.isIdle()){
                        playTrack(0);
                    }

                    else if (!audioService.isPlaying() && !isLoadedPlaylist){
                        playTrack(0);
                    }
                    firstLoad = false;
               }
            }
        }

    /**
     * Static bridge so the receivers can call the private populateList.
     */
    static void refreshList(Radio89497 radio, ListView listView) {
        radio.populateList(listView);
    }
    
    /**
     * Clears the in-flight task and the pending item, then posts PlayItemRunnable so the dialog
     * update runs on mainHandler's thread.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
    	currentTask = null;
    	pendingTrackItem = null;
    	if (mainHandler != null) {
			mainHandler.post(new PlayItemRunnable(this, item, metadata));
    	}
    }

    /**
     * Static bridge to showTrackInfo for code outside this class.
     */
    static void postTrackInfo(Radio89497 radio, AudioItem item, StreamMetadata metadata) {
        radio.showTrackInfo(item, metadata);
    }

    // Fills the track info fields from the item and its stream metadata.
    static void applyTrackInfo(Radio89497 radio, AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference, so only that exact object counts as no
        // metadata. With a song title, the title becomes the item title, a blank line and the
        // song, for example Station, blank line, Song.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }
            // The shoutcast text has five lines: online or offline, then current and unique
            // listeners, peak, maximum and bitrate; a status of 0 reads as offline and any other
            // value as online.
            radio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? radio.getString(R.string.metadata_status_online)
                            : radio.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(radio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(radio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(radio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(radio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blank, so onPrepareDialog hides those three sections
        // for every item.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
    }
    
    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * different object, then persists it. A null or empty message, as the options menu passes,
     * changes the mode without a toast.
     */
    private void setPlaylistMode (PlaylistMode playlistMode, String message){
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (audioServicePlaylist != null) audioServicePlaylist.setPlaylistMode(playlistMode);


        // Stored under PLAYLIST_MODE in the shared AudioActivity preferences with commit, which
        // writes before returning.
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
        	showToast(message);
        }
    }
    
    /**
     * Follows the same pattern as setPlaylistMode, but the service receives the mode directly. The
     * REPEAT_MODE preference written here is what the repeat box in onClick reads to pick the next
     * mode.
     */
    private void setRepeatMode (RepeatMode repeatMode, String message){
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
        if (playlist != null) {
        	playlist.setRepeatMode(repeatMode);
        }


        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
        	showToast(message);
        }
    }
    
    /**
     * Shows exactly one of the play and pause buttons; each button is looked up lazily and skipped
     * if the layout lacks it.
     */
    private void updatePlayPauseButtons (boolean isPlaying){

        // Pause appears only when the service is playing this activity's playlist; while the
        // service plays another playlist, the play button stays visible.
        isPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static void showPlayingState(Radio89497 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache's local file
     * for that URI exists on disk.
     */
    static boolean isCached(Radio89497 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getLocalPath(uri)).exists();
    }

    /**
     * A null URL is never new, so no metadata fetch starts for it; any other URL is new unless it
     * equals lastBadHtml.
     */
    private boolean isNewTrack(String url){
                return ((url != null) && !url.equals(lastBadHtml));
    }

    /**
     * Static bridge to the private isNewTrack.
     */
    static boolean isNewTrackUrl(Radio89497 radio, String url) {
        return radio.isNewTrack(url);
    }

    
    /**
     * Selects the index in the playlist, then makes the service play it. The item is read from the
     * list adapter, so populateList must have set an adapter first.
     */
    private void playTrack(final int index){
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null && audioService != null){

            // The service gets this playlist before the play intent, so TRACK_INDEX refers to it;
            // auto-resume is turned off for a track the user chose.
            audioService.setPlaylist(playlist);
            audioService.updatePlaylist();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", index);

            startService(intent);
            // Dropping the cached title view makes updateNowPlaying look the view up again and
            // write the service's now-playing text, which it does only while the view is null.
            trackTitleView = null;
            // If the binding is not up yet, the same intent is used to bind; otherwise the screen
            // is refreshed right away.
            if (!serviceConnected){
                serviceBindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    // Points the audio service at the new playlist while keeping its current track selected.
    static void syncServicePlaylist(Radio89497 radio, Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. When the service has no playlist,
        // the new one is handed over directly, without copying an index or a state.
        if (radio.audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = radio.audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // If the service already holds the activity's own playlist object, the index
                // search is skipped and only the state is copied.
                if (!audioServicePlaylist.equals(radio.playlist)) {
                    // A service holding some other playlist is left untouched, because the method
                    // returns before setPlaylist.
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when its item there is the service's current
                    // item. Otherwise the current item is searched in the new playlist, first as
                    // an item and then by URI. A stream found only by URI at position 5 gives
                    // index 5, and no match gives -1.
                    int targetIndex = audioServicePlaylist.getCurrentIndex();
                    if (targetIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(targetIndex),
                            radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            targetIndex = newPlaylist.indexOf(currentItem);
                            if (targetIndex == -1) {
                                targetIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            targetIndex = -1;
                        }
                    }
                    // An invalid index, including -1, leaves the new playlist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(targetIndex)) {
                        newPlaylist.setCurrentIndex(targetIndex);
                    }
                }
                // The playback state is copied so the new playlist reports the service's state,
                // for example Paused.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.updatePlaylist();
        }
    }

    /**
     * Static bridge that starts track 0.
     */
    static void playFirstTrack(Radio89497 radio) {
        radio.playTrack(0);
    }
    
    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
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
     * Maps a RingtoneManager type to its display name and throws for any other value.
     */
    private String getRingtoneTypeName(int type) {
    	String res = "?";
    	switch (type) {
    		case RingtoneManager.TYPE_RINGTONE:
    			res = getString(R.string.ringtone);
    			break;
    		case RingtoneManager.TYPE_NOTIFICATION:
    			res = getString(R.string.notification_sound);
    			break;
    		case RingtoneManager.TYPE_ALARM:
    			res = getString(R.string.alarm_sound);
    			break;
    		default:
    			throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return res;
    }
    
    /**
     * Writes the elapsed-time text and looks the view up on first use; the receivers also use the
     * cached view to toggle its visibility.
     */
    void setTimeText(String text){
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    static void showTime(Radio89497 radio, String text) {
        radio.setTimeText(text);
    }
    
    /**
     * Records the text in statusText before touching the view, so the title survives recreation
     * even if the view is not found.
     */
    final void setTrackTitle(String text){
    	this.statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Starts a full rebuild of the playlist from the resource arrays. An empty playlist with this
     * screen's name, mode and owner becomes the manager's current playlist. The EXPAND intent
     * carries the resource ids and the file to save to, and the manager replies with
     * PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.action.EXPAND",
	            null,
	            getApplicationContext(),
	            Radio89497_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio89497/radio_playlist_448077_260045_89497")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			// The playlist is handed over through the manager's static setter before the service
			// starts, since the intent carries only resource ids.
			Radio89497_PlaylistManager.setCurrentPlaylist(newPlaylist);
		    expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILES_RES_ID", R.array.Radio89497_track_files);
		    expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio89497_track_titles);
		    expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio89497_track_descriptions);
		    expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio89497_track_types);
		    expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89497_playlist.json");
		    expandIntent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		    startService(expandIntent);
		    // The spinner stays until the playlist manager receiver calls hideProgress.
		    showProgress();
		}
		else {
            // When the builder returns null, the list is still populated with whatever playlist
            // the activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
            populateList(this.getListView());
		}

    }
    
    /**
     * Takes the mode from the activity's playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
    	PlaylistMode mode = null;
    	if (mode == null) {
	    	if (playlist != null) {
	    		mode = playlist.getPlaylistMode();
	    	}
	    	else if (audioService != null){
	    		mode = audioService.getPlaylistMode();
	    	}
	    	else {
	    		mode = PlaylistMode.SEQUENTIAL;
	    	}
    	}
    	return mode;
    }
    
    /**
     * Stores the list scroll position for populateList: the first visible row and the pixel top of
     * the first child, or 0 when the list has no children. For example, row 12 scrolled 40 pixels
     * up stores 12 and -40.
     */
    private void savePlaybackState(){
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = (topView == null) ? 0 : topView.getTop();

        // These values go into the activity-private preferences, separate from the shared
        // AudioActivity file used for the modes.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        if (preferences != null){
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null){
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
     * The gate used throughout: true only when both the service and the playlist exist and the
     * service holds the same playlist.
     */
    final boolean isPlayingPlaylist() {
    	return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
        
    /**
     * Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE makes it false.
     */
    private boolean hasCellularPhone(){
    	boolean res = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
	        int phoneType = manager.getPhoneType();
	        if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
	        	res = false;
	        }
        }
        return res;
    }
    
    /**
     * Builds a plain-text share intent and always returns one. The label comes from the service's
     * now-playing text when the service has a current track, otherwise from the playlist's current
     * item through buildTrackLabel. It falls back to listening_to with the screen title.
     */
    private Intent buildShareIntent() {
    	Intent res = null;
    	String currentTrackLabel = "";

            if (audioService != null && audioService.hasCurrentTrack()){
                String currentTrack = audioService.getNowPlayingText();
                // The no_track placeholder is never shared; in that case only the URI, if shown,
                // makes up the label.
                if (currentTrack != null && currentTrack.length() > 0 &&
                        !currentTrack.equals(getString(R.string.no_track))){
                    currentTrackLabel = getString(R.string.listening_to, currentTrack);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null) {
                    if (currentItem.showsUri()) {
                        if (currentTrackLabel.length() > 0) {
                        	currentTrackLabel += " ";
                        }
                        currentTrackLabel += currentItem.getUri();
                    }
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1){
                currentTrackLabel = buildTrackLabel(playlist.getCurrentItem());
            }
            if (currentTrackLabel.length() == 0){
                currentTrackLabel = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                    currentTrackLabel);
            res = shareIntent;
    	return res;
    }

    /**
     * Shows the spinner as the refresh item's action view, or records the request in
     * progressPending when the menu is not built yet.
     */
    private void showProgress(){
        if (refreshMenuItem != null) {
				refreshMenuItem
						.setActionView(R.layout.actionbar_indeterminate_progress);
                progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    /**
     * Removes the spinner if the item exists and always clears the pending request.
     */
    final void hideProgress(){
        if (refreshMenuItem != null) {
                refreshMenuItem.setActionView(null);
            }
            progressPending = false;
    }

    
    /**
     * Refreshes title, time and buttons, but only when the service plays this playlist. A position
     * of -1 shows 0:00 and any other value is formatted by TimeFormatter; while playing,
     * timeUpdater is posted to run a second later.
     */
    final void updateNowPlaying(){
        if (audioService != null && isPlayingPlaylist()) {
            	if (audioService.hasCurrentTrack()) {
	                if (trackTitleView == null) {
	                    setTrackTitle(audioService.getNowPlayingText());
	                }
	                int pos = audioService.getPosition();
	                if (pos != -1){
	                    setTimeText(TimeFormatter.format(pos));
	                }
	                else {
	                    setTimeText("0:00");
	                }
	                if (audioService.isPlaying()) {
	                	if (timeCurrentView != null) {
	                    	timeCurrentView.postDelayed(timeUpdater, 1000);
	                	}
	                }
            	}
            	else {
                    setTimeText("0:00");
            	}
            	// The buttons follow the service's playing flag even when it has no current track.
            	updatePlayPauseButtons(audioService.isPlaying());
            }
    }
    
    /**
     * Persists the activity's playlist as Radio89497_playlist.json; the playlist goes through the
     * manager's static setter and the intent names only the file.
     */
    final void savePlaylist (){
        Intent intent = new Intent("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.action.SAVE",
                null,
                this,
                Radio89497_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.FILENAME", "Radio89497_playlist.json");
        Radio89497_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // ActivityHooks sees the back press before the default handling, which may finish the
        // activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons and indicator boxes by view id. Playback commands go to the
     * service, while prev and next fall back to moving the local playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
                if (viewId == R.id.play) {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.updatePlaylist();
                        Intent serviceIntent = new Intent(audioService.getPlayAction(),
                                null,
                                this,
                                audioService.getClass());
                        // Play restarts from the playlist's current index, or from 0 without a
                        // playlist, after giving the service this playlist; nothing happens while
                        // the service is unbound.
                        int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                        serviceIntent.putExtra("com.mivorio.dev260045.app448077.extra.TRACK_INDEX", trackIndex);
                        serviceIntent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
                        startService(serviceIntent);
                    }
                }

                else if (viewId == R.id.pause) {
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass()));
                    }
                }

                else if (viewId == R.id.stop) {
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass()));
                    }
                }

                else if (viewId == R.id.prev) {
                    // When the service plays this playlist it steps the track; otherwise only the
                    // playlist's index moves and the list redraws, with no playback.
                    if (isPlayingPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                    }
                    else if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }


                else if (viewId == R.id.next) {
                    if (isPlayingPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                    }
                    else if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                
                else if (viewId == R.id.indicator_shuffle_box) {
                    // Toggles between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL
                    // switches back to SEQUENTIAL.
                    PlaylistMode playlistMode = getPlaylistMode();
                    if (playlistMode == PlaylistMode.SEQUENTIAL){
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }

                    else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                
                }
                else if (viewId == R.id.indicator_repeat_box) {
                    // The current mode is read from the REPEAT_MODE preference, default OFF, and
                    // cycles OFF, ONE_TRACK, ALL_TRACKS, OFF. A stored name that is not a
                    // RepeatMode constant makes valueOf throw.
                    RepeatMode repeatMode = RepeatMode.valueOf(getSharedPreferences("com.mivorio.dev260045.app448077.AudioActivity", Context.MODE_PRIVATE)
                            .getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Context menu items carry the list position as their item id and the action as their group
     * id.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        boolean res = false;
        // Position -1 goes to the default handler; otherwise listOffset turns the position into a
        // playlist index.
        int actualPosition = item.getItemId();
            if (actualPosition != -1){    
                actualPosition += listOffset;
                res = true;
                switch (item.getGroupId()) {
	                // Ringtone, notification and alarm run only when their flag is set;
	                // setAsRingtone does its own checks and toasts.
	                case 1:
	                	if (ringtoneEnabled) {
	                		setAsRingtone(actualPosition, RingtoneManager.TYPE_RINGTONE);
	                	}
	                	break;
	                case 2:
	                	if (notificationEnabled) {
	                		setAsRingtone(actualPosition, RingtoneManager.TYPE_NOTIFICATION);
	                	}
	                	break;
	                case 3:
	                	if (alarmEnabled) {
	                		setAsRingtone(actualPosition, RingtoneManager.TYPE_ALARM);
	                	}
	                	break;
	                // Sharing one row builds the label from that item and starts the send activity
	                // only when an item was found; a missing playlist or item gives a toast
	                // instead.
	                case 4:
	                	if (shareEnabled) {
				            Intent intent = null;
				            if (playlist != null) {
									AudioItem audioItem = playlist.getItem(actualPosition);
						            if (audioItem != null) {
						                String shareLabel = buildTrackLabel(audioItem);
						                if (shareLabel.length() == 0){
						                    shareLabel = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
						                }
						                intent = new Intent(Intent.ACTION_SEND);
						                intent.setType("text/plain");
						                intent.putExtra(Intent.EXTRA_TEXT,
						                        shareLabel);
						            }
						            else {
				                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
												Toast.LENGTH_LONG).show();
						            }
				            }
					    	else {
		                        Toast.makeText(this, R.string.error_no_playlist,
										Toast.LENGTH_LONG).show();
					    	}
				            if (intent != null) {
				                startActivity(intent);
				            }
	                	}
	                	break;
	                // Track info keeps the item as pendingTrackItem and shows dialog 3, whose
	                // onPrepareDialog starts the metadata fetch.
	                case 6:
	                	if (playlist != null) {
							AudioItem audioItem = playlist.getItem(actualPosition);
	                		if (audioItem != null) {
								audioItem.getTrackType().isLiveStream();
						        pendingTrackItem = audioItem;
		                		showDialog(3);
	                		}
	        	        }
	                	break;
	                // Groups 11 and 12 cache a cacheable track that is not a live stream, through
	                // the bound service or through a DOWNLOAD intent when unbound; 11 asks for
	                // autoplay and 12 does not.
	                case 11:
	                	if (playlist != null) {
							AudioItem audioItem = playlist.getItem(actualPosition);
	                		if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
			    	        	if (audioCacheService != null) {
			    	        		audioCacheService.download(audioItem.getUri(), false, true);
			    	        	}
			    	        	else {
				            		Intent cacheIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
				            				null,
				                    		getApplicationContext(),
				                    		AudioCacheService.class);
				                    cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
				                    cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", true);
				            		startService(cacheIntent);
			    	        	}
	                		}
	        	        }
	                	break;
	                case 12:
	                	if (playlist != null) {
							AudioItem audioItem = playlist.getItem(actualPosition);
	                		if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
			    	        	if (audioCacheService != null) {
			    	        		audioCacheService.download(audioItem.getUri(), false, false);
			    	        	}
			    	        	else {
				            		Intent cacheIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD",
				            				null,
				                    		getApplicationContext(),
				                    		AudioCacheService.class);
				                    cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
				                    cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.AUTOPLAY", false);
				            		startService(cacheIntent);
			    	        	}
	                		}
	        	        }
	                	break;
	                // Canceling a download needs the bound cache service; without it nothing
	                // happens.
	                case 13:
	                	if (playlist != null && audioCacheService != null) {
							AudioItem audioItem = playlist.getItem(actualPosition);
	                		if (audioItem != null) {
			    	        	audioCacheService.cancelDownload(audioItem.getUri());
	                		}
	        	        }
	                	break;
                    // Groups 14 and 15 both play the selected track.
                    case 14:
                        playTrack(actualPosition);
                        break;
                    case 15:
                        playTrack(actualPosition);
                        break;
                    // Groups 16 and 17 pause or stop only when the selected row is the current
                    // track of the playlist the service is playing.
                    case 16:
                        if (audioService != null && playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPosition)){
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                        break;
                    case 17:
                        if (audioService != null && playlist != null) {
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPosition)){
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                        break;
                    // Group 18 releases the player for the current track of the playing playlist.
                    // In both branches the item's cache priority is set to 0 when the cache
                    // service is bound, and the list redraws if anything changed.
                    case 18:
                        if (audioService != null && playlist != null) {
                            boolean doNotify = false;
                            if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPosition)){
                                audioService.updatePlaylist();
                                audioService.setAutoResume(false);
                                audioService.releasePlayer();
				    	        if (audioCacheService != null) {
			                        audioCacheService.setPriority(playlist.getItemUri(actualPosition), 0);
                                }
                                doNotify = true;
                            }
				    	    else if (audioCacheService != null) {
			                    audioCacheService.setPriority(playlist.getItemUri(actualPosition), 0);
                                doNotify = true;
                            }
				    	    if (doNotify) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
			                    }
				    	    }

                        }
                        break;
                    // Group 19 deletes the cached file through the service, or through a DELETE
                    // intent when unbound.
                    case 19:
                        if (playlist != null) {
							AudioItem audioItem = playlist.getItem(actualPosition);
	                		if (audioItem != null) {
				    	        if (audioCacheService != null) {
				                    audioCacheService.deleteItem(audioItem.getUri());
				    	        }
				    	        else {
				                    Intent cacheIntent = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DELETE",
				                    		null,
				                    		getApplicationContext(),
				                    		AudioCacheService.class);
				                    cacheIntent.putExtra("com.mivorio.dev260045.app448077.extra.FROM_URI", audioItem.getUri());
				                    startService(cacheIntent);
				    	        }
	        	        	}
                    	}
                    	break;
                    // Unknown groups are passed to the default handler.
                    default:
	                       res = super.onContextItemSelected(item);
	                 }
            }
            else {
                res = super.onContextItemSelected(item);
            }

        return res;
    }
    
    /**
     * Sets things up in order: layout and controls, button listeners, theme and action bar,
     * restored fields, then the playlist source.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

            // The controls stub is switched to radio_controls; if inflation yields nothing, the
            // stub is hidden.
            ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
            if (stub != null) {
                stub.setLayoutResource(R.layout.radio_controls);
                // With View.NO_ID the inflated controls keep the id from their own layout.
                stub.setInflatedId(View.NO_ID);
                View controlsView = stub.inflate();
                if (controlsView == null) {
                    stub.setVisibility(View.GONE);
                }
                else {
                    TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
                    // A color parse failure is ignored and leaves the default title color.
                    try {
                        if (titleView != null) titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {}
                }
            }
                       
            // The three buttons route clicks to onClick; a button missing from the layout is
            // skipped.
            if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
            if (playButton != null) playButton.setOnClickListener(this);

            if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
            if (pauseButton != null) pauseButton.setOnClickListener(this);

            if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
            if (stopButton != null) stopButton.setOnClickListener(this);
     
            // Resolved only while still -1, so a value already set is kept.
            if (themeId == -1) {
                themeId = ActionBarHelper.getThemeId(this);
            }


            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                ActionBarHelper.configure(bar, false, sThemeHelper.resolve(this, "classic"));
                ActionBarHelper.applyTheme(this, bar, themeId);
            }

            ListView listView = getListView();
            // Long presses on list rows open the context menu built in onCreateContextMenu.
            registerForContextMenu(listView);
            
            View backgroundFrosting = findViewById(R.id.background_frosting);
            if (backgroundFrosting != null) {
            	backgroundFrosting.setBackgroundColor(0x7F333333);
            }
    
    // Set when a track info fetch was in progress at save time; it forces a fresh playlist load
    // below.
    boolean pendingTrackInfo = false;
    // Restores everything onSaveInstanceState wrote; the title is written back to the view at
    // once.
    if (savedInstanceState != null){
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String lastBadMessage = "got mLastBad7Html: " + lastBadHtml;
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			pendingTrackInfo = (pendingTrackItem != null);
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // Only a brand-new activity may auto-play.
    firstLoad = (savedInstanceState == null);

    
    // If the manager is idle, an expandable playlist is requested from disk, with max age 0 while
    // track info is showing or pending and 24 hours otherwise, and it arrives later through the
    // receiver. Otherwise the playlist is built straight from the resource arrays and shown.
    if (!Radio89497_PlaylistManager.isLoadingOrExpanding(this)) {
		playlistExpandable = Playlist.isExpandable(this,
				R.array.Radio89497_track_types,
				R.array.Radio89497_track_files);
		if (playlistExpandable) {
			needRefreshAction = true;
			if (showingTrackInfo || pendingTrackInfo) {
				requestPlaylistLoad(0);
			}
			else {
				requestPlaylistLoad(86400000L);
			}
		}
    	else {
    		playlist = new PlaylistBuilder(this).setName("Radio89497/radio_playlist_448077_260045_89497")
    		.setResources(this, R.array.Radio89497_track_files,
    		        R.array.Radio89497_track_titles, R.array.Radio89497_track_descriptions,
    		        R.array.Radio89497_track_types)
			.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
    		.build();
            populateList(listView);
    	}
    }
    else {
    	// While the manager is still busy, its reply arrives through the receiver. A fresh
    	// activity only recomputes whether the refresh item is needed, and the spinner is shown
    	// while expanding.
    	if (savedInstanceState == null) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio89497_track_types,
					R.array.Radio89497_track_files);
			needRefreshAction = playlistExpandable;
    	}
    	if (Radio89497_PlaylistManager.isExpanding(this)) {
			showProgress();
    	}
    }
    
    // Hardware volume keys adjust music volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
    ActivityHooks.onCreate(this, layout);
    
    ViewHelper.setup(this);
    
	// Records the default display's rotation when a display is available.
	WindowManager windowMan = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	Display display = windowMan.getDefaultDisplay();
	if (display != null) {
		displayRotation = display.getRotation();
	}
    }
    
    /**
     * Builds the menu for a long-pressed row. Each item uses the row position as its id and
     * onContextItemSelected adds listOffset back; an index outside the playlist adds no items and
     * no header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	        int actualPosition = info.position + listOffset;
	        if (playlist != null){
		        if (playlist.isValidIndex(actualPosition)) {
		        	AudioItem item = playlist.getItem(actualPosition);
	        		if (item != null) {
	        			menu.setHeaderTitle(item.getTitle());
                        // Track info is offered only when the item exists; the ringtone entry also
                        // needs a phone radio.
                        menu.add(6,
					        		info.position,
									0,
									R.string.audio_context_menu_track_info);
	        		}
	        		else {
	        			menu.setHeaderTitle(R.string.audio_context_menu_title);
	        		}
		        	if (ringtoneEnabled && hasCellularPhone()) {
		        		menu.add(1,
			            		info.position,
			            		0,
			                    R.string.audio_context_menu_ringtone);
		        	}
		        	if (notificationEnabled) {
		        		menu.add(2,
			            		info.position,
			            		0,
			                    R.string.audio_context_menu_notification_sound);
		        	}
		        	if (alarmEnabled) {
		        		menu.add(3,
			            		info.position,
			            		0,
			                    R.string.audio_context_menu_alarm_sound);
		        	}
		        	if (shareEnabled) {
			            menu.add(4,
			            		info.position,
			            		0,
			                     R.string.audio_context_menu_share);
		        	}
		        }
	        }
    }
    
    /**
     * Dialog 0 is the about box, 2 the track info view and 3 an indeterminate progress dialog
     * shown while metadata loads; canceling 3 goes to CacheTaskCancelListener2.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog res = null;
        switch (id) {
            case 0:
                res = AboutDialogFactory.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                res = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogClickListener22(this))
                            .setOnCancelListener(new DialogCancelListener22(this))
                    .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CacheTaskCancelListener2(this));
                res = progress;
                break;
            default:
                res = super.onCreateDialog(id);
        }
        return res;
    }
    
    /**
     * The share action provider gets a fresh intent each time the menu is built, so its text
     * reflects the track at that moment.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)  {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set, and a spinner requested
        // earlier is shown now that the item exists.
        if (needRefreshAction){
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels the metadata task and drops the service and view references; bindings and receivers
     * are released in onStop, not here.
     */
    @Override
    protected void onDestroy() {

        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService tempService = audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if (frostingView != null) {
        	// The frosting view's images are cleared before the reference is dropped.
        	frostingView.setImageDrawable(null);
        	frostingView.setBackgroundDrawable(null);
        	frostingView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view,
            int position, long id) {
        // The row position plus listOffset is played, negative indices are ignored, and the
        // default handler still runs.
        int realIndex = position + listOffset;
        if (realIndex >= 0) {
            playTrack(realIndex);

        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Options menu handler; anything not marked handled here goes to ActionBarHelper and then to
     * super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;


            switch (item.getItemId()){
                // The shuffle entries leave res false, so after changing the mode they are still
                // offered to ActionBarHelper and super.
                case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

                case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

                // Repeat entries act only when a playlist exists; without one they fall through to
                // the default handlers.
                case R.id.repeat_mode_off:
                    if (playlist != null) {
                        setRepeatMode(RepeatMode.OFF, null);
                        res = true;
                    }
                    break;

                case R.id.repeat_mode_single:
                    if (playlist != null) {
                        setRepeatMode(RepeatMode.ONE_TRACK, null);
                        res = true;
                    }
                    break;

                case R.id.repeat_mode_all:
                    if (playlist != null) {
                        setRepeatMode(RepeatMode.ALL_TRACKS, null);
                        res = true;
                    }
                    break;
                    
                // This entry always shows the no_current_track toast.
                case R.id.goto_current_track:
                    if (playlist != null) {
                        AudioService service = audioService;
                    }
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                    res = true;
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    res = true;
                    break;

                // Refresh saves the scroll position first so populateList can restore it after the
                // rebuild.
                case R.id.refresh:
                    savePlaybackState();
                    expandPlaylist();
                    res = true;
                    break;

                case R.id.share:
                    startActivity(buildShareIntent());
                    res = true;
                    break;
                    
            }
            
            if (!res) {
            	res = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
            }


        return res;
    }
    
    @Override
    protected void onPause() {

            ActivityHooks.onPause(this);
        super.onPause();
        // The list scroll position is saved every time the activity pauses.
        savePlaybackState();
        retainingConfig = false;
    }
    
    /**
     * Dialog 2 is filled from the trackInfo* fields; dialog 3 starts the metadata fetch for
     * pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set and the view was inflated.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                    else {
                        titleText.setText(trackInfoTitle);
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section (artist, album, year, shoutcast and description) shows its heading,
                // line and text only when its string is non-empty, and hides all three otherwise.
                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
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
                else {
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
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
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
                else {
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
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() == 0) {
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
                else {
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
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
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
                else {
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
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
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
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // Scrolling to the end is posted to the scroll view, so it runs on a later
                        // pass of the UI thread rather than during this call.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					    if (scrollView != null) {
						    scrollView.post(new ScrollToEndRunnable22(this, scrollView));
					    }
                    }                  
                }
            }
        }
        else if (id == 3) {
        		// The item comes from pendingTrackItem, which is set before showDialog(3).
        		final AudioItem item = pendingTrackItem;
        		if (item != null) {
	        		if (item.getTrackType().isLiveStream()) {
	        			final String url = item.getUri();
                        // For a live stream, metadata is fetched only when isNewTrack accepts the
                        // URL; otherwise the dialog gets StreamMetadata.empty(), which leaves out
                        // the shoutcast section.
                        if (isNewTrack(url)) {
                            pendingTrackItem = item;
                            ItemErrorListener2 errorListener = new ItemErrorListener2(this, item);
                            MetadataTask2 task = new MetadataTask2(errorListener);
                            currentTask = task;
                            task.execute(new String[]{url});
                        }
                        else {
                            showTrackInfo(item, StreamMetadata.empty());
                        }
	        		}
	        		else {
	        	        pendingTrackItem = item;
	        			TrackInfoLoadListener22 listener = new TrackInfoLoadListener22(this, item);
			            // Asset tracks are opened inside the playlist's folder, so folder radio
			            // and file a.mp3 open radio/a.mp3; a null or empty folder uses the file
			            // name alone.
			            if (item.isAsset()) {
			            	MetadataLoadTask task = new MetadataLoadTask(listener);
			            	currentTask = task;
				            try {
				            	String fileName = item.getUri();
				            	String folderName = (playlist != null) ? playlist.getFolder() : null;
				            	if (folderName != null && !"".equals(folderName)) {
				            		fileName = folderName + "/" + fileName;
				            	}
								AssetFileDescriptor descriptor = getAssets().openFd(fileName);
					            task.execute(descriptor);
					        } catch (IOException e) {
					            // If the asset cannot be opened, the in-flight state is cleared
					            // and TrackInfoUpdater2 is posted instead of a task.
					            e.printStackTrace();
					            currentTask = null;
								pendingTrackItem = null;
								if (mainHandler != null) {
									mainHandler.post(new TrackInfoUpdater2(this, item));
								}
					        }
			            }
			            else {
			            	// Other tracks fetch metadata from their URI.
			            	MetadataTask3 task = new MetadataTask3(listener);
			            	currentTask = task;
				            final String url = item.getUri();
				            task.execute(new String[]{url});
			            }
	        		}
        		}
        		else if (mainHandler != null) {
        			// Without a pending item, an error toast runnable is posted.
        			mainHandler.post(new TrackInfoErrorToast24(this));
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
                // When the activity comes back from stop with an expandable playlist, an EXPANDED
                // status re-runs the expansion and a SAVED status reloads the saved file with the
                // 24-hour limit; other statuses do nothing.
                if (playlistExpandable) {
                    ActivityHooks.onRestart();
                	PlaylistStatus status = Radio89497_PlaylistManager.readStatus(this);
                	if (status == PlaylistStatus.EXPANDED) {
                		expandPlaylist();
                	}
                	else if (status == PlaylistStatus.SAVED) {
                        requestPlaylistLoad(86400000L);
                	}
                }
    }

    /**
     * The list state is only stored here and applied in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            // Applied once, then cleared so a later resume keeps the user's scroll.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityHooks.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the list state, the pending track info item, lastBadHtml, the dialog fields and the
     * flags under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (pendingTrackItem != null) {
        	outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is refreshed only while the dialog is showing; otherwise the
        // key is left out and onCreate reads 0.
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
     * Binds the services, registers the three receivers and refreshes the playing state; each step
     * checks its flag or null field, so a repeated start adds nothing twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlaybackMode(this);
        
        // The bind intent carries the START action and PLAYER_TYPE 3, the same player type the
        // play button sends.
        if (!serviceConnected && !serviceBindRequested){
            serviceBindRequested = true;
            Intent intent = new Intent("com.mivorio.dev260045.app448077.audio.action.START",
            		null,
                    this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 3);
            bindService(intent,
                    audioConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (!cacheServiceBound) {
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver listens only for its own actions with the default category; onStop
        // unregisters it and sets it to null.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev260045.app448077.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio89497$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev260045.app448077.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio89497$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio89497$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // After registering, the screen is brought up to date and the blinker restarted if this
        // playlist is paused, because the receivers were unregistered while stopped and got no
        // broadcasts then.
        updateNowPlaying();
        if (audioService != null && isPlayingPlaylist() &&
                audioService.getState() == PlaybackState.Paused) {
            if (timeBlinker != null) {
                timeBlinker.start();
            }
        }
    }
    
    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the sync task, stops the blinker, unbinds, unregisters and drops cached
     * views.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable){
            if (!Radio89497_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
        }
        
        if (cacheSyncTask != null) {
        	cacheSyncTask.cancel(true);
        	cacheSyncTask = null;
        }

        if (timeBlinker != null) {
            timeBlinker.stop();
        }

        // Both flags are reset so the next onStart binds again.
        if (serviceConnected){
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBindRequested = false;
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
        // Dropping cached views makes the next lookup fetch them again, and the spinner is
        // removed.
        trackTitleView = null;
        seekBar = null;
        hideProgress();

    ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;

    }
    
}
