package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {

		final Radio89497 radio;

		PlayerServiceConnection3(final Radio89497 radio1) {
			radio = radio1;
		}

		@Override
		public final void onServiceConnected(final ComponentName className, final IBinder service) {
			// audioService and serviceConnected are set before the controls and now-playing view
			// refresh.
			this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
			radio.serviceConnected = true;

			radio.refreshControls();
			radio.updateNowPlaying();

			// A paused service resumes on connect only when it plays this screen's playlist.
			if (radio.audioService != null && radio.isPlayingPlaylist()) {
				if (this.radio.audioService.getState() == PlaybackState.Paused) {
					this.radio.resumePlayback();
				}
			}

			if (radio.playlist != null && radio.audioService != null) {
				final Playlist servicePlaylist = radio.audioService.getPlaylist();
				// A non-empty service playlist wins: if compatible, radio and its adapter switch
				// to the service's instance; if not, nothing changes.
				if (servicePlaylist != null && servicePlaylist.size() != 0) {
					if (radio.playlist.isCompatibleWith(servicePlaylist)) {
						radio.playlist = servicePlaylist;
						radio.audioService.updatePlaylist();
						radio.audioService.setPlaylistFileName(radio.getPlaylistFileName());

						radio.getPlaylistFileName();
						final PlaylistAdapter adapter =
								(PlaylistAdapter) radio.getListAdapter();
						if (adapter != null) {
							adapter.setPlaylist(servicePlaylist);
						}
					}
				} else {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.updatePlaylist();
					radio.audioService.setPlaylistFileName(radio.getPlaylistFileName());
				}

				radio.getPlaylistFileName();
				// Scroll and selection are restored only on first load, after the playlist is
				// settled.
				if (radio.firstLoad) {
					radio.restoreScrollPosition();
					radio.restoreListSelection();
				}
			}
		}

		@Override
		public final void onServiceDisconnected(final ComponentName className) {
			radio.serviceConnected = false;
		}
	}
