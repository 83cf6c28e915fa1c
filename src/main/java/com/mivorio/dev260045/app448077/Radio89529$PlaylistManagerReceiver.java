/*
 * Reacts to the playlist manager's broadcasts for the list activity. A loaded or expanded playlist
 * is fetched from the static Radio89529_PlaylistManager.getCurrentPlaylist, given the stored
 * playlist mode with repeat off, synced to the audio service and shown in the list; a loaded one
 * is also saved back. A PLAYLIST_NOT_LOADED broadcast starts an expansion, and both
 * PLAYLIST_EXPANDED and an ERROR_EXPANDING status end the refresh progress shown in the action
 * bar.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89529$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio89529 activity;
    
    public Radio89529$PlaylistManagerReceiver(Radio89529 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Must be computed before activity.playlist is replaced, since it compares the
            // service's playlist with the old one. It is true when the service has no playlist or
            // plays the old list, and false when there is no service, which keeps the setPlaylist
            // call below from running without one.
            boolean oldSameAs = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Repeat is reset to OFF on every reload rather than carried over; the playlist mode
            // comes from stored preferences through getPlaylistMode.
            RepeatMode oldRepeatMode = RepeatMode.OFF;
            PlaylistMode oldPlaylistMode = activity.getPlaylistMode();
            // A null result leaves the activity's playlist untouched and skips every refresh
            // below.
            Playlist freshPlaylist = Radio89529_PlaylistManager.getCurrentPlaylist();
            if (freshPlaylist != null)
            {
                // replace loaded playlist with current one
                activity.playlist = freshPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);

                // retain most recent playlist mode
                activity.playlist.setPlaylistMode(oldPlaylistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateListView(activity.getListView());
                // Sends the fresh playlist to the manager's SAVE action, which also makes it the
                // manager's current playlist again.
                activity.savePlaylist();
                // syncServicePlaylist has already handed the list over when a service is bound;
                // this repeats setPlaylist and updatePlaylist only when the service was idle or on
                // the old list.
                if (oldSameAs)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
                activity.updateProgress();

                // check if player was paused before playlist reloaded
                if (activity.audioService != null && activity.isPlaylistActive() &&
                        activity.audioService.getState() == PlaybackState.Paused)
                {
                    if (activity.progressTicker != null)
                        activity.progressTicker.start();
                }
            }
        }
        else if ("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action))
        {
            // No saved playlist could be used, so the list is rebuilt from resources through an
            // expansion, which reports back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action))
        {
            boolean oldSameAs = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode oldRepeatMode = RepeatMode.OFF;
            PlaylistMode oldPlaylistMode = activity.getPlaylistMode();

            Playlist currentPlaylist = Radio89529_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null)
            {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(oldRepeatMode);
                activity.playlist.setPlaylistMode(oldPlaylistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateListView(activity.getListView());
                if (oldSameAs)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.updatePlaylist();
                }
            }

            // Runs even when no playlist came back, so the action bar spinner does not stay up
            // after an expansion finishes.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action))
        {
            // nothing to do once the playlist is saved
        }
        else if ("com.mivorio.dev260045.app448077.Radio89529.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // valueOf throws IllegalArgumentException for a status name it does not know; only
                // ERROR_EXPANDING needs handling, because it ends a refresh that showed progress.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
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
