package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's choice between streaming a recording and downloading it before it plays, from the
 * app's default preferences; STREAM unless set.
 */
final class PodcastPreferences {

    static final String KEY_PLAYBACK_MODE = "playbackMode";

    private PodcastPreferences() {
    }

    static PlaybackMode getPlaybackMode(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name());
        for (PlaybackMode mode : PlaybackMode.values()) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return PlaybackMode.STREAM;
    }
}
