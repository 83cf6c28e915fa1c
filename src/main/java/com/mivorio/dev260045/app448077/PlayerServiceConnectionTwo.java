package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionTwo
  implements ServiceConnection
{
  final Radio89470 radio;

  PlayerServiceConnectionTwo(Radio89470 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder wrapping an AudioService, or the cast fails.
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.connected = true;
    this.radio.refreshNowPlaying();
    // A playlist left paused in the service blinks its time once the screen binds.
    if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
      this.radio.startTimeBlinker();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist servicePlaylist = this.radio.audioService.getPlaylist();
      // A non-empty service playlist is adopted only when it matches. A different one stays and
      // the local list is not pushed.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's playlist when it holds the same items
        if (this.radio.playlist.isSamePlaylist(servicePlaylist))
        {
          this.radio.playlist = servicePlaylist;
          this.radio.audioService.updatePlaylist();
          this.radio.audioService.setRepeatMode(RepeatMode.OFF);
          PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        // An empty or absent service playlist is replaced by the local one, with repeat off.
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.updatePlaylist();
        this.radio.audioService.setRepeatMode(RepeatMode.OFF);
      }
      // Only on the initial load: the first track plays, then the flag is cleared.
      if (this.radio.initialLoad)
      {
        this.radio.playTrack(0);
        this.radio.initialLoad = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.connected = false;
  }
}
