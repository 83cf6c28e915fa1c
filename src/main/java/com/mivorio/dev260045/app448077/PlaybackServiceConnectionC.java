package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, stores the service, then reconciles playlists between the activity and the service.
 */
final class PlaybackServiceConnectionC implements ServiceConnection
{
	final Radio89504 radio;

	PlaybackServiceConnectionC(Radio89504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;

		radio.audioService = (AudioService) binder.getService();
		radio.serviceBound = true;

		Radio89504.syncCacheState();

		radio.updateNowPlaying();

		// A paused service is resumed only when isPlayingThisPlaylist holds.
		if ((radio.audioService != null) && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlaybackState.Paused))
		{
			radio.resumePlayback();
		}

		if ((radio.playlist != null) && (radio.audioService != null))
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();

			// An absent or empty service playlist is replaced by the activity's.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(Radio89504.getSavedRepeatMode());
			}
			else if (radio.playlist.isCompatible(servicePlaylist))
			{
				radio.playlist = servicePlaylist;
				radio.audioService.refresh();
				radio.audioService.setRepeatMode(Radio89504.getSavedRepeatMode());
				Radio89504.getSavedRepeatMode();

				PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(servicePlaylist);
			}

			Radio89504.getSavedRepeatMode();

			// List and scroll state are restored only on the initial sync, after the playlist has
			// been settled.
			if (radio.initialSync)
			{
				radio.restoreListState();
				radio.restoreScrollPosition();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName arg0)
	{
		radio.serviceBound = false;
	}
}
