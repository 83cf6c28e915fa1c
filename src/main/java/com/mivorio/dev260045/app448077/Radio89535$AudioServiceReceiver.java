/*
 * Turns broadcasts from the audio playback service into updates of the playlist activity's
 * controls: play and pause buttons, seek bar, elapsed time label, track title and list rows. The
 * activity registers an instance in onStart for the state, position, now-playing text, track and
 * error actions, and unregisters it in onStop. Every branch reads and writes the activity's
 * package-private fields directly, and onReceive runs on the activity's main thread. Broadcasts
 * are ignored unless the service is playing the activity's own playlist.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89535$AudioServiceReceiver extends BroadcastReceiver {

    final Radio89535 activity;

    public Radio89535$AudioServiceReceiver(
        Radio89535 activity
    ) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked first so a service playing some other playlist cannot change this screen;
        // isPlayingPlaylist also returns false while the service is unbound or no playlist is
        // loaded.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra(
                        "com.mivorio.dev260045.app448077.extra.STATE"
                );
                intent.getIntExtra(
                        "com.mivorio.dev260045.app448077.extra.PLAYER_TYPE",
                        0
                );
                // valueOf throws when the state extra is missing or names no PlaybackState
                // constant, so the sender must always put a valid name; any other constant falls
                // to the default branch and only runs the cache sync and row redraw below.
                switch (PlaybackState.valueOf(state)) {
                    case Stopped:
                        // The seek bar is looked up here because onStop clears the cached
                        // reference; a stop rewinds both the seek bar and the time label to zero.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        // Stops the repeating timer that the Paused branch starts and makes the
                        // time label visible again; without a timeView or a timer the label is
                        // left as it is.
                        if (activity.timeView != null) {
                            if (activity.progressTimer != null) {
                                activity.progressTimer.stop();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // Clears the title after a stop unless it already shows the no-track text,
                        // which is kept; a null statusText leaves the title untouched.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Paused:
                        // Paused shows the Play button and starts the repeating timer, which the
                        // Stopped, Playing and Preparing branches and onStop stop again.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;
                    case Playing:
                        // refreshPlaybackUi redraws title, time and buttons from the service; the
                        // call after it then shows the Pause button whatever isPlaying returned.
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeView != null) {
                            if (activity.progressTimer != null) {
                                activity.progressTimer.stop();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case Preparing:
                        // While a track prepares, the title is taken from the service's
                        // now-playing text and Pause is shown before any audio starts; the seek
                        // bar and time go back to zero.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        if (activity.timeView != null) {
                            if (activity.progressTimer != null) {
                                activity.progressTimer.stop();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Default the seek position.
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        // Default the time label.
                        activity.setTimeText("0:00");

                        break;
                    default:
                        break;
                }
                // The cache states follow the player's new state.
                if (activity.cacheSyncTask != null) {
                    // Any earlier sync is asked to cancel before a new task is stored in the
                    // shared field, which onStop also cancels and clears.
                    activity.cacheSyncTask.cancel(true);
                }
                activity.cacheSyncTask = new CacheSyncTask2(activity);
                activity.cacheSyncTask.execute();
                // Redraws every row so per-track indicators follow the new state; a null adapter,
                // before refreshList has run, is skipped.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches format the same SEEK_POSITION extra, which defaults to 0 when
                // missing; only the first moves the seek bar, which is not looked up here and
                // stays unset until the Stopped branch finds it.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev260045.app448077.extra.SEEK_POSITION",
                            0
                    );

                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    // We aren't actually seeking the track but we still
                    // want to update the timestamp being shown.
                    int position = intent.getIntExtra(
                            "com.mivorio.dev260045.app448077.extra.SEEK_POSITION",
                            0
                    );
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    action
            )) {
                String nowPlaying = intent.getStringExtra(
                        "com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT"
                );
                // A missing or empty text becomes the no-track string. When the service is stopped
                // and the title shows a real track, the new text is replaced by an empty title;
                // for example a stopped service sending "Song" while the title reads "Old" leaves
                // the title blank, but "Song" is kept if the title is null or shows no-track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() == PlaybackState.Stopped) {
                    if (activity.statusText == null || activity.statusText.equals(
                            activity.getString(R.string.no_track))) {
                        // Keep the new text while no track is shown.
                    } else {
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                // A missing message keeps the current title; otherwise the error text replaces it
                // and becomes statusText.
                String errorMessage = intent.getStringExtra(
                        "com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE"
                );
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
