package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the playback controls from AudioService broadcasts. Each broadcast is ignored unless the
 * service is playing this activity's playlist.
 */
public class Radio89507AudioServiceReceiver extends BroadcastReceiver {
	final Radio89507 activity;
	
	public Radio89507AudioServiceReceiver(Radio89507 context) {
		activity = context;
	}
	
	
	public void onReceive(Context context, Intent in) {
		String action = in.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = in.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
				in.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
				// valueOf throws on a missing or unknown state name.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
					// Preparing stops the repeating task, makes the time visible and resets the
					// progress to 0:00.
					case Preparing:
					if (activity.audioService != null) {
					    activity.setTrackTitle(activity.audioService.getNowPlayingText());
			    		}
			    		activity.updatePlayPauseButtons(true);

			    		if (activity.repeatingTask != null) {
			    			if (activity.timeCurrent != null) {
			    				activity.repeatingTask.stop();
				    			activity.timeCurrent.setVisibility(View.VISIBLE);
			    			}
			    		}
			    		if (activity.seekBar != null) {
			    			activity.seekBar.setProgress(0);
			    		}
			    		activity.setTimeText("0:00");
					break;
					
					case Stopped:
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.repeatingTask != null) {
			    			if (activity.timeCurrent != null) {
			    				activity.repeatingTask.stop();
				    			activity.timeCurrent.setVisibility(View.VISIBLE);
			    			}
			    		}
						// The title is cleared on stop, unless it already shows the "no track"
						// text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
					break;
					
					case Playing:
						activity.refreshPlaybackView();
						activity.updatePlayPauseButtons(true);
						if (activity.repeatingTask != null) {
			    			if (activity.timeCurrent != null) {
			    				activity.repeatingTask.stop();
				    			activity.timeCurrent.setVisibility(View.VISIBLE);
			    			}
			    		}
					break;
					
					// Pausing starts the repeating task, which the other states stop.
					case Paused:
						activity.updatePlayPauseButtons(false);
			    		if (activity.repeatingTask != null) {
		    				activity.repeatingTask.start();
			    		}
					break;
				}
				
				// The cache states follow the player's new state.
				if (activity.cacheSyncTask != null) {
					activity.cacheSyncTask.cancel(true);
				}
				activity.cacheSyncTask = new Radio89507CacheSyncTask(activity);
				activity.cacheSyncTask.execute();
				// The list is redrawn after every state change so the row highlight follows.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int pos = in.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setTimeText(TimeFormatter.format(pos));
				} else {
					int pos = in.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(pos));
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String s = in.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
				// Empty text becomes "no track". While the service is stopped, any other text is
				// replaced by an empty title, unless the title already shows "no track".
				if (s == null || s.length() == 0) {
					s = activity.getString(R.string.no_track);
				} else if (   (activity.audioService != null)
						   && (activity.audioService.getState() == PlaybackState.Stopped)
						   && (activity.statusText != null)
						   && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					s = "";
				}
				activity.setTrackTitle(s);
				
			} else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
				String message = in.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
