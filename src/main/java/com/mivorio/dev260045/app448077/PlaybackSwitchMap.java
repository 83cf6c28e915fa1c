/*
 * Builds three lookup tables, indexed by enum ordinal, for PlaylistStatus, PlaybackState and
 * RepeatMode. Each table has one slot per constant, and every slot starts at 0. Listed constants
 * get 1, 2, 3 and so on in the order written; for example, PlaybackState.Playing reads 3, and a
 * constant that is not listed reads 0.
 */
package com.mivorio.dev260045.app448077;

// Ordinal lookup tables for switches over the player's enums
final class PlaybackSwitchMap
{
  static final int[] playlistStatusSwitchMap = new int[PlaylistStatus.values().length];
  static final int[] playbackStateSwitchMap;
  static final int[] repeatModeSwitchMap;

  static
  {
    try
    {
      // Each entry has its own try, so a constant missing at run time raises NoSuchFieldError only
      // for its own slot, which stays 0, and the class still loads.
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
