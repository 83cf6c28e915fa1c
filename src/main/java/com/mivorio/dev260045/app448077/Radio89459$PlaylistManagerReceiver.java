/*
 * Installs the playlists that the playlist manager service has loaded or expanded, and reacts to
 * the manager's other results. A failed load triggers an expansion. A finished expansion installs
 * its playlist the same way and then hides the refresh progress. Saved broadcasts are ignored, and
 * an expansion error also hides the progress. Installing sets the default repeat mode and the
 * activity's playlist mode, syncs the service and rebuilds the list. After a load it also saves
 * the playlist and refreshes the now-playing views.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89459$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio89459 radio;
	
	public Radio89459$PlaylistManagerReceiver(Radio89459 radio) {
		super();
		this.radio =radio;
	}
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Whether the service should be pointed at the new playlist once it is installed.
		boolean restartPlaying = true;
		PlaylistMode playMode;
		RepeatMode repMode;
		Playlist newPlaylist;
		String action = intent.getAction();
		if ("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This check runs before the new playlist is assigned, so it compares the service's
			// playlist with the previous one. A missing service, or a service holding a different
			// playlist, leaves playback alone.
			if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))))
				restartPlaying = false;
			repMode = Radio89459.getDefaultRepeatMode();
			playMode = this.radio.getPlaylistMode();
			// The manager hands the result over through its static current playlist; null means
			// there is nothing to install.
			newPlaylist = Radio89459_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				this.radio.playlist = newPlaylist;
				this.radio.playlist.setRepeatMode(repMode);
				this.radio.playlist.setPlaylistMode(playMode);
				Radio89459.syncServicePlaylist(this.radio, this.radio.playlist);
				Radio89459.showPlaylist(this.radio, this.radio.getListView());
				this.radio.savePlaylist();
				if (restartPlaying)
				{
					// Reached only while restartPlaying is still true, which requires a bound
					// service.
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.updatePlaylist();
				}
				Radio89459.isArtworkEnabled();
				Radio89459.isProgressEnabled();
				this.radio.updateNowPlaying();
				if ((this.radio.audioService != null) && (this.radio.isPlayingThisPlaylist()) && (this.radio.audioService.getState() == PlaybackState.Paused))
				{
					// Restarts the blinking time when the service is paused on the newly installed
					// playlist.
					Radio89459.startBlinking(this.radio);
				}
				Radio89459.isCachingEnabled();
			}
		}
		else
			if ("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// With no loaded playlist, the activity falls back to expanding one from its
				// resource arrays.
				this.radio.expandPlaylist();
			}
			else
				if ("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
				{
					if ((this.radio.audioService == null) || ((this.radio.audioService.getPlaylist() != null) && (!this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist))))
						restartPlaying = false;
					repMode = Radio89459.getDefaultRepeatMode();
					playMode = this.radio.getPlaylistMode();
					newPlaylist = Radio89459_PlaylistManager.getCurrentPlaylist();
					if (newPlaylist != null)
					{
						this.radio.playlist = newPlaylist;
						this.radio.playlist.setRepeatMode(repMode);
						this.radio.playlist.setPlaylistMode(playMode);
						Radio89459.syncServicePlaylist(this.radio, this.radio.playlist);
						Radio89459.showPlaylist(this.radio, this.radio.getListView());
						if (restartPlaying)
						{
							this.radio.audioService.setPlaylist(this.radio.playlist);
							this.radio.audioService.updatePlaylist();
						}
						Radio89459.isCachingEnabled();
					}
					// The progress is hidden even when no playlist came back.
					this.radio.hideRefreshProgress();
				}
				else
					if (!"com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
					{
						if ("com.mivorio.dev260045.app448077.Radio89459.PlaylistManager.broadcast.ERROR".equals(action))
						{
							String statusName = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
							if (statusName != null)
							{
								// valueOf throws on a status name that is not a PlaylistStatus
								// constant.
								PlaylistStatus status = PlaylistStatus.valueOf(statusName);
								switch (status)
								{
									case ERROR_EXPANDING:
										this.radio.hideRefreshProgress();
										break;
									default:
										break;
								}
							}
						}
					}
	}
}
