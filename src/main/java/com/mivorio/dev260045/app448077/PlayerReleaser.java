/*
 * Releases one MediaPlayer when run, off the caller's thread, then clears its reference so a
 * second run does nothing.
 */
package com.mivorio.dev260045.app448077;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {
	
	private MediaPlayer player;
	
	PlayerReleaser(MediaPlayer playerToRelease){
		super();
		player = playerToRelease;
	}

	@Override
    public final void run() {
        if (player != null) {
        	player.release();
        	player = null;
        }
    }

}
