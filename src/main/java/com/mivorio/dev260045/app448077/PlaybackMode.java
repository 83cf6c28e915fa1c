/*
 * Whether audio plays as a stream or is downloaded before playing.
 */
package com.mivorio.dev260045.app448077;

enum PlaybackMode {
    STREAM, DOWNLOAD_AND_PLAY
}
