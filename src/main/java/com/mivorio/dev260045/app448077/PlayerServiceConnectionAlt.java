/*
 * Binds a Radio89441 screen to the audio playback service. On connect, it stores the service,
 * refreshes the controls and restarts the blink when this screen's playlist is paused. It then
 * reconciles playlists so player and screen share one Playlist object when both hold the same
 * list. On disconnect, only serviceBound is cleared, and audioService keeps its last reference.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Radio89441 radio;
    
    PlayerServiceConnectionAlt(Radio89441 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName className, IBinder binder) {
        ServiceBinder sb = (ServiceBinder)binder;

        this.radio.audioService = (AudioService)sb.getService();
        this.radio.serviceBound = true;

        // This runs before playlist reconciliation; a second updateControls call follows below
        // when initialLoad is set.
        this.radio.updateControls();

        // If getService yields null, the blink and playlist steps are skipped.
        if (this.radio.audioService != null) {
	        if (this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
	        	this.radio.startProgressBlink();
	        }
        }

        if (this.radio.playlist != null && this.radio.audioService != null) {
            final Playlist playingPlaylist = this.radio.audioService.getPlaylist();

            // A player with no playlist, or an empty one, takes this screen's playlist.
            if (playingPlaylist == null || playingPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
            } else {
                // On a match, this screen switches to the player's playlist object so both share
                // one instance. Otherwise nothing changes.
                if (this.radio.playlist.isSamePlaylist(playingPlaylist)) {
                    this.radio.playlist = playingPlaylist;
                    this.radio.audioService.updatePlaylist();

                    final PlaylistAdapter pa = (PlaylistAdapter)this.radio.getListAdapter();

                    if (pa != null) {
                    	pa.setPlaylist(playingPlaylist);
                    }
                }
            }

            // The initial load waits until the service is bound and the playlists are settled, so
            // refreshList works on the shared instance when there is one.
            if (this.radio.initialLoad) {
                this.radio.refreshList(this.radio.getListView());
                this.radio.updateControls();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.radio.serviceBound = false;
    }
}
