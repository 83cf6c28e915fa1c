/*
 * Lets callers check whether a time in milliseconds can be sought to, then seek there.
 */
package com.mivorio.dev260045.app448077;

public interface SeekController {
    boolean canSeekTo(long timeMs);
    void seekTo(long timeMs);
}
