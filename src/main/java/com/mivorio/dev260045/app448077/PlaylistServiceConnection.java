package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// class Radio89479$PlaylistServiceConnection implements a ServiceConnection
// to allow this app to communicate Service events.
final class PlaylistServiceConnection implements ServiceConnection
{
	// Property delcaration.
	private final Radio89479 radio;
	
	
	// Class constructor.
	PlaylistServiceConnection(final Radio89479 radio)
	{
		this.radio = radio;
	}
	
	
	// Public methods.
	// Occurs when bound service connection established.  Get the
	// service object and allow use of its methods.
	@Override
	public final void onServiceConnected(final ComponentName componentName, final IBinder binder)
	{
		// audioService and serviceBound are set first because updateControls and startTimeBlinker
		// below run against the new service.
		radio.audioService = (AudioService) ((ServiceBinder) binder).getService();
		radio.serviceBound = true;
				
		radio.updateControls();
		
		if(radio.audioService != null
			&& radio.isPlayingThisPlaylist()
			&& radio.audioService.getState() == PlaybackState.Paused)
		{
			// Blinks only while this playlist is paused. Other states are left alone.
			radio.startTimeBlinker();
		}
				
		if(radio.playlist != null
			&& radio.audioService != null)
		{
			final Playlist playlist = radio.audioService.getPlaylist();
			
			// A missing or empty service playlist is replaced by this screen's playlist.
			if(playlist == null
				|| playlist.size() == 0)
			{
				// Save the playlist to the service.
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			else 
			{
				// When the items match, the service's playlist object is adopted and given to the
				// adapter, so both share one instance. When they differ, nothing is replaced and
				// the repeat mode is not set.
				if(radio.playlist.isSamePlaylist(playlist))
				{
					radio.playlist = playlist;			
					radio.audioService.updatePlaylist();
					radio.audioService.setRepeatMode(RepeatMode.OFF);
					
					final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if(adapter != null)
						adapter.setPlaylist(playlist);
				}
			}
			
			// On the initial load, play the first track now that the service is here.
			if(radio.needsInitialLoad)
			{
				// This runs only when a local playlist exists, and the flag is cleared
				// afterwards so it fires once.
				radio.playFirstTrack();
				radio.clearNeedsInitialLoad();
			}
		}
	}

	// Occurs when bound service connection ends.
	@Override
	public final void onServiceDisconnected(final ComponentName componentName)
	{
		radio.serviceBound = false;
	}
}
