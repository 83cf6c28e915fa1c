package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection8 implements ServiceConnection {
   final Radio89520 radio;

   AudioServiceConnection8(Radio89520 radio) {
      this.radio = radio;
   }

   /**
    * Stores the bound service, refreshes the player, and starts the paused display only if it is
    * paused while playing from the playlist.
    */
   public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
      this.radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
      this.radio.serviceBound = true;
      this.radio.showsPosition();
      this.radio.updateNowPlaying();
      if (this.radio.audioService != null) {
         boolean playingPlaylist = this.radio.isPlayingPlaylist();
         if (playingPlaylist && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressHelper.start();
         }
      }

      if (this.radio.playlist != null && this.radio.audioService != null) {
         Playlist servicePlaylist = this.radio.audioService.getPlaylist();
         // A missing or empty service playlist takes this screen's playlist. Otherwise a service
         // playlist of the same list replaces the local one, so the service's copy wins.
         if (servicePlaylist == null || servicePlaylist.size() == 0) {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.updatePlaylist();
            this.radio.audioService.setRepeatMode(this.radio.getRepeatMode());
         } else if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
            this.radio.playlist = servicePlaylist;
            this.radio.audioService.updatePlaylist();
            this.radio.audioService.setRepeatMode(this.radio.getRepeatMode());
            this.radio.getRepeatMode();
            // The adapter is pointed at the same playlist so the list shows the service's entries.
            PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }
         }

         this.radio.getRepeatMode();
         // Saved track info and list state are restored only after the playlist is settled.
         if (this.radio.firstLoad) {
            this.radio.setupListView(this.radio.getListView());
            this.radio.updateNowPlaying();
         }
      }
   }

   public final void onServiceDisconnected(ComponentName componentName) {
      // Only the flag is cleared; audioService keeps its last reference.
      this.radio.serviceBound = false;
   }
}
