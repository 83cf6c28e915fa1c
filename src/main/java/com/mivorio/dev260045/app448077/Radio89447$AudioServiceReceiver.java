/*
 * Turns AudioService broadcasts into updates of the owning Radio89447's controls, but only while
 * the activity's playlist is the one the service holds. A state change sets the play/pause
 * buttons, the paused-time blink, the seek bar and the time text. It then replaces the activity's
 * cacheSyncTask and refreshes the list adapter so the rows show the new state. Now-playing text,
 * position and error broadcasts rewrite only the title or the elapsed time. The activity registers
 * it in onStart and unregisters it in onStop, so onReceive runs on the main thread while the
 * activity's views exist.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Used to subscribe to broadcasts from the AudioService.
 */
public class Radio89447$AudioServiceReceiver extends BroadcastReceiver {
	final Radio89447 activity;

	public Radio89447$AudioServiceReceiver(Radio89447 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isActive = activity.isPlayingThisPlaylist();
		// Broadcasts that arrive while the service holds some other playlist, or while no service
		// is bound, are dropped without any change.
		if (isActive) {
			boolean isStateChange = "com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action);
			boolean isNowPlayingTextChanged = "com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action);
			boolean isPositionChanged = "com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action);
			boolean isTrackChanged = "com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action);
			boolean isError = "com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action);
			if (isStateChange) {
				String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
				intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
				// PlaybackState.valueOf throws if the STATE extra is missing or names no constant,
				// so the service has to send an exact enum name.
				PlaybackState playbackState = PlaybackState.valueOf(stateName);

				switch (playbackState) {
				case Preparing: {
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Preparing shows the pause button at once and resets the seek bar to 0 and
					// the time to "0:00" before any position broadcast arrives.
					Radio89447.setPlayPauseButtons(activity, true);
					Radio89447.stopProgressBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Radio89447.updateTimeText(activity, "0:00");
					break;
				}

				case Stopped: {
					Radio89447.resetSeekBar(activity);
					Radio89447.setPlayPauseButtons(activity, false);
					Radio89447.stopProgressBlink(activity);
					// The title is blanked on stop unless it already shows the no_track
					// placeholder, so that placeholder is kept.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				}

				case Playing: {
					Radio89447.hasAlbumArt();
					Radio89447.showsElapsedTime();
					activity.updateNowPlaying();
					Radio89447.setPlayPauseButtons(activity, true);
					Radio89447.stopProgressBlink(activity);
					break;
				}

				case Paused: {
					Radio89447.setPlayPauseButtons(activity, false);
					// Blink the elapsed time while paused
					Radio89447.startProgressBlink(activity);
					break;
				}

				default:
					break;
				}

				// The cache states follow the player's new state.
				if (activity.cacheSyncTask != null) {
					// The previous sync task is cancelled before it is replaced, so each state
					// change leaves only one CacheRefreshTask22 running.
					activity.cacheSyncTask.cancel(true);
				}
				activity.cacheSyncTask = new CacheRefreshTask22(activity);
				activity.cacheSyncTask.execute();
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if (isNowPlayingTextChanged) {
				Radio89447.showsNowPlayingText();
				String value = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no_track placeholder. A real text received
				// while the service is stopped blanks the title, unless the title already shows
				// that placeholder.
				if (value == null || value.length() == 0) {
					value = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					value = "";
				}
				activity.setTrackTitle(value);
			}
			else if (isPositionChanged) {
				// seekBar is null after onStop clears it; in that case only the time text is
				// updated from SEEK_POSITION, which defaults to 0.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Radio89447.updateTimeText(activity, Radio89447.formatTime(position));
				}
				else {
					Radio89447.showsElapsedTime();
					int position = intent.getIntExtra(
							"com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					Radio89447.updateTimeText(activity, Radio89447.formatTime(position));
				}
			}
			else if (isTrackChanged) {
				// Nothing to update for a track change
			}
			else if (isError) {
				// Indicate to the user that there is an error
				String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
