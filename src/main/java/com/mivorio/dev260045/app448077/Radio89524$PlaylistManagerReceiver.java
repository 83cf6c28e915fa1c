/*
 * Applies the playlist manager's results to the Radio89524 screen. A loaded or expanded playlist
 * is taken from Radio89524_PlaylistManager.getCurrentPlaylist, given the default repeat mode and
 * the saved playlist mode, handed to the audio service and shown in the list. A failed load falls
 * back to expanding, and a finished expansion or an ERROR_EXPANDING status hides the refresh
 * spinner. onStart registers an instance for these actions and onStop unregisters it.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This BroadcastReceiver is used to receive notifications from the PlaylistManager.
 */
public class Radio89524$PlaylistManagerReceiver extends BroadcastReceiver { 
    /**
     * The activity that receives the new playlist; fixed at construction.
     */
    final Radio89524 radio;

    public Radio89524$PlaylistManagerReceiver(Radio89524 radio) {
        this.radio = radio;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // start is computed before radio.playlist is replaced: it holds when the service has
            // no playlist or holds one matching the old screen playlist, so the service only
            // follows the new list when it was empty or already following this screen.
            boolean start = radio.audioService != null && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeat = Radio89524.defaultRepeatMode();
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist loadedPlaylist = Radio89524_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen and the service untouched.
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlaylistMode(mode);
                // updateServicePlaylist may return early when the service holds an unrelated
                // playlist; the setPlaylist and updatePlaylist below repeat the handover only when
                // start held.
                Radio89524.updateServicePlaylist(radio, radio.playlist);
                Radio89524.showPlaylist(radio, radio.getListView());
                // Only the load path saves here; expandPlaylist already asks the manager to save
                // after expanding.
                radio.savePlaylist();
                if (start) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                Radio89524.hasSeekBar();
                Radio89524.showsCurrentTime();
                radio.updateNowPlaying();
                // Same paused check as onStart, so a playlist that arrives while the service is
                // paused still gets its ticker running.
                if (radio.audioService != null && radio.isPlaylistActive()
                        && radio.audioService.getState() == PlaybackState.Paused) {
                    // Make sure the progress bar is running
                    Radio89524.startPositionTicker(radio);
                }
                Radio89524.usesAudioCache();
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A failed load falls back to expandPlaylist, which rebuilds from the resource arrays
            // and shows the spinner.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean start = radio.audioService != null && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeat = Radio89524.defaultRepeatMode();
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist expandedPlaylist = Radio89524_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                radio.playlist = expandedPlaylist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlaylistMode(mode);
                Radio89524.updateServicePlaylist(radio, radio.playlist);
                Radio89524.showPlaylist(radio, radio.getListView());
                if (start) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                Radio89524.usesAudioCache();
            }
            
            // The spinner is hidden whether or not a playlist came back.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev260045.app448077.Radio89524.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusStr = intent.getStringExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING has an effect,
                // hiding the spinner that expandPlaylist showed.
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
