/*
 * Each table is sized by values().length, so every ordinal is a valid index. A switch looks up
 * table[x.ordinal()] and branches on the stored number, so the case numbers do not depend on the
 * order of the enum constants. For example, RepeatMode.ONE_TRACK maps to 2 wherever it sits in
 * RepeatMode.
 */
package com.mivorio.dev260045.app448077;

/**
 * Tables from enum ordinal to a fixed case number, counting from 1, for switches on PlaylistStatus,
 * PlaybackState and RepeatMode. Entries for any other constant stay 0.
 */
final class EnumSwitchMaps {

    static final int playlistStatusSwitchMap[] = new int[PlaylistStatus.values().length];
    static final int playbackStateSwitchMap[];
    static final int repeatModeSwitchMap[];

    static  {
        // Each entry is filled in its own try, so a constant that is absent at run time throws
        // NoSuchFieldError for that entry alone. Its slot stays 0 and the class still loads.
        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }

        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }

        try {
            playlistStatusSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }

        // Allocated inside the static block, after the PlaylistStatus table, so it also takes its
        // length from the enum as loaded at run time.
        playbackStateSwitchMap = new int[PlaybackState.values().length];
        try {
            playbackStateSwitchMap[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }

        try {
            playbackStateSwitchMap[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }

        try {
            playbackStateSwitchMap[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }

        try {
            playbackStateSwitchMap[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }

        repeatModeSwitchMap = new int[RepeatMode.values().length];
        try {
            repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }

        try {
            repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }

        try {
            repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
