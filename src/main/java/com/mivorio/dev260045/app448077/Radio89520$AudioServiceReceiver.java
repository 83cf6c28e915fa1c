/*
 * Copies the audio service's broadcasts onto the activity's controls, but only while the
 * activity's playlist is the one loaded in the service. A state change resets or restarts the seek
 * bar, time text, title line, play/pause buttons and the blinking helper. It then starts a new
 * cache sync task and redraws the list. Position, now-playing text and error broadcasts update
 * only the time text or the title.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89520$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor; every handler reads and writes the activity's package-private
	 * fields through it.
	 */
	final Radio89520 radio;

	public Radio89520$AudioServiceReceiver(Radio89520 audioList) {
		this.radio = audioList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while no service is bound, or while the service holds another
		// playlist, are dropped, so the controls follow only this playlist's playback; actions
		// other than the four matched below are ignored as well.
		if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                int type = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlaybackState constant, because
                // Enum.valueOf throws for a missing or unknown name.
                PlaybackState playerState = PlaybackState.valueOf(state);
                switch (playerState) {
                case Preparing:
		        	if (radio.audioService != null) {
		        		radio.setTrackTitle(radio.audioService.getNowPlayingText());
		        	}
        			radio.updatePlayPauseButtons(true);
    		        // Stopping the blinking helper started in the Paused branch and forcing the
    		        // time view visible leave the time shown steadily for the new track.
    		        if (radio.progressHelper != null && radio.currentTimeView != null) {
    		        	radio.progressHelper.stop();
    		        	radio.currentTimeView.setVisibility(View.VISIBLE);
    		        }            			
                    if (radio.seekBar != null) {
                    	// turn it to zero when we move to a new file
                    	radio.seekBar.setProgress(0);
                    }

    	        	radio.setTimeText("0:00");
                    break;
                case Stopped:
                	// onStop drops the seekBar reference, so it is looked up again by id here
                	// before it is reset.
                	if (radio.seekBar == null) {
                		radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                	}
                    if (radio.seekBar != null) {
                    	// turn it to zero when we stop
                    	radio.seekBar.setProgress(0);
                    }
    	        	radio.setTimeText("0:00");

                   	radio.updatePlayPauseButtons(false);
		        	if (radio.progressHelper != null && radio.currentTimeView != null) {
		        		radio.progressHelper.stop();
		        		radio.currentTimeView.setVisibility(View.VISIBLE);
		        	}            			

		        	// The title is blanked only when it does not already read the no_track string,
		        	// so that message survives a stop.
		        	if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
    	        		radio.setTrackTitle("");
		        	}
	    			
                    break;
                case Playing:
                	radio.supportsArtwork();
                	radio.showsPosition();
                	// Reloads the title and position from the service and, while it plays,
                	// schedules the one-second time updater.
                	radio.updateNowPlaying();
			        radio.updatePlayPauseButtons(true);
                    if (radio.progressHelper != null && radio.currentTimeView != null) {
                    	radio.progressHelper.stop();
                    	radio.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                	radio.updatePlayPauseButtons(false);

                	// let the blink helper update the now playing line here
                    if (radio.progressHelper != null) {
                    	// The blinking helper runs only while paused; each other state stops it.
                    	radio.progressHelper.start();
                    }
        	    	break;
                default:
                	break;
                }
                
                // The cache states follow the player's new state.
                if (radio.cacheSyncTask != null) {
                	// Only one sync task is kept: the old one is cancelled before a new one starts
                	// for the new state.
                	radio.cacheSyncTask.cancel(true);
                }
                radio.cacheSyncTask = new PlaylistCacheSyncTaskAlt(radio);
                radio.cacheSyncTask.execute();
                // Redraws every row so the list reflects the new player and cache state.
                BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar the position moves its thumb and sets the time text; without
                // one, only the time text changes. The same value is formatted the way
                // updateNowPlaying formats the service position.
                if (radio.seekBar != null) {
                	int mediaPosition = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                	radio.seekBar.setProgress(mediaPosition);
	    			radio.setTimeText(TimeFormatter.format(mediaPosition));
                }
                else {
                	radio.showsPosition();
                	int mediaPosition = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
	    			radio.setTimeText(TimeFormatter.format(mediaPosition));
                }
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	radio.showsNowPlayingText();
				String trackInfo = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
				// Example: while the service is Stopped and the title reads "Song A", new text
				// "Song B" blanks the title, whereas empty text shows no_track instead.
				if (trackInfo == null || trackInfo.length() == 0) {
					trackInfo = radio.getString(R.string.no_track);
				}
				else if (radio.audioService != null
						&& radio.audioService.getState() == PlaybackState.Stopped
		        		&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) { 
					trackInfo = "";
				}
        		radio.setTrackTitle(trackInfo);
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
            	String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
            	// A missing message leaves the title as it was.
            	if (errorMessage != null) {
        			radio.setTrackTitle(errorMessage);
            	}
            }
		}
	}

}
