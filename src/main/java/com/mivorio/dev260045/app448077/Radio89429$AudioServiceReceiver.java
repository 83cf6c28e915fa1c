/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's buttons,
 * seek bar, time view, title and list. Each broadcast is ignored unless the activity's playlist is
 * the one the service is playing, as checked by isPlayingFromService. A state change is parsed
 * into a PlaybackState, sets the controls for that state, restarts the cache status task and
 * redraws the list. Position, now-playing text and error broadcasts each update a single view.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89429$AudioServiceReceiver extends
		BroadcastReceiver {

	final Radio89429 radio;

	public Radio89429$AudioServiceReceiver(Radio89429 radio) {
		this.radio = radio;
	}

	/**
	 * Returns null for a missing name or for one that matches no PlaybackState constant, so an
	 * unknown state is dropped instead of throwing out of onReceive.
	 */
	private static PlaybackState parseState(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaybackState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// When the service is playing another playlist, nothing below touches this activity's
		// views.
		if (radio.isPlayingFromService()) {
			if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
				String sState = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
				intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
				PlaybackState state = parseState(sState);
				// An absent or unknown state ends handling here, before the cache task restart and
				// the list redraw.
				if (state == null) {
					return;
				}
				switch (state) {
				case Playing:
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					break;
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startTimeBlink();
					break;
				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayPauseButtons(false);
					radio.stopTimeBlink();
					// After a stop the title is cleared, unless it already shows the no-track
					// text.
					if (radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				// Preparing shows the pause button and resets the seek bar and time to 0:00 before
				// any audio position arrives.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				default:
					break;
				}
				// The cache states follow the player's new state.
				if (radio.cacheSyncTask != null) {
					// A task still running from an earlier state change is cancelled before the
					// field is replaced.
					radio.cacheSyncTask.cancel(true);
				}
				radio.cacheSyncTask = new PlaylistCacheStatusTask(radio);
				radio.cacheSyncTask.execute();
				// The list is redrawn for every recognised state, including states that fall
				// through to default.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
				// Both branches show the formatted time; only the first also moves the seek bar,
				// which is null until resetSeekBar looks it up and again after onStop.
				if (radio.seekBar != null) {
					int time = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(time);
					radio.setTimeText(TimeFormatter.format(time));
				} else {
					int time = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(time));
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String title = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
				// Empty or missing text falls back to the no-track string; a real text arriving
				// while the service is stopped becomes an empty title unless the title already
				// reads no-track.
				if (title == null || title.length() == 0) {
					title = radio.getString(R.string.no_track);
				} else if (radio.audioService != null
						&& radio.audioService.getState() == PlaybackState.Stopped) {
					if (radio.statusText != null
							&& !radio.statusText.equals(radio.getString(R.string.no_track))) {
						title = "";
					}
				}
				radio.setTrackTitle(title);
			} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title unchanged.
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
