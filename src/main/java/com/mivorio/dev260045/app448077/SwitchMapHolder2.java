package com.mivorio.dev260045.app448077;

/**
 * Maps enum ordinals to case numbers for switches over PlaylistStatus, PlaybackState and
 * RepeatMode. A slot left at 0 matches no case.
 */
final class SwitchMapHolder2 {
   static final int[] $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus = new int[PlaylistStatus.values().length];
   static final int[] $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState;
   static final int[] $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode;

   static {
      // Each entry is guarded by NoSuchFieldError, so a removed constant leaves its slot at 0
      // instead of failing class initialization.
      try {
         $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app448077$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      // Arrays are sized by values().length, so added constants get unmapped slots rather than
      // index errors.
      $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState = new int[PlaybackState.values().length];

      try {
         $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app448077$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }

      $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode = new int[RepeatMode.values().length];

      try {
         $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }

      try {
         $SwitchMap$com$mivorio$dev260045$app448077$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
   }
}
