/*
 * The enum lists each MediaPlayer call AudioPlayer can make. isValidIn answers whether a call is
 * allowed in a given PlayerState. isTracked separates real calls from NONE.
 */
package com.mivorio.dev260045.app448077;

/**
 * The MediaPlayer calls AudioPlayer makes, each with the player states that allow it (the
 * platform's valid-state table). NONE stands for no call and is never recorded as lastAction.
 */
public enum PlayerCommand {

	NONE, SET_DATA_SOURCE, PREPARE_ASYNC, START, PAUSE, STOP, SEEK_TO, SET_VOLUME, SET_LOOPING, RESET, RELEASE, IS_PLAYING, GET_CURRENT_POSITION;

	final boolean isTracked() {
		return this != NONE;
	}

	/**
	 * Example: PAUSE in PREPARED returns false, and START in PLAYBACK_COMPLETED returns true.
	 */
	final boolean isValidIn(PlayerState state) {
		switch (this) {
			case SET_DATA_SOURCE:
				return state == PlayerState.IDLE;
			case PREPARE_ASYNC:
				return state == PlayerState.INITIALIZED || state == PlayerState.STOPPED;
			case START:
				return state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED
						|| state == PlayerState.PLAYBACK_COMPLETED;
			case PAUSE:
				return state == PlayerState.STARTED || state == PlayerState.PAUSED;
			case STOP:
				return state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.STOPPED
						|| state == PlayerState.PAUSED || state == PlayerState.PLAYBACK_COMPLETED;
			case SEEK_TO:
				return state == PlayerState.PREPARED || state == PlayerState.STARTED || state == PlayerState.PAUSED
						|| state == PlayerState.PLAYBACK_COMPLETED;
			case SET_VOLUME:
			case SET_LOOPING:
			case IS_PLAYING:
			case GET_CURRENT_POSITION:
				// These four queries and setters are allowed in IDLE too; they are refused only in
				// ERROR, RELEASING and RELEASED.
				return state != PlayerState.ERROR && state != PlayerState.RELEASING && state != PlayerState.RELEASED;
			case RESET:
				// RESET is allowed from ERROR, so it is the way back from an error short of
				// release.
				return state != PlayerState.RELEASING && state != PlayerState.RELEASED;
			case RELEASE:
				return true;
			default:
				// Only NONE reaches this default, so NONE is valid in no state.
				return false;
		}
	}
}
