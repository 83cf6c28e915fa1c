/*
 * Takes the playlist prepared by the playlist manager service into the activity when the manager
 * reports a load or an expansion. In both cases the manager's current playlist becomes the
 * activity's playlist, with repeat OFF and the activity's playlist mode. It is then offered to the
 * audio service and shown in the list; a load also saves it and refreshes the in-line player. A
 * failed load starts an expansion instead, and a finished or failed expansion hides the refresh
 * progress. The playlist is read from a static on the manager class; when that value is null,
 * nothing is taken.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89453$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89453 activity;
    
    public Radio89453$PlaylistManagerReceiver(Radio89453 activity) {
        super();
        
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service gets the new playlist if it has none or plays the one being replaced.
            boolean attachToService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            
            // Repeat is reset to OFF on every loaded playlist, whatever the stored repeat
            // preference. The playlist mode comes from getPlaylistMode, which reads the old
            // playlist here because the new one is not assigned yet.
            RepeatMode submode = RepeatMode.OFF;
            PlaylistMode rmode = activity.getPlaylistMode();

            // Fetch the prepared playlist.
            final Playlist preparedPlaylist = Radio89453_PlaylistManager.getCurrentPlaylist();
            if (preparedPlaylist != null) {
                // Keep a reference to the prepared playlist & set the mode
                activity.playlist = preparedPlaylist;
                activity.playlist.setRepeatMode(submode);
                activity.playlist.setPlaylistMode(rmode);

                // syncServicePlaylist carries the service's current track and state into the new
                // playlist and usually hands it over. The attach below applies the rule worked out
                // before the swap.
                activity.syncServicePlaylist(activity.playlist);

                // Show the track listing in the ListView
                activity.restoreListView(activity.getListView());

                // The loaded playlist is written back through the manager straight after it is
                // listed.
                activity.savePlaylist();

                if (attachToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }

                activity.updateNowPlaying();
                
                // When the loaded playlist is the one the service holds and playback is paused,
                // the elapsed time blinks, as onStart does.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        activity.startTimeBlink();
                    }
                }
            }
        }
        else if ("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist could be used, so the playlist is rebuilt from the resource
            // arrays through an expansion.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The service gets the new playlist if it has none or plays the one being replaced.
            boolean attachToService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // The same repeat reset and mode carry-over as for a load; an expansion is saved by
            // the manager itself, so nothing is saved here.
            RepeatMode submode = RepeatMode.OFF;
            PlaylistMode rmode = activity.getPlaylistMode();

            // Fetch the prepared playlist.
            final Playlist preparedPlaylist = Radio89453_PlaylistManager.getCurrentPlaylist();
            if (preparedPlaylist != null) {
                // Keep a reference to the prepared playlist & set the mode
                activity.playlist = preparedPlaylist;
                activity.playlist.setRepeatMode(submode);
                activity.playlist.setPlaylistMode(rmode);

                activity.syncServicePlaylist(activity.playlist);

                // Show the track listing in the ListView
                activity.restoreListView(activity.getListView());

                if (attachToService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }
            
            // Hidden even when the manager had no playlist, so the refresh progress never outlives
            // the expansion.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev260045.app448077.Radio89453.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stringStatus = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            if (stringStatus != null) {
                PlaylistStatus status;
                try {
                    // A status name that matches no PlaylistStatus constant ends the handling
                    // silently.
                    status = PlaylistStatus.valueOf(stringStatus);
                }
                catch (IllegalArgumentException e) {
                    return;
                }

                switch (status) {
                // Only an expansion error affects the screen: it clears the refresh progress that
                // expandPlaylist started.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
