/*
 * Minimal playback interface that starts playback and reports whether it is playing.
 */
package com.mivorio.dev260045.app448077;

public interface PlaybackControl {
	void play();
	boolean isPlaying();
}
