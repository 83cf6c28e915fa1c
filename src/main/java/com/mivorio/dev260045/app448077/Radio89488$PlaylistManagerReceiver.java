/*
 * Handles the playlist manager's broadcasts for the list screen it was built with. A loaded or
 * expanded playlist is taken from the manager's static current playlist and given repeat off and
 * the stored play order. It is then passed to the bound service and shown in the list, and a cache
 * sync is started. A "not loaded" result starts an expansion from the resource arrays, and an
 * expanding error only stops the refresh spinner. Saved results match a branch but cause no work.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Radio89488$PlaylistManagerReceiver extends BroadcastReceiver {

    /**
     * Screen whose fields and methods every branch reads and changes; the receiver keeps no state
     * of its own.
     */
    final Radio89488 activity;

    public Radio89488$PlaylistManagerReceiver(final Radio89488 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Worked out before activity.playlist is replaced. The service counts as using this
        	// screen's list when it has no playlist yet or holds one that isSamePlaylist matches,
        	// and only then is it given the new list below. Example: a service playing another
        	// screen's playlist gives false and is left alone.
        	final boolean serviceUsesPlaylist =
        	    activity.audioService != null
        	    && (activity.audioService.getPlaylist() == null
               		|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = activity.getPlaylistOrder();
            final Playlist playlist =
            	Radio89488_PlaylistManager.getCurrentPlaylist();
            // A null from the manager keeps the old list and skips everything below, including the
            // cache sync.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // Only the load path writes the list back here; the expanded path relies on the
                // SAVE_AFTER_EXPANDING extra that expandPlaylist sends.
                activity.savePlaylist();
                if (serviceUsesPlaylist) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.updatePlaylist();
                }
                activity.updateNowPlaying();
                // A reload while this playlist is paused in the service starts the blinking time
                // display again.
                if (activity.audioService != null
                	&& activity.isPlayingPlaylist()
                	&& activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.timeBlinker != null) {
                    	activity
                    	.timeBlinker
                    		.start();
                    }
                }
                activity.startCacheSync();
            }
        } else if ("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No stored playlist could be loaded, so one is rebuilt from the resource arrays
        	// through an expansion.
        	activity.expandPlaylist();
        } else if ("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	final boolean serviceUsesPlaylist =
            	    activity.audioService != null
            	    && (activity.audioService.getPlaylist() == null
                   		|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = activity.getPlaylistOrder();
            final Playlist playlist =
            	Radio89488_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                if (serviceUsesPlaylist) {
	                activity.audioService.setPlaylist(activity.playlist);
	                activity.audioService.updatePlaylist();
                }
                activity.startCacheSync();
            }
        	// The spinner is hidden even when the manager returned no playlist.
        	activity.hideProgressAction();
        } else if ("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev260045.app448077.Radio89488.PlaylistManager.broadcast.ERROR".equals(action)) {
        	// The STATUS extra must name a PlaylistStatus constant, because valueOf throws
        	// IllegalArgumentException for any other text. Only ERROR_EXPANDING has an effect: it
        	// hides the spinner that expandPlaylist started.
        	final String messageStatus =
        	    intent.getStringExtra("com.mivorio.dev260045.app448077.PlaylistManager.extra.STATUS");
        	if (messageStatus != null) {
        		final PlaylistStatus playlistStatus =
        			PlaylistStatus.valueOf(messageStatus);
	        	switch (playlistStatus) {
	        		case ERROR_EXPANDING:
	        			activity.hideProgressAction();
	        			break;
	        			
	        		default:
	        			break;
	        	}
        	}
        }
    }
}
