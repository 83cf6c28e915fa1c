package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// =====================================================================
// ===== Background Audio Service
// =====================================================================

/**
 * The connection between this activity and the background playback/streaming
 * service.
 * 
 */
final class PlaybackConnection implements ServiceConnection {

	final Radio89432 radio;

	PlaybackConnection(Radio89432 radio) {
		this.radio = radio;
	}

	/**
	 * Called on the main thread once the bind succeeds. The service reference and connected flag
	 * are set first, so every step below runs against the bound service.
	 */
	public final void onServiceConnected(ComponentName className, IBinder service) {

		// Throws ClassCastException if the service returns any binder other than a ServiceBinder.
		ServiceBinder binder = (ServiceBinder) service;

		// Keep a local reference to the service so we can interact with it
		this.radio.audioService = (AudioService) binder.getService();
		this.radio.serviceConnected = true;

		// Update the Now Playing display to show the track being
		// played/streamed
		
		this.radio.refreshNowPlaying();

		// Resume if the service is paused on this activity's playlist.
		if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
			if (radio.audioService.getState() == PlaybackState.Paused) {

				radio.progressAnimator.start();
			}
		}

		// Give the service our playlist if it has none, otherwise take over
		// the service's playlist when it matches ours.
		
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist existing = radio.audioService.getPlaylist();
			// An empty service playlist counts as none, so a fresh service starts from this
			// activity's list at the saved index.
			if (existing == null || existing.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			} else if (radio.playlist.isSamePlaylist(existing)) {
				
				// Taking the service's own instance gives the activity, adapter and service one
				// shared playlist object.
				radio.playlist = existing;
				radio.audioService.updatePlaylist();
				
				radio.audioService.setRepeatMode(RepeatMode.OFF);

				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(existing);
				}
				
			}
			
			// The list and playback positions are restored only after the playlist sync above,
			// whichever branch ran.
			if (radio.initialLoad) {

				// Restore position on the list
				
				radio.setupList(radio.getListView());
				// Restore the playback position
				
				radio.refreshNowPlaying();
			}

		}
		
	}

	/**
	 * Called when the service process is lost, not on unbind. The audioService reference is kept.
	 */
	public final void onServiceDisconnected(ComponentName className) {

		radio.serviceConnected = false;
	}
}
