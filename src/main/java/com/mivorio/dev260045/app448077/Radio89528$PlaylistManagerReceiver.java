/*
 * Applies the playlist manager's results to the list screen. A loaded or expanded playlist is read
 * from the manager's static current playlist. It replaces the screen's playlist with repeat off
 * and the screen's playlist mode, then goes to the service and is redrawn. A failed load starts an
 * expansion from the track resources, and the result of that comes back here as PLAYLIST_EXPANDED.
 * The refresh spinner is hidden when an expansion finishes or fails with ERROR_EXPANDING.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89528$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The screen that receives each result; set once in the constructor.
     */
    final Radio89528 activity;

    public Radio89528$PlaylistManagerReceiver(Radio89528 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // replace is computed before the screen's playlist is swapped, so it compares the
            // service against the old playlist. It is true when the service has no playlist or
            // holds this one, and then the new playlist replaces it.
            boolean replace = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // The mode is read before the swap, so the loaded playlist keeps the mode the screen
            // was already using.
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist loaded = Radio89528_PlaylistManager.getCurrentPlaylist();
            if (loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.updateCurrentPlaylistOnMediaService(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // Only a load saves here; after an expansion, the manager is asked to save through
                // the SAVE_AFTER_EXPANDING extra in expandPlaylist.
                this.activity.savePlaylist();
                if (replace) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
                this.activity.updateNowPlaying();
                // A service that is already paused on this playlist gets its blinking time label
                // back after the reload.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.startProgressBlink();
                }
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that fails falls back to building the playlist from resources.
            this.activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean replace = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist expanded = Radio89528_PlaylistManager.getCurrentPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.updateCurrentPlaylistOnMediaService(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if (replace) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.updatePlaylist();
                }
            }
            // Runs even when the manager has no expanded playlist, so the spinner is hidden on
            // every expansion result.
            this.activity.hideRefreshProgress();
        } else if (!"com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.mivorio.dev260045.app448077.Radio89528.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws IllegalArgumentException for a status name with no matching
                // constant.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        return;
                    default:
                        return;
                }
            }
        }
    }
}
