/*
 * Applies the playlist manager's results to the activity. A loaded or expanded list replaces
 * radio.playlist, takes the current playlist mode with repeat set to OFF, is synced into the audio
 * service and drawn, and then starts a cache sync. A load that yields no list starts an expansion
 * instead. The spinner shown by expandPlaylist is hidden on PLAYLIST_EXPANDED and on an ERROR
 * whose status is ERROR_EXPANDING.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies results from the playlist manager to the activity. The loaded or expanded playlist is
 * passed through the static getCurrentPlaylist rather than the intent.
 */
public class Radio89470$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89470 radio;

    public Radio89470$PlaylistManagerReceiver(Radio89470 r) {
        super();
        radio = r;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean autoPlay;
        String action = intent.getAction();
        if("com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // autoPlay is computed before radio.playlist is replaced: it is true when the service
            // has no list or holds the same list as the old one, and only then is the service
            // pointed at the new list below.
            autoPlay = radio.audioService != null
                && (radio.audioService.getPlaylist() == null
                || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist loadedPlaylist = Radio89470_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);
                // syncServicePlaylist carries the service's current track index and playback state
                // over into the new list before the rows are drawn.
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                // Only the loaded path saves here; the expanded path asks the manager to save
                // through SAVE_AFTER_EXPANDING in expandPlaylist.
                radio.savePlaylist();
				
                /* Repair audio service state */
                if(autoPlay) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }

                /* Load track for this list */
                radio.refreshNowPlaying();

                // A paused service that holds this list gets its blinking time text back.
                if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
                    radio.startTimeBlinker();
                }
                radio.startCacheSync();
            }
        } else if("com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that produced no list falls back to expandPlaylist, which rebuilds it from
            // the resource arrays.
            radio.expandPlaylist();
        } else if("com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            autoPlay = radio.audioService != null
                && (radio.audioService.getPlaylist() == null
                || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist expandedPlaylist = Radio89470_PlaylistManager.getCurrentPlaylist();
            
            if(expandedPlaylist != null) {
                radio.playlist = expandedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                
				/* Repair audio service state */
                if(autoPlay) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.updatePlaylist();
                }
                radio.startCacheSync();
            }
            // Hidden whether or not a list arrived, so the spinner does not outlast the request.
            radio.hideProgressAction();
        } else if("com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if("com.mivorio.dev260045.app448077.Radio89470.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            if(status != null) {
                // valueOf throws for a name outside PlaylistStatus; any status other than
                // ERROR_EXPANDING is ignored here.
                PlaylistStatus code = PlaylistStatus.valueOf(status);
                switch (code) {
                    case ERROR_EXPANDING:
                        radio.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
