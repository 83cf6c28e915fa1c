/*
 * Sets the owning AudioPlayer to PREPARED when the MediaPlayer finishes preparing, then calls the
 * owner's prepared listener if one is set.
 */
package com.mivorio.dev260045.app448077;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
	
	final AudioPlayer owner;
	
	PreparedForwarder(AudioPlayer player){
		super();
		this.owner = player;
	}

	@Override
    public final void onPrepared(MediaPlayer mp) {
        owner.setState(PlayerState.PREPARED);
        if (owner.onPreparedListener != null) {
        	owner.onPreparedListener.onPrepared(mp);
        }
    }

}
