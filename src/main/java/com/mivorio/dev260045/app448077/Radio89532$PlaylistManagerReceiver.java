/*
 * Reacts to the playlist manager's broadcasts on behalf of the activity and keeps no state of its
 * own. A loaded or expanded playlist is read from the manager's shared current playlist and given
 * repeat OFF and the activity's playlist mode. It is then handed to the service with its current
 * track kept and bound to the list. A load that found nothing starts a fresh expansion, whose
 * result comes back here as another broadcast. Expansion results and expansion errors hide the
 * refresh spinner.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89532$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio89532 activity;

    public Radio89532$PlaylistManagerReceiver(Radio89532 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is decided before the playlist is replaced. The service follows the new
            // playlist only if it had none or held the old one.
            boolean syncPlayback = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            // Repeat is set to OFF on every load in this branch, whatever choice was stored under
            // the repeat preference.
            final RepeatMode mode = RepeatMode.OFF;
            // This is read before activity.playlist is replaced. The mode therefore comes from the
            // old playlist, else from the service, else SEQUENTIAL.
            final PlaylistMode playlistMode = activity.getPlaylistMode();

            // A null playlist from the manager leaves the activity's playlist, list and service
            // untouched.
            Playlist pl = Radio89532_PlaylistManager.getCurrentPlaylist();

            if (pl != null) {
                activity.playlist = pl;

                activity.playlist.setRepeatMode(mode);

                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // Only the load path saves here, because the expand request already asks for a
                // save after expanding.
                activity.savePlaylist();

                // syncPlayback was judged against the old playlist, so a service that held the old
                // one gets the new one here, even when syncServicePlaylist returned early because
                // the service playlist did not match the new one.
                if (syncPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);

                    activity.audioService.updatePlaylist();
                }

                activity.updateNowPlaying();

                // A paused service on this playlist gets its time blink started again, as onStart
                // does.
                if (activity.audioService != null && activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() == PlaybackState.Paused) {
                        activity.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When nothing saved could be loaded, the playlist is built from the resources
            // instead.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // This is the same check as in the load branch, made before activity.playlist is
            // overwritten.
            boolean syncPlayback = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

            final RepeatMode mode = RepeatMode.OFF;
            final PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist pl = Radio89532_PlaylistManager.getCurrentPlaylist();

            if (pl != null) {
                activity.playlist = pl;

                activity.playlist.setRepeatMode(mode);

                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.refreshList(activity.getListView());

                // Unlike the load branch, nothing is saved here, and the now-playing controls are
                // not refreshed.
                if (syncPlayback) {
                    activity.audioService.setPlaylist(activity.playlist);

                    activity.audioService.updatePlaylist();
                }
            }

            // The spinner is hidden even when no playlist came back.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Do nothing
        } else if ("com.mivorio.dev260045.app448077.Radio89532.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String playlistStatusName = intent.getStringExtra(
                    "com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");

            // A missing status extra is ignored, so the spinner stays as it is.
            if (playlistStatusName != null) {
                // valueOf throws for an unknown status name. Only ERROR_EXPANDING is acted on.
                final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusName);

                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        // Without this, a failed expansion would leave the spinner showing,
                        // because no PLAYLIST_EXPANDED broadcast follows.
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
