/*
 * Holds three lookup tables that turn the ordinal of a PlaylistStatus, PlaybackState or RepeatMode
 * constant into a fixed case number, counted from 1 in the order listed. Each table is sized by
 * values().length so every ordinal has a slot, and any constant not listed keeps Java's default 0.
 */
package com.mivorio.dev260045.app448077;

final class EnumSwitchMappings
{
    static final int[] playlistStatusSwitchMap = new int[PlaylistStatus.values().length];
    static final int[] playbackStateSwitchMap;
    static final int[] repeatModeSwitchMap;

    static
    {
        // Each entry has its own try, so a constant missing at run time raises NoSuchFieldError
        // that only leaves that slot at 0 rather than failing class initialization.
        try { playlistStatusSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { playlistStatusSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { playlistStatusSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) { }
        playbackStateSwitchMap = new int[PlaybackState.values().length];
        try { playbackStateSwitchMap[PlaybackState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { playbackStateSwitchMap[PlaybackState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { playbackStateSwitchMap[PlaybackState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) { }
        try { playbackStateSwitchMap[PlaybackState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) { }
        repeatModeSwitchMap = new int[RepeatMode.values().length];
        try { repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) { }
        try { repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) { }
        try { repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) { }
    }
}
