/*
 * Sets the owning AudioPlayer to PLAYBACK_COMPLETED when the MediaPlayer finishes, then passes the
 * event on to the owner's completion listener if one is set.
 */
package com.mivorio.dev260045.app448077;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
	
	final AudioPlayer owner;
	
	CompletionForwarder(AudioPlayer player){
		super();
		this.owner = player;
	}

	@Override
    public final void onCompletion(MediaPlayer mp) {
        owner.setState(PlayerState.PLAYBACK_COMPLETED);
        if (owner.onCompletionListener != null) {
        	owner.onCompletionListener.onCompletion(mp);
        }
    }
	
}
