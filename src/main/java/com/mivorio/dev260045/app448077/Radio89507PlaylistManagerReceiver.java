/*
 * Applies playlist-manager broadcasts to Radio89507. A loaded or expanded playlist is taken from
 * the manager's static holder, given repeat off and the stored shuffle mode, then synced to the
 * audio service and shown. A load also saves the playlist again and redraws playback. A failed
 * load starts an expansion, and expansion success or an ERROR_EXPANDING status hides the refresh
 * spinner.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89507PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio89507 activity;
	
	public Radio89507PlaylistManagerReceiver(Radio89507 activity) {
		this.activity = activity;
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided before the playlist field is replaced: the service gets the new playlist
			// when it has none or held content equal to the old one.
			boolean updateService = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			Playlist newPlaylist = Radio89507_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
		    	
		    	// Sync audio service's playlist with the one we just got
				activity.syncServicePlaylist(activity.playlist);
	    	
		    	activity.refreshList(activity.getListView());

				// Save the playlist on this activity after sync'ing it with the service
				activity.savePlaylistFile();
		    	
		    	if (updateService) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.updatePlaylist();
		    	}
		    	
	    		activity.refreshPlaybackView();

	    		// A paused service on this playlist restarts the time blinker.
	    		if (   (activity.audioService != null)
	    			&& activity.isPlayingPlaylist()
	    			&& (activity.audioService.getState() == PlaybackState.Paused)) {
	    			if (activity.timeBlinker != null) {
	    				activity.timeBlinker.start();
	    			}
	    		}
			}
		} else if ("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved file, so the playlist is built by expansion instead.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateService = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			
			// Same handoff as in the load case, but nothing is saved here because expandPlaylist
			// already asked for a save after expanding.
			Playlist newPlaylist = Radio89507_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
		    	
		    	// Sync audio service's playlist with the one we just got
				activity.syncServicePlaylist(activity.playlist);
	    	
		    	activity.refreshList(activity.getListView());

		    	if (updateService) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.updatePlaylist();
		    	}
			}
			
			// The spinner is hidden even when the holder returned null.
			activity.hideProgressAction();

		} else if ("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// Other statuses leave the spinner as it is; an unknown name makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressAction();
					break;
				default:
					break;
				}
			}
		}
	}
}
