/*
 * Holds three static int tables that map enum constants to small case numbers, filled once when
 * the class is initialized. Each table has one slot per constant and is indexed by ordinal().
 * Listed constants get numbers counting up from 1 in the order shown, and every other constant
 * keeps the default 0.
 */
package com.mivorio.dev260045.app448077;

// Ordinal lookup tables for switches over PlaylistStatus, PlaybackState and RepeatMode.
final class PlayerEnumSwitchMaps2 {
    /**
     * Preparing reads 1, Stopped 2, Playing 3, Paused 4; any further PlaybackState constant reads
     * 0.
     */
    static final int[] playbackStateOrdinals;
    /**
     * ERROR_SAVING reads 1, ERROR_LOADING 2, ERROR_EXPANDING 3; every other PlaylistStatus reads
     * 0.
     */
    static final int[] playlistStatusOrdinals;
    /**
     * OFF reads 1, ONE_TRACK 2, ALL_TRACKS 3; any other RepeatMode reads 0.
     */
    static final int[] repeatModeOrdinals;

    static {
        playlistStatusOrdinals = new int[PlaylistStatus.values().length];
        try {
            // Each entry has its own try, so a NoSuchFieldError for one constant skips only that
            // slot and the rest are still filled.
            playlistStatusOrdinals[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
            /* empty */
        }
        try {
            playlistStatusOrdinals[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
            /* empty */
        }
        try {
            playlistStatusOrdinals[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
            /* empty */
        }
        // Sized by values().length, so every ordinal is a valid index and no lookup can go out of
        // bounds.
        playbackStateOrdinals = new int[PlaybackState.values().length];
        try {
            playbackStateOrdinals[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
            /* empty */
        }
        try {
            playbackStateOrdinals[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
            /* empty */
        }
        try {
            playbackStateOrdinals[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
            /* empty */
        }
        try {
            playbackStateOrdinals[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignore) {
            /* empty */
        }
        repeatModeOrdinals = new int[RepeatMode.values().length];
        try {
            repeatModeOrdinals[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) {
            /* empty */
        }
        try {
            repeatModeOrdinals[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
            /* empty */
        }
        try {
            repeatModeOrdinals[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
            /* empty */
        }
    }
}
