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
		
		Radio89491.refreshPlaybackState();
		radio.updateControls();

		// If we are playing this playlist and are paused, resume playback
		if (radio.audioService!= null &&radio.isPlayingThisPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
		{
			Radio89491.resumeFromPause(radio);
		}
		
		// See if we have a Playlist object to which the service needs to subscribe
		if (radio.playlist != null && radio.audioService!= null) 
		{
			Playlist serviceList = radio.audioService.getPlaylist();
			
			// If service doesn't have a playlist yet, send ours
			if (serviceList == null || serviceList.getItemCount() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				
				// Set repeat mode
				radio.audioService.setRepeatMode(Radio89491.getRepeatModeValue());
			}
			else 
			{
				// Service has a playlist, see if it corresponds to ours
				if (radio.playlist.correspondsTo(serviceList)) 
				{
					// It does, assign reference to this playlist so this Activity is showing this object
					radio.playlist = serviceList;
					// From here radio.playlist and the service's playlist are one object, so later
					// changes through either show in both.
					radio.audioService.syncPlaylist();
					
					// store repeat mode into Service
					radio.audioService.setRepeatMode(Radio89491.getRepeatModeValue());
					
					Radio89491.getRepeatModeValue();

					// Refresh list adapter in case data has changed
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(serviceList);
				}
			}
			
			Radio89491.getRepeatModeValue();
			
			// If a playlist sync is pending, do it now
			if (radio.needsPlaylistSync) { 
				// Only reached when both a playlist and the service exist; otherwise
				// needsPlaylistSync stays set.
				Radio89491.savePlaylist(radio);
				Radio89491.resetPlaylistSync(radio);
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
