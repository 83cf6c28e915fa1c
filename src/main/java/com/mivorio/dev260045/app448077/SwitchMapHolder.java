/*
 * Tables that turn the ordinals of PlaylistStatus, PlaybackState and RepeatMode into small case
 * numbers, so a switch can branch on an int array entry. Each array is sized to its enum's value
 * count, and any constant not mapped keeps the default 0, e.g. Paused maps to 4.
 */
package com.mivorio.dev260045.app448077;

final class SwitchMapHolder
{
	static final int[] playlistStatusSwitchMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateSwitchMap;
	static final int[] repeatModeSwitchMap;

	static
	{
		// Each store has its own try, so a constant missing at run time throws NoSuchFieldError,
		// leaves only that entry at 0, and the other entries still load.
		try
		{
			playlistStatusSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			playlistStatusSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			playlistStatusSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		playbackStateSwitchMap = new int[PlaybackState.values().length];
		try
		{
			playbackStateSwitchMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			playbackStateSwitchMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			playbackStateSwitchMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			playbackStateSwitchMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		repeatModeSwitchMap = new int[RepeatMode.values().length];
		try
		{
			repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
