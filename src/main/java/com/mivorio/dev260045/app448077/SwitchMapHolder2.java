/*
 * Builds three lookup tables once, when the class is first used, each sized to its enum's constant
 * count at run time. A constant's ordinal indexes its case number, counting from 1, so a switch on
 * table[value.ordinal()] does not depend on the order in which the enum declares its constants.
 */
package com.mivorio.dev260045.app448077;

/**
 * Maps enum ordinals to case numbers for switches over PlaylistStatus, PlaybackState and
 * RepeatMode. A slot left at 0 matches no case.
 */
final class SwitchMapHolder2 {
   static final int[] playlistStatusSwitchMap = new int[PlaylistStatus.values().length];
   static final int[] playbackStateSwitchMap;
   static final int[] repeatModeSwitchMap;

   static {
      // Each slot has its own try, so a constant missing at run time raises NoSuchFieldError,
      // leaves only that slot at 0, and the remaining slots still fill.
      try {
         playlistStatusSwitchMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         playlistStatusSwitchMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         playlistStatusSwitchMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      // Example: if PlaybackState declared Stopped first, slot 0 would hold 2 and a switch would
      // still reach the Stopped case.
      playbackStateSwitchMap = new int[PlaybackState.values().length];

      try {
         playbackStateSwitchMap[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         playbackStateSwitchMap[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         playbackStateSwitchMap[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         playbackStateSwitchMap[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      repeatModeSwitchMap = new int[RepeatMode.values().length];

      try {
         repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
