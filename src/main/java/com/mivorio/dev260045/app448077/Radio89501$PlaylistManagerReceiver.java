/*
 * Applies the playlist manager's broadcasts to the Radio89501 activity. On a load or an expansion
 * it takes the manager's static current playlist, sets repeat off and the user's playlist mode,
 * and hands it to the audio service and the list. After a load it also starts a save. A failed
 * load starts an expansion, whose result comes back as a later broadcast handled here. A finished
 * expansion, or an ERROR_EXPANDING error, stops the refresh spinner.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for playlist manager events
 */
public class Radio89501$PlaylistManagerReceiver extends BroadcastReceiver {

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Public Variables
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    final Radio89501 radio;

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Constructor
    //
    //////////////////////////////////////////////////////////////////////////////////////////////
    public Radio89501$PlaylistManagerReceiver(Radio89501 radio) {
        super();
        // Holds the activity whose playlist, list and service fields the broadcasts update.
        this.radio = radio;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  Public Methods
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Make sure to refresh the audioService playlist if necessary
            boolean needsServicePlaylistRefresh = false;
            if (radio.audioService != null) {
                // Evaluated before radio.playlist is replaced, so it compares against the playlist
                // shown before this broadcast. It is true when the service has no playlist or
                // holds one for which isSamePlaylist is true, and stays false while the service is
                // unbound.
                needsServicePlaylistRefresh = radio.audioService.getPlaylist() == null ||
                        radio.audioService.getPlaylist().isSamePlaylist(
                                radio.playlist);
            }

            // Repeat is always forced off for a freshly loaded playlist, whatever REPEAT_MODE is
            // stored; the mode instead comes from getPlaylistMode, which prefers the stored
            // preference.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio
                    .getPlaylistMode();
            // The playlist is handed over through the manager's static current playlist rather
            // than the intent; when it is null the whole broadcast is ignored.
            Playlist loadedPlaylist = Radio89501_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;

                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);

                // Keep the audio service up to date with the new playlist
                radio.syncServicePlaylist(radio.playlist);

                // refreshList also restores the saved scroll position and, on a fresh start, may
                // auto-play track 0.
                radio.refreshList(radio.getListView());

                // savePlaylist writes radio.playlist back through the manager under the same file
                // name used for loading.
                radio.savePlaylist();

                // The flag can only be true if audioService was non-null when it was computed,
                // which is why audioService is used here without its own null check.
                if (needsServicePlaylistRefresh) {
                    radio.audioService
                            .setPlaylist(radio.playlist);
                    // Make sure the selected item is what the player is playing
                    radio.audioService.updatePlaylist();
                }

                // The time display and buttons are refreshed here because a loaded playlist may be
                // the one the service is already playing.
                radio.refreshPlayerState();

                // A paused service sends no new state broadcast for this load, so the blinking
                // time is started here to match the paused display.
                if (radio.audioService != null && radio.isPlayingHere() &&
                        radio.audioService
                                .getState() == PlaybackState.Paused) {
                    if (radio.timeBlinker != null) {
                        radio.timeBlinker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // If the playlist could not be loaded, expand it now...
            radio.expandPlaylist();

        } else if ("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Make sure to refresh the audioService playlist if necessary
            boolean needsServicePlaylistRefresh = false;
            if (radio.audioService != null) {
                // Same test as for a load: computed before the replacement, true when the service
                // has no playlist or holds the same one.
                needsServicePlaylistRefresh = radio.audioService.getPlaylist() == null ||
                        radio.audioService.getPlaylist().isSamePlaylist(
                                radio.playlist);
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio
                    .getPlaylistMode();
            // Unlike the load branch this does not save; expandPlaylist sends SAVE_AFTER_EXPANDING
            // so the manager saves the expanded result itself.
            Playlist expandedPlaylist = Radio89501_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                radio.playlist = expandedPlaylist;

                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);

                // Keep the audio service up to date with the new playlist
                radio.syncServicePlaylist(radio.playlist);

                radio.refreshList(radio.getListView());

                if (needsServicePlaylistRefresh) {
                    radio.audioService
                            .setPlaylist(radio.playlist);
                    // Make sure the selected item is what the player is playing
                    radio.audioService.updatePlaylist();
                }
            }

            // The spinner is hidden even when no expanded playlist came back, so a failed
            // expansion does not leave it spinning.
            radio.hideRefreshProgress();

        } else if ("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing really to do here
        } else if ("com.mivorio.dev260045.app448077.Radio89501.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent
                    .getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must name a PlaylistStatus constant, or valueOf throws; only
                // ERROR_EXPANDING has an effect, and other statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                switch (status) {
                    case ERROR_EXPANDING:
                        // Stop the progress animation
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
