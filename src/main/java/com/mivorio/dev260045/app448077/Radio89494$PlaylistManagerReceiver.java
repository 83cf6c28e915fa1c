/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist
 * replaces the activity's playlist, keeps the current playlist mode with repeat turned off, is
 * matched to what the audio service is playing, shown in the list and handed to the service. After
 * that the cache state of the rows is synced again. A failed load falls back to expanding the
 * playlist, and an expand or an expand error ends the refresh progress.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio89494$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio89494 activity;
  
	public Radio89494$PlaylistManagerReceiver(Radio89494 activity)
	{
	  this.activity = activity;
	}
  
	@Override
	public void onReceive(Context context, Intent intent)
	{
	  String action = intent.getAction();
	  if ("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
	  {
		// updateService must be computed before activity.playlist is replaced, because it compares
		// against the old playlist.
		boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
		RepeatMode repeatMode = RepeatMode.OFF;
		// getPlaylistMode reads activity.playlist, so it must run before that field is replaced to
		// carry the old playlist's mode over to the new one.
		PlaylistMode playlistMode = this.activity.getPlaylistMode();
		Playlist playlist = Radio89494_PlaylistManager.getCurrentPlaylist();
		if (playlist != null) {
		  activity.playlist = playlist;
		  activity.playlist.setRepeatMode(repeatMode);
		  activity.playlist.setPlaylistMode(playlistMode);
		  // The field is assigned first because syncServicePlaylist compares the service's
		  // playlist with activity.playlist.
		  Radio89494.syncServicePlaylist(activity, activity.playlist);
		  Radio89494.refreshList(activity, activity.getListView());
		  // Only the loaded path writes the playlist back through the manager; an expand request
		  // already carries SAVE_AFTER_EXPANDING.
		  activity.savePlaylist();
		  if (updateService)
		  {
		    activity.audioService.setPlaylist(activity.playlist);
		    activity.audioService.updatePlaylist();
		  }
		  Radio89494.showsSeekBar();
		  Radio89494.showsCurrentTime();
		  activity.updateNowPlaying();
		  // A paused track of this playlist gets its time blink back, since the other state
		  // changes stop it.
		  if ((activity.audioService != null) && (activity.isPlayingPlaylist()) && (activity.audioService.getState() == PlaybackState.Paused) && (activity.timeBlinker != null))
		  {
			activity.timeBlinker.start();
		  }
		  Radio89494.usesAudioCache();
		  activity.startCacheSync();
		}
	  }
	  else if ("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
	  {
		// No saved playlist could be used, so it is built again by expanding the resource arrays.
		activity.expandPlaylist();
	  }
	  else if ("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
	  {}
	  else if ("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
	  {
	boolean updateService = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));
	    RepeatMode repeatMode = RepeatMode.OFF;
	    PlaylistMode playlistMode = this.activity.getPlaylistMode();
	    Playlist playlist = Radio89494_PlaylistManager.getCurrentPlaylist();
	    if (playlist != null) {
	      activity.playlist = playlist;
	      activity.playlist.setRepeatMode(repeatMode);
	      activity.playlist.setPlaylistMode(playlistMode);
	      Radio89494.syncServicePlaylist(activity, activity.playlist);
	      Radio89494.refreshList(activity, activity.getListView());
	      if (updateService)
	      {
	        activity.audioService.setPlaylist(activity.playlist);
	        activity.audioService.updatePlaylist();
	      }
	      Radio89494.usesAudioCache();
	      activity.startCacheSync();
	    }
	    // Runs whether or not a playlist came back, so the refresh progress ends after every
	    // expand broadcast.
	    activity.hideRefreshProgress();
	  }
	  else if ("com.mivorio.dev260045.app448077.Radio89494.PlaylistManager.broadcast.ERROR".equals(action))
	  {
	    String status = intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
	    if (status != null){
	      // The status extra must name a PlaylistStatus constant. Only an expand error ends the
	      // refresh progress, and a missing status changes nothing.
	      PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
	      switch (playlistStatus) {
		  case ERROR_EXPANDING:
		    activity.hideRefreshProgress();
		    break;
		  default:
		    break;
			}
	    }
	  }
	}
}
