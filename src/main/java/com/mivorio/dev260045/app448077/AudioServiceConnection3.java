/*
 * Binds the host Radio89429 to its audio service. On connect it stores the service, refreshes the
 * playback UI, starts the time blink when playback from the service is paused, and reconciles the
 * host's playlist with the service's. On disconnect only the connected flag is cleared.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3
    implements ServiceConnection
{

    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceConnected = true;
        radio.updatePlaybackUi();
        if(radio.audioService != null && radio.isPlayingFromService() && radio.audioService.getState() == PlaybackState.Paused)
            radio.startTimeBlink();
        if(radio.playlist != null && radio.audioService != null)
        {
            // If the service holds a different, non-empty playlist, neither branch below runs and
            // the host keeps its own list.
            Playlist playlist = radio.audioService.getPlaylist();
            // Hand our playlist to the service if it has none, else adopt the service's one when it matches.
            if(playlist == null || playlist.size() == 0)
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
            } else
            if(radio.playlist.isSamePlaylist(playlist))
            {
                radio.playlist = playlist;
                radio.audioService.updatePlaylist();
                radio.audioService.setRepeatMode(RepeatMode.OFF);
                PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            // needsInitialSync rebuilds the list adapter and refreshes the playback UI again, now
            // that the playlist has been settled.
            if(radio.needsInitialSync)
            {
                radio.updateListAdapter(radio.getListView());
                radio.updatePlaybackUi();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name)
    {
        radio.serviceConnected = false;
    }

    final Radio89429 radio;

    AudioServiceConnection3(Radio89429 host)
    {
        radio = host;
    }
}
