/*
 * Updates the activity's controls from the audio service's broadcasts, but only while that service
 * holds the activity's own playlist. A state change sets the play and pause buttons, the blinking
 * time and the title. It then restarts the cache sync task and redraws the list. Position,
 * now-playing-text and error broadcasts update the time or title text, and track changes are
 * ignored. The receiver reads and writes the activity's fields directly, and that works because
 * receivers registered with registerReceiver run onReceive on the main thread by default.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89459$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views, fields and service every branch works on.
	 */
	final Radio89459 radio;
	
	public Radio89459$AudioServiceReceiver(Radio89459 radio) {
		super();
		this.radio =radio;
	}
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Every broadcast is skipped when no service is bound or when the service holds a different
    // playlist.
    if (!this.radio.isPlayingThisPlaylist())
      return;
    if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action))
    {
      String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
      intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
      // valueOf throws when the state extra is missing or is not a PlaybackState name.
      switch (PlaybackState.valueOf(stateName))
      {
      case Paused:
        Radio89459.showPlayPause(radio, false);
        Radio89459.startBlinking(radio);
        break;
      case Preparing:
        if (radio.audioService != null)
        {
        	radio.setTrackTitle(radio.audioService.getNowPlayingText());
        }
        Radio89459.showPlayPause(radio, true);
        Radio89459.stopBlinking(radio);
        if (radio.seekBar != null)
          radio.seekBar.setProgress(0);
        Radio89459.showTime(radio, "0:00");
        break;
      case Playing:
        Radio89459.isArtworkEnabled();
        Radio89459.isProgressEnabled();
        radio.updateNowPlaying();
        Radio89459.showPlayPause(radio, true);
        Radio89459.stopBlinking(radio);
        break;
      case Stopped:
        Radio89459.resetProgress(radio);
        Radio89459.showPlayPause(radio, false);
        Radio89459.stopBlinking(radio);
        // Clears the title, but leaves the no_track text in place.
        if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
          radio.setTrackTitle("");
        break;
      default:
        break;
      }
      // The cache states follow the player's new state.
      if (radio.cacheSyncTask != null) {
        // Cancelling the previous task first keeps only one sync task running at a time.
        radio.cacheSyncTask.cancel(true);
      }
      radio.cacheSyncTask = new CacheSyncTask89459(radio);
      radio.cacheSyncTask.execute();
      BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
      // The rows are redrawn from the adapter after every state change.
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
      return;
    }
    if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action))
    {
      // With a seek bar, both the bar and the time follow the position; without one, only the time
      // text changes.
      if (radio.seekBar != null)
      {
        int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
        radio.seekBar.setProgress(position);
        Radio89459.showTime(radio, Radio89459.formatTime(position));
        return;
      }
      Radio89459.isProgressEnabled();
      int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
      Radio89459.showTime(radio, Radio89459.formatTime(position));
      return;
    }
    if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
    {
      Radio89459.isNowPlayingEnabled();
      String nowPlaying = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
      // A null or empty text becomes no_track. "Song" arriving while the service is stopped, and
      // the title is not no_track, becomes "". If the title is already no_track, "Song" is shown.
      if ((nowPlaying != null) && (nowPlaying.length() != 0))
      {
        if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped) && (radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
          nowPlaying = "";
      }
      else
      {
        nowPlaying = radio.getString(R.string.no_track);
      }
      radio.setTrackTitle(nowPlaying);
      return;
    }
    if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action))
    {
      return;
    }
    if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action))
    {
      // A broadcast without a message leaves the title unchanged.
      String errMsg = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
      if (errMsg != null)
    	  radio.setTrackTitle(errMsg);
      return;
    }
  }
}
