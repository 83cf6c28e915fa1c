/*
 * Reacts to the playlist manager's broadcasts for the Radio89483 screen. A loaded or expanded
 * playlist is taken from Radio89483_PlaylistManager's static current playlist, given the repeat
 * mode from getRepeatMode and the screen's playlist mode, handed to the audio service and shown in
 * the list. A failed load asks the manager to expand the playlist from resources instead, an
 * expansion error clears the refresh spinner, and a saved notice changes nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89483$PlaylistManagerReceiver extends BroadcastReceiver {

  final Radio89483 activity;

  public Radio89483$PlaylistManagerReceiver(Radio89483 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
     String action = intent.getAction();
     if ("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // updateService is computed before activity.playlist is replaced, so it compares the
        // service's playlist with the old one: true when the service holds none or holds the same
        // playlist.
        boolean updateService = activity.audioService != null
              && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

        // Both modes are read before the swap; getPlaylistMode prefers the old playlist's mode, so
        // the current shuffle setting carries over to the new playlist.
        RepeatMode repeatMode = Radio89483.getRepeatMode();
        PlaylistMode playlistMode = activity.getPlaylistMode();

        // A null current playlist leaves the screen unchanged.
        Playlist newPlaylist = Radio89483_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {

           activity.playlist = newPlaylist;
           activity.playlist.setRepeatMode(repeatMode);
           activity.playlist.setPlaylistMode(playlistMode);

           // applyPlaylistToService moves the service's current track onto the new playlist; the
           // updateService step below hands it over again only when the service had none or the
           // same playlist.
           activity.applyPlaylistToService(activity.playlist);

           activity.refreshList(activity.getListView());
           // The loaded playlist is sent back through a SAVE request, which also makes it the
           // manager's current playlist.
           activity.savePlaylist();

           if (updateService) {
              activity.audioService.setPlaylist(activity.playlist);
              activity.audioService.updatePlaylist();
           }

           // updateNowPlaying refreshes title, time and buttons; if the service is paused on this
           // playlist the time then blinks.
           Radio89483.hasSeekBar();
           Radio89483.showsCurrentTime();
           activity.updateNowPlaying();

           if (activity.audioService != null && activity.isPlayingThisPlaylist()
                 && activity.audioService.getState() == PlaybackState.Paused) {
              activity.startTimeBlink();
           }

           // The cache sync restarts for the new rows, cancelling any sync still running.
           Radio89483.usesAudioCache();
           activity.startCacheSync();
        }
     }
     else if ("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // A playlist that could not be loaded is rebuilt by asking the manager to expand it.
        activity.expandPlaylist();
     }
     else if ("com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

        // Same steps as the load branch, except that the playlist is not saved here;
        // expandPlaylist already sent SAVE_AFTER_EXPANDING with its request.
        boolean updateService = activity.audioService != null
              && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

        RepeatMode repeatMode = Radio89483.getRepeatMode();
        PlaylistMode playlistMode = activity.getPlaylistMode();

        Playlist newPlaylist = Radio89483_PlaylistManager.getCurrentPlaylist();
        if (newPlaylist != null) {

           activity.playlist = newPlaylist;
           activity.playlist.setRepeatMode(repeatMode);
           activity.playlist.setPlaylistMode(playlistMode);

           activity.applyPlaylistToService(activity.playlist);

           activity.refreshList(activity.getListView());

           if (updateService) {
              activity.audioService.setPlaylist(activity.playlist);
              activity.audioService.updatePlaylist();
           }

           Radio89483.usesAudioCache();
           activity.startCacheSync();
        }

        // The spinner is hidden even when no playlist came back, so an empty result does not leave
        // it running.
        activity.hideRefreshProgress();

     }
     else if (!"com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
           && "com.mivorio.dev260045.app448077.Radio89483.PlaylistManager.broadcast.ERROR".equals(action)) {
        // A missing status is ignored; valueOf throws for a name that is not a PlaylistStatus
        // constant. Only ERROR_EXPANDING hides the refresh spinner.
        String status = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
        if (status != null) {
           PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
           switch (playlistStatus) {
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
