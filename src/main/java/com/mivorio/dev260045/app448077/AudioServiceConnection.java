package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/*
 * Takes the audio service once it is bound and syncs the playlist with it
 */
final class AudioServiceConnection implements ServiceConnection
{
	final Radio89531 radio;
	
	AudioServiceConnection(Radio89531 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder, or this cast throws.
		radio.audioService=(AudioService)((ServiceBinder)service).getService();
		radio.serviceBound=true;
		
		radio.updateNowPlaying();
		// The time blinks only when this screen's playlist is the one loaded in a paused service.
		if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
		{
			radio.startBlinking();
		}
		
		if (radio.playlist != null && radio.audioService != null)
		{
			final Playlist serviceList = radio.audioService.getPlaylist();
			// An absent or empty service playlist takes this screen's list. Otherwise, when they
			// differ, the service's list replaces the local one and the adapter.
			if (serviceList == null || serviceList.size() == 0)
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setRepeatMode(Radio89531.getDefaultRepeatMode());
			}
			else
			{
				if (radio.playlist.isSamePlaylist(serviceList))
				{
					radio.playlist=serviceList;
					radio.audioService.updatePlaylist();
					radio.audioService.setRepeatMode(Radio89531.getDefaultRepeatMode());
					Radio89531.getDefaultRepeatMode();
					
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(serviceList);
					}
				}
			}
			Radio89531.getDefaultRepeatMode();
			// The list (with its first-load play check) is refreshed before the controls, and only
			// with both playlist and service present.
			if (radio.firstLoad)
			{
				radio.refreshList(radio.getListView());
				radio.updateNowPlaying();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the bound flag is cleared; the audioService field keeps its value.
		radio.serviceBound=false;
	}
	
}
