/*
 * Fills three int arrays once, at class load, that map PlaylistStatus, PlaybackState and
 * RepeatMode constants by ordinal to case numbers counted from 1.
 */
package com.mivorio.dev260045.app448077;

// Ordinal lookup tables used by switch statements over these enums.
final class SwitchMaps3 {
	/**
	 * Each array is sized from values(), so it has one slot per constant; slots for constants not
	 * listed stay 0.
	 */
	static final int[] playlistStatusSwitchMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateSwitchMap;
	static final int[] repeatModeSwitchMap;
	
	static {
		// NoSuchFieldError is swallowed, so a constant absent at runtime leaves its slot 0 instead
		// of failing class loading. For example, the slot at PlaybackState.Paused.ordinal() holds
		// 4.
		try {
			playlistStatusSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			playlistStatusSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			playlistStatusSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
		playbackStateSwitchMap = new int[PlaybackState.values().length];
		try {
			playbackStateSwitchMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			playbackStateSwitchMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			playbackStateSwitchMap[PlaybackState.Playing.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
		try {
			playbackStateSwitchMap[PlaybackState.Paused.ordinal()] = 4;
		} catch(NoSuchFieldError e) {}
		repeatModeSwitchMap = new int[RepeatMode.values().length];
		try {
			repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
		} catch(NoSuchFieldError e) {}
		try {
			repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch(NoSuchFieldError e) {}
		try {
			repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch(NoSuchFieldError e) {}
	}
}
