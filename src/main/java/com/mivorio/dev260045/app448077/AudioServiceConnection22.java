package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service, then either hands it this activity's playlist or
 * adopts the service's matching one.
 */
final class AudioServiceConnection22 implements ServiceConnection 
{
	final Radio89494 radio;
	
	AudioServiceConnection22(Radio89494 radio)
	{
		this.radio = radio;
	}
	
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) 
    {
		// The cast is unchecked, so this connection must only be bound to a service whose binder
		// is a ServiceBinder.
		ServiceBinder binder = (ServiceBinder) service;

		// get service
		radio.audioService = (AudioService) binder.getService();
		radio.serviceBound = true;
		
		radio.updateNowPlaying();

		// If we are playing this playlist and are paused, the time blinks
		if (radio.audioService!= null &&radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			Radio89494.startTimeBlink(radio);
		}
		
		// See if we have a Playlist object to which the service needs to subscribe
		if (radio.playlist != null && radio.audioService!= null) 
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			// If service doesn't have a playlist yet, send ours
			if (servicePlaylist == null || servicePlaylist.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				
				// Set repeat mode
				radio.audioService.setRepeatMode(Radio89494.getDefaultRepeatMode());
			}
			else 
			{
				// Service has a playlist, see if it corresponds to ours
				if (radio.playlist.isSamePlaylist(servicePlaylist)) 
				{
					// It does, assign reference to this playlist so this Activity is showing this object
					radio.playlist = servicePlaylist;
					// From here radio.playlist and the service's playlist are one object, so later
					// changes through either show in both.
					radio.audioService.updatePlaylist();
					
					// store repeat mode into Service
					radio.audioService.setRepeatMode(Radio89494.getDefaultRepeatMode());
					

					// Refresh list adapter in case data has changed
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}
			
			
			// On first launch the first track plays once, then the flag is cleared
			if (radio.firstLaunch) 
			{ 
				// Only reached when firstLaunch is set and both a playlist and the service exist.
				Radio89494.playFirstTrack(radio);
				Radio89494.clearFirstLaunch(radio);
			}
			
		}
		
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) 
    {
		// Only the flag is cleared; audioService still holds its last reference after a
		// disconnect.
		radio.serviceBound = false;
    }
}
