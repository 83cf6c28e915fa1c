package com.mivorio.dev260045.app448077;

/**
 * The state of one url in the audio cache. The download states are set by AudioCacheService and
 * its receivers; the play states (PLAYING, STREAMING, PAUSED, STOPPED) are set by the sections as
 * they sync their rows with playback.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
