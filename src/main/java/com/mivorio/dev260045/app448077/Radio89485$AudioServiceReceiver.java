/*
 * Turns playback broadcasts from the audio service into changes on the Radio89485 screen: the play
 * and pause buttons, the time text and its blinking, the seek bar, the track title and the list
 * rows. Each broadcast is dropped unless the activity's playlist is the one the service holds. A
 * state change arrives as the name of a PlaybackState constant and picks one branch of the switch.
 * A position change goes both to the seek bar and, formatted, to the time text. The activity
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Receives notifications from the AudioService. */
public class Radio89485$AudioServiceReceiver extends BroadcastReceiver {
   /**
    * The screen whose views and service reference every branch reads and changes; it is set once,
    * in the constructor.
    */
   final Radio89485 activity;

 public Radio89485$AudioServiceReceiver
  (Radio89485 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
     String action = intent.getAction();

     // Broadcasts for another playlist change nothing here, and neither does any broadcast that
     // arrives before the service reference is set.
     if (activity.isPlayingThisPlaylist()) {
        if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
           String stateText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
           intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
           // valueOf needs the exact constant name, so a missing or unknown STATE extra throws
           // here instead of reaching the default branch.
           PlaybackState state = PlaybackState.valueOf(stateText);
           switch (state) {
           // Preparing resets the seek bar and the time to 0:00 before any position arrives, and
           // shows pause, since playback is about to start.
           case Preparing:
              if (activity.audioService != null) {
                 activity.setTrackTitle(activity.audioService.getNowPlayingText());
              }
              activity.updatePlayPauseButtons(true);
              activity.stopTimeBlink();

              if (activity.seekBar != null) {
                 activity.seekBar.setProgress(0);
              }

              activity.setTimeText("0:00");
              break;

           // Stopped clears the progress and shows play.
           case Stopped:
              activity.resetProgress();
              activity.updatePlayPauseButtons(false);
              activity.stopTimeBlink();

              // The title is cleared only when it holds something other than the no-track text, so
              // that placeholder stays visible after a stop.
              if (activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                 activity.setTrackTitle("");
              }
              break;

           case Playing:
              Radio89485.hasSeekBar();
              Radio89485.showsCurrentTime();
              activity.updateNowPlaying();
              activity.updatePlayPauseButtons(true);
              activity.stopTimeBlink();
              break;

           // Paused shows play and starts the blinking time display, which Preparing, Stopped and
           // Playing each stop again.
           case Paused:
              activity.updatePlayPauseButtons(false);
              activity.startTimeBlink();
              break;

           default:
              break;
           }
           // The rows are redrawn after every state change, whichever branch ran.
           BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
           if (adapter != null) {
              adapter.notifyDataSetChanged();
           }

        } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
           // With a seek bar, the raw position is its progress and the same value, formatted, is
           // the time text; without one, only the text changes.
           if (activity.seekBar != null) {
              int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
              activity.seekBar.setProgress(position);
              activity.setTimeText(TimeFormatter.format(position));
           } else {
              Radio89485.showsCurrentTime();
              int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
              activity.setTimeText(TimeFormatter.format(position));
           }
        } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
           Radio89485.showsTrackTitle();
           String nowPlayingText = intent
                 .getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");

           // A missing or empty text shows the no-track string. A non-empty text is blanked while
           // the service is stopped and the current title is not that string, so a stopped player
           // shows an empty title instead of the new one.
           if (nowPlayingText == null || nowPlayingText.length() == 0) {
              nowPlayingText = activity.getString(R.string.no_track);
           } else {
              if (activity.audioService != null
                    && activity.audioService.getState() == PlaybackState.Stopped
                    && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                 nowPlayingText = "";
              }
           }

           activity.setTrackTitle(nowPlayingText);

        } else if (!"com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)
              && "com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
           // Only ERROR reaches this branch. Its message replaces the title, and a null message
           // leaves the title as it was; TRACK_CHANGED has no effect.
           String message = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
           if (message != null) {
              activity.setTrackTitle(message);
           }
        }
     }
  }
}
