/*
 * Updates the Radio89524 screen from audio service broadcasts about playback state, position,
 * now-playing text and errors. Nothing changes unless the activity's playlist is the one the
 * service holds. Radio89524.onStart registers an instance for these five actions and onStop
 * unregisters it, so updates reach the views only while the activity is started. Each state change
 * also restarts the cache refresh task and redraws the list rows.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Listen for play state changes
 */
public class Radio89524$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch reads and writes; it is fixed at
     * construction.
     */
    final Radio89524 radio;
    
    public Radio89524$AudioServiceReceiver(Radio89524 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // Broadcasts about another playlist are ignored, so a service playing something else never
        // touches this screen's controls, title or position.
        if (radio.isPlaylistActive()) {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra(
                        "com.mivorio.dev260045.app448077.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that matches no PlaybackState
                // constant, and NullPointerException when the state extra is missing.
                switch (PlaybackState.valueOf(stateString)) {
                // Preparing: the pause control shows and the position display resets to zero. The
                // title is read from the service when it is bound.
                case Preparing:
                    if (radio.audioService != null) {
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }
                    Radio89524.setPlayingControls(radio, true);
                    Radio89524.stopPositionTicker(radio);
                    
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
                    Radio89524.setCurrentTime(radio, "0:00");
                    break;
                    
                // Stopped: the position resets and the play control shows. The title is blanked
                // unless it already shows the no-track string, so that placeholder survives a
                // stop.
                case Stopped:
                    Radio89524.resetPosition(radio);
                    Radio89524.setPlayingControls(radio, false);
                    Radio89524.stopPositionTicker(radio);
                    
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setTrackTitle("");
                    }
                    break;
                    
                // Playing: updateNowPlaying sets the time and posts progressUpdater once a second
                // while the service plays. Stopping the ticker also forces the time view visible,
                // so a paused blink cannot leave it hidden.
                case Playing:
                    Radio89524.hasSeekBar();
                    Radio89524.showsCurrentTime();
                    radio.updateNowPlaying();
                    Radio89524.setPlayingControls(radio, true);
                    Radio89524.stopPositionTicker(radio);
                    break;
                    
                // Paused: the play control returns, and the ticker starts; its field comment says
                // it blinks the time text while paused.
                case Paused:
                    Radio89524.setPlayingControls(radio, false);
                    // Make sure the progress bar is running
                    Radio89524.startPositionTicker(radio);
                    break;

                default:
                    break;
                }

                // The cache states follow the player's new state.
                if (radio.cacheSyncTask != null) {
                    radio.cacheSyncTask.cancel(true);
                }
                // Any earlier refresh task is cancelled first, so only the newest one is held in
                // cacheSyncTask; onStop cancels whatever is left.
                radio.cacheSyncTask = new CacheRefreshTask23(radio);
                radio.cacheSyncTask.execute();
                // Rows are redrawn so they match the new state; a missing adapter is skipped.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar, both the bar and the time text follow the reported position;
                // without one only the text does. A missing extra counts as position 0.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    Radio89524.setCurrentTime(radio, Radio89524.formatTime(position));
                } else {
                    Radio89524.showsCurrentTime();
                    int position = intent.getIntExtra(
                            "com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    Radio89524.setCurrentTime(radio, Radio89524.formatTime(position));
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio89524.showsNowPlayingText();
                String messageText = intent.getStringExtra(
                        "com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A real text is blanked when
                // the service is stopped and the title does not already show no-track, matching
                // the Stopped case.
                if (messageText == null || messageText.length() == 0) {
                    messageText = radio.getString(R.string.no_track);
                } else if (radio.audioService != null
                        && radio.audioService.getState() == PlaybackState.Stopped
                        && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    messageText = "";
                }
                radio.setTrackTitle(messageText);
            } else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a broadcast without one leaves the title as
                // it was.
                String message = intent.getStringExtra(
                        "com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
