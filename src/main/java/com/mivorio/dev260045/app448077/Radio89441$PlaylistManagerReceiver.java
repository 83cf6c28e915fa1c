/*
 * Applies Radio89441_PlaylistManager results to the owning screen. A load or an expansion takes
 * the manager's current playlist, resets repeat to OFF with the screen's playlist mode, syncs it
 * with the audio service and redraws the list. A load also saves the list back and updates the
 * controls, while an expansion ends the refresh spinner. A failed load falls back to expanding
 * from the resource arrays, and among errors only ERROR_EXPANDING is acted on; PLAYLIST_SAVED
 * changes nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89441$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Radio89441 owner;
  
  public Radio89441$PlaylistManagerReceiver(Radio89441 owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // Used as a flag: 1 means the service is handed the new playlist after the swap, 0 means the
    // service is left alone.
    int updateService = 1;
    String action = intent.getAction();
    if ("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // Computed before owner.playlist is replaced, so it compares against the old list. updateService stays 1
      // only when the service exists and holds no playlist or the same one.
      if ((this.owner.audioService == null) || ((this.owner.audioService.getPlaylist() != null) && (!this.owner.audioService.getPlaylist().isSamePlaylist(this.owner.playlist)))) {
        updateService = 0;
      }
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = this.owner.getPlaylistMode();
      // A null result leaves the old playlist and the list exactly as they were, and nothing else
      // runs for this broadcast.
      Playlist newPlaylist = Radio89441_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null)
      {
        this.owner.playlist = newPlaylist;
        this.owner.playlist.setRepeatMode(repeatMode);
        this.owner.playlist.setPlaylistMode(playlistMode);
        this.owner.syncPlaylistWithService(this.owner.playlist);
        this.owner.refreshList(this.owner.getListView());
        this.owner.savePlaylist();
        // A value of 1 here implies audioService is non-null, by the test above.
        if (updateService != 0)
        {
          this.owner.audioService.setPlaylist(this.owner.playlist);
          this.owner.audioService.updatePlaylist();
        }
        this.owner.updateControls();
        // A load can land while the service is paused on this list, so the paused blink is started
        // again.
        if ((this.owner.audioService != null) && (this.owner.isPlayingPlaylist()) && (this.owner.audioService.getState() == PlaybackState.Paused)) {
          this.owner.startProgressBlink();
        }
      }
    }
    else if ("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // No stored list could be loaded, so one is built from the resource arrays and the manager
      // is asked to expand and save it.
      this.owner.expandPlaylist();
    }
    else if ("com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      // Same test as for a load, also made before owner.playlist is replaced.
      if ((this.owner.audioService == null) || ((this.owner.audioService.getPlaylist() != null) && (!this.owner.audioService.getPlaylist().isSamePlaylist(this.owner.playlist)))) {
        updateService = 0;
      }
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = this.owner.getPlaylistMode();
      Playlist newPlaylist = Radio89441_PlaylistManager.getCurrentPlaylist();
      if (newPlaylist != null)
      {
        this.owner.playlist = newPlaylist;
        this.owner.playlist.setRepeatMode(repeatMode);
        this.owner.playlist.setPlaylistMode(playlistMode);
        this.owner.syncPlaylistWithService(this.owner.playlist);
        this.owner.refreshList(this.owner.getListView());
        if (updateService != 0)
        {
          this.owner.audioService.setPlaylist(this.owner.playlist);
          this.owner.audioService.updatePlaylist();
        }
      }
      // Runs even when no playlist came back, so the spinner that expandPlaylist started always
      // ends here.
      this.owner.hideProgressAction();
    }
    else if (!"com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev260045.app448077.Radio89441.PlaylistManager.broadcast.ERROR".equals(action))
    {
      String statusName = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
      if (statusName != null)
      {
        // A null STATUS is skipped; a name PlaylistStatus lacks makes valueOf throw.
        switch (PlaylistStatus.valueOf(statusName))
        {
        case ERROR_EXPANDING: 
          this.owner.hideProgressAction();
          break;
        default: 
          break;
        }
      }
    }
  }
}
