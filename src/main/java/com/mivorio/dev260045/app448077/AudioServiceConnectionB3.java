package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionB3 implements ServiceConnection {
	final Radio89485 radio;
	
	AudioServiceConnectionB3(Radio89485 activity) {
		radio = activity;
	}
	
	public void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder. Any other binder throws ClassCastException here.
		radio.audioService = (AudioService)((ServiceBinder)binder).getService();
		radio.serviceBound = true;
		
		Radio89485.access$3800();
		
		radio.updateNowPlaying();
		
		if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			Radio89485.access$6700(radio);
		}
		
		if(radio.playlist != null && radio.audioService != null) {
			Playlist playlist = radio.audioService.getPlaylist();
			
			// An empty service takes this activity's playlist. A service holding the same items
			// keeps its own instance, and the activity and adapter switch to it, so both share one
			// object.
			if(playlist == null || playlist.getCount() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.notifyPlaylistChanged();
				radio.audioService.configure(Radio89485.access$4600());
			} else if(radio.playlist.hasSameItems(playlist)) {
				radio.playlist = playlist;
				radio.audioService.notifyPlaylistChanged();
				radio.audioService.configure(Radio89485.access$4600());
				
				Radio89485.access$4600();
				
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
				
				if(playlistAdapter != null) {
					playlistAdapter.replacePlaylist(playlist);
				}
			}
			
			Radio89485.access$4600();
			
			// A pending selection restore runs only once the service and the playlist are both
			// present.
			if(radio.pendingSelectionRestore) {
				Radio89485.access$7300(radio);
				Radio89485.access$7400(radio);
			}
		}
	}
	
	/**
	 * Only the bound flag is cleared. audioService keeps its last reference.
	 */
	public void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
