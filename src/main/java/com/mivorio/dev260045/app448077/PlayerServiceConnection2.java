package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2
  implements ServiceConnection
{
  final Radio89465 radio;

  PlayerServiceConnection2(Radio89465 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    // The binder must be a ServiceBinder wrapping an AudioService, or the cast fails.
    this.radio.audioService = ((AudioService)((ServiceBinder)binder).getService());
    this.radio.audioBound = true;
    Radio89465.updateServiceState();
    this.radio.updateNowPlaying();
    // A playlist left paused in the service resumes once the screen binds.
    if ((this.radio.audioService != null) && (this.radio.isPlayingPlaylist()) && (this.radio.audioService.getPlaybackState() == PlaybackState.Paused))
      Radio89465.resumePlayback(this.radio);
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist servicePlaylist = this.radio.audioService.getPlaylist();
      // A non-empty service playlist is adopted only if it matches. A mismatching one stays and
      // the local list is not pushed.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // Adopt the service's playlist when it holds the same items
        if (this.radio.playlist.isSameAs(servicePlaylist))
        {
          this.radio.playlist = servicePlaylist;
          this.radio.audioService.reload();
          this.radio.audioService.setPosition(Radio89465.getSelectedIndex());
          Radio89465.getSelectedIndex();
          PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (adapter != null)
            adapter.setPlaylist(servicePlaylist);
        }
      }
      else
      {
        // An empty or absent service playlist is replaced by the local one at the selected index.
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.reload();
        this.radio.audioService.setPosition(Radio89465.getSelectedIndex());
      }
      Radio89465.getSelectedIndex();
      // Selection and position are restored only on the first resume.
      if (this.radio.firstResume)
      {
        Radio89465.restoreSelection(this.radio);
        Radio89465.restorePosition(this.radio);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.audioBound = false;
  }
}
