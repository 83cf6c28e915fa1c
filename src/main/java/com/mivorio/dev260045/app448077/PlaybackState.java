/*
 * Player states: stopped, preparing, playing or paused.
 */
package com.mivorio.dev260045.app448077;

enum PlaybackState {
	Stopped,
	Preparing,
	Playing,
	Paused
}
