/*
 * States an AudioPlayer moves through, from IDLE to RELEASED, with ERROR on failure.
 */
package com.mivorio.dev260045.app448077;

public enum PlayerState {
	
	IDLE, ERROR, INITIALIZED, PREPARING, PREPARED, STARTED, STOPPED, PLAYBACK_COMPLETED, PAUSED, RELEASING, RELEASED;

}
