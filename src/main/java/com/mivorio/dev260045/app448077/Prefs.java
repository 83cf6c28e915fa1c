package com.mivorio.dev260045.app448077;

/**
 * The audio cache's settings. The app has no settings screen, so they hold their defaults:
 * downloading is allowed, cached items keep their flag and queued items are downloaded.
 */
final class Prefs {

    static volatile boolean enabled = true;

    static volatile boolean cacheEnabled = true;

    static volatile boolean autoDownload = true;

    private Prefs() {
    }

    /**
     * Whether the audio cache may download and delete files at all.
     */
    static boolean isEnabled() {
        return enabled;
    }

    /**
     * Whether a cached item keeps its flag.
     */
    static boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Whether queued items are downloaded as the cache is synced.
     */
    static boolean isAutoDownload() {
        return autoDownload;
    }
}
