/*
 * Reacts to results broadcast by Radio89435_PlaylistManager. On a loaded or expanded playlist it
 * takes the manager's current playlist, applies the default repeat mode and the stored playlist
 * mode, hands it to the audio service and rebinds the list. A failed load falls back to expansion.
 * The expanded and expansion-error cases hide the refresh spinner.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89435$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio89435 activity;

	public Radio89435$PlaylistManagerReceiver(Radio89435 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is worked out before the activity's playlist is replaced. It is true when the
			// service has no playlist or holds one that is the same as the old activity playlist,
			// so the service only adopts the new list when it was idle or already on this
			// playlist.
			boolean startingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode mode = Radio89435.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio89435_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);

				// syncServicePlaylist copies the service's current track and playback state onto
				// the new playlist before the list adapter receives it.
				Radio89435.syncServicePlaylist(activity, activity.playlist);

				Radio89435.showPlaylist(activity, activity.getListView());

				// Only the load branch saves here; expansion requests are sent with
				// SAVE_AFTER_EXPANDING set.
				activity.savePlaylist();

				if (startingPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

				Radio89435.hasSeekBar();
				Radio89435.hasTimeDisplay();
				activity.refreshNowPlaying();

				boolean isPlayingThisPlaylist = activity.audioService != null && activity.isPlayingThisPlaylist();
				// A paused player gets the blinking time display straight away, as in onStart.
				if (isPlayingThisPlaylist && activity.audioService.getState() == PlaybackState.Paused)
				{
					Radio89435.startTimeBlink(activity);
				}
				Radio89435.supportsCaching();
			}
		}
		else if ("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// When no saved playlist could be loaded, the playlist is built again by expanding it
			// from the resource arrays.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// This is the same handover as the load branch, but without saving and without
			// refreshing the now-playing display.
			boolean startingPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode mode = Radio89435.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio89435_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);

				Radio89435.syncServicePlaylist(activity, activity.playlist);

				Radio89435.showPlaylist(activity, activity.getListView());

				if (startingPlaylist)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}

				Radio89435.supportsCaching();
			}
			// The spinner is hidden whether or not the manager returned a playlist.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev260045.app448077.Radio89435.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				// valueOf throws on a STATUS string that names no PlaylistStatus; only
				// ERROR_EXPANDING changes the screen, by stopping the refresh spinner.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
				switch (status)
				{
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
