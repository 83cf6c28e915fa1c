/*
 * Relays AudioService broadcasts to the owning Radio89441 screen, but only while the service plays
 * that screen's playlist; anything sent while it plays another list is dropped whole. A state
 * change sets the play and pause buttons, the paused blink, the seek bar and the title, then
 * restarts the cache refresh task and redraws the rows. Position and now-playing broadcasts update
 * the elapsed time and the title, an error shows its message as the title, and TRACK_CHANGED is
 * accepted but changes nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89441$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Radio89441 owner;
  
  public Radio89441$AudioServiceReceiver(Radio89441 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (this.owner.isPlayingPlaylist())
    {
      if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
        intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
        // The STATE extra must hold a PlaybackState name, since Enum.valueOf throws on a missing
        // or unknown one. States other than these four change no controls but still reach the
        // cache refresh below.
        switch (PlaybackState.valueOf(stateName))
        {
        case Preparing: 
          if (this.owner.audioService != null) {
            this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());
          }
          this.owner.updatePlayPauseButtons(true);
          this.owner.stopProgressBlink();
          if (this.owner.seekBar != null) {
            this.owner.seekBar.setProgress(0);
          }
          this.owner.setTimeElapsed("0:00");
          break;
        case Stopped: 
          this.owner.resetProgress();
          this.owner.updatePlayPauseButtons(false);
          this.owner.stopProgressBlink();
          // On stop the title is blanked unless it is the no-track placeholder, which stays as it
          // is.
          if ((this.owner.statusText != null) && (!this.owner.statusText.equals(this.owner.getString(R.string.no_track)))) {
            this.owner.setTrackTitle("");
          }
          break;
        case Playing: 
          this.owner.updateControls();
          this.owner.updatePlayPauseButtons(true);
          this.owner.stopProgressBlink();
          break;
        // Paused is the only state that starts the blink; each of the other handled states stops
        // it and makes the time visible again.
        case Paused: 
          this.owner.updatePlayPauseButtons(false);
          this.owner.startProgressBlink();
          break;
        default: 
          break;
        }
        // The cache states follow the player's new state.
        if (this.owner.cacheSyncTask != null) {
          // The previous refresh is cancelled first, so cacheSyncTask only ever holds the one
          // started for the newest state.
          this.owner.cacheSyncTask.cancel(true);
        }
        this.owner.cacheSyncTask = new CacheRefreshTask2(this.owner);
        this.owner.cacheSyncTask.execute();
        BaseAdapter adapter = (BaseAdapter)this.owner.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action))
      {
        int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
        if (this.owner.seekBar != null)
        {
          this.owner.seekBar.setProgress(position);
          this.owner.setTimeElapsed(TimeFormatter.format(position));
        }
        else
        {
          this.owner.setTimeElapsed(TimeFormatter.format(position));
        }
      }
      else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
        // An empty or missing text shows the no-track string. A non-empty text that arrives while
        // the service is Stopped and a real title is shown blanks the title instead. Example:
        // service Stopped, title "Song A", incoming "Song B" gives an empty title.
        if ((text == null) || (text.length() == 0)) {
          text = this.owner.getString(R.string.no_track);
        }
        else if ((this.owner.audioService != null) && (this.owner.audioService.getState() == PlaybackState.Stopped) && (this.owner.statusText != null) && (!this.owner.statusText.equals(this.owner.getString(R.string.no_track)))) {
          text = "";
        }
        this.owner.setTrackTitle(text);
      }
      else if (!"com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)
          && "com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action))
      {
        String message = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
        if (message != null) {
          this.owner.setTrackTitle(message);
        }
      }
    }
  }
}
