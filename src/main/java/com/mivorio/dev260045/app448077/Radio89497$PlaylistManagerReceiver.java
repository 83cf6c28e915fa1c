/*
 * Handles the Radio89497_PlaylistManager service's replies to the load, expand and save requests
 * that Radio89497 sends. The new playlist does not travel in the intent: it is read from
 * Radio89497_PlaylistManager.getCurrentPlaylist, which expandPlaylist and savePlaylist also set.
 * Each accepted playlist goes through syncServicePlaylist before refreshList, so the service keeps
 * its selected track before the list redraws. PLAYLIST_SAVED is in the filter that onStart
 * registers, but it changes nothing here.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results to the activity. LOADED and EXPANDED adopt the manager's
 * current playlist, keep the activity's mode, force repeat OFF, sync the service and repopulate
 * the list. LOADED also saves the playlist and restarts timeBlinker if the service is paused
 * on it. NOT_LOADED falls back to expansion. An ERROR with ERROR_EXPANDING hides the spinner.
 */
public class Radio89497$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89497 activity;

    public Radio89497$PlaylistManagerReceiver(Radio89497 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares against the old
            // playlist. It is true when the service has no playlist or holds the same one, and
            // false when there is no service.
            boolean sameAsService = (activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(
                            activity.playlist)));
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio89497_PlaylistManager.getCurrentPlaylist();
            // A null manager playlist leaves the activity's playlist, the list and the service
            // untouched.
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio89497.syncServicePlaylist(activity, activity.playlist);
                Radio89497.refreshList(activity, activity.getListView());
                // Only the LOADED path saves here; for EXPANDED, expandPlaylist already sent
                // SAVE_AFTER_EXPANDING as true.
                activity.savePlaylist();

                if (sameAsService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updateNowPlaying();
                if (activity.audioService != null && activity.isPlayingPlaylist() &&
                        activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.timeBlinker != null) {
                        activity.timeBlinker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // expandPlaylist asks the manager to rebuild from the resource arrays and shows the
            // spinner until EXPANDED or ERROR arrives.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean sameAsService = (activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(
                            activity.playlist)));
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio89497_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio89497.syncServicePlaylist(activity, activity.playlist);
                Radio89497.refreshList(activity, activity.getListView());

                if (sameAsService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // Runs even when no playlist was available, so the spinner is removed after any expand
            // reply.
            activity.hideProgress();
        }
        else if (!"com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev260045.app448077.Radio89497.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            if (status != null) {
                // Only ERROR_EXPANDING hides the spinner and other statuses are ignored; a name
                // that is not a PlaylistStatus constant makes valueOf throw.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        activity.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
