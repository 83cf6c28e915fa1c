/*
 * Connects the bound AudioService to the activity and lines up their playlists. On connect it
 * stores the service and refreshes the now-playing display, and it starts the progress ticker if
 * this playlist is paused. It then either hands the activity's playlist to a service that has
 * none, or adopts the service's playlist when both hold the same one, applying the repeat mode in
 * both cases. On disconnect only serviceConnected is cleared, and the stored service reference
 * stays set.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for audio playback service
 */
final class PlayerServiceConnection22 implements ServiceConnection {
    final Radio89528 radio;

    PlayerServiceConnection22(final Radio89528 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName className,
                                         final IBinder service) {
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;

        // Runs before the playlist sync, so it reflects the service's state as found. It runs
        // again after the sync on initial load.
        radio.updateNowPlaying();

        // The paused display (blinking time) starts only when the service is paused on this
        // activity's playlist.
        if (radio.audioService != null
                && radio.isPlayingThisPlaylist()
                && radio.audioService.getState() == PlaybackState.Paused) {
            radio.progressTicker.start();
        }

        if (radio.playlist != null && radio.audioService != null) {
            final Playlist currentPlaylist = radio.audioService.getPlaylist();

            // A missing or empty service playlist is replaced by the activity's playlist.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio89528.getRepeatMode());
            } else if (radio.playlist.isSamePlaylist(currentPlaylist)) {
                // The service's instance becomes the activity's and the adapter's playlist, so all
                // three refer to one object. If the service holds a different non-empty playlist,
                // neither branch runs and each keeps its own.
                radio.playlist = currentPlaylist;
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio89528.getRepeatMode());
                Radio89528.getRepeatMode();

                final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(currentPlaylist);
                }
            }

            Radio89528.getRepeatMode();

            // Only when initialLoad is set are the list and the now-playing display refreshed
            // again against the aligned playlist.
            if (radio.initialLoad) {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        radio.serviceConnected = false;
    }
}
