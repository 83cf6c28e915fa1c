/*
 * Applies the playlist manager's broadcasts to the Radio89536 activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED both take the manager's current playlist, set repeat off, keep the activity's
 * shuffle mode, sync the list with the audio service and redraw it. Only LOADED also saves the
 * list, refreshes the now-playing display and restarts the ticker for a paused track.
 * PLAYLIST_NOT_LOADED falls back to expanding from resources, and PLAYLIST_EXPANDED and
 * ERROR_EXPANDING both hide the refresh spinner.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89536$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio89536 activity;

	public Radio89536$PlaylistManagerReceiver(Radio89536 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so it compares against the
			// old list. It is also true when the service holds no playlist yet.
			boolean playing =
					activity.audioService != null &&
							(activity.audioService.getPlaylist() == null ||
									activity.audioService.getPlaylist().
											isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;
			// This is read while the old playlist is still in place, so the user's shuffle choice
			// carries over to the loaded list.
			PlaylistMode shuffleMode = activity.getPlaylistMode();
			Playlist playlist = Radio89536_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);

				activity.syncPlaylistWithService(activity.playlist);

				activity.refreshList(activity.getListView());

				activity.savePlaylist();
				
				// The service gets the new list only if it was playing the old one (or had none),
				// so playback of another list is left alone.
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				
				activity.refreshNowPlaying();
				
				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist()) {
						if (activity.audioService.getState() ==
								PlaybackState.Paused) {
							if (activity.progressTicker != null) {
								activity.progressTicker.start();
							}
						}
					}
				}
			}
		} else if ("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved list could be used, so the list is rebuilt from the resource arrays through
			// the manager.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playing =
					activity.audioService != null &&
							(activity.audioService.getPlaylist() == null ||
									activity.audioService.getPlaylist().
											isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode shuffleMode = activity.getPlaylistMode();
			Playlist playlist = Radio89536_PlaylistManager.getCurrentPlaylist();

			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(shuffleMode);

				activity.syncPlaylistWithService(activity.playlist);

				activity.refreshList(activity.getListView());
				
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
			}

			// The spinner is hidden even when the manager has no current playlist, so the refresh
			// indicator never stays stuck.
			activity.hideRefreshSpinner();
		} else if ("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Do nothing.
		} else if ("com.mivorio.dev260045.app448077.Radio89536.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");

			if (statusString != null) {
				// Enum.valueOf throws on an unknown status name. Only ERROR_EXPANDING has a
				// branch; other statuses are ignored.
				PlaylistStatus enumStatus = PlaylistStatus.valueOf(statusString);

				switch (enumStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
				}
			}
		}
	}
}
