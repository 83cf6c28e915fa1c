/*
 * Receives the audio service binding for Radio89485, stores the service on the activity and brings
 * the two playlists into step. On connect it refreshes now-playing and starts the time blink when
 * this playlist is paused. It then hands the activity's playlist to a service whose playlist is
 * null or empty, or adopts the service's copy when both describe the same playlist. A different,
 * non-empty service playlist is left untouched.
 */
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
		// The cast requires the binder to be a ServiceBinder wrapping an AudioService; any other
		// binder throws ClassCastException.
		radio.audioService = (AudioService)((ServiceBinder)binder).getService();
		radio.serviceBound = true;
		
		radio.updateNowPlaying();
		
		if(radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
			radio.startTimeBlink();
		}
		
		if(radio.playlist != null && radio.audioService != null) {
			Playlist playlist = radio.audioService.getPlaylist();
			
			if(playlist == null || playlist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setRepeatMode(Radio89485.getRepeatMode());
			} else if(radio.playlist.isSamePlaylist(playlist)) {
				// Taking the service's instance makes the activity, the service and the adapter
				// share one Playlist object.
				radio.playlist = playlist;
				radio.audioService.updatePlaylist();
				radio.audioService.setRepeatMode(Radio89485.getRepeatMode());
				
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
				
				if(playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			
			// A pending first start plays the first track, only once the service and the playlist
			// are both present.
			if(radio.needsInitialLoad) {
				radio.playFirstTrack();
				radio.needsInitialLoad = false;
			}
		}
	}
	
	public void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
