package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the AudioService for Radio89462 and hands it the section's playlist once it is bound.
 */
final class AudioServiceConnection89462 implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();

        // The paused state is shown on connect only when the service is paused on this playlist.
        if (radio.audioService != null && radio.isPlayingHere() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.timeBlink.start();
        }

        // Sync the playlist with the service
        if (radio.playlist != null && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();
            // A non-empty service playlist wins, and the activity and its adapter adopt it when
            // it is the same playlist. A null or empty one is replaced by the activity's playlist.
            if (p != null && p.size() != 0) {
                if (radio.playlist.isSamePlaylist(p)) {
                    radio.playlist = p;
                    radio.audioService.updatePlaylist();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);

                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
            }
            else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }

            // On first launch the list decides, once, whether to start the first track.
            if (radio.pendingSync) {
                radio.refreshList(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag changes here, and audioService keeps its last value.
        radio.serviceBound = false;
    }

    final Radio89462 radio;

    AudioServiceConnection89462(Radio89462 radio) {
        super();
        this.radio = radio;
    }
}
