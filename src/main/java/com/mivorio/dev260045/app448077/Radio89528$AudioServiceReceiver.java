/*
 * Turns the audio service's broadcasts into updates of the list screen that created it. A state
 * change sets the title, the play/pause buttons, the seek bar, the elapsed time and the pause
 * blink, then restarts the cache sync task and redraws the list. A position change moves the seek
 * bar and the time label, a text change sets the title, and an error replaces the title with its
 * message. Every broadcast is dropped unless the service currently holds this screen's playlist,
 * so playback started from another screen never changes this one.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89528$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The screen whose fields and helpers every branch reads and writes; set once in the
     * constructor and never replaced.
     */
    final Radio89528 activity;

    public Radio89528$AudioServiceReceiver(Radio89528 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws IllegalArgumentException for a name with no matching
                // constant and NullPointerException when the STATE extra is missing.
                switch (PlaybackState.valueOf(stateName)) {
                    // Preparing puts the service's now-playing text in the title and shows the
                    // pause button early; the seek bar and time restart at zero for the new track.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressBlink();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressBlink();
                        // The title is cleared only when it is not already the no-track text, so
                        // that placeholder survives a stop.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.stopProgressBlink();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // Paused is the only state that starts the blink; each other state stops
                        // it.
                        this.activity.startProgressBlink();
                        break;
                    default:
                        break;
                }
                // The cache states follow the player's new state.
                if (this.activity.cacheSyncTask != null) {
                    // The previous sync is cancelled before a new one starts, so at most one task
                    // started here is running at a time.
                    this.activity.cacheSyncTask.cancel(true);
                }
                this.activity.cacheSyncTask = new Radio89528CacheSyncTask(this.activity);
                this.activity.cacheSyncTask.execute();
                // The cast needs the list adapter to be a BaseAdapter; notifyDataSetChanged makes
                // every visible row read its state again.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches set the time label from the same extra, which defaults to 0 when
                // absent; only the seek bar move needs the bar to have been found.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String statusText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                // A non-empty text is replaced with "" while the service is stopped and the title
                // is not the no-track text, matching the Stopped case above. Null or empty text
                // becomes the no-track string.
                if (statusText != null && statusText.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        statusText = "";
                    }
                } else {
                    statusText = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(statusText);
            } else if (!"com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
