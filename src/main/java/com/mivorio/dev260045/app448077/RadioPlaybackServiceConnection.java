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
        // The binder must be a ServiceBinder; any other type throws ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceConnected = true;
        Radio89488.stopProgressUpdates();
        radio.updateNowPlaying();
        // Paused playback of this playlist still starts time updates so the position is shown.
        if ((radio.audioService != null) &&
                radio.isPlayingPlaylist() &&
                (radio.audioService.getPlaybackState() == PlaybackState.Paused)) {
            Radio89488.startTimeUpdates(radio);
        }
        if ((radio.playlist != null) && (radio.audioService != null)) {
            Playlist savedPlaylist = radio.audioService.getPlaylist();
            // A non-empty playlist held by the service wins over the activity's own; otherwise the
            // activity's playlist is pushed to the service.
            if ((savedPlaylist != null) && (savedPlaylist.size() != 0)) {
                if (radio.playlist.isDifferentFrom(savedPlaylist)) {
                    radio.playlist = savedPlaylist;
                    radio.audioService.syncPlaylist();
                    radio.audioService.setPlaybackMode(Radio89488.getSavedPlaybackMode());
                    Radio89488.getSavedPlaybackMode();
                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(savedPlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setPlaybackMode(Radio89488.getSavedPlaybackMode());
            }
            Radio89488.getSavedPlaybackMode();
            // Saved state and progress are restored only on a fresh start, after the playlists
            // agree.
            if (radio.freshStart) {
                Radio89488.restorePlaybackState(radio);
                Radio89488.restoreProgress(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        radio.serviceConnected = false;
    }
}
