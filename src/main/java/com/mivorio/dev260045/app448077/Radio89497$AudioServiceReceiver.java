/*
 * Turns AudioService broadcasts into updates of the Radio89497 screen. Nothing happens unless
 * isPlayingPlaylist is true, so broadcasts about another playlist leave the controls alone. A
 * state change updates buttons, time text, seek bar and timeBlinker, then starts a fresh
 * CacheSyncTaskA and redraws the list. Position, now-playing text and error broadcasts only touch
 * the time or the title. The receiver writes the activity's package-visible fields directly and
 * uses its static bridges showPlayingState and showTime; onStart registers it and onStop
 * unregisters it.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89497$AudioServiceReceiver extends BroadcastReceiver {
    final Radio89497 activity;

    public Radio89497$AudioServiceReceiver(Radio89497 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once per broadcast: when the service plays a different playlist, or either side
        // is null, every action below is ignored.
        boolean playing = activity.isPlayingPlaylist();
        if (playing) {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact enum name: a missing STATE extra gives null and makes
                // valueOf throw NullPointerException, and an unknown name throws
                // IllegalArgumentException.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing, Playing and Stopped all stop timeBlinker and make the time
                    // visible. Paused starts it.
                    case Preparing:
                        // Preparing shows the service's now-playing text at once and resets the
                        // seek bar and the time text to 0:00.
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Radio89497.showPlayingState(activity, true);
                        if (activity.timeBlinker != null && activity.timeCurrentView != null) {
                            activity.timeBlinker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio89497.showTime(activity, "0:00");
                        break;

                    case Stopped:
                        // onStop drops the seek bar reference, so it is looked up again here
                        // before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        Radio89497.showTime(activity, "0:00");
                        Radio89497.showPlayingState(activity, false);
                        if (activity.timeBlinker != null && activity.timeCurrentView != null) {
                            activity.timeBlinker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // On stop the title is cleared unless it already shows the no_track text,
                        // so that placeholder stays.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.updateNowPlaying();
                        Radio89497.showPlayingState(activity, true);
                        if (activity.timeBlinker != null && activity.timeCurrentView != null) {
                            activity.timeBlinker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        Radio89497.showPlayingState(activity, false);
                        if (activity.timeBlinker != null) {
                            activity.timeBlinker.start();
                        }
                        break;
                }
                // The cache states follow the player's new state.
                if (activity.cacheSyncTask != null) {
                    activity.cacheSyncTask.cancel(true);
                }
                // Canceling first means the field always holds only the newest sync task; onStop
                // cancels it and drops it.
                activity.cacheSyncTask = new CacheSyncTaskA(activity);
                activity.cacheSyncTask.execute();
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                // A missing position extra counts as 0, and the time text is updated even when
                // there is no seek bar.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    Radio89497.showTime(activity, TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    Radio89497.showTime(activity, TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes no_track. When the service is stopped and the
                // title is not already no_track, the text is blanked instead, matching the Stopped
                // case above.
                if(text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                } else if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
                                && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                }
                activity.setTrackTitle(text);
            }
            else if (!"com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
