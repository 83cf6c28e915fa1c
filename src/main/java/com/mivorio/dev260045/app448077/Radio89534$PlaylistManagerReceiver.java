package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. LOADED and EXPANDED both install the manager's
 * current playlist, and NOT_LOADED falls back to expanding.
 */
public class Radio89534$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89534 radio;

    public Radio89534$PlaylistManagerReceiver(Radio89534 radio) {
        super();

        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // wasPlaying is also true when the service has no playlist at all.
        if ("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Was the current list playing?
            boolean wasPlaying = ((radio.service != null) && ((radio.service.getPlaylist() == null) || radio.service.getPlaylist().isSamePlaylist(radio
                    .playlist)));

            // Get the current playlist (it's already been loaded)
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // Get the current playlist from the helper service
            Playlist tempPlaylist = Radio89534_PlaylistManager.getCurrentPlaylist();
            // If the manager holds no playlist, nothing in the activity changes.
            if (tempPlaylist != null) {
                // Hook up the playlist in the UI
                radio.playlist = tempPlaylist;

                // Add in playlist modes
                radio.playlist.setRepeatMode(repeatMode);
                // Repeat mode is reset to OFF on every load; the playlist mode comes from the
                // activity.
                radio.playlist.setPlaylistMode(playlistMode);

                // Hand the playlist to the service
                radio.syncServicePlaylist(radio.playlist);

                // Bind the tracks to the UI
                radio.bindPlaylistToList(radio.getListView());

                // Save the current playlist
                radio.savePlaylist();

                // Hook up the current playlist
                if (wasPlaying) {
                    // The service is synced before the list is bound, so the list shows the index
                    // taken from the service. It then gets the new playlist outright when it was
                    // on the old one or had none.
                    radio.service.setPlaylist(radio.playlist);
                    radio.service.updatePlaylist();
                }

                // Update the UI
                radio.refreshPlaybackUi();

                // Service paused?
                if ((radio.service != null) && radio.isPlayingPlaylist() && (radio.service.getState() == PlaybackState.Paused)) {
                    // Restart position updates
                    if (radio.positionTicker != null)
                        radio.positionTicker.start();
                }
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Expand the playlist file instead of simply loading it
            radio.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Was the current list playing?
            boolean wasPlaying = ((radio.service != null) && ((radio.service.getPlaylist() == null) || radio.service.getPlaylist().isSamePlaylist(radio
                    .playlist)));

            // Get the current playlist (it's already been loaded)
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // Get the current playlist from the helper service
            Playlist tempPlaylist = Radio89534_PlaylistManager.getCurrentPlaylist();
            // Same steps as LOADED, without saving. The spinner is hidden even when no playlist
            // was produced.
            if (tempPlaylist != null) {
                // Hook up the playlist in the UI
                radio.playlist = tempPlaylist;

                // Add in playlist modes
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // Hand the playlist to the service
                radio.syncServicePlaylist(radio.playlist);

                // Bind the tracks to the UI
                radio.bindPlaylistToList(radio.getListView());

                // Hook up the current playlist
                if (wasPlaying) {
                    radio.service.setPlaylist(radio.playlist);
                    radio.service.updatePlaylist();
                }
            }

            // Stop the progress indicator
            radio.hideProgressAction();
        } else if (!"com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev260045.app448077.Radio89534.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Read the status string
            String statusString = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            // Only an ERROR with a STATUS of ERROR_EXPANDING clears the spinner. valueOf throws
            // for an unknown status name.
            if (statusString != null) {
                // Convert to the status enum
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);

                switch (status) {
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
