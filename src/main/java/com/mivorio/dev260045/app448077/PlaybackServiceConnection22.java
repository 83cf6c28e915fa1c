package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and reconciles the two playlists once it is
 * connected.
 */
final class PlaybackServiceConnection22 implements ServiceConnection {

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();

        // The frosting starts on connect only when the service is paused on this same playlist.
        if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio89450.startTimeBlink(radio);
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
            if (radio.firstLaunch) {
                radio.setupList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag changes here, and audioService keeps its last value.
        radio.serviceBound = false;
    }

    final Radio89450 radio;

    PlaybackServiceConnection22(Radio89450 radio) {
        super();
        this.radio = radio;
    }
}
