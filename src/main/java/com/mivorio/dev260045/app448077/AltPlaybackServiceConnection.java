package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to Radio89536 and reconciles the local playlist with the one the
 * service holds.
 */
final class AltPlaybackServiceConnection implements ServiceConnection {
	
	final Radio89536 radio;
	
	AltPlaybackServiceConnection(Radio89536 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		
		radio.refreshNowPlaying();
		// If this playlist is loaded but paused, the time blinks again on reconnect.
		if( radio.audioService != null //
				&& radio.isPlayingPlaylist() //
				&& radio.audioService.getState() == PlaybackState.Paused //We're paused
		) {
			radio.progressTicker.start();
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
					radio.audioService.setRepeatMode(Radio89536.getDefaultRepeatMode());
					Radio89536.getDefaultRepeatMode();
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
				radio.audioService.setRepeatMode(Radio89536.getDefaultRepeatMode());
			}
			Radio89536.getDefaultRepeatMode();
			// The list (with its fresh-start play check) is refreshed before the controls.
			if(radio.freshStart) {
				radio.refreshList(radio.getListView());
				radio.refreshNowPlaying();
			}
		}
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
	
}
