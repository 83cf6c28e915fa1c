package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Event receiver for service events.
 * 
 * This class gets events from the audio service.
 */
public class Radio89534$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Receives audio service broadcasts for the activity it was built with.
	 */
	final Radio89534 radio;
	
	public Radio89534$AudioServiceReceiver(Radio89534 radio) {
		super();
		
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Every broadcast is ignored unless the service holds a list compatible with the
		// activity's playlist.
		String action = intent.getAction();

		// See if the service is playing this playlist
		if (radio.isPlayingPlaylist()) {
			// Determine the message type
			if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
				// Get the player state
				String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
				
				intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
				// Parse the state intent
				PlaybackState state = PlaybackState.valueOf(stateName);
				
				BaseAdapter adapter;
				// stateName must be a PlaybackState constant name; valueOf throws for a null or
				// unknown name.
				switch (state) {
				case Playing:
					// Update the title and position
					radio.refreshPlaybackUi();
					radio.updatePlayPauseButtons(true);
					
					// Stop the background ticker
					if (radio.positionTicker != null && radio.currentTimeView != null) {
						radio.positionTicker.stop();				
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					break;
				case Preparing:
					// Set the title
					if (radio.service != null)
						radio.setTrackTitle(radio.service.getNowPlayingText());

					// Make sure that we're displaying the pause button and that the play button isn't visible
					radio.updatePlayPauseButtons(true);
					
					if (radio.positionTicker != null && radio.currentTimeView != null) {
						radio.positionTicker.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					// Move the seek bar to zero
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);

					// Set the current time to zero
					radio.setCurrentTime("0:00");
						
					break;
				// Paused is the only state that starts positionTicker; Playing, Preparing and
				// Stopped stop it and keep the time visible.
				case Paused:
					// Make sure that the play button is visible and that the pause button isn't
					radio.updatePlayPauseButtons(false);

					if (radio.positionTicker != null) 
						radio.positionTicker.start();
					
					break;
				case Stopped:
					// Clear the seek position
					if (radio.seekBar == null)
						radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);

					// Clear the current time
					radio.setCurrentTime("0:00");
					
					// Make sure that the play button is visible and that the pause button isn't
					radio.updatePlayPauseButtons(false);
					
					if (radio.positionTicker != null && radio.currentTimeView != null) {
						radio.positionTicker.stop();
						radio.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					// Clear the title unless it already says that nothing is playing
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					
					break;
				default:
					break;
				}
				
				// The cache states follow the player's new state.
				if (radio.cacheSyncTask != null) {
					radio.cacheSyncTask.cancel(true);
				}
				radio.cacheSyncTask = new CacheSyncTask89534(radio);
				radio.cacheSyncTask.execute();
				// The rows are redrawn after every state change so each row shows the current
				// state.
				adapter = (BaseAdapter)radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A missing SEEK_POSITION counts as 0. The same value drives both the seek bar
					// and the time text.
					final int seekPosition = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setCurrentTime(TimeFormatter.format(seekPosition));
				} else
					radio.setCurrentTime(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0)));
			} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
				// Empty text shows the no_track placeholder. While the service is stopped, real
				// text is blanked unless the title already shows the placeholder.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = radio.getString(R.string.no_track);
				} else if (radio.service != null && radio.service.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
					nowPlaying = "";
				}
					
				radio.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do on a track change
			} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}

}
