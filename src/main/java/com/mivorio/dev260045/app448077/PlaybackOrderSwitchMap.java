package com.mivorio.dev260045.app448077;

final class PlaybackOrderSwitchMap {

    /**
     * Maps each PlaylistMode ordinal to case number 2 or 3; 0 means no case.
     */
    static final int[] $SWITCH_TABLE$PlaylistMode;

    static {
        $SWITCH_TABLE$PlaylistMode = new int[PlaylistMode.values().length];
        try {
            // Each entry is guarded, so a constant missing at run time leaves its slot 0 instead
            // of failing class initialization.
            $SWITCH_TABLE$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) {
            ;
        }
        try {
            $SWITCH_TABLE$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) {
            ;
        }
    }
}
