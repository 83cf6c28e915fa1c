package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt2 implements ServiceConnection {
   final Radio89522 radio;

   AudioServiceConnectionAlt2(Radio89522 radio) {
      this.radio = radio;
   }

   /**
    * Stores the bound service, refreshes the UI, and starts the paused display only if it is
    * paused while playing from the playlist.
    */
   public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
	  //Get the service
      this.radio.audioService = (AudioService)((ServiceBinder)iBinder).getService();
      this.radio.serviceConnected = true;
      this.radio.refreshPlaybackUi();
      if (this.radio.audioService != null) {
         boolean playingPlaylist = this.radio.isPlayingFromPlaylist();
         if (playingPlaylist && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.progressTicker.start();
         }
      }

      if (this.radio.playlist != null && this.radio.audioService != null) {
         Playlist audioservicePlaylist = this.radio.audioService.getPlaylist();
         // A missing or empty service playlist takes this screen's playlist. Otherwise a service
         // playlist of the same list replaces the local one, so the service's copy wins.
         if (audioservicePlaylist == null || audioservicePlaylist.size() == 0) {
            this.radio.audioService.setPlaylist(this.radio.playlist);
            this.radio.audioService.updatePlaylist();
            this.radio.audioService.setRepeatMode(Radio89522.getDefaultRepeatMode());
         } else if (this.radio.playlist.isSamePlaylist(audioservicePlaylist)) {
            this.radio.playlist = audioservicePlaylist;
            this.radio.audioService.updatePlaylist();
            this.radio.audioService.setRepeatMode(Radio89522.getDefaultRepeatMode());
            Radio89522.getDefaultRepeatMode();
            // The adapter is pointed at the same playlist so the list shows the service's entries.
            PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(audioservicePlaylist);
            }
         }

         Radio89522.getDefaultRepeatMode();
         // Saved track info and list state are restored only after the playlist is settled, and
         // only when firstLoad is set.
         if (this.radio.firstLoad) {
            this.radio.refreshList(this.radio.getListView());
            this.radio.refreshPlaybackUi();
         }
      }
   }

   public final void onServiceDisconnected(ComponentName componentName) {
      // Only the flag is cleared; audioService keeps its last reference.
      this.radio.serviceConnected = false;
   }
}
