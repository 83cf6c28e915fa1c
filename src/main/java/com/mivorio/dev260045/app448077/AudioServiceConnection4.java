/*
 * Connects a Radio89456 screen to the audio service and brings the two playlists into line once
 * the binder arrives. On connect it stores the service, sets serviceBound and refreshes
 * now-playing. If the service holds no playlist, the screen's playlist is pushed to it; if both
 * describe the same playlist, the screen takes the service's instance. A disconnect only clears
 * serviceBound and leaves audioService as it was.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {

   final Radio89456 radio;

   AudioServiceConnection4( Radio89456 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected( ComponentName unused, IBinder service )
   {
      // Any binder that is not a ServiceBinder throws ClassCastException here, before any field
      // changes.
      radio.audioService = (AudioService) ( (ServiceBinder) service ).getService();
      radio.serviceBound = true;
      radio.updateNowPlaying();
      // Blinking starts only when the service is playing this screen's playlist and is paused.
      if ( radio.audioService != null &&
           radio.isPlayingCurrentPlaylist() &&
           radio.audioService.getState() == PlaybackState.Paused )
         radio.startTimeBlink();
      if ( radio.playlist != null && radio.audioService != null )
      {
         Playlist playlist = radio.audioService.getPlaylist();
         // A missing or empty service playlist is replaced by the screen's playlist, and repeat is
         // turned off.
         if ( playlist == null || playlist.size() == 0 )
         {
            radio.audioService.setPlaylist( radio.playlist );
            radio.audioService.updatePlaylist();
            radio.audioService.setRepeatMode( RepeatMode.OFF );
         }
         else if ( radio.playlist.isSamePlaylist( playlist ) )
         {
            // After this assignment the screen and the service refer to one playlist object, and
            // the adapter is pointed at that object too.
            radio.playlist = playlist;
            radio.audioService.updatePlaylist();
            radio.audioService.setRepeatMode( RepeatMode.OFF );
            PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
            if ( adapter != null )
               adapter.setPlaylist( playlist );
         }
         // On a fresh start the list is redrawn after the playlist may have been swapped, and
         // now-playing is refreshed a second time.
         if ( radio.freshStart )
         {
            radio.refreshList( radio.getListView() );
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
