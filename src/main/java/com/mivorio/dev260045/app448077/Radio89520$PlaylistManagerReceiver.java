/*
 * Applies the playlist manager's results to the activity. Loaded and expanded broadcasts take the
 * playlist the manager holds in its static current slot, carry over the repeat and shuffle modes,
 * and hand the playlist to the audio service and the list. A load also saves the playlist and
 * refreshes the now-playing line. A failed load falls back to expanding, and an expanding error
 * hides the refresh spinner.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89520$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio89520 radio;

	public Radio89520$PlaylistManagerReceiver(Radio89520 audioList) {
		this.radio = audioList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist is replaced. It is true when the service is bound and
			// either has no playlist or holds the activity's old one, so the service is switched
			// to the new copy only when it was not busy with another playlist.
			boolean newList = radio.audioService != null 
					&& (radio.audioService.getPlaylist() == null 
					|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
			// Both modes are read before the assignment below because getPlaylistMode takes the
			// mode from the old playlist; getRepeatMode always answers OFF.
			RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist expandedPlaylist = Radio89520_PlaylistManager.getCurrentPlaylist();
			// A null result leaves the current playlist and list untouched.
			if (expandedPlaylist != null) {
				radio.playlist = expandedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);

				radio.setupListView(radio.getListView());
				radio.savePlaylist();
        		if (newList) {
	        		if (radio.audioService != null) {
			        	radio.audioService.setPlaylist(radio.playlist);
                    	radio.audioService.updatePlaylist();
	        		}
	        	}

        		radio.supportsArtwork();
        		radio.showsPosition();
				radio.updateNowPlaying();
		        // Restarts the blinking helper when the service is paused on this playlist, as
		        // onStart does.
		        if (radio.audioService != null && radio.isPlayingPlaylist()) {
					if (radio.audioService.getState() == PlaybackState.Paused) {
            			if (radio.progressHelper != null) {
            				radio.progressHelper.start();
    					}
					}
		        }
		        radio.usesAudioCache();
            }
		}
        else if ("com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// try to expand after failed load
        	radio.expandPlaylist();
        }
        else if ("com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        boolean newList = radio.audioService != null 
	        		&& (radio.audioService.getPlaylist() == null 
	        		|| radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
	        RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist expandedPlaylist = Radio89520_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				radio.playlist = expandedPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);

				// Unlike a load, no save is started here, because expandPlaylist already asked the
				// manager to save after expanding.
				radio.setupListView(radio.getListView());

        		if (newList) {
	        		if (radio.audioService != null) {
			        	radio.audioService.setPlaylist(radio.playlist);
                    	radio.audioService.updatePlaylist();
	        		}
	        	}
        		radio.usesAudioCache();
			}
			// The spinner is hidden even when no playlist came back.
			radio.hideProgress();
   		}
        else if ("com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev260045.app448077.Radio89520.PlaylistManager.broadcast.ERROR".equals(action)) {
        	// Only ERROR_EXPANDING has an effect. The status name must match a PlaylistStatus
        	// constant or valueOf throws, and a missing extra is ignored.
        	String statusName = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
        	if (statusName != null) {
        		PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        		switch (status) {
        		case ERROR_EXPANDING:
        			radio.hideProgress();
        			break;
        		default:
        			break;
	        	}
        	}
    	}
    }

}
