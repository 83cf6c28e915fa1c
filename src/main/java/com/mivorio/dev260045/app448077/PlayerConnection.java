/*
 * Links Radio89426 to its AudioService. On connect, it stores the service, marks it bound,
 * refreshes now-playing, and then reconciles the two playlists. A service with no tracks takes the
 * activity's playlist. A service holding the same section's list lends it to the activity. Any
 * other list is left alone. On disconnect, only the bound flag is cleared.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection
    implements ServiceConnection
{

    /**
     * Stores the bound service and refreshes the controls, then hands it this screen's playlist or
     * takes over the one it holds.
     */
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder is cast to ServiceBinder, so any other binder throws ClassCastException here.
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();
        // A paused service that is still playing this screen's playlist starts the progress
        // indicator.
        if(radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
            radio.progressIndicator.start();
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // A service without a playlist takes this one; a matching one is shared by both.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else
            if(radio.playlist.isSamePlaylist(playlist))
            {
                // Adopting the service's instance leaves the activity, the service and the list
                // adapter sharing one object.
                radio.playlist = playlist;
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            if(radio.initialLoad)
            {
                radio.refreshList(radio.getListView());
                radio.updateNowPlaying();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceBound = false;
    }

    final Radio89426 radio;

    PlayerConnection(Radio89426 host)
    {
        radio = host;
    }
}
