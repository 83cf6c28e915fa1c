package com.mivorio.dev260045.app448077;

// Ordinal lookup tables used by switch statements over these enums.
final class SwitchMaps3 {
	/**
	 * Each table is indexed by enum ordinal and holds a case number. An entry left at 0 matches no
	 * case.
	 */
	static final int[] $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode;
	
	static {
		// Catching NoSuchFieldError lets the class still load if a constant is removed from the
		// enum. That entry then just stays 0.
		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
		// Case numbers restart at 1 for each enum, so one enum's table cannot serve another.
		$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch(NoSuchFieldError e) {}
		$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
	}
}
