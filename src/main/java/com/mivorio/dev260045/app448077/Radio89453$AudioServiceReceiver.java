/*
 * Turns the audio service's broadcasts into updates of the activity's in-line player, and ignores
 * every broadcast while the activity's playlist is not the one the service holds. A state change
 * sets the play and pause buttons, the time blink, the seek bar and the title for that state. It
 * then starts a fresh cache sync task and refreshes the list so each row can redraw. Position
 * broadcasts move the seek bar and the elapsed time, text broadcasts set the title, and error
 * broadcasts show the message where the title goes. It reads and writes the activity's
 * package-visible fields directly, so it relies on receivers being delivered on the main thread.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89453$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields each broadcast updates; it is fixed at construction.
     */
    private final Radio89453 activity;
    
    public Radio89453$AudioServiceReceiver(Radio89453 activity) {
        super();
        
        this.activity = activity;
    }

    /**
     * Maps the state extra to a PlaybackState by enum constant name. A null extra, or a name that
     * matches no constant, gives null instead of letting valueOf's exception escape, and onReceive
     * treats null as a broadcast to ignore.
     */
    private static PlaybackState parseState(String stateName) {
        if (stateName == null) {
            return null;
        }
        try {
            return PlaybackState.valueOf(stateName);
        }
        catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts about another playlist are dropped, so this list's player never reflects
        // tracks that belong to a different playlist.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);

                PlaybackState updateState = parseState(stateName);
                // An unknown state returns before the cache sync restart below, so neither the
                // player nor the list changes.
                if (updateState == null) {
                    return;
                }
                switch (updateState) {
                case Stopped:
                    // Stopped: zero the seek bar and the time, show play, and leave the time
                    // steady.
                    activity.resetProgress();
                    
                    activity.updatePlayButtons(false);
                    
                    activity.stopTimeBlink();
                    
                    // Clear the track's title while stopped, unless it
                    // already shows that there is no track.
                    if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                        activity.setTrackTitle("");
                    }
                    
                    break;
                case Playing:
                    // Playing: refresh the title and time from the service and show pause.
                    // updateNowPlaying also schedules the one-second progress update.
                    activity.updateNowPlaying();
                    activity.updatePlayButtons(true);
                    
                    activity.stopTimeBlink();

                    break;
                case Preparing:
                    // Preparing: the service's now-playing text becomes the title before any
                    // position exists, and the time starts again at 0:00.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    
                    activity.updatePlayButtons(true);
                    
                    activity.stopTimeBlink();

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    
                    activity.setTimeText("0:00");
                    break;
                case Paused:
                    activity.updatePlayButtons(false);
                    
                    // Paused: the elapsed time blinks until a later state stops the blink.
                    activity.startTimeBlink();
                    
                    break;
                default:
                    break;
                }
                
                // The cache states follow the player's new state.
                if (activity.cacheSyncTask != null) {
                    // Any earlier sync task is cancelled before a new one is made, so the
                    // activity's reference always points to the most recent run; onStop cancels
                    // that one.
                    activity.cacheSyncTask.cancel(true);
                }
                activity.cacheSyncTask = new CacheSyncTask4(activity);
                activity.cacheSyncTask.execute();
                // The cast assumes the list adapter is a BaseAdapter. Notifying it makes the rows
                // redraw for the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                // With the seek bar present, the position moves both the bar and the time text;
                // without it only the text changes. A missing extra reads as position 0.
                if (activity.seekBar != null) {
                    int playerTime = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(playerTime);
                    
                    activity.setTimeText(TimeFormatter.format(playerTime));
                }
                else {
                    int playerTime = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(playerTime));
                }
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackInfo = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");

                String title = trackInfo;
                // A missing or empty text shows the no-track string. Otherwise, when the service
                // is stopped and the title isn't already that string, the title is blanked,
                // matching the Stopped case above.
                if (title == null || title.length() == 0) {
                    title = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                    title = "";
                }

                activity.setTrackTitle(title);
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
