/*
 * Installs playlists produced by the Radio89456_PlaylistManager service into the activity. LOADED
 * and EXPANDED both take the manager's current playlist, force repeat OFF, apply the saved
 * playlist mode, sync it to the audio service and redraw the list. LOADED also saves it and
 * refreshes the now-playing display. NOT_LOADED falls back to expanding from resources, whose
 * result comes back later as EXPANDED or ERROR. EXPANDED always ends the refresh progress
 * indicator, and ERROR ends it only for the ERROR_EXPANDING status.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89456$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio89456 radio;

	public Radio89456$PlaylistManagerReceiver(Radio89456 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Computed before playlist is replaced, so it compares the service's list with the old
			// one; a service with no list also counts as the same.
			boolean isSameAsActivity = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService
							.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			// A null result leaves the old playlist in place and skips the rest of this branch.
			Playlist newPlaylist = Radio89456_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(mode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				radio.savePlaylist();
				// Only a service that was on the old list gets the new one explicitly;
				// syncServicePlaylist above may already have handed it over.
				if (isSameAsActivity) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
				radio.updateNowPlaying();
				if (radio.audioService != null && radio.isPlayingCurrentPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					radio.startTimeBlink();
				}
			}
		} else if ("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// The stored list could not be loaded, so it is rebuilt from resources; expandPlaylist
			// shows progress until EXPANDED or ERROR arrives.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean isSameAsActivity = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null || radio.audioService
							.getPlaylist().isSamePlaylist(radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = radio.getPlaylistMode();
			Playlist newPlaylist = Radio89456_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(mode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshList(radio.getListView());
				if (isSameAsActivity) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
				}
			}
			// Runs even when no playlist came back, so the indicator does not stay on after an
			// expand finishes.
			radio.hideProgressAction();
		} else if ("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {

		} else if ("com.mivorio.dev260045.app448077.Radio89456.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusName = intent
					.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws if the STATUS extra names no PlaylistStatus constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
