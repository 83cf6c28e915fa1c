package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the controls from player broadcasts. Every action is ignored unless the service is
 * playing this screen's playlist, so playback of another list leaves these controls alone.
 */
public class Radio89438$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Radio89438 owner;
  
  public Radio89438$AudioServiceReceiver(Radio89438 paramRadio89438)
  {
    this.owner = paramRadio89438;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    String str1 = paramIntent.getAction();
    if (this.owner.isPlayingThisPlaylist())
    {
      if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(str1))
      {
        String str2 = paramIntent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
        paramIntent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
        // valueOf throws for a missing or unknown state name, so the STATE extra must always hold
        // a PlaybackState name.
        switch (PlaybackState.valueOf(str2))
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
          this.owner.setTimeText("0:00");
          break;
        case Stopped: 
          this.owner.resetProgress();
          this.owner.updatePlayPauseButtons(false);
          this.owner.stopProgressBlink();
          // Stopped blanks the title unless it already shows the no_track text.
          if ((this.owner.statusText != null) && (!this.owner.statusText.equals(this.owner.getString(R.string.no_track)))) {
            this.owner.setTrackTitle("");
          }
          break;
        case Playing: 
          this.owner.updateNowPlaying();
          this.owner.updatePlayPauseButtons(true);
          this.owner.stopProgressBlink();
          break;
        case Paused: 
          this.owner.updatePlayPauseButtons(false);
          this.owner.startProgressBlink();
          break;
        default: 
          break;
        }
        // The cache states follow the player's new state.
        if (this.owner.fetchTask != null) {
          this.owner.fetchTask.cancel(true);
        }
        this.owner.fetchTask = new CacheSyncTaskAlt(this.owner);
        this.owner.fetchTask.execute();
        // Rows are redrawn after every state change so they show the new state.
        BaseAdapter localBaseAdapter = (BaseAdapter)this.owner.getListAdapter();
        if (localBaseAdapter != null) {
          localBaseAdapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(str1))
      {
        int i = paramIntent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
        if (this.owner.seekBar != null)
        {
          this.owner.seekBar.setProgress(i);
          this.owner.setTimeText(TimeFormatter.format(i));
        }
        else
        {
          this.owner.setTimeText(TimeFormatter.format(i));
        }
      }
      else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(str1))
      {
        String str3 = paramIntent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
        if ((str3 == null) || (str3.length() == 0)) {
          // Empty text shows no_track. Non-empty text arriving while stopped is blanked unless the
          // title already reads no_track.
          str3 = this.owner.getString(R.string.no_track);
        }
        else if ((this.owner.audioService != null) && (this.owner.audioService.getState() == PlaybackState.Stopped) && (this.owner.statusText != null) && (!this.owner.statusText.equals(this.owner.getString(R.string.no_track)))) {
          str3 = "";
        }
        this.owner.setTrackTitle(str3);
      }
      else if (!"com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(str1)
          && "com.mivorio.dev260045.app448077.broadcast.ERROR".equals(str1))
      {
        String str4 = paramIntent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
        if (str4 != null) {
          this.owner.setTrackTitle(str4);
        }
      }
    }
  }
}
