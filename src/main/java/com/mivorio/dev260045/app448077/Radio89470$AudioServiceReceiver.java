/*
 * Turns the audio service's broadcasts into updates of the activity's title, time text, seek bar
 * and play and pause buttons. Every broadcast is ignored unless isPlayingPlaylist says the service
 * holds the activity's own list, so playback of another list leaves this screen alone.
 * STATE_CHANGED picks the button, blinker and title changes for each PlaybackState and then
 * redraws the rows. POSITION_CHANGED moves the seek bar and time text, while
 * NOW_PLAYING_TEXT_CHANGED and ERROR replace the title. The receiver works directly on the
 * activity's package-private fields and methods.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89470$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and service reference every branch updates; set once by the
     * constructor.
     */
    final Radio89470 radio;

    public Radio89470$AudioServiceReceiver(Radio89470 r) {
        super();
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(radio.isPlayingPlaylist()) {
            if("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name outside PlaybackState and
                // NullPointerException when the STATE extra is missing, so the sender has to set
                // it.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch(state) {
                    // A new track is being prepared: the service's text is shown at once, the
                    // pause button appears, and the seek bar and time restart at zero.
                    case Preparing:
                        if(radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlinker();
                        if(radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        // refreshNowPlaying fills the time from the service position and, while
                        // playing, schedules the one-second ticker.
                        radio.refreshNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        radio.stopTimeBlinker();
                        break;
                    // While paused the time text blinks until a later Playing, Preparing or
                    // Stopped state stops the blinker.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
                        radio.startTimeBlinker();
                        break;
                    case Stopped:
                        radio.resetProgress();
                        radio.updatePlayPauseButtons(false);
                        radio.stopTimeBlinker();
                        // The title is cleared only when it shows something other than the
                        // no_track text, so that placeholder stays visible after a stop.
                        if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // getListAdapter returns null until updateList has set an adapter; the cast to
                // BaseAdapter reaches notifyDataSetChanged so the rows are drawn again.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is only non-null once resetProgress has looked it up; the time text is
                // set from SEEK_POSITION, default 0, in both branches.
                if(radio.seekBar != null) {
                    int pos = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(pos);
                    radio.setTimeText(TimeFormatter.format(pos));
                } else {
                    int pos = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(pos));
                }
            } else if("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no_track string.
                if(nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else {
                    // Text that arrives while the service is stopped is blanked, unless the title
                    // already shows no_track, matching the Stopped branch above.
                    if(radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
                        if(radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }
                radio.setTrackTitle(nowPlaying);
            } else if("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
            } else if("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                String error = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title as it was.
                if(error != null) {
                    radio.setTrackTitle(error);
                }
            }
        }
    }
}
