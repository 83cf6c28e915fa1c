package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service, then reconciles the activity's playlist with the one the service
 * holds.
 */
final class AudioServiceConnection9 implements ServiceConnection {
    AudioServiceConnection9(Radio89524 activity) {
        radio = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Cast to ServiceBinder and get the service
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;

        Radio89524.showsCurrentTime();
        radio.updateNowPlaying();
        // A paused state is restored only when this activity's playlist is the active one.
        if (radio.audioService != null && radio.isPlaylistActive()) {
            if (radio.audioService.getState() == PlaybackState.Paused) {
                // Restore the paused media state
                Radio89524.startPositionTicker(radio);
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            // Check for a playlist in the service, vs activity
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A non-empty service playlist wins: the activity adopts it and the adapter is
            // repointed. A null or empty one is replaced by the activity's playlist.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // The service already has a playlist; take it over if it
                // is the same list as the activity's one
                if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.updatePlaylist();
                    radio.audioService.setRepeatMode(Radio89524.defaultRepeatMode());
                    Radio89524.defaultRepeatMode();

                    // ... And update the adapter to show the playlist in the
                    // UI
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // No existing playlist in the service, so set the current
                // playlist in the service
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio89524.defaultRepeatMode());
            }
            Radio89524.defaultRepeatMode();

            // Position restore and initial display run only while initialLoad is set, and only
            // with both a playlist and a service present.
            if (radio.initialLoad) {
                Radio89524.showPlaylist(radio, radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only serviceBound is cleared; audioService is left as it was.
        radio.serviceBound = false;
    }

    final Radio89524 radio;
}
