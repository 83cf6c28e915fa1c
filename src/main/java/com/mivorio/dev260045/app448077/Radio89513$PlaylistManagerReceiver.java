/*
 * Applies playlist manager results to the Radio89513 activity. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given repeat OFF and the activity's playback
 * order, synced with the audio service and shown. A failed load falls back to expanding from
 * resources, and an expansion error only hides the refresh spinner. Other actions registered for
 * this receiver, such as PLAYLIST_SAVED, match no branch.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89513$PlaylistManagerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        boolean updateService;
        if ("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced: the service is updated only
            // when it exists and holds either no playlist or the same playlist as the old one.
            // Example: a bound service with no playlist gives true.
            if (activity.audioService == null ||
                    (activity.audioService.getPlaylist() != null &&
                            !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                updateService = false;
            }
            else {
                updateService = true;
            }

            // Repeat is forced to OFF for every newly delivered playlist.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaybackOrder();
            Playlist newPlaylist = Radio89513_PlaylistManager.getCurrentPlaylist();
            // A null playlist from the manager leaves the activity unchanged.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                // Only the loaded case saves, writing the playlist back through the manager
                // service.
                activity.savePlaylist();
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updateNowPlaying();
                // The blinker is restarted when the service is paused on this playlist, matching
                // what onStart does.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.timeBlinker != null) {
                        activity.timeBlinker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same decision as for a loaded playlist; the expanded result is shown but not saved
            // here, and the spinner is hidden even when no playlist arrived.
            if (activity.audioService == null ||
                    (activity.audioService.getPlaylist() != null &&
                            !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
                updateService = false;
            }
            else {
                updateService = true;
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaybackOrder();
            Playlist newPlaylist = Radio89513_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app448077.Radio89513.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // The STATUS extra must be a PlaylistStatus name or valueOf throws; only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }

    final Radio89513 activity;

    public Radio89513$PlaylistManagerReceiver(Radio89513 activity) {
        super();
        this.activity = activity;
    }
}
