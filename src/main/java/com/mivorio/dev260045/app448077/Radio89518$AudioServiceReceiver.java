package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** A BroadcastReceiver for messages from the audio service. */
public class Radio89518$AudioServiceReceiver extends BroadcastReceiver {
	final Radio89518	radio;
	
	public Radio89518$AudioServiceReceiver(Radio89518 radio) {
		super();
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts are dropped unless the service plays this activity's playlist, so other
		// playback never changes this screen.
		String action = intent.getAction();
		
		// Ignore if not playing one of our tracks.
		if (!radio.isPlayingFromPlaylist())
			return;

		if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
			// Handle a state change.
			String stateString = intent
					.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
			int playerType = intent.getIntExtra(
					"com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);

			// valueOf throws if STATE is missing or is not a PlaybackState name.
			PlaybackState curState = PlaybackState.valueOf(stateString);

			switch (curState) {
			case Preparing:
				if (radio.audioService != null)
					radio.setTrackTitle(radio.audioService.getNowPlayingText());
				radio.updatePlayPauseButtons(true);

				// Abort any progress updates.
				radio.stopProgressTicker();

				// Set seek bar progress.
				if (radio.seekBar != null)
					radio.seekBar.setProgress(0);
				radio.setCurrentTime("0:00");
				break;

			case Playing:
				Radio89518.isSeekingSupported();
				Radio89518.isPositionDisplayed();
				radio.updatePlaybackUi();

				// Indicate that we are playing.
				radio.updatePlayPauseButtons(true);

				// Abort any progress updates.
				radio.stopProgressTicker();
				break;

			// Paused starts the ticker; every other handled state stops it.
			case Paused:
				// Indicate that we are no longer playing.
				radio.updatePlayPauseButtons(false);

				// Update the progress time.
				radio.startProgressTicker();
				break;

			case Stopped:
				radio.resetSeekBar();

				// Indicate that we are no longer playing.
				radio.updatePlayPauseButtons(false);

				// Abort any progress updates.
				radio.stopProgressTicker();

				// Clear the status text unless it shows that there is no track.
				if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
					radio.setTrackTitle("");
				break;

			default:
				break;
			}

			// The cache states follow the player's new state.
			if (radio.cacheSyncTask != null) {
				radio.cacheSyncTask.cancel(true);
			}
			radio.cacheSyncTask = new PlaylistCacheSyncTask(radio);
			radio.cacheSyncTask.execute();

			// Update the list highlighting.
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			// Runs for every state change so the list highlighting follows playback.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
			// Handle a position change.
			if (radio.seekBar != null) {
				// SEEK_POSITION defaults to 0 when missing.
				int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(position);
				radio.setCurrentTime(Radio89518.formatTime(position));
			} else {
				Radio89518.isPositionDisplayed();
				int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
				radio.setCurrentTime(Radio89518.formatTime(position));
			}
		} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			Radio89518.isNowPlayingTextDisplayed();
			// Handle a change to the now playing text.
			String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
			// Empty text shows no_track. Non-empty text is blanked while stopped, unless the title
			// already shows no_track.
			if (nowPlayingText == null || nowPlayingText.length() == 0)
				nowPlayingText = radio.getString(R.string.no_track);
			else if (radio.audioService != null
					&& radio.audioService.getState() == PlaybackState.Stopped
					&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
				// Clear the text while stopped.
				nowPlayingText = "";
			}
			radio.setTrackTitle(nowPlayingText);
		} else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do here. 
		} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
			// Handle an error
			String message = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
			if (message != null)
				radio.setTrackTitle(message);
		}
	}
}
