package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hooks the bound audio service into the radio screen and reconciles its playlist with the
 * service's.
 */
final class AudioServiceConnectionB2 implements ServiceConnection {
    final Radio89476 radio;

    AudioServiceConnectionB2(Radio89476 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.radio.serviceBound = true;
        Radio89476.access$3800();
        this.radio.refreshNowPlaying();
        // access$6700 runs only when this playlist is the one playing and playback is paused.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio89476.access$6700(this.radio);
        }
        if (!(this.radio.playlist == null || this.radio.audioService == null)) {
            Playlist pl = this.radio.audioService.getPlaylist();
            // A missing or empty service playlist receives this screen's playlist and starts at
            // the index from access$4600.
            if (pl == null || pl.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.prepare();
                this.radio.audioService.playTrackAt(Radio89476.access$4600());
            } else if (this.radio.playlist.isSameSource(pl)) {
                // If the service already holds a playlist from the same source, the screen and
                // adapter adopt the service's instance, so both share one list.
                this.radio.playlist = pl;
                this.radio.audioService.prepare();
                this.radio.audioService.playTrackAt(Radio89476.access$4600());
                Radio89476.access$4600();
                PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(pl);
                }
            }
            Radio89476.access$4600();
            // needsInitialLoad triggers access$7300 and then access$7400, in that order.
            if (this.radio.needsInitialLoad) {
                Radio89476.access$7300(this.radio);
                Radio89476.access$7400(this.radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared. audioService keeps its last reference here.
        this.radio.serviceBound = false;
    }
}
