package com.mivorio.dev260045.app448077;

/**
 * Tables from enum ordinal to a fixed case number, counting from 1, for switches on PlaylistStatus,
 * PlaybackState and RepeatMode. Entries for any other constant stay 0.
 */
final class EnumSwitchMaps {

    static final int $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[];

    static  {
        // NoSuchFieldError is swallowed so that a constant missing from the enum at run time
        // leaves its entry 0 instead of failing class initialization.
        try {
            $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }

        try {
            $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }

        try {
            $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }

        // Indexed by ordinal and sized by values(), so reordering the enum moves entries while the
        // case numbers stay the same.
        $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }

        try {
            $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }

        try {
            $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }

        try {
            $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) { }

        $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) { }

        try {
            $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) { }

        try {
            $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) { }
    }
}
