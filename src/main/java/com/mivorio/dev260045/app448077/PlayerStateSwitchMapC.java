/*
 * Builds three static tables that map the ordinals of PlaylistStatus, PlaybackState and RepeatMode
 * to case numbers from 1 upward, so a switch can branch on table[value.ordinal()]. Each assignment
 * has its own try block.
 */
package com.mivorio.dev260045.app448077;

// Ordinal lookup tables for switches over these enums
final class PlayerStateSwitchMapC
{
	/**
	 * Sized to the enum's constant count; any slot not assigned stays 0 and matches no case.
	 */
	static final int[] errorTypeMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static
	{
		// A constant missing at run time throws NoSuchFieldError, which is swallowed, so only that
		// slot stays 0.
		try
		{
			errorTypeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			errorTypeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			errorTypeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}

		playbackStateMap = new int[PlaybackState.values().length];
		try
		{
			// For example, if Preparing has ordinal 0, playbackStateMap[0] is 1 and Preparing
			// selects case 1.
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}

		repeatModeMap = new int[RepeatMode.values().length];
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
