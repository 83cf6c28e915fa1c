/*
 * Turns the audio service's playback broadcasts into updates of the activity's track title, time
 * text, seek bar, play and pause buttons and progress animator, writing the activity's
 * package-private fields directly. Every broadcast is dropped unless the service holds the same
 * playlist as the activity, so a different list playing in the service never changes this screen.
 * A state change also replaces the activity's cache refresh task and redraws the list rows.
 * Position broadcasts carry a position that TimeFormatter turns into the time text, and
 * now-playing text falls back to the no-track string when it is empty. The activity registers this
 * receiver in onStart and unregisters it in onStop, so it only acts while the activity is started.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89432$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views, service reference and tasks this receiver reads and changes; it is
     * fixed when the receiver is constructed.
     */
    final Radio89432 activity;

    public Radio89432$AudioServiceReceiver(Radio89432 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This guard covers every action below: unless the service is bound and holds the same
        // playlist as the activity, the intent is ignored.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws NullPointerException when the STATE extra is
                // missing and IllegalArgumentException for a name that is not a constant, so the
                // sender must always supply a valid state name.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing: show the service's now-playing text and the pause button, stop
                    // the animator, and reset the seek bar and time text to zero.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayControls(true);
                        if (activity.progressAnimator != null) {
                            if (activity.currentTimeView != null) {
                                // After the animator stops, the time view is made visible, so it
                                // does not stay in whatever visibility the animator last left it.
                                activity.progressAnimator.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    // Paused: the play button shows again and the progress animator starts; it
                    // runs until a Preparing, Stopped or Playing broadcast or onStop stops it.
                    case Paused:
                        activity.updatePlayControls(false);
                        if (activity.progressAnimator != null) {
                            activity.progressAnimator.start();
                        }
                        break;
                    case Stopped:
                        // onStop clears the activity's seekBar field, so on a Stopped broadcast it
                        // is looked up again before being reset to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        // Change the progress button state
                        activity.updatePlayControls(false);
                        if (activity.progressAnimator != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressAnimator.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // A title that already shows the no-track string is left alone; any other
                        // title, such as the last track's text, is cleared to empty.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // Playing: refreshNowPlaying updates the title and time and schedules the time
                    // updater, then pause is shown and the animator is stopped.
                    case Playing:
                        activity.refreshNowPlaying();
                        activity.updatePlayControls(true);
                        if (activity.progressAnimator != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressAnimator.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }

                // The cache states follow the player's new state.
                if (activity.cacheSyncTask != null) {
                    // The earlier refresh is cancelled with interruption before the new task
                    // starts, so the field always holds the task started for the latest state.
                    activity.cacheSyncTask.cancel(true);
                }
                activity.cacheSyncTask = new CacheRefreshTask(activity);
                activity.cacheSyncTask.execute();
                // The list rows are redrawn so their display follows the new playback state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // SEEK_POSITION defaults to 0 when absent; the same value drives the seek bar
                    // and the formatted time text.
                    int pos = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Set the track text to what we just got (or the default)
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                // A null or empty text is replaced by the no-track string; a non-empty one may
                // still be cleared while the service is stopped.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    // If we're stopped and showing a non-default status, clear the text
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                // An error message, when present, replaces the track title; a missing one leaves
                // the title as it was.
                String message = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
