/*
 * Connects a Radio89459 screen to the audio service. On connect it stores the service, sets
 * serviceBound and refreshes now-playing, then brings the two playlists into line. An empty or
 * missing service playlist is filled from the screen. When both describe the same playlist, the
 * screen takes the service's instance. In both cases repeat is set from
 * Radio89459.getDefaultRepeatMode() rather than a fixed mode. A disconnect only clears
 * serviceBound.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {

   final Radio89459 radio;

   AudioServiceConnectionAlt( Radio89459 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected( ComponentName unused, IBinder service )
   {
      // A binder that is not a ServiceBinder throws ClassCastException here.
      radio.audioService = (AudioService) ( (ServiceBinder) service ).getService();
      radio.serviceBound = true;
      Radio89459.isProgressEnabled();
      radio.updateNowPlaying();
      // Blinking starts through the static helper only while this playlist is loaded and paused.
      if ( radio.audioService != null &&
           radio.isPlayingThisPlaylist() &&
           radio.audioService.getState() == PlaybackState.Paused )
         Radio89459.startBlinking( radio );
      if ( radio.playlist != null && radio.audioService != null )
      {
         Playlist playlist = radio.audioService.getPlaylist();
         // A null or zero-size service playlist is treated as nothing loaded.
         if ( playlist == null || playlist.size() == 0 )
         {
            radio.audioService.setPlaylist( radio.playlist );
            radio.audioService.updatePlaylist();
            radio.audioService.setRepeatMode( Radio89459.getDefaultRepeatMode() );
         }
         else if ( radio.playlist.isSamePlaylist( playlist ) )
         {
            // The adapter is repointed so that the list shows the same instance the service now
            // uses.
            radio.playlist = playlist;
            radio.audioService.updatePlaylist();
            radio.audioService.setRepeatMode( Radio89459.getDefaultRepeatMode() );
            Radio89459.getDefaultRepeatMode();
            PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
            if ( adapter != null )
               adapter.setPlaylist( playlist );
         }
         Radio89459.getDefaultRepeatMode();
         // On the first load the list is shown through showPlaylist, and now-playing is refreshed
         // again after any playlist swap.
         if ( radio.firstLoad )
         {
            Radio89459.showPlaylist( radio, radio.getListView() );
            radio.updateNowPlaying();
         }
      }
   }

   @Override
   public final void onServiceDisconnected( ComponentName unused )
   {
      radio.serviceBound = false;
   }
}
