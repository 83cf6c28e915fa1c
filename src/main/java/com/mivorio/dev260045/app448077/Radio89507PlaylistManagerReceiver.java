package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist-manager results to the activity. LOADED and EXPANDED replace the playlist,
 * NOT_LOADED expands from resources, and ERROR_EXPANDING hides the spinner.
 */
public class Radio89507PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio89507 activity;
	
	public Radio89507PlaylistManagerReceiver(Radio89507 context) {
		activity = context;
	}
	
	public void onReceive(Context context, Intent in) {
		String action = in.getAction();
		if ("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service against
			// the old playlist. A service with no playlist counts as playing it.
			boolean isPlayingPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode shuffle = activity.getPlaylistMode();
			
			Playlist newPlaylist = Radio89507_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				
				// The repeat mode is forced to OFF and the shuffle mode is taken from the
				// activity.
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(shuffle);
		    	
		    	// Sync audio service's playlist with the one we just got
				activity.syncServicePlaylist(activity.playlist);
	    	
		    	// Order: sync with the service, rebuild the list, save the file, then hand the
		    	// playlist to the service.
		    	activity.refreshList(activity.getListView());

				// Save the playlist on this activity after sync'ing it with the service
				activity.savePlaylistFile();
		    	
		    	if (isPlayingPlaylist) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.updatePlaylist();
		    	}
		    	
	    		activity.refreshPlaybackView();

	    		if (   (activity.audioService != null)
	    			&& activity.isPlayingPlaylist()
	    			&& (activity.audioService.getState() == PlaybackState.Paused)) {
	    			if (activity.repeatingTask != null) {
	    				activity.repeatingTask.start();
	    			}
	    		}
			}
		} else if ("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isPlayingPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			RepeatMode repeat = RepeatMode.OFF;
			PlaylistMode shuffle = activity.getPlaylistMode();
			
			Playlist newPlaylist = Radio89507_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(shuffle);
		    	
		    	// Sync audio service's playlist with the one we just got
				activity.syncServicePlaylist(activity.playlist);
	    	
		    	activity.refreshList(activity.getListView());

		    	if (isPlayingPlaylist) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.updatePlaylist();
		    	}
			}
			
			// The spinner is hidden even when no playlist came back.
			activity.hideProgressAction();

		} else if ("com.mivorio.dev260045.app448077.Radio89507.PlaylistManager.broadcast.ERROR".equals(action)) {
			String s = in.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
			if (s != null) {
				// valueOf throws on an unknown status name; only ERROR_EXPANDING is acted on.
				PlaylistStatus status = PlaylistStatus.valueOf(s);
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
