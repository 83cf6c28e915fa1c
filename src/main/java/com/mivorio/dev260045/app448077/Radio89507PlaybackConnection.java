package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the radio screen and syncs playlists when it connects.
 */
final class Radio89507PlaybackConnection implements ServiceConnection {
	
	private final Radio89507 radio;
	
	Radio89507PlaybackConnection(Radio89507 aRadio) {
		radio = aRadio;
	}
    
    @Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder binder = (ServiceBinder)service;
		// The binder must be a ServiceBinder; any other IBinder throws ClassCastException.
		radio.audioService = (AudioService)binder.getService();
		radio.serviceBound = true;
    	radio.refreshPlaybackView();
    	
    	// Blink the time if the service is paused on this playlist.
    	if (radio.audioService != null &&
    			radio.isPlayingPlaylist() &&
    			radio.audioService.getState() == PlaybackState.Paused)
    	{
    		radio.timeBlinker.start();
    	}
    	
    	// If audio service holds another copy of this playlist, then switch to that copy first.
    	if (radio.playlist != null && radio.audioService != null)
    	{
    		Playlist servicePlaylist = radio.audioService.getPlaylist();
    		
    		if (servicePlaylist == null || servicePlaylist.size() == 0)
    		{
	    		// The service has no playlist, so hand it this one.
    			radio.audioService.setPlaylist(radio.playlist);
    			radio.audioService.updatePlaylist();
    			radio.audioService.setRepeatMode(RepeatMode.OFF);
    		}
    		else if (radio.playlist.isSamePlaylist(servicePlaylist))
    		{
    			// When the service holds another copy of this playlist, the screen adopts it and the
    			// adapter is pointed at it.
    			radio.playlist = servicePlaylist;
			
    			radio.audioService.updatePlaylist();
    			radio.audioService.setRepeatMode(RepeatMode.OFF);
    			
    			PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
    			
    			if (adapter != null)
    			{
    				adapter.setPlaylist(servicePlaylist);
    			}
    		}
    		
    		
    		// On first load the first track starts when this screen has a playlist at connect time.
    		if (radio.initialSelect)
			{
    			radio.playTrackAt(0);
    			radio.initialSelect = false;
			}
    	}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag changes; audioService keeps its last reference.
		radio.serviceBound = false;
	}
}
