/*
 * Turns player broadcasts into updates on the list activity's screen. onReceive acts only while
 * the activity's playlist is the one the audio service holds, as judged by isPlayingPlaylist, and
 * drops every broadcast otherwise. A state change sets the title, the play and pause buttons, the
 * seek bar and the blinking time, then restarts the cache sync task and redraws the list;
 * position, now-playing text and error broadcasts each touch one or two views. It reads and writes
 * the activity's package-private fields directly, such as seekBar, statusText and cacheSyncTask.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver to process state changes
 */
public class Radio89531$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields are updated; set once in the constructor.
     */
    final Radio89531 activity;

    public Radio89531$AudioServiceReceiver(Radio89531 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // Broadcasts about a playlist other than this activity's are ignored, so these controls do
        // not mirror a player that this list is not driving.
        if (activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);

                // Enum valueOf throws IllegalArgumentException for a name that is not a
                // PlaybackState constant and NullPointerException when the STATE extra is absent,
                // so senders must put a constant name there.
                switch (PlaybackState.valueOf(stateName)) {
                    // Preparing shows the new track's title from the service, switches to the
                    // pause button, stops any blink and resets the seek bar and time to zero
                    // before playback starts.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayPauseButtons(true);

                        activity.stopBlinking();

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setTimeText("0:00");
                        break;
                    // Playing goes through updateNowPlaying, which also posts the one-second time
                    // updater while the service reports it is playing.
                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);

                        activity.stopBlinking();
                        break;
                    // Paused shows the play button and starts the blinking time display.
                    case Paused:
                        activity.updatePlayPauseButtons(false);

                        activity.startBlinking();
                        break;
                    // Stopped resets progress to 0:00 and clears the title, except when the title
                    // is the no-track text, which is left in place.
                    case Stopped:
                        activity.resetProgress();

                        activity.updatePlayPauseButtons(false);

                        activity.stopBlinking();

                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // The cache states follow the player's new state.
                if (activity.cacheSyncTask != null) {
                    // The previous sync is cancelled and a new task is created for each state
                    // change instead of reusing the old one.
                    activity.cacheSyncTask.cancel(true);
                }
                activity.cacheSyncTask = new CacheSyncTaskB(activity);
                activity.cacheSyncTask.execute();
                // Redrawing the adapter lets each row show the new playing state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra, 0 when missing, always sets the time text; the seek bar
                // is moved as well only when the activity still holds it.
                if (activity.seekBar != null) {
                    final int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);

                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else {
                    final int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);

                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");

                // A null or empty text becomes the no-track string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // With the service stopped, a real text is blanked unless the title already
                    // shows no-track, matching what the Stopped state does.
                    if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }

                activity.setTrackTitle(nowPlayingText);
            } else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
                // track changes need no handling here
            } else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title untouched.
                final String errorMsg = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");

                if (errorMsg != null) {
                    activity.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
