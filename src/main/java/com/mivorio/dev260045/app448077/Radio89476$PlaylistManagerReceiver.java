/*
 * Routes playlist manager broadcasts to the activity it was built with. On a loaded or expanded
 * playlist, it takes the manager's current playlist, sets repeat to off, keeps the activity's
 * playlist mode, and refreshes the list and cache state. It hands that playlist to the audio
 * service only when the service had no playlist or was holding the same one. A failed load starts
 * expansion, and the expanded and expand-error outcomes clear the refresh progress.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio89476$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio89476 activity;

	public Radio89476$PlaylistManagerReceiver(Radio89476 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// The match is judged against the old playlist before it is replaced. A service with
			// no playlist also receives the new one.
			boolean updateService = true;
			// Computed before activity.playlist is reassigned, because the match compares the
			// service's playlist with the old one. A missing service also gives false, so the
			// later service calls never run on null.
			if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				updateService = false;
			}
			// Repeat is reset to off on every load, while the playlist mode carries over from the
			// activity.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio89476_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.updateServicePlaylist(activity.playlist);
				ListView listView = activity.getListView();
				activity.updateListAdapter(listView);
				activity.savePlaylistFile();
				// Reconnect to stream?
				if (updateService == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.refreshNowPlaying();
				// Only a paused service playing this playlist restarts the blinker; a null service
				// skips every check.
				if (activity.audioService != null) {
					if (activity.isPlayingThisPlaylist()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.timeBlinker != null) {
								activity.timeBlinker.start();
							}
						}
					}
				}
				activity.startCacheSync();
			}
		}
		else if ("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// The expanded branch and the ERROR_EXPANDING status below are the ones that hide the
			// refresh progress.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateService = true;
			if (activity.audioService == null || (activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				updateService = false;
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio89476_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.updateServicePlaylist(activity.playlist);
				ListView listView = activity.getListView();
				activity.updateListAdapter(listView);
				// Reconnect to stream?
				if (updateService == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
				activity.startCacheSync();
			}
			// Runs even when the manager returns no playlist, so the progress indicator is cleared
			// either way.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev260045.app448077.Radio89476.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
				// constant; only ERROR_EXPANDING changes anything.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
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
