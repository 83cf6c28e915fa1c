/*
 * Connects Radio89497 to the playback service and reconciles their playlists. On connect it stores
 * the service, refreshes now-playing, and starts the time blinker if the service is paused on this
 * screen's playlist. It then adopts the service's playlist when it matches the screen's, or hands
 * the screen's playlist to a service that holds none. On first load it then starts the first
 * track. Disconnect only clears serviceConnected.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {

		final Radio89497 radio;

		PlayerServiceConnection3(final Radio89497 radio) {
			this.radio = radio;
		}

		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {
			// audioService and serviceConnected are set before the now-playing view refreshes.
			this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
			radio.serviceConnected = true;

			radio.updateNowPlaying();

			// A service paused on this screen's playlist makes the time blink.
			if (radio.audioService != null && radio.isPlayingPlaylist()) {
				if (this.radio.audioService.getState() == PlaybackState.Paused) {
					this.radio.timeBlinker.start();
				}
			}

			if (radio.playlist != null && radio.audioService != null) {
				final Playlist servicePlaylist = radio.audioService.getPlaylist();
				// A null or empty service playlist takes the else branch, which pushes
				// radio.playlist into the service.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					// A non-empty service playlist that differs is left alone: nothing is pushed
					// and the adapter keeps its list.
					if (radio.playlist.isSamePlaylist(servicePlaylist)) {
						// The screen switches to the service's instance so both hold one object,
						// and the adapter is pointed at the same list.
						radio.playlist = servicePlaylist;
						radio.audioService.updatePlaylist();
						radio.audioService.setRepeatMode(RepeatMode.OFF);

						final PlaylistAdapter adapter =
								(PlaylistAdapter) radio.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
					radio.audioService.setRepeatMode(RepeatMode.OFF);
				}

				// On first load the first track starts once the playlist is settled.
				if (radio.firstLoad) {
					// This runs whichever branch was taken, and firstLoad is cleared afterward so
					// a reconnect does not start the first track again.
					Radio89497.playFirstTrack(radio);
					radio.firstLoad = false;
				}
			}
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			radio.serviceConnected = false;
		}
	}
