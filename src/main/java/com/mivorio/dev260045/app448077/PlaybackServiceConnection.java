package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service and reconciles the local playlist with the one the service holds.
 */
final class PlaybackServiceConnection implements ServiceConnection {
	
	final Radio89535 radio;
	
	PlaybackServiceConnection(Radio89535 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceConnected = true;
		
		radio.refreshPlaybackUi();
		// If a playlist is playing but paused, track info is reloaded on reconnect.
		if( radio.audioService != null //
				&& radio.isPlayingPlaylist() //
				&& radio.audioService.getPlaybackState() == PlaybackState.Paused //We're paused
		) {
			radio.loadTrackInfo();
		}
		
		if( radio.playlist != null //
				&& radio.audioService != null //
		) {
			//Try to refresh the playlist from the service
			Playlist temp = radio.audioService.getPlaylist();
			// A compatible non-empty service playlist replaces the local one. An incompatible one
			// changes nothing.
			if( temp != null //
					&& temp.size() != 0 //
			) {
				//Found a non-empty service playlist
				if( radio.playlist.isCompatible(temp)) {
					radio.playlist = temp;
					radio.audioService.syncPlaylist();
					radio.audioService.setPlaylistListener(radio.getPlaylistListener());
					radio.getPlaylistListener();
					//Update adapter
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(temp);
					}
				}
			} else {
				// The service playlist is empty or missing, so the local one is pushed to it.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				radio.audioService.setPlaylistListener(radio.getPlaylistListener());
			}
			radio.getPlaylistListener();
			// The flag is reset first so playback toggles only once per launch.
			if(radio.firstLaunch) {
				radio.resetFirstLaunch();
				radio.startPauseClicked();
			}
		}
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceConnected = false;
	}
	
}
