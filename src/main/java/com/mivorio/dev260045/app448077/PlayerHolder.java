/*
 * Keeps one AudioPlayer reference, fixed when it is constructed.
 */
package com.mivorio.dev260045.app448077;

public final class PlayerHolder {

	final AudioPlayer audioPlayer;

	public PlayerHolder(AudioPlayer player) {
		super();
		audioPlayer = player;
	}

}
