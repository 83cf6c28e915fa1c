/*
 * Applies PlaylistManager results to the owning activity. For a loaded or expanded list it takes
 * the list from Radio89447_PlaylistManager.getCurrentPlaylist(), applies the default repeat mode
 * and the activity's current playlist mode, syncs it to the AudioService and shows it. A load also
 * saves the list, refreshes the now-playing display and resumes the paused-time blink. An
 * expansion hides the refresh spinner. A failed load starts an expansion instead, and an
 * ERROR_EXPANDING status hides the spinner.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the PlaylistManager.
 */
public class Radio89447$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio89447 activity;

	public Radio89447$PlaylistManagerReceiver(Radio89447 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isPlaylistLoaded = "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
		boolean isPlaylistNotLoaded = "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action);
		boolean isPlaylistSaved = "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action);
		boolean isPlaylistExpanded = "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action);
		boolean isError = "com.mivorio.dev260045.app448077.Radio89447.PlaylistManager.broadcast.ERROR".equals(action);
		if (isPlaylistLoaded) {
			// Only hand the new playlist to the service if it is playing this list (or nothing)
			boolean updateService = true;
			// The check runs before activity.playlist is replaced, so it compares the service's
			// list with the old one. Without a service, or when the service holds a different
			// list, nothing is pushed here; a service with no playlist counts as a match.
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}
			RepeatMode repeatMode = Radio89447.getDefaultRepeatMode();
			// The mode is read while activity.playlist is still the old list, so the old list's
			// mode carries over to the new one.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist currentPlaylist = Radio89447_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist already hands the list over when the service holds the same
				// list, and the updateService branch below repeats setPlaylist and updatePlaylist.
				Radio89447.syncServicePlaylist(activity, activity.playlist);
				Radio89447.showPlaylist(activity, activity.getListView());
				// Only a load saves the list here; an expansion was started with
				// SAVE_AFTER_EXPANDING, so the manager is asked to save it there.
				activity.savePlaylist();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				Radio89447.hasAlbumArt();
				Radio89447.showsElapsedTime();
				activity.updateNowPlaying();
				if (activity.audioService != null && activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					// The blink restarts only when this list is the one the service holds and it
					// is paused, matching what onStart does.
					Radio89447.startProgressBlink(activity);
				}
				Radio89447.usesAudioCache();
			}
		}
		else if (isPlaylistNotLoaded) {
			// Trigger playlist refresh if not loaded
			activity.expandPlaylist();
		}
		else if (isPlaylistExpanded) {
			boolean updateService = true;
			if (activity.audioService == null || activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
				updateService = false;
			}
			RepeatMode repeatMode = Radio89447.getDefaultRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist currentPlaylist = Radio89447_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio89447.syncServicePlaylist(activity, activity.playlist);
				Radio89447.showPlaylist(activity, activity.getListView());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				Radio89447.usesAudioCache();
			}

			// The spinner is hidden even when no expanded list is available.
			activity.hideRefreshProgress();
		}
		else if (!isPlaylistSaved && isError) {
			// Respond to specific errors, if required
			String status = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant; a missing
				// status is skipped by the null check.
				PlaylistStatus error = PlaylistStatus.valueOf(status);
				switch (error) {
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
