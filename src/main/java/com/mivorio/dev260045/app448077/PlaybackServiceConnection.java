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
		// If this playlist is loaded but paused, the time blinks again on reconnect.
		if( radio.audioService != null //
				&& radio.isPlayingPlaylist() //
				&& radio.audioService.getState() == PlaybackState.Paused //We're paused
		) {
			radio.progressTimer.start();
		}
		
		if( radio.playlist != null //
				&& radio.audioService != null //
		) {
			//Try to refresh the playlist from the service
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A compatible non-empty service playlist replaces the local one. An incompatible one
			// changes nothing.
			if( servicePlaylist != null //
					&& servicePlaylist.size() != 0 //
			) {
				//Found a non-empty service playlist
				if( radio.playlist.isSamePlaylist(servicePlaylist)) {
					radio.playlist = servicePlaylist;
					radio.audioService.updatePlaylist();
					radio.audioService.setRepeatMode(Radio89535.getDefaultRepeatMode());
					Radio89535.getDefaultRepeatMode();
					//Update adapter
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if(adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// The service playlist is empty or missing, so the local one is pushed to it.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setRepeatMode(Radio89535.getDefaultRepeatMode());
			}
			Radio89535.getDefaultRepeatMode();
			// The list (with its first-launch play check) is refreshed before the controls.
			if(radio.firstLaunch) {
				radio.refreshList(radio.getListView());
				radio.refreshPlaybackUi();
			}
		}
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceConnected = false;
	}
	
}
