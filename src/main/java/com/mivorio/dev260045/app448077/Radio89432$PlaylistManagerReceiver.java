/*
 * Reacts to the playlist manager service's broadcasts by installing the playlist that service
 * published into the activity and, when appropriate, into the bound audio service. On LOADED and
 * EXPANDED it takes the current playlist from Radio89432_PlaylistManager's static holder, sets
 * repeat to OFF, keeps the activity's playlist mode, syncs it with the service and rebuilds the
 * list. Only LOADED also saves the playlist and refreshes the now-playing display, while
 * NOT_LOADED makes the activity start an expand from resources instead. An EXPANDED broadcast or
 * an ERROR_EXPANDING status hides the refresh spinner started by that expand.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89432$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89432 activity;

    public Radio89432$PlaylistManagerReceiver(Radio89432 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // doNotPlay ends false when no service is bound, true when the service holds no
            // playlist, and otherwise true only if the service's playlist is the same playlist as
            // the activity's previous one, read here before it is replaced below.
            boolean doNotPlay = true;
            if (activity.audioService == null) {
                doNotPlay = false;
            } else if (activity.audioService.getPlaylist() != null) {
                doNotPlay = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }

            // Repeat is always reset to OFF for the new playlist, while the playlist mode is
            // carried over from getPlaylistMode, which reads the activity's old playlist first.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            // The manager publishes its result through this static holder; when it is null nothing
            // is installed and the existing list stays on screen.
            Playlist playlist = Radio89432_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                // Restore state
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist does nothing without a bound service and may carry the
                // service's current track and state over into the new list.
                activity.syncServicePlaylist(activity.playlist);

                activity.setupList(activity.getListView());
                // Saving right after loading writes the list, with its reset repeat mode and kept
                // playlist mode, back through the manager's SAVE action.
                activity.savePlaylist();
                // doNotPlay can only be true when audioService was non-null above, so these calls
                // have a bound service.
                if (doNotPlay) {
                    // Put the new list into the service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.refreshNowPlaying();
                // If the service is paused on this playlist, the progress animator restarts so the
                // paused display resumes after the reload.
                if (activity.audioService != null && activity.isServicePlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressAnimator != null) {
                        activity.progressAnimator.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist was loaded, so the activity asks the manager to build one from
            // its resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same decision and install steps as for a loaded playlist, without saving here;
            // expandPlaylist already asks the manager to save after expanding.
            boolean doNotPlay = true;
            if (activity.audioService == null) {
                doNotPlay = false;
            } else if (activity.audioService.getPlaylist() != null) {
                doNotPlay = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist playlist = Radio89432_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                // Restore state
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);

                activity.setupList(activity.getListView());
                if (doNotPlay) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // The spinner is hidden even when the holder had no playlist, so a failed expand does
            // not leave it running.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev260045.app448077.Radio89432.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must be a PlaylistStatus name, or valueOf throws; only
            // ERROR_EXPANDING has an effect, hiding the spinner that expandPlaylist showed.
            String statusStr = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            if (statusStr != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
