/*
 * Table from each PlaylistMode ordinal to a fixed case number, built once when the class loads.
 */
package com.mivorio.dev260045.app448077;

final class PlaybackOrderSwitchMap {

    /**
     * Maps each PlaylistMode ordinal to case number 2 or 3; 0 means no case.
     */
    static final int[] playlistModeSwitchMap;

    static {
        playlistModeSwitchMap = new int[PlaylistMode.values().length];
        // Each entry has its own try, so a constant missing at run time leaves only that entry at
        // 0.
        try {
            playlistModeSwitchMap[PlaylistMode.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
            ;
        }
        try {
            playlistModeSwitchMap[PlaylistMode.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
            ;
        }
    }
}
