/*
 * Turns the audio service's broadcasts into screen updates on the Radio89536 activity. A state
 * change sets the play and pause buttons, the seek bar, the time text and the title; a position
 * broadcast moves the seek bar and the clock; now-playing text and error broadcasts replace the
 * title. Nothing happens unless the activity's playlist is the one the service is playing. After
 * every state change the receiver restarts the activity's cache sync task and redraws the list, so
 * the rows show the new state.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89536$AudioServiceReceiver extends BroadcastReceiver {
	final Radio89536 activity;

	public Radio89536$AudioServiceReceiver(Radio89536 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// This guard covers every action, so broadcasts about another playlist never touch this
		// screen.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
				String state =
						intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
				int playerType =
						intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);

				// Enum.valueOf throws if the STATE extra is missing or is not the name of a
				// PlaybackState constant.
				PlaybackState playbackState = PlaybackState.valueOf(state);

				switch (playbackState) {
					case Playing:
						activity.refreshNowPlaying();
						activity.updatePlayButtons(true);
						
						// Stopping the ticker that the Paused case starts, and forcing the time
						// view visible, leaves the clock shown steadily while the track plays.
						if (activity.progressTicker != null &&
								activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						break;
					case Paused:
						activity.updatePlayButtons(false);
						
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
						
						break;
					case Stopped:
						// onStop sets seekBar to null, so the view may need to be found again
						// here.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setTimeText("0:00");
						activity.updatePlayButtons(false);
						
						if (activity.progressTicker != null &&
								activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						// The title is cleared only when it is not already the "no track" text, so
						// that placeholder stays on screen.
						if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						
						break;
					// The title shows the service's now-playing text, and the seek bar and clock
					// go back to zero until the first POSITION_CHANGED broadcast arrives.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

						activity.updatePlayButtons(true);
						
						if (activity.progressTicker != null &&
								activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setTimeText("0:00");

					break;
				}

				// The cache states follow the player's new state.
				if (activity.cacheSyncTask != null) {
					activity.cacheSyncTask.cancel(true);
				}
				activity.cacheSyncTask = new AltCacheSyncTask(activity);
				activity.cacheSyncTask.execute();
				BaseAdapter adapter =
						(BaseAdapter) activity.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action)) {
				// The same SEEK_POSITION value drives both the seek bar and the formatted clock;
				// without a seek bar only the clock changes.
				if (activity.seekBar != null) {
					int currentPosition =
							intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(currentPosition);
					activity.setTimeText(TimeFormatter.format(currentPosition));
				} else {
					int currentPosition =
							intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(currentPosition));
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText =
						intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");

				// A missing or empty text falls back to the "no track" string.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else {
					// This rule matches the Stopped case above: while the service is stopped, a
					// real title is blanked instead of shown.
					if (activity.audioService != null &&
							activity.audioService.getState() ==
									PlaybackState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}

				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do.
			} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
				String error =
						intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");

				// An error broadcast without a message leaves the current title in place.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
