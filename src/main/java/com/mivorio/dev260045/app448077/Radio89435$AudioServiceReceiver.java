/*
 * Turns the audio service's playback broadcasts into updates of the Radio89435 screen. A broadcast
 * is acted on only while the service holds the activity's own playlist, and then its action string
 * picks a branch. A state change redraws the play/pause buttons, the time text and the blink,
 * restarts the cache sync task and refreshes the list rows. A position change moves the seek bar
 * and time text, and the text and error broadcasts set the title line.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio89435$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio89435 activity;

	public Radio89435$AudioServiceReceiver(Radio89435 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// isPlayingThisPlaylist is false when the service is unbound, the activity has no
		// playlist, or the service holds a different one, so broadcasts about other playlists
		// leave this screen untouched.
		if (activity.isPlayingThisPlaylist())
		{
			if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action))
			{
				String stateText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
				// PlaybackState.valueOf throws if the STATE extra is missing or names no constant,
				// so the sender must supply a valid state name.
				switch (PlaybackState.valueOf(stateText))
				{
				case Playing:
					Radio89435.hasSeekBar();
					Radio89435.hasTimeDisplay();
					activity.refreshNowPlaying();
					Radio89435.showPlayPauseState(activity, true);
					Radio89435.stopTimeBlink(activity);
					break;
				// Preparing puts the seek bar and time back to zero, so a new track does not show
				// the previous track's position.
				case Preparing:
					if (activity.audioService != null)
						activity.setTitleText(activity.audioService.getNowPlayingText());
					Radio89435.showPlayPauseState(activity, true);
					Radio89435.stopTimeBlink(activity);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					Radio89435.showTime(activity, "0:00");
					break;
				case Paused:
					Radio89435.showPlayPauseState(activity, false);
					Radio89435.startTimeBlink(activity);
					break;
				case Stopped:
					Radio89435.resetProgress(activity);
					Radio89435.showPlayPauseState(activity, false);
					Radio89435.stopTimeBlink(activity);
					// On stop the title is cleared unless it already shows the no_track text, so
					// that placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTitleText("");
					break;
				default:
					break;
				}

				// The cache states follow the player's new state.
				if (activity.syncTask != null)
					activity.syncTask.cancel(true);
				// The old sync task is asked to stop before a fresh one is created and run for the
				// new state.
				activity.syncTask = new CacheSyncTask3(activity);
				activity.syncTask.execute();
				// Notifying the adapter redraws the rows, so their per-track display follows the
				// new playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action))
			{
				// Without a seek bar only the time text moves; a missing SEEK_POSITION extra reads
				// as 0 and shows as the start time.
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Radio89435.showTime(activity, Radio89435.formatPosition(position));
				}
				else
				{
					Radio89435.hasTimeDisplay();
					int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
					Radio89435.showTime(activity, Radio89435.formatPosition(position));
				}
			}
			else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Radio89435.showsNowPlayingText();
				String text = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to no_track. Otherwise, while the service is
				// stopped and the title shows something other than no_track, the text becomes
				// empty, so a stopped player keeps a blank title.
				if (text == null || text.length() == 0)
					text = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					text = "";
				activity.setTitleText(text);
			}
			else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action))
			{
				// A missing ERROR_MESSAGE extra leaves the current title as it is.
				String text = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
				if (text != null)
					activity.setTitleText(text);
			}
		}
	}
}
