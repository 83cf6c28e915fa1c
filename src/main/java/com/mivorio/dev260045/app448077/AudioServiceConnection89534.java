package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/*
 * Takes the audio service once it is bound and syncs the playlist with it
 */
final class AudioServiceConnection89534 implements ServiceConnection
{
	final Radio89534 radio;
	
	AudioServiceConnection89534(Radio89534 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// The binder must be a ServiceBinder, or this cast throws.
		radio.service=(AudioService)((ServiceBinder)service).getService();
		radio.serviceConnected=true;
		
		radio.refreshPlaybackUi();
		// The time blinks only when this screen's playlist is the one loaded in a paused service.
		if (radio.service != null && radio.isPlayingPlaylist() && radio.service.getState() == PlaybackState.Paused)
		{
			radio.positionTicker.start();
		}
		
		if (radio.playlist != null && radio.service != null)
		{
			final Playlist serviceList = radio.service.getPlaylist();
			// An absent or empty service playlist takes this screen's list. Otherwise, when they
			// differ, the service's list replaces the local one and the adapter.
			if (serviceList == null || serviceList.size() == 0)
			{
				radio.service.setPlaylist(radio.playlist);
				radio.service.updatePlaylist();
				radio.service.setRepeatMode(Radio89534.getDefaultRepeatMode());
			}
			else
			{
				if (radio.playlist.isSamePlaylist(serviceList))
				{
					radio.playlist=serviceList;
					radio.service.updatePlaylist();
					radio.service.setRepeatMode(Radio89534.getDefaultRepeatMode());
					Radio89534.getDefaultRepeatMode();
					
					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(serviceList);
					}
				}
			}
			Radio89534.getDefaultRepeatMode();
			// The list (with its first-load play check) is refreshed before the controls, and only
			// with both playlist and service present.
			if (radio.firstLoad)
			{
				radio.bindPlaylistToList(radio.getListView());
				radio.refreshPlaybackUi();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the bound flag is cleared; the audioService field keeps its value.
		radio.serviceConnected=false;
	}
	
}
