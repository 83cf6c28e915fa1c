/*
 * Builds three lookup tables, one per enum, that map an enum constant's ordinal to a fixed case
 * number starting at 1. The tables cover PlaylistStatus errors, PlaybackState and RepeatMode. Any
 * ordinal not listed keeps the value 0.
 */
package com.mivorio.dev260045.app448077;

final class EnumSwitchMaps2 {

	EnumSwitchMaps2() {
	}

	/**
	 * The table is sized by the enum's length, so every ordinal is a valid index.
	 */
	static final int[] errorTypeSwitchMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateSwitchMap;
	static final int[] repeatModeSwitchMap;

	static	{
		// Each entry is set in its own try block, so a constant missing at run time leaves that
		// entry 0 instead of failing class setup.
		try {
			errorTypeSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignored){
		}
		try {
			errorTypeSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignored){
		}
		try {
			errorTypeSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignored){
		}
		playbackStateSwitchMap = new int[PlaybackState.values().length];
		try {
			playbackStateSwitchMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignored){
		}
		try {
			playbackStateSwitchMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignored){
		}
		try {
			playbackStateSwitchMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignored){
		}
		try {
			// For example, if Paused has ordinal k, then playbackStateSwitchMap[k] is 4.
			playbackStateSwitchMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignored){
		}
		repeatModeSwitchMap = new int[RepeatMode.values().length];
		try {
			repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignored){
		}
		try {
			repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignored){
		}
		try {
			repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignored){
		}
	}
}
