/*
 * Reacts to playlist manager broadcasts on behalf of the activity. A loaded or expanded playlist
 * is taken from the manager's shared current playlist, given repeat OFF and the activity's
 * playlist mode, pushed to the service and shown in the list. A failed load starts an expansion
 * instead, and an expansion error hides the progress spinner.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89429$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio89429 radio;

	public Radio89429$PlaylistManagerReceiver(Radio89429 radio) {
		this.radio = radio;
	}

	/**
	 * Returns null for a missing or unknown status name, so a bad status extra is ignored.
	 */
	private static PlaylistStatus parseStatus(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaylistStatus.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced: true when the service has no playlist or
			// holds the same playlist as the old one, in which case the service is handed the new
			// list below.
			boolean wasPlayingThis = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService
					.getPlaylist().isSamePlaylist(radio.playlist)));
			// Repeat is reset to OFF on every load, whatever the stored repeat preference says.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newList = Radio89429_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				radio.playlist = newList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				// Only this load branch saves the playlist from here; the expanded branch below
				// does not.
				radio.savePlaylist();
				if (wasPlayingThis) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				radio.updatePlaybackUi();
				// Restores the blinking time when the service is paused on this playlist.
				if (radio.audioService != null && radio.isPlayingFromService()) {
					if (radio.audioService.getState() == PlaybackState.Paused) {
						radio.startTimeBlink();
					}
				}
			}
		} else if ("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No stored playlist could be loaded, so it is rebuilt from the bundled resource
			// arrays.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean wasPlayingThis = (radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService
					.getPlaylist().isSamePlaylist(radio.playlist)));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newList = Radio89429_PlaylistManager.getCurrentPlaylist();
			if (newList != null) {
				radio.playlist = newList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.updateListAdapter(radio.getListView());
				if (wasPlayingThis) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}
			// The spinner is hidden even when the manager had no current playlist to apply.
			radio.hideProgressAction();
		} else if ("com.mivorio.dev260045.app448077.Radio89429.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent
					.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
			PlaylistStatus status = parseStatus(statusString);
			if (status != null) {
				// Only ERROR_EXPANDING clears the spinner; other error statuses leave it as it is.
				switch (status) {
				case ERROR_EXPANDING:
					radio.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
