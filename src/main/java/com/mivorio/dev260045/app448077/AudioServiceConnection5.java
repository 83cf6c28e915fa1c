/*
 * Wires the audio service into the Radio89473 screen. On connect it stores the service, sets
 * serviceBound and refreshes the now-playing view, then may start the time blinker and reconciles
 * the screen's playlist with the service's. On disconnect only serviceBound is cleared, so
 * audioService keeps its last value. audioService is assigned first because the blinker and
 * playlist checks that follow read it.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection5 implements ServiceConnection {
    final Radio89473 radio;

    AudioServiceConnection5(Radio89473 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast assumes the binder is a ServiceBinder; any other binder throws
        // ClassCastException.
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        this.radio.refreshNowPlaying();
        // The time blinks only when this playlist is the one playing and playback is paused.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused && this.radio.timeBlinker != null) {
            this.radio.timeBlinker.start();
        }
        // If the screen has no playlist or the service is null, none of the steps below run, and
        // needsInitialLoad stays set.
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist receives this screen's playlist, with repeat
            // off.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
                // When both describe the same playlist, the screen adopts the service's instance,
                // and the list adapter is pointed at it, so both hold one object.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.updatePlaylist();
                this.radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // needsInitialLoad plays the first track and is then cleared.
            if (this.radio.needsInitialLoad) {
                this.radio.playTrackAt(0);
                this.radio.needsInitialLoad = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
