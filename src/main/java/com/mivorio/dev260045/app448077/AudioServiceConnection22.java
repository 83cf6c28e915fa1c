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
		
		Radio89494.refreshPlaybackState();
		radio.updateControls();

		// If we are playing this playlist and are paused, resume playback
		if (radio.audioService!= null &&radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused)
		{
			Radio89494.resumeFromPause(radio);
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
				radio.audioService.setRepeatMode(Radio89494.getRepeatModeValue());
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
					radio.audioService.setRepeatMode(Radio89494.getRepeatModeValue());
					
					Radio89494.getRepeatModeValue();

					// Refresh list adapter in case data has changed
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(serviceList);
				}
			}
			
			Radio89494.getRepeatModeValue();
			
			// If a playlist sync is pending, do it now
			if (radio.firstLaunch) 
			{ 
				// Only reached when firstLaunch is set and both a playlist and the service exist.
				Radio89494.savePlaylist(radio);
				Radio89494.resetPlaylistSync(radio);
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
