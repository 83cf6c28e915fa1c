/*
 * Reacts to broadcasts from Radio89522_PlaylistManager, which hands its result over through the
 * static getCurrentPlaylist rather than the intent. After a load or an expansion the returned
 * playlist replaces the activity's, is given repeat OFF and the current playlist mode, is passed
 * to the audio service and shown in the list. A load that finds nothing falls back to
 * expandPlaylist. Expansion and an ERROR_EXPANDING status both hide the progress action that
 * expandPlaylist showed.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89522$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio89522 activity;
	
	public Radio89522$PlaylistManagerReceiver(Radio89522 activity) {
		this.activity = activity; 
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
            
        if ("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Computed before activity.playlist is replaced: the service is updated only if it has
        	// no playlist or still holds the old one, so a different playlist the service is
        	// playing is left alone.
        	boolean syncAudioService = (activity.audioService != null &&
        		(activity.audioService.getPlaylist() == null ||
        		activity.audioService.getPlaylist().isSamePlaylist(
        				activity.playlist)));
        	
        	// A loaded playlist always starts with repeat OFF, while the playlist mode comes from
        	// getPlaylistMode, which prefers the saved preference.
        	RepeatMode repeatMode = RepeatMode.OFF;
        	PlaylistMode playlistMode = activity.getPlaylistMode();
        	Playlist playlist = Radio89522_PlaylistManager.getCurrentPlaylist();
        	// A null current playlist leaves the activity's playlist and list untouched.
        	if (playlist != null) {
        		activity.playlist = playlist;
        		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlaylistMode(playlistMode);
        		activity.syncServicePlaylist(activity.playlist);
        		activity.refreshList(activity.getListView());
				// Only the loaded case writes the playlist back here; expandPlaylist already asks
				// the manager to save through SAVE_AFTER_EXPANDING.
				activity.savePlaylist();
				if (syncAudioService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
        		activity.refreshPlaybackUi();
        		// A paused service restarts the progress ticker, as onStart does.
        		if (activity.audioService != null && activity.isPlayingFromPlaylist() &&
        				activity.audioService.getState() == PlaybackState.Paused) {
        			if (activity.progressTicker != null) {
        				activity.progressTicker.start();
        			}
        		}
        	}
        } else if ("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// With nothing saved to load, the playlist is rebuilt from the resource arrays and the
        	// progress action is shown.
        	activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean syncAudioService = (activity.audioService != null &&
        		(activity.audioService.getPlaylist() == null ||
        		activity.audioService.getPlaylist().isSamePlaylist(
        				activity.playlist)));
        	RepeatMode repeatMode = RepeatMode.OFF;
        	PlaylistMode playlistMode = activity.getPlaylistMode();
        	Playlist playlist = Radio89522_PlaylistManager.getCurrentPlaylist();
        	if (playlist != null) {
        		activity.playlist = playlist;
        		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlaylistMode(playlistMode);
        		activity.syncServicePlaylist(activity.playlist);
        		activity.refreshList(activity.getListView());
				if (syncAudioService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.updatePlaylist();
				}
        	}
        	// Runs even when no playlist came back, so the progress action is hidden after every
        	// expansion broadcast.
        	activity.hideProgressAction();
        } else if ("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	// Currently nothing to do here
        } else if ("com.mivorio.dev260045.app448077.Radio89522.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String status = intent
        		.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
        	if (status != null) {
        		// valueOf throws for a STATUS text that isn't a PlaylistStatus name; statuses
        		// other than ERROR_EXPANDING are ignored.
        		PlaylistStatus ps =
        			PlaylistStatus.valueOf(status);
        		switch (ps) {
        		case ERROR_EXPANDING:
        			activity.hideProgressAction();
        			break;
        		default:
        			break;
        		}
        		
        	}
        }
	}
};
