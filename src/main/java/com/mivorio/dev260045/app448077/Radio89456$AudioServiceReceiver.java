/*
 * Updates the Radio89456 screen from audio service broadcasts, but only while the bound service
 * holds the same playlist as the screen; other broadcasts are dropped. A state change sets the
 * play and pause buttons, the time blink, the seek bar and the title. It then restarts the cache
 * sync task and redraws the list so the rows follow the new state. Position broadcasts move the
 * seek bar and time text, now-playing broadcasts set the title, and error broadcasts show their
 * message as the title. The receiver reads and writes the activity's package-private fields
 * directly.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handle messages from the audio service
 */
public class Radio89456$AudioServiceReceiver extends BroadcastReceiver {

	final Radio89456 radio;

	public Radio89456$AudioServiceReceiver(Radio89456 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (radio.isPlayingCurrentPlaylist()) {
			if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlaybackState constant.
				switch (PlaybackState.valueOf(stateName)) {
				// Preparing resets the seek bar and time to zero and shows pause, since the new
				// track has not started yet.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService
								.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Playing:
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startTimeBlink();
					break;
				case Stopped:
					radio.resetProgress();
					radio.updatePlayPauseButtons(false);
					radio.stopTimeBlink();
					// Clears the title after a stop unless it already shows the no-track text, so
					// that message stays visible.
					if (radio.statusText != null
							&& !radio.statusText.equals(radio
									.getString(R.string.no_track))) {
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
				radio.cacheSyncTask = new CacheSyncTaskAlt2(radio);
				radio.cacheSyncTask.execute();
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
				// seekBar is null after onStop nulls it; the time text is updated either way.
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra(
							"com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String track = intent
						.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no_track string. Real text is blanked when the
				// service is stopped and the title is not already no_track, matching the Stopped
				// case above.
				if (track != null && track.length() != 0) {
					if (radio.audioService != null
							&& radio.audioService.getState() == PlaybackState.Stopped
							&& radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						track = "";
					}
				} else {
					track = radio.getString(R.string.no_track);
				}
				radio.setTrackTitle(track);
			} else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
