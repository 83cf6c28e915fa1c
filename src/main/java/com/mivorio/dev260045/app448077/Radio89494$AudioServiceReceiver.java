/*
 * Turns the audio service's broadcasts into updates of the activity's controls. State changes set
 * the play and pause buttons, the time text, the seek bar, the time blink and the title. Position
 * changes move the seek bar and the time, and title and error broadcasts set the title text. Every
 * broadcast is dropped while the activity's playlist is not the one the service holds. It works on
 * the activity's package-private fields and static helpers directly, and ends each state change by
 * redrawing the list rows.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89494$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio89494 activity;
  
	public Radio89494$AudioServiceReceiver(Radio89494 activity)
	{
	  this.activity = activity;
	}
  
	@Override
	public void onReceive(Context context, Intent intent)
	{
	  String action = intent.getAction();
	  // isPlayingPlaylist is false while the service is unbound or the activity has no playlist,
	  // so broadcasts that arrive before both exist are dropped as well.
	  if (!this.activity.isPlayingPlaylist()) {
		return;
	  }
	  if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) 
	  {
		String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
		intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
		// The state extra must be the name of a PlaybackState constant; valueOf throws on a null
		// or unknown name.
		PlaybackState state = PlaybackState.valueOf(stateName);
	    switch (state) {
		// A track is starting: show its title, show pause, end any blink and put the progress back
		// to zero.
		case Preparing:
	        if (this.activity.audioService != null) {
	        	this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
	        }
	        Radio89494.setPlayPauseButtons(this.activity, true);
	        if (this.activity.timeBlinker != null && this.activity.currentTimeView != null) {
	            this.activity.timeBlinker.stop();
	            this.activity.currentTimeView.setVisibility(View.VISIBLE);
	        }
	        if (this.activity.seekBar != null) {
	            this.activity.seekBar.setProgress(0);
	        }
	        Radio89494.showTimeText(this.activity, "0:00");
	        break;
	      case Playing:
	        Radio89494.showsSeekBar();
	        Radio89494.showsCurrentTime();
	        this.activity.updateNowPlaying();
	        Radio89494.setPlayPauseButtons(this.activity, true);
	        if ((this.activity.timeBlinker != null) && (this.activity.currentTimeView != null)) {
	          this.activity.timeBlinker.stop();
	          this.activity.currentTimeView.setVisibility(View.VISIBLE);
	        }
	        break;
	      case Stopped:
	          // onStop clears the seek bar field, so it is looked up again here before being
	          // reset.
	          if (this.activity.seekBar == null) {
	              this.activity.seekBar = ((SeekBar)this.activity.findViewById(R.id.seekbar));
	            }
	            if (this.activity.seekBar != null) {
	              this.activity.seekBar.setProgress(0);
	            }
	            Radio89494.showTimeText(this.activity, "0:00");
	        Radio89494.setPlayPauseButtons(this.activity, false);
	        if ((this.activity.timeBlinker != null) && (this.activity.currentTimeView != null)) {
	          this.activity.timeBlinker.stop();
	          this.activity.currentTimeView.setVisibility(View.VISIBLE);
	        }
	        // Clears whatever title is shown, unless it is already the no-track text, which stays
	        // on screen.
	        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
	          this.activity.setTrackTitle("");
	        }
	        break;
	      case Paused:
	          Radio89494.setPlayPauseButtons(this.activity, false);
		        if (this.activity.timeBlinker != null) {
		          // While paused, the timeBlinker blinks the current time. The other states stop it
		          // and leave the time visible.
		          this.activity.timeBlinker.start();
		        }
	        break;
	      default:
	        break;
	      }
	    // Redraws the rows after every state broadcast, whatever the state was.
	    BaseAdapter adapter = (BaseAdapter)Radio89494$AudioServiceReceiver.this.activity.getListAdapter();
	    if (adapter != null) {
	      adapter.notifyDataSetChanged();
	    }
	  } else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
	    // With no seek bar only the time text follows the position.
	    if (this.activity.seekBar != null) {
	      int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
	      this.activity.seekBar.setProgress(position);
	      Radio89494.showTimeText(this.activity, TimeFormatter.format(position));
	    } else {
	      Radio89494.showsCurrentTime();
	      int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
	      Radio89494.showTimeText(this.activity, TimeFormatter.format(position));
	    }
	  } else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    Radio89494.showsNowPlayingText();
	    String title = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
	    // An empty or missing title becomes the no-track text. A real title is replaced by an
	    // empty one while the service is stopped and something other than the no-track text is
	    // showing, the same clearing the Stopped case does.
	    if ((title == null) || (title.length() == 0)) {
	      title = this.activity.getString(R.string.no_track);
	    } else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
	        title = "";
	      }
	    this.activity.setTrackTitle(title);
	  } else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
	  } else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
	    String message = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
	    // A broadcast without a message leaves the title as it was.
	    if (message != null) {
	      this.activity.setTrackTitle(message);
	    }
	  }
	}
}
