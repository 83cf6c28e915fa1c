/*
 * Turns playback broadcasts into updates of the activity's on-screen state: play/pause buttons,
 * seek bar, time text, blinking time view and now-playing text. It acts only while the activity
 * reports that it is playing a playlist, and it picks a branch by the intent's action string. For
 * a state change, the branch comes from the PlaybackState named in the STATE extra, and the list
 * adapter is then refreshed. It reads and writes the activity's fields directly, and the Stopped
 * case may look up and store the seek bar itself.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

class Radio89488$AudioServiceReceiver extends BroadcastReceiver {

    final Radio89488 activity;

    public Radio89488$AudioServiceReceiver(final Radio89488 caller) {
        super();
        this.activity = caller;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
    	final String action = intent.getAction();
        // Every action is ignored while no playlist is playing, so broadcasts that arrive in that
        // mode leave the screen unchanged.
        if (activity.isPlayingPlaylist()) {
        	if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
        		final String stateString =
        		    intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
        		final int playerType =
        		    intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
        		// Enum.valueOf throws if the STATE extra is missing or names no constant, so
        		// senders must put an exact PlaybackState name in it.
        		switch (PlaybackState.valueOf(stateString)) {
            		case Preparing:
            			if (activity.audioService != null) {
            				final String trackTitle =
            				    activity.audioService.getNowPlayingText();
            				activity.showNowPlaying(trackTitle);
            			}
            			activity.updatePlayPauseButtons(true);
            			// Stopping the blinker and then forcing the view visible leaves the time
            			// shown steadily; both objects must exist before either is touched.
            			if (activity.timeBlinker != null
            				&& activity.currentTimeView != null) {
            				activity
            					.timeBlinker
            					.stop();
            				activity.currentTimeView.setVisibility(View.VISIBLE);
            			}
            			if (activity.seekBar != null) {
            				activity.seekBar.setProgress(0);
            			}
            			activity.setTimeText("0:00");
            			break;
            			
            		case Stopped:
            			// The seek bar may not have been looked up yet, so it is found here;
            			// storing it in the field lets later POSITION_CHANGED broadcasts move it
            			// too.
            			if (activity.seekBar == null) {
            				activity.seekBar =
            				    (SeekBar)activity.findViewById(R.id.seekbar);
            			}
            			if (activity.seekBar != null) {
            				activity.seekBar.setProgress(0);
            			}
            			activity.setTimeText("0:00");
            			activity.updatePlayPauseButtons(false);
            			if (activity.timeBlinker != null
            				&& activity.currentTimeView != null) {
            				activity
								.timeBlinker
									.stop();
            				activity.currentTimeView.setVisibility(View.VISIBLE);
            			}
            			// The now-playing text is cleared only when statusText does not already
            			// equal the no_track string.
            			if (activity.statusText != null
            				&& !activity.statusText.equals(
            					activity.getString(R.string.no_track))) {
            				activity.showNowPlaying("");
            			}
            			break;
            			
            		case Playing:
            			activity.updateNowPlaying();
            			activity.updatePlayPauseButtons(true);
            			if (activity.timeBlinker != null
            				&& activity.currentTimeView != null) {
            				activity
        						.timeBlinker
        							.stop();
            				activity.currentTimeView.setVisibility(View.VISIBLE);
            			}
            			break;
            			
            		case Paused:
            			activity.updatePlayPauseButtons(false);
            			// Paused is the only state that starts the blinker; the Preparing, Stopped
            			// and Playing cases stop it again.
            			if (activity.timeBlinker != null) {
            				activity
            					.timeBlinker
            						.start();
            			}
            			break;

            		default:
            			break;
        		}
        		// The list is redrawn after every state change so its rows reflect the new
        		// playback state.
        		final BaseAdapter adapter =
        		    (BaseAdapter)activity.getListAdapter();
        		if (adapter != null) {
        			adapter.notifyDataSetChanged();
        		}
        	} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
        		// Both branches set the same time text; only the first moves the seek bar, which
        		// may still be null here.
        		if (activity.seekBar != null) {
        			final int position =
        			    intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
        			activity.seekBar.setProgress(position);
        			activity.setTimeText(TimeFormatter.format(position));
        		} else {
        			final int position =
            		    intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
        			final String timeText =
        			    TimeFormatter.format(position);
        			activity.setTimeText(timeText);
        		}
        	} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	String trackText =
            	    intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
            	// Missing or empty text falls back to the no_track string. Otherwise, text that
            	// arrives while the service is Stopped is blanked unless statusText already equals
            	// no_track, as in the Stopped case above.
            	if (trackText == null || trackText.length() == 0) {
            		trackText = activity.getString(R.string.no_track);
            	} else if (activity.audioService != null) {
            		final PlaybackState state =
            		    activity.audioService.getState();
            		if (state == PlaybackState.Stopped) {
    	    				if (activity.statusText != null
    	    					&& !activity.statusText.equals(
    	    					    activity.getString(R.string.no_track))) {
    	    					trackText = "";
    	    				}
    	    			}
        		}
            	activity.showNowPlaying(trackText);
        	} else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
        	} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
        		final String msg =
        		    intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
        		// An error message replaces the now-playing text; a missing message leaves the
        		// text as it was.
        		if (msg != null) {
        			activity.showNowPlaying(msg);
        		}
        	}
        }
    }
}
