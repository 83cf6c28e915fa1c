/*
 * Turns the audio service's broadcasts into updates on the activity's play and pause buttons, time
 * text, seek bar, track title and list rows. It reads and writes the activity's package-visible
 * fields directly, and each view it touches is guarded for null. The activity registers it in
 * onStart and unregisters it in onStop. State changes choose the control layout by PlaybackState.
 * Position, now-playing and error broadcasts only change the time or the title.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Ignores every broadcast unless the bound service is playing this activity's playlist.
 */
public class Radio89476$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose fields and methods every branch updates.
	 */
	final Radio89476 activity;

	public Radio89476$AudioServiceReceiver(Radio89476 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
				intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
				// valueOf throws if the state extra is missing or does not name a PlaybackState.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Playing:
					{
						// refreshNowPlaying reloads the title and time. While the service is
						// playing it also schedules the one-second progress update.
						activity.refreshNowPlaying();
						activity.updatePlayPauseVisibility(true);
						// The blinker is stopped only when the time view exists. The view is then
						// forced visible.
						if (activity.timeBlinker != null) {
							if (activity.timeCurrentView != null) {
								activity.timeBlinker.stop();
								activity.timeCurrentView.setVisibility(View.VISIBLE);
							}
						}
					}
					break;
				// Paused starts timeBlinker. Playing, Stopped and Preparing stop it and force
				// the time view visible.
				case Paused:
					activity.updatePlayPauseVisibility(false);
					if (activity.timeBlinker != null) {
						activity.timeBlinker.start();
					}
					break;
				case Stopped:
					// The seek bar is looked up again here because onStop clears progressBar. The
					// Preparing branch does not look it up, so there a missing bar skips the
					// reset.
					if (activity.progressBar == null) {
						activity.progressBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					// The time text returns to the start together with the seek bar.
					activity.setTimeText("0:00");
					activity.updatePlayPauseVisibility(false);
					if (activity.timeBlinker != null) {
						if (activity.timeCurrentView != null) {
							activity.timeBlinker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					// Clears the title after a stop unless it already shows the no_track
					// placeholder.
					if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						// The title comes from the service's own now-playing text, and is left
						// unchanged when the service is not bound.
						String trackTitle = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(trackTitle);
					}
					activity.updatePlayPauseVisibility(true);
					if (activity.timeBlinker != null) {
						if (activity.timeCurrentView != null) {
							activity.timeBlinker.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if (activity.progressBar != null) {
						activity.progressBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				default:
					break;
				}
				// The list is redrawn after every state change so row indicators follow playback.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.progressBar != null) {
					// A missing position extra defaults to 0, which shows the start of the track.
					int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					// Without a seek bar, only the time text follows the position.
					int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
				// Null or empty text shows the no_track placeholder instead of a blank title.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					activity.setTrackTitle(activity.getString(R.string.no_track));
				}
				else {
					// With no bound service the state cannot be checked, so the text is shown as
					// received.
					if (activity.audioService != null) {
						PlaybackState state = activity.audioService.getState();
						// While stopped, new text blanks the title unless the title shows
						// no_track.
						if (state == PlaybackState.Stopped) {
							if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
								nowPlaying = "";
							}
						}
					}
					activity.setTrackTitle(nowPlaying);
				}
			}
			else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title in place.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
