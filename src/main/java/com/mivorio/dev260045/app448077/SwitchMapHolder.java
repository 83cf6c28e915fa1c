package com.mivorio.dev260045.app448077;

/**
 * Each array maps an enum ordinal to a small case number. A slot left at 0 matches no case, so its
 * constant falls to the default branch.
 */
final class SwitchMapHolder
{
	static final int[] $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode;

	static
	{
		try
		{
			// NoSuchFieldError is caught so a constant missing at run time leaves its slot at 0
			// instead of failing class initialization.
			$SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			$SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			$SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		// Sized from values(), so every ordinal of the current enum has a slot.
		$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			$SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		// Same pattern: OFF, ONE_TRACK and ALL_TRACKS map to cases 1, 2 and 3.
		$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		
		try
		{
			$SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
