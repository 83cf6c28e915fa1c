package com.mivorio.dev260045.app448077;

// Ordinal lookup tables for switches over the player's enums
final class PlaybackSwitchMapTwo
{
  static final int[] $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode;

  /**
   * Each entry maps a constant's ordinal to a case number starting at 1. Unset ordinals stay 0 and
   * match no case.
   */
  static
  {
    // NoSuchFieldError is swallowed so the table still loads when a named constant is missing from
    // its enum at runtime. That constant then maps to 0.
    try
    {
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
    // Each table is sized by its enum's values() length, so every ordinal is in range.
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
