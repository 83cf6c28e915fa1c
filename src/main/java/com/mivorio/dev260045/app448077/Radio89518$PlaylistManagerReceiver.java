/*
 * Reacts to playlist manager broadcasts for the activity passed to its constructor. When a load or
 * expansion finishes, it takes the manager's static current playlist and gives it the default
 * repeat mode and the activity's shuffle mode. It then installs that playlist as the activity's
 * playlist, applies it to the audio service and the list, and also hands it to the service when
 * the service had no playlist or the old one. A not-loaded result starts an expansion, and a
 * finished expansion or an expansion error hides the refresh spinner.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** A BroadcastReceiver for messages from the playlist manager. */
public class Radio89518$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio89518	radio;

	public Radio89518$PlaylistManagerReceiver(Radio89518 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Check if it's playing from the old playlist.
			boolean replace = false;
			// replace is decided before radio.playlist is overwritten, because isSamePlaylist has
			// to compare the service's playlist with the old playlist.
			if (radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
							|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
				replace = true;
			}

			// The repeat mode is reset to the default while the shuffle mode comes from
			// getPlaylistMode, so the modes stored in the loaded playlist are replaced.
			RepeatMode previousRepeatMode = Radio89518.getDefaultRepeatMode();
			PlaylistMode previousShuffleMode = radio.getPlaylistMode();
			Playlist currentPlaylist = Radio89518_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				radio.playlist = currentPlaylist;
				radio.playlist.setRepeatMode(previousRepeatMode);
				radio.playlist.setPlaylistMode(previousShuffleMode);
				radio.applyPlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				// Only the load path saves here; expandPlaylist already asks the manager to save
				// after expanding.
				radio.savePlaylist();
				if (replace) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				Radio89518.isSeekingSupported();
				Radio89518.isPositionDisplayed();
				radio.updatePlaybackUi();
				// A paused track from this playlist gets the progress ticker running again, as
				// onStart does.
				if (radio.audioService != null
						&& radio.isPlayingFromPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					radio.startProgressTicker();
				}
				Radio89518.isCachingSupported();
			}
		} else if ("com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Check if it's playing from the old playlist.
			boolean replace = false;
			if (radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
							|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist))) {
				replace = true;
			}

			RepeatMode previousRepeatMode = Radio89518.getDefaultRepeatMode();
			PlaylistMode previousShuffleMode = radio.getPlaylistMode();
			Playlist currentPlaylist = Radio89518_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				radio.playlist = currentPlaylist;
				radio.playlist.setRepeatMode(previousRepeatMode);
				radio.playlist.setPlaylistMode(previousShuffleMode);
				radio.applyPlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				if (replace) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				Radio89518.isCachingSupported();
			}
			
			// Runs even when the manager has no current playlist, so the spinner started by
			// expandPlaylist is cleared in every case.
			radio.hideRefreshProgress();
		} else if (!"com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev260045.app448077.Radio89518.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
