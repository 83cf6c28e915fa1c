/*
 * Applies playlist manager results to the playlist activity. A loaded or expanded list is taken
 * from the manager's shared current-playlist slot, given repeat off and the saved shuffle mode,
 * handed to the audio service and shown in the list; a not-loaded result starts an expansion from
 * resources instead. Expansion results and expansion errors also stop the refresh spinner that
 * expandPlaylist started.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89535$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio89535 activity;

    public Radio89535$PlaylistManagerReceiver(
        Radio89535 activity
    ) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context,Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it tells whether the service had
            // no playlist or was playing the old one; after the assignment the comparison would be
            // made against the new list.
            boolean onOurPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // The manager hands the list back through a static slot rather than the intent; a null
            // slot leaves the activity and service unchanged.
            Playlist finalPlaylist = Radio89535_PlaylistManager.getCurrentPlaylist();
            if (finalPlaylist != null) {
                activity.playlist = finalPlaylist;
                // Repeat is forced off on every load, while the shuffle mode comes from the saved
                // preference through getPlaylistMode.
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(activity.getPlaylistMode());

                // Let the audio service switch over to the newly-loaded list.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());
                // Only a load is saved back here; an expansion asks the manager to save through
                // the SAVE_AFTER_EXPANDING extra that expandPlaylist sets.
                activity.savePlaylist();

                // When the service was on the old list it is handed the new one directly, even if
                // syncServicePlaylist returned early.
                if (onOurPlaylist) {

                    // Hand our refreshed playlist to the service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                // Redraws the controls from the service, then restarts the repeating timer when
                // this list is paused, as onStart and the Paused broadcast do.
                activity.refreshPlaybackUi();
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(
                action)) {
            // No saved list could be loaded, so the list is rebuilt from the resource arrays; that
            // request answers with PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(
                action)) {
            boolean onOurPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            Playlist finalPlaylist = Radio89535_PlaylistManager.getCurrentPlaylist();
            if (finalPlaylist != null) {
                activity.playlist = finalPlaylist;
                activity.playlist.setRepeatMode(RepeatMode.OFF);
                activity.playlist.setPlaylistMode(activity.getPlaylistMode());

                // Let the audio service switch over to the newly-expanded list.
                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                if (onOurPlaylist) {

                    // Hand our refreshed playlist to the service.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            // Runs even when the slot was null, so the spinner is stopped whatever the slot held.
            activity.hideProgressAction();
        } else if ("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev260045.app448077.Radio89535.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS"
            );
            // Status is not always available.
            if (statusString != null) {
                // valueOf throws for a name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING stops the spinner, and other statuses change nothing.
                switch (PlaylistStatus.valueOf(statusString)) {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
