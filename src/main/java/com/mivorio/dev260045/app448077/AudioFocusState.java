/*
 * Three audio focus states, from no focus without ducking to fully focused.
 */
package com.mivorio.dev260045.app448077;

enum AudioFocusState {
	NoFocusNoDuck,
	NoFocusCanDuck,
	Focused
}
