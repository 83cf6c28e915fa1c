/*
 * Handles the playlist manager's broadcasts for the Radio89450 activity. After a load or an
 * expansion it takes the playlist the manager left in its static current-playlist slot, applies
 * the activity's shuffle mode with repeat off, syncs it with the playback service and rebinds the
 * list. It hands the list to the service only when the service held no playlist or one matching
 * the list being replaced. A failed load starts an expansion, and an expansion error stops the
 * refresh spinner.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89450$PlaylistManagerReceiver extends BroadcastReceiver {

   final Radio89450 activity;

    public Radio89450$PlaylistManagerReceiver(
      Radio89450 activity){
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio89450 activityInstance = activity;
        String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced: true when the service is bound
            // and either has no playlist or holds one matching the old list, so the service is
            // moved to the new list only if it was already using this activity's list.
            boolean sameQueue =
               activityInstance.audioService != null &&
               (activityInstance.audioService.getPlaylist() == null ||
                activityInstance.audioService.getPlaylist().isSamePlaylist(activityInstance.playlist));
            // Repeat is set to OFF on each load, while the shuffle mode is read through
            // getPlaylistMode before the field changes, so it comes from the list being replaced.
            RepeatMode repeatMode = RepeatMode.OFF;
           PlaylistMode mode = activityInstance.getPlaylistMode();
            Playlist olderList = Radio89450_PlaylistManager.getCurrentPlaylist();
            // An empty slot leaves the activity, the service and the screen untouched.
            if (olderList != null) {
                activityInstance.playlist = olderList;
                activityInstance.playlist.setRepeatMode(repeatMode);
                activityInstance.playlist.setPlaylistMode(mode);
                // syncPlaylist runs after the field is replaced, so inside it the activity's
                // playlist and the new list are the same object.
                Radio89450.syncPlaylist(activityInstance, activityInstance.playlist);
                activityInstance.setupList(activityInstance.getListView());
                // Only the loaded path writes the list back through savePlaylist; the expand
                // request built by expandPlaylist already asks the manager to save after
                // expanding.
                activityInstance.savePlaylist();
                if (sameQueue) {
                    activityInstance.audioService.setPlaylist(activityInstance.playlist);
                    activityInstance.audioService.updatePlaylist();
                }
                activityInstance.updateNowPlaying();
                // A paused service playing this list gets its time blink back, since setupList and
                // updateNowPlaying do not start it.
                if ((activityInstance.audioService != null) && activityInstance.isPlayingThisPlaylist() &&
                    activityInstance.audioService.getState()==PlaybackState.Paused) {
                   Radio89450.startTimeBlink(activityInstance);
                }
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No usable cached list, so an expansion from the resource arrays is started; the
            // PLAYLIST_EXPANDED branch below takes its result.
            activityInstance.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean sameQueue =
               activityInstance.audioService != null &&
               (activityInstance.audioService.getPlaylist() == null ||
                activityInstance.audioService.getPlaylist().isSamePlaylist(activityInstance.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
           PlaylistMode mode = activityInstance.getPlaylistMode();
            Playlist newerList = Radio89450_PlaylistManager.getCurrentPlaylist();
            if (newerList != null) {
                activityInstance.playlist = newerList;
                activityInstance.playlist.setRepeatMode(repeatMode);
                activityInstance.playlist.setPlaylistMode(mode);
                Radio89450.syncPlaylist(activityInstance, activityInstance.playlist);
                activityInstance.setupList(activityInstance.getListView());
                if (sameQueue) {
                    activityInstance.audioService.setPlaylist(activityInstance.playlist);
                    activityInstance.audioService.updatePlaylist();
                }
            }
            // The spinner is hidden even when the slot was empty.
            activityInstance.hideProgress();
        } else if ("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do
        } else if ("com.mivorio.dev260045.app448077.Radio89450.PlaylistManager.broadcast.ERROR".equals(action)) {
            String playlistStatus = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            if (playlistStatus != null) {
               // valueOf throws IllegalArgumentException for an unknown status name; only
               // ERROR_EXPANDING hides the spinner, and any other status leaves it running.
               PlaylistStatus status = PlaylistStatus
                     .valueOf(playlistStatus);
               switch (status) {
               case ERROR_EXPANDING:
                  activityInstance.hideProgress();
                  break;
               default:
                  break;
               }
            }
        }
    }

}
