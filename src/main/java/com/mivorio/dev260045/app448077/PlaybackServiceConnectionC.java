/*
 * Connects Radio89504 to the playback service and brings their playlists into line. On connect it
 * stores the service, updates the now-playing display and starts blinking if the service is paused
 * on this playlist. An empty service gets the activity's playlist; a service already on the same
 * playlist has its copy adopted by the activity and the adapter. Both cases apply the activity's
 * repeat mode, and a different, non-empty service playlist is left alone.
 */
package com.mivorio.dev260045.app448077;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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


		radio.updateNowPlaying();

		// A service paused on this playlist makes the time blink.
		if ((radio.audioService != null) && radio.isPlayingThisPlaylist() && (radio.audioService.getState() == PlaybackState.Paused))
		{
			radio.startBlinking();
		}

		if ((radio.playlist != null) && (radio.audioService != null))
		{
			Playlist servicePlaylist = radio.audioService.getPlaylist();

			// An empty or missing service playlist is filled from the activity, and the repeat
			// mode comes from Radio89504.getRepeatMode().
			if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
			{
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.updatePlaylist();
				radio.audioService.setRepeatMode(Radio89504.getRepeatMode());
			}
			else if (radio.playlist.isSamePlaylist(servicePlaylist))
			{
				// The activity switches to the service's instance, so both hold the same object,
				// and the list adapter follows.
				radio.playlist = servicePlaylist;
				radio.audioService.updatePlaylist();
				radio.audioService.setRepeatMode(Radio89504.getRepeatMode());

				PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
				if (listAdapter != null)
					listAdapter.setPlaylist(servicePlaylist);
			}


			// On the initial sync the first track starts once the playlist has been settled.
			if (radio.initialSync)
			{
				radio.playTrack(0);
				// Cleared after playTrack, so a later reconnect does not start track 0 again.
				radio.initialSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		radio.serviceBound = false;
	}
}
