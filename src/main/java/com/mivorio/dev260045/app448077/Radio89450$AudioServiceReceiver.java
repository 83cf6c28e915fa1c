/*
 * Receives the playback service's broadcasts and mirrors them into the Radio89450 screen, but only
 * while the service is playing the activity's own playlist. State changes update the play and
 * pause buttons, the seek bar and time text, the time blink and the title, then restart the
 * activity's cache refresh task and redraw the list. Position broadcasts move the seek bar and
 * time, text broadcasts set the title, and error broadcasts show their message as the title. The
 * activity creates and registers one instance in onStart and unregisters it in onStop, so
 * onReceive runs on the main thread only while the activity is started.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89450$AudioServiceReceiver extends BroadcastReceiver {

   /**
    * Activity whose fields and helpers every broadcast updates; assigned once in the constructor.
    */
   final Radio89450 activity;
   
    /**
     * Instantiates a new audio service receiver.
     *
     * @param activity the activity
     */
    public Radio89450$AudioServiceReceiver(
         Radio89450 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio89450 activityInstance = this.activity;
        String action = intent.getAction();
        // Broadcasts arriving while the service plays a different playlist, or while the activity
        // has no playlist or no service, are ignored entirely.
        if (activityInstance.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                int type = intent.getIntExtra(
                      "com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                android.widget.BaseAdapter adapter = null;
                // The STATE extra must hold the exact name of a PlaybackState constant: valueOf
                // throws NullPointerException when the extra is missing and
                // IllegalArgumentException for an unknown name.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                    case Stopped:
                        // Stopped: the seek bar and time go back to zero, the play button shows
                        // and blinking stops.
                        Radio89450.resetProgress(activityInstance);
                        activityInstance.updatePlayPauseButtons(false);
                        Radio89450.stopTimeBlink(activityInstance);
                        // The title is cleared to an empty string unless it is unset or already
                        // the no_track text, so that message stays visible after a stop.
                        if ((activityInstance.statusText == null) ||
                           activityInstance.statusText.equals(activityInstance.getString(R.string.no_track))) {
                        } else {
                            activityInstance.setTrackTitle("");
                        }
                        break;
                    // Playing: updateNowPlaying refreshes the time and schedules position updates,
                    // and the pause button shows because isPlayingThisPlaylist already holds here.
                    case Playing:
                        activityInstance.updateNowPlaying();
                        activityInstance.updatePlayPauseButtons(true);
                        Radio89450.stopTimeBlink(activityInstance);
                        break;
                    // Paused: the play button shows and the time starts blinking until a later
                    // state stops it.
                    case Paused:
                        activityInstance.updatePlayPauseButtons(false);
                        Radio89450.startTimeBlink(activityInstance);
                        break;
                    // Preparing: the title comes from the service when it is bound, the pause
                    // button shows, and the seek bar and time are reset to zero before playback
                    // begins.
                    case Preparing:
                       if (activityInstance.audioService != null) {
                          activityInstance.setTrackTitle(
                                activityInstance.audioService.getNowPlayingText());
                       }
                       activityInstance.updatePlayPauseButtons(true);
                       Radio89450.stopTimeBlink(activityInstance);
                       if (activityInstance.seekBar != null) {
                          activityInstance.seekBar.setProgress(0);
                       }
                       activityInstance.setTimeText("0:00");
                       break;
                    default:
                        break;
                }
                // The cache states follow the player's new state.
                if (activityInstance.cacheSyncTask != null) {
                    activityInstance.cacheSyncTask.cancel(true);
                }
                activityInstance.cacheSyncTask = new CacheRefreshTask89450(activityInstance);
                activityInstance.cacheSyncTask.execute();
                adapter = (android.widget.BaseAdapter) 
                      activityInstance.getListAdapter();
                // The adapter is null before setupList has run, in which case the redraw is
                // skipped.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
               if (activityInstance.seekBar != null) {
                  int position = intent
                        .getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                  activityInstance.seekBar.setProgress(position);
                  String timeString = TimeFormatter.format(position);
                  activityInstance.setTimeText(timeString);
               } else {
                  int position = intent
                        .getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                  String timeString = TimeFormatter.format(position);
                  activityInstance.setTimeText(timeString);
               }
            } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED"
                  .equals(action)) {
               String text = intent
                     .getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                // A non-empty text is blanked when the service reports Stopped and the title shows
                // something other than no_track, matching the Stopped case above; a null or empty
                // text becomes the no_track string, so an empty extra while playing shows
                // no_track.
                if (text != null && text.length() != 0) {
                    if (activityInstance.audioService != null
                            && activityInstance.audioService.getState() == PlaybackState.Stopped
                            && activityInstance.statusText != null
                            && !activityInstance.statusText.equals(activityInstance.getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = activityInstance.getString(R.string.no_track);
                }
               activityInstance.setTrackTitle(text);
            } else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
              // Not needed
            } else if ("com.mivorio.dev260045.app448077.broadcast.ERROR"
                    .equals(action)) {
               String message = intent
                     .getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
               // The title is replaced only when the extra is present; a missing message leaves
               // the title unchanged.
               if (message != null) {
                  activityInstance.setTrackTitle(message);
               }
            }
        }
    }

}
