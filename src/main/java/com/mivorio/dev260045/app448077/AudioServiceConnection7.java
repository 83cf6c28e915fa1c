package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service, then either hands it this activity's playlist or
 * adopts the service's matching one.
 */
final class AudioServiceConnection7 implements ServiceConnection 
{
	final Radio89491 radio;
	
	AudioServiceConnection7(Radio89491 radio)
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
		
		radio.updatePlaybackUi();

		// If we are playing this playlist and are paused, the time blinks
		if (radio.audioService!= null &&radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlaybackState.Paused && radio.timeBlinker != null)
		{
			radio.timeBlinker.start();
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
				radio.audioService.setRepeatMode(RepeatMode.OFF);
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
					radio.audioService.setRepeatMode(RepeatMode.OFF);
					

					// Refresh list adapter in case data has changed
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(servicePlaylist);
				}
			}
			
			
			// On a fresh start the first track plays once, then the flag is cleared
			if (radio.freshStart) { 
				// Only reached when both a playlist and the service exist; otherwise
				// freshStart stays set.
				radio.playTrack(0);
				radio.freshStart = false;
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
