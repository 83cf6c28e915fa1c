package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlist manager results. The loaded or expanded playlist is read from the manager's
 * static current playlist, not from the intent.
 */
public class Radio89438$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Radio89438 owner;
  
  public Radio89438$PlaylistManagerReceiver(Radio89438 paramRadio89438)
  {
    this.owner = paramRadio89438;
  }
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    int i = 1;
    String str = paramIntent.getAction();
    if ("com.mivorio.dev260045.app448077.Radio89438.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(str))
    {
      // Computed before owner.playlist is replaced, so it compares against the old list. i stays 1
      // only when the service exists and holds no playlist or the same one.
      if ((this.owner.audioService == null) || ((this.owner.audioService.getPlaylist() != null) && (!this.owner.audioService.getPlaylist().isSamePlaylist(this.owner.playlist)))) {
        i = 0;
      }
      RepeatMode localRepeatMode = RepeatMode.OFF;
      PlaylistMode localPlaylistMode = this.owner.getPlaylistMode();
      Playlist localPlaylist = Radio89438_PlaylistManager.getCurrentPlaylist();
      if (localPlaylist != null)
      {
        this.owner.playlist = localPlaylist;
        // Each load resets repeat to OFF and takes the screen's playlist mode.
        this.owner.playlist.setRepeatMode(localRepeatMode);
        this.owner.playlist.setPlaylistMode(localPlaylistMode);
        this.owner.syncPlaylistWithService(this.owner.playlist);
        this.owner.refreshList(this.owner.getListView());
        // The loaded playlist is written back to the JSON file right away.
        this.owner.savePlaylist();
        if (i != 0)
        {
          this.owner.audioService.setPlaylist(this.owner.playlist);
          this.owner.audioService.updatePlaylist();
        }
        this.owner.updateNowPlaying();
        if ((this.owner.audioService != null) && (this.owner.isPlayingThisPlaylist()) && (this.owner.audioService.getState() == PlaybackState.Paused)) {
          this.owner.startProgressBlink();
        }
      }
    }
    else if ("com.mivorio.dev260045.app448077.Radio89438.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(str))
    {
      // A playlist that could not be loaded is rebuilt by expanding it from the resource arrays.
      this.owner.expandPlaylist();
    }
    else if ("com.mivorio.dev260045.app448077.Radio89438.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(str))
    {
      if ((this.owner.audioService == null) || ((this.owner.audioService.getPlaylist() != null) && (!this.owner.audioService.getPlaylist().isSamePlaylist(this.owner.playlist)))) {
        i = 0;
      }
      RepeatMode localRepeatMode = RepeatMode.OFF;
      PlaylistMode localPlaylistMode = this.owner.getPlaylistMode();
      Playlist localPlaylist = Radio89438_PlaylistManager.getCurrentPlaylist();
      if (localPlaylist != null)
      {
        this.owner.playlist = localPlaylist;
        this.owner.playlist.setRepeatMode(localRepeatMode);
        this.owner.playlist.setPlaylistMode(localPlaylistMode);
        this.owner.syncPlaylistWithService(this.owner.playlist);
        this.owner.refreshList(this.owner.getListView());
        if (i != 0)
        {
          this.owner.audioService.setPlaylist(this.owner.playlist);
          this.owner.audioService.updatePlaylist();
        }
      }
      // The spinner is hidden even when no playlist came back.
      this.owner.hideProgressAction();
    }
    else if (!"com.mivorio.dev260045.app448077.Radio89438.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(str)
        && "com.mivorio.dev260045.app448077.Radio89438.PlaylistManager.broadcast.ERROR".equals(str))
    {
      String str1 = paramIntent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
      if (str1 != null)
      {
        // valueOf throws for an unknown status name. Only ERROR_EXPANDING hides the spinner.
        switch (PlaylistStatus.valueOf(str1))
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
