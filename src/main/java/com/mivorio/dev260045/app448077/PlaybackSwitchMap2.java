/*
 * Builds tables that map enum ordinals to small case numbers for switches on PlaylistStatus,
 * PlaybackState and RepeatMode. Each array is sized to its enum's constant count, and any slot
 * left unmapped keeps 0.
 */
package com.mivorio.dev260045.app448077;

// class PlaybackSwitchMap2 stores the values required to allow use of a
// switch on the PlaylistStatus, PlaybackState and RepeatMode enum constants.
final class PlaybackSwitchMap2
{
	// Fields.
	static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;
	
	
	// Constants missing at runtime are skipped.
	static
	{
		// Each store has its own try, so a constant missing from the loaded enum throws
		// NoSuchFieldError that is swallowed while the other entries still fill in.
		try
		{
			// The case number goes at ERROR_SAVING's ordinal, whatever that is, so the switch does
			// not depend on the enum's declaration order.
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch(final NoSuchFieldError e) {}
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch(final NoSuchFieldError e) {}
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch(final NoSuchFieldError e) {}
		
		// PlaybackState gets case numbers 1 to 4, in the order Preparing, Stopped, Playing,
		// Paused.
		playbackStateMap = new int[PlaybackState.values().length];
		
		try
		{
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch(final NoSuchFieldError e) {}
		try
		{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch(final NoSuchFieldError e) {}
		try
		{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch(final NoSuchFieldError e) {}
		try
		{
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch(final NoSuchFieldError e) {}
		
		// RepeatMode follows the same pattern, with OFF, ONE_TRACK and ALL_TRACKS mapped to 1, 2
		// and 3.
		repeatModeMap = new int[RepeatMode.values().length];
		
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch(final NoSuchFieldError e) {}
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch(final NoSuchFieldError e) {}
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch(final NoSuchFieldError e) {}
	}
}
