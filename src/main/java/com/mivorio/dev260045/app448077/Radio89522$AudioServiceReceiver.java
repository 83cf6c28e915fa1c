/*
 * Keeps the Radio89522 screen in step with broadcasts from the audio service, but only while the
 * service holds the activity's own playlist. State changes drive the play and pause buttons, the
 * progress ticker, the seek bar and the time text; each one also replaces the activity's shared
 * cacheSyncTask and redraws the list. Position, now-playing text and error broadcasts update the
 * time and title views. The receiver reaches straight into the activity's package-private fields,
 * which stay null until views are found and the service is bound, so each use is null-checked.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89522$AudioServiceReceiver extends BroadcastReceiver {
	final Radio89522 activity;
	
	public Radio89522$AudioServiceReceiver(Radio89522 activity) {
		this.activity = activity; 
	}
	
	/**
	 * Nothing here runs until onStart has registered this receiver, and onStop unregisters it, so
	 * broadcasts sent while the activity is stopped are never seen.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Broadcasts that arrive while the service plays another playlist, or before the service
		// is bound, are ignored.
		if (activity.isPlayingFromPlaylist()) {
			if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action)) {
				String stateName =
					intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
				intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so senders must always
				// supply a PlaybackState name.
				PlaybackState state =
					PlaybackState.valueOf(stateName);
				switch (state) {
				// Preparing shows the service's new title, switches to the pause button and resets
				// progress to 0:00 before any position arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// The ticker is started only on Paused; every other state stops it and forces
					// the time view back to VISIBLE.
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
				case Playing:
					activity.refreshPlaybackUi();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null &&
							activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				// Paused shows the play button and starts the ticker, which keeps running until
				// the next non-paused state or onStop.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
					break;
				case Stopped:
					// onStop clears seekBar, so the view is looked up again before it is reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)
							activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null &&
							activity.currentTimeView != null) {
						activity.progressTicker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The title is blanked only when it isn't already the no-track text, so that
					// placeholder survives a stop.
					if (activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}
				// The cache states follow the player's new state.
				if (activity.cacheSyncTask != null) {
					// The previous refresh is cancelled and replaced, so cacheSyncTask always
					// names the newest task; onStop cancels that one.
					activity.cacheSyncTask.cancel(true);
				}
				activity.cacheSyncTask = new CacheRefreshTask5(activity);
				activity.cacheSyncTask.execute();
				BaseAdapter adapter = (BaseAdapter)
					activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(
					action)) {
				// The position comes from SEEK_POSITION, defaulting to 0, and TimeFormatter turns
				// it into the time text whether or not a seek bar exists.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
						"com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(
						TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra(
						"com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.setTimeText(
						TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
					action)) {
				String text = intent.getStringExtra(
					"com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track string; while the service is stopped
				// and a real title is showing, the title is blanked instead, matching the Stopped
				// case.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null &&
						activity.audioService.getState() ==
							PlaybackState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					text = "";
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(
					action)) {
				// Nothing to do when the track changes
			} else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action)) {
				String text = intent.getStringExtra(
					"com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title unchanged.
				if (text != null) {
					activity.setTrackTitle(text);
				}
			}
		}
	}
};
