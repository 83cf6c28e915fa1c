/*
 * Connects Radio89501 to the playback service and brings their playlists into line. On connect it
 * stores the service, refreshes the player display and starts the blink if the service is paused
 * here. It then either hands the activity's playlist to an empty service or adopts the service's
 * own copy when both describe the same playlist; a different, non-empty service playlist is left
 * as it is. Disconnect only clears the connected flag.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionB implements ServiceConnection
{
	final Radio89501 radio;

	PlaybackServiceConnectionB(Radio89501 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName className, IBinder service)
	{
		ServiceBinder binder = (ServiceBinder) service;

		radio.audioService = (AudioService) binder.getService();
		radio.serviceConnected = true;


		radio.refreshPlayerState();

		// A service paused on this playlist makes the time blink.
		if ((radio.audioService != null) && radio.isPlayingHere() && (radio.audioService.getState() == PlaybackState.Paused))
		{
			radio.timeBlinker.start();
		}

		if ((radio.playlist != null) && (radio.audioService != null))
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();

			// An empty or missing service playlist is replaced by the activity's, with repeat
			// forced off.
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);
			}
			else if (radio.playlist.isSamePlaylist(servicePlaylist))
			{
				// The activity takes the service's instance, so both hold one object, and the list
				// adapter is switched to it as well.
				radio.playlist = servicePlaylist;
				radio.audioService.updatePlaylist();
				radio.audioService.setRepeatMode(RepeatMode.OFF);

				PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(servicePlaylist);
			}


			// On first load the first track starts once the playlist has been settled.
			if (radio.firstLoad)
			{
				radio.playTrack(0);
				// The flag is cleared after playTrack, so later reconnects do not restart from
				// track 0.
				radio.firstLoad = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceConnected = false;
	}
}
