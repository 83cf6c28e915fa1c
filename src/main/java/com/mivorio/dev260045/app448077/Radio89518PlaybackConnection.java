package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, reconciles the playlist between the activity and the playback service. On first load it
 * also starts the first track.
 */
final class Radio89518PlaybackConnection implements ServiceConnection {
    private final Radio89518 radio;

    Radio89518PlaybackConnection(Radio89518 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder localBinder) {
        // The cast throws unless the binder is a ServiceBinder wrapping an AudioService.
        radio.audioService = (AudioService) ((ServiceBinder) localBinder).getService();
        radio.serviceBound = true;
        radio.updatePlaybackUi();

        // A paused session from this playlist makes the time blink.
        if (radio.audioService != null && radio.isPlayingFromPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startProgressTicker();
        }

        if (null != radio.playlist && radio.audioService != null) {
            Playlist p = radio.audioService.getPlaylist();
            // A non-empty service playlist with the same id replaces the local one, and the
            // adapter is repointed to it.
            if (p != null && p.size() != 0) {
                // take over the service's playlist when it is another copy of this section's list
                boolean sync = false;

                if (radio.playlist.isSamePlaylist(p)) {
                    sync = true;
                }

                if (sync) {
                    radio.playlist = p;

                    // updatePlaylist runs before the repeat mode is set, in both branches.
                    radio.audioService.updatePlaylist();

                    radio.audioService.setRepeatMode(Radio89518.getDefaultRepeatMode());

                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(p);
                    }
                }
            } else {
                // the service has no playlist yet, so hand it the local one
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(Radio89518.getDefaultRepeatMode());
            }


            // The first track starts only on first load, and only when both the playlist and the
            // service exist.
            if (radio.firstLoad) {
                radio.playTrack(0);
                radio.firstLoad = false;
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last reference after disconnect. Only serviceBound changes.
        radio.serviceBound = false;
    }
}
