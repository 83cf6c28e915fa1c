/*
 * Updates the owning Radio89501 screen from playback-service broadcasts: the play and pause
 * buttons, seek bar, elapsed-time text, blinking time view and track title. Every broadcast is
 * ignored unless the activity's playlist is the one the service holds, as reported by
 * isPlayingHere. A state change also replaces the cache sync task and redraws the list adapter, so
 * the rows follow the new player state. The receiver reads and writes the activity's
 * package-private fields directly. The activity registers it in onStart and unregisters it in
 * onStop, so it only acts while those fields are set up.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Broadcast receiver for playback service events
 */
public class Radio89501$AudioServiceReceiver extends BroadcastReceiver {

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Public Variables
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    final Radio89501 radio;

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Constructor
    //
    //////////////////////////////////////////////////////////////////////////////////////////////
    public Radio89501$AudioServiceReceiver(Radio89501 radio) {
        super();
        // Holds the activity that created this receiver; every branch of onReceive reads or writes
        // its fields, such as seekBar, timeBlinker and statusText, without copying them.
        this.radio = radio;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Public Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onReceive(Context context, Intent intent) {
        // Each comparison puts the literal on the left of equals, so an intent with a null action
        // simply matches no branch.
        String action = intent.getAction();
        // If the updated playlist is the current playlist then update the UI
        // based on the service state change
        if (radio.isPlayingHere()) {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                // Change the ui state based on the service's new state
                String state = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the exact name of a PlaybackState constant, because
                // Enum.valueOf throws for a null or unknown name; a valid state with no case here
                // falls to default and changes nothing.
                switch (PlaybackState.valueOf(state)) {
                    // Preparing shows the pause button at once: updatePlayPauseButtons(true) hides
                    // play only when isPlayingHere is true, which the outer check has already
                    // confirmed. It also resets the seek bar and time to zero for the new track.
                    case Preparing:
                        // The now-playing text is read only while the service is bound; otherwise
                        // the title keeps its last value.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updatePlayPauseButtons(true);

                        // The blinker is stopped and the time view forced visible only when both
                        // exist, so the elapsed time shows steadily whatever visibility it was
                        // left in.
                        if (radio.timeBlinker != null) {
                            if (radio.currentTimeView != null) {
                                radio.timeBlinker.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    // Besides the title and time, refreshPlayerState posts timeUpdater to run
                    // after 1000 ms while the service reports isPlaying.
                    case Playing:
                        // Update the display info
                        radio.refreshPlayerState();

                        radio.updatePlayPauseButtons(true);

                        if (radio.timeBlinker != null) {
                            if (radio.currentTimeView != null) {
                                radio.timeBlinker.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case Paused:
                        // Just update the buttons
                        radio.updatePlayPauseButtons(false);

                        // A paused player makes the elapsed time blink until a later Preparing,
                        // Playing or Stopped broadcast stops the blinker.
                        if (radio.timeBlinker != null) {
                            radio.timeBlinker.start();
                        }
                        break;

                    case Stopped:
                        // The activity clears seekBar in onStop, so it is looked up again here
                        // before being reset; if the layout has no R.id.seekbar it stays null and
                        // only the time text is reset.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");

                        radio.updatePlayPauseButtons(false);

                        if (radio.timeBlinker != null) {
                            if (radio.currentTimeView != null) {
                                radio.timeBlinker.stop();
                                radio.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // The title is blanked only when it holds real text; a null statusText or
                        // the no_track placeholder is left alone, so the placeholder survives a
                        // stop.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            // Clear the status text when playing stops
                            radio.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // The cache states follow the player's new state.
                if (radio.cacheSyncTask != null) {
                    radio.cacheSyncTask.cancel(true);
                }
                // A task is never reused: any pending one is cancelled and a new one is created
                // and started, so radio.cacheSyncTask always refers to the newest task, which the
                // activity's onStop cancels.
                radio.cacheSyncTask = new CacheSyncTaskB3(radio);
                radio.cacheSyncTask.execute();

                // Refresh the list so it shows the new state
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    // Redrawing the rows lets each list item reflect the player's new state.
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // SEEK_POSITION defaults to 0 when missing, and the same value feeds both the
                    // seek bar and TimeFormatter.format, so the bar and the text stay in step.
                    int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    // Without a seek bar, only the time text follows the position.
                    int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }

            } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                // A missing or empty now-playing text is replaced by the no_track placeholder.
                if (title == null || title.length() == 0) {
                    title = radio.getString(R.string.no_track);
                } else {
                    if (radio.audioService != null) {
                        PlaybackState playbackState = radio.audioService.getState();
                        // Example: the service is Stopped, statusText holds an old title, and the
                        // broadcast carries a track name, so the title is blanked instead. If
                        // statusText is null or already the placeholder, the new text is shown.
                        if (playbackState == PlaybackState.Stopped && radio.statusText != null &&
                                !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            // Clear the status text while playing is stopped
                            title = "";
                        }
                    }
                }
                radio.setTrackTitle(title);

            } else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing for now...

            } else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
                // Show an error status message
                String message = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                // An error broadcast without an ERROR_MESSAGE extra leaves the title unchanged.
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
