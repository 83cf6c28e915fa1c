/*
 * Sets the owning AudioPlayer to ERROR on a MediaPlayer error, then returns the result of the
 * owner's error listener, or false when none is set.
 */
package com.mivorio.dev260045.app448077;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
	
	final AudioPlayer owner;
	
	ErrorForwarder(AudioPlayer player){
		super();
		this.owner = player;
	}

	@Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        owner.setState(PlayerState.ERROR);
        return owner.onErrorListener != null ? owner.onErrorListener.onError(mp, what, extra) : false;
    }
}
