/*
 * Turns audio-service broadcasts into updates of the Radio89507 screen, but only while the service
 * plays the activity's playlist. State changes set the title, buttons, time text, seek bar and
 * blinking time display, then restart the cache sync task and redraw the list. Position,
 * now-playing text and error broadcasts update the time or title through the activity's setters.
 * The activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89507AudioServiceReceiver extends BroadcastReceiver {
	final Radio89507 activity;
	
	public Radio89507AudioServiceReceiver(Radio89507 activity) {
		this.activity = activity;
	}
	
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist are dropped.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
				intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
				// A missing or unknown state name makes valueOf throw.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
					// Preparing shows the service's title and the pause button ahead of playback,
					// and resets the seek bar and the time to 0:00.
					case Preparing:
					if (activity.audioService != null) {
					    activity.setTrackTitle(activity.audioService.getNowPlayingText());
			    		}
			    		activity.updatePlayPauseButtons(true);

			    		if (activity.timeBlinker != null) {
			    			if (activity.timeCurrent != null) {
			    				activity.timeBlinker.stop();
				    			activity.timeCurrent.setVisibility(View.VISIBLE);
			    			}
			    		}
			    		if (activity.seekBar != null) {
			    			activity.seekBar.setProgress(0);
			    		}
			    		activity.setTimeText("0:00");
					break;
					
					case Stopped:
						// Stopped fetches the seek bar on demand, resets the time and buttons, and
						// blanks the title unless it already reads no_track.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.timeBlinker != null) {
			    			if (activity.timeCurrent != null) {
			    				activity.timeBlinker.stop();
				    			activity.timeCurrent.setVisibility(View.VISIBLE);
			    			}
			    		}
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					break;
					
					case Playing:
						activity.refreshPlaybackView();
						activity.updatePlayPauseButtons(true);
						if (activity.timeBlinker != null) {
			    			if (activity.timeCurrent != null) {
			    				activity.timeBlinker.stop();
				    			activity.timeCurrent.setVisibility(View.VISIBLE);
			    			}
			    		}
					break;
					
					// Paused shows the play button and starts blinking the time.
					case Paused:
						activity.updatePlayPauseButtons(false);
			    		if (activity.timeBlinker != null) {
		    				activity.timeBlinker.start();
			    		}
					break;
				}
				
				// The cache states follow the player's new state.
				if (activity.cacheSyncTask != null) {
					activity.cacheSyncTask.cancel(true);
				}
				// Any previous sync task was cancelled just above, so a new one replaces it.
				activity.cacheSyncTask = new Radio89507CacheSyncTask(activity);
				activity.cacheSyncTask.execute();
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The seek position drives the seek bar when it is present, and the time text
					// in both branches.
					int pos = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setTimeText(TimeFormatter.format(pos));
				} else {
					int pos = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(pos));
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. While the service is stopped, any other title is
				// blanked instead, unless the title already reads no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (   (activity.audioService != null)
						   && (activity.audioService.getState() == PlaybackState.Stopped)
						   && (activity.statusText != null)
						   && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
				
			} else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
				// A non-null error message replaces the title.
				String message = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
