package com.mivorio.dev260045.app448077;

/**
 * Tables from enum ordinal to a case number. Any slot not assigned below stays 0.
 */
final class PlayerEnumSwitchMaps {

	static final int[] $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode;

	static {
		try {
			// Catching NoSuchFieldError keeps the class loading if a constant is missing; that
			// slot then stays 0.
			$SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			;
		}

		// Sized from values(), so every ordinal has a slot whatever the enum order.
		$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState = new int[PlaybackState.values().length];

		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
			;
		}

		$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode = new int[RepeatMode.values().length];

		try {
			$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			;
		}

		try {
			$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			;
		}

	}
}
