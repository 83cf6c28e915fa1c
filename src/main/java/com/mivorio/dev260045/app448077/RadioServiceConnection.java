/*
 * On connect, stores the audio service from the binder, refreshes the playback UI and reconciles
 * playlists: an empty service playlist is replaced by the radio's, and a matching one is adopted
 * by the radio and its adapter. On disconnect only the bound flag is cleared, and audioService
 * keeps its reference.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

 class RadioServiceConnection implements ServiceConnection {

  @Override
  public void onServiceConnected(ComponentName className, IBinder service) {
    radio.audioService = (AudioService) ((ServiceBinder) service).getService();
    radio.serviceBound = true;
    radio.updatePlaybackUi();
    // The paused-time blink starts only while this playlist is paused, not when it is stopped or
    // playing.
    if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
      radio.progressTicker.start();
    }
    if (radio.playlist != null && radio.audioService != null) {
      final Playlist playlist = radio.audioService.getPlaylist();
      // Both branches turn repeat off; a different, non-empty service playlist is left as it is.
      if (playlist == null || playlist.size() == 0) {
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.updatePlaylist();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
      } else if (radio.playlist.isSamePlaylist(playlist)) {
        // Adopting the service's object puts the radio and its list adapter on the same playlist
        // instance.
        radio.playlist = playlist;
        radio.audioService.updatePlaylist();
        radio.audioService.setRepeatMode(RepeatMode.OFF);
        final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        if (adapter != null) adapter.setPlaylist(playlist);
      }
      // With needsSync set, the list is rebuilt and the playback UI refreshed a second time after
      // the playlist choice.
      if (radio.needsSync) {
        radio.refreshList(radio.getListView());
        radio.updatePlaybackUi();
      }
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName className) {
    radio.serviceBound = false;
  }

  RadioServiceConnection(Radio89444 radio) {
    this.radio = radio;
  }

  private final Radio89444 radio;
}
