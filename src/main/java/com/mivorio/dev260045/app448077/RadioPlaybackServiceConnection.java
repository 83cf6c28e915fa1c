/*
 * Connects Radio89488 to the playback service. On connect it stores the AudioService, sets
 * serviceConnected and refreshes the now-playing view. It then reconciles the service's playlist
 * with the activity's and plays the first track on a fresh start. On disconnect only
 * serviceConnected is cleared; audioService keeps its last value.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackServiceConnection implements ServiceConnection {
    final Radio89488 radio;

    RadioPlaybackServiceConnection(Radio89488 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        // The time blinker starts only when the activity's playlist is the one playing and the
        // service is paused.
        if ((radio.audioService != null) &&
                radio.isPlayingPlaylist() &&
                (radio.audioService.getState() == PlaybackState.Paused)) {
            radio.startTimeBlinker();
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A matching non-empty service playlist replaces the activity's instance and is handed
            // to the adapter; a non-matching non-empty one is left as is and repeat mode is not
            // touched.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
                if (radio.playlist.isSamePlaylist(servicePlaylist)) {
                    radio.playlist = servicePlaylist;
                    radio.audioService.updatePlaylist();
                    radio.audioService.setRepeatMode(RepeatMode.OFF);
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A null or empty service playlist is replaced by the activity's playlist,
                // followed by updatePlaylist and repeat mode OFF as in the matching case.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            }
            // playFirstTrack runs only on a fresh start, and clearFreshStart follows so a later
            // reconnect does not replay; without a playlist both are skipped.
            if (radio.freshStart) {
                radio.playFirstTrack();
                radio.clearFreshStart();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
