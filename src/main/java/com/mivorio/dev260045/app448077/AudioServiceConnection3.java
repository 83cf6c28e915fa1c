package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
    implements ServiceConnection
{

    /**
     * Stores the bound service and refreshes the UI, then reconciles the playlists.
     */
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // Expects the binder to be a ServiceBinder wrapping an AudioService. Any other binder
        // throws ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        radio.serviceConnected = true;
        Radio89429.access$3800();
        radio.updatePlaybackUi();
        if(radio.audioService != null && radio.isPlayingFromService() && radio.audioService.getState() == PlaybackState.Paused)
            Radio89429.access$6700(radio);
        if(radio.playlist != null && radio.audioService != null)
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // Hand our playlist to the service if it has none, else adopt the service's one when it matches.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setOwner(Radio89429.access$4600());
            } else
            if(radio.playlist.matches(playlist))
            {
                // Adopting the service's instance puts the activity, service and adapter on the
                // same playlist object. A playlist that does not match is left unchanged on both
                // sides.
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.setOwner(Radio89429.access$4600());
                Radio89429.access$4600();
                PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            Radio89429.access$4600();
            if(radio.needsInitialSync)
            {
                Radio89429.access$7300(radio);
                Radio89429.access$7400(radio);
            }
        }
    }

    /**
     * Only clears the flag. audioService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.serviceConnected = false;
    }

    final Radio89429 radio;

    AudioServiceConnection3(Radio89429 host)
    {
        radio = host;
    }
}
