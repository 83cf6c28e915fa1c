/*
 * Holds one lookup table per enum, PlaylistStatus, PlaybackState and RepeatMode, turning a
 * constant's ordinal into a small case number.
 */
package com.mivorio.dev260045.app448077;

// class used solely to contain switch maps
final class EnumSwitchMaps3
{
	// Maps indexed by enum ordinal value
	final static int[] playlistErrorMap = new int[PlaylistStatus.values().length];
	final static int[] playbackStateMap;
	final static int[] repeatModeMap;
	
	// Static initializations
	static
	{
		// Entries start at 1, so 0 is left for any constant not listed; for example, a
		// PlaylistStatus other than the three errors maps to 0.
		playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;

		// Each table is sized from values().length, so adding constants to an enum keeps every
		// lookup in range.
		playbackStateMap = new int[PlaybackState.values().length];
		playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		playbackStateMap[PlaybackState.Paused.ordinal()] = 4;

		repeatModeMap = new int[RepeatMode.values().length];
		repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
	}
}
