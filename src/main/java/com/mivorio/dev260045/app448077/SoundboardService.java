/*
 * Soundboard audio service: onStartCommand maps each action string to a playback method inherited
 * from AudioService, and the track and playback callbacks are left empty. Returning
 * START_NOT_STICKY means that if the system kills the service, it is not recreated unless new
 * intents are waiting.
 */
package com.mivorio.dev260045.app448077;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {

  @Override
  final void play(Intent intent) {
    // A play request while a sound is already playing rewinds to position 0 before the base play
    // runs, so the sound restarts; the seek is skipped when the player doesn't allow SEEK_TO.
    if (playbackState == PlaybackState.Playing) {
      // Play requested while already playing: restart from the beginning
      if (player != null && player.isActionAllowed(PlayerCommand.SEEK_TO)) {
        player.seekTo(0);
      }
    }

    super.play(intent);
  }

  /**
   * Different ids for the normal and foreground notifications keep the two from replacing each
   * other.
   */
  @Override
  final int getNotificationId() {
    return 1;
  }

  @Override
  final int getForegroundNotificationId() {
    return 2;
  }

  @Override
  public final String getPauseAction() {
    return "com.mivorio.dev260045.app448077.soundboard.action.PAUSE";
  }

  @Override
  public final String getPlayAction() {
    return "com.mivorio.dev260045.app448077.soundboard.action.PLAY";
  }

  @Override
  public final String getPreviousAction() {
    return "com.mivorio.dev260045.app448077.soundboard.action.REWIND";
  }

  @Override
  public final String getStopAction() {
    return "com.mivorio.dev260045.app448077.soundboard.action.STOP";
  }

  @Override
  public final String getNextAction() {
    return "com.mivorio.dev260045.app448077.soundboard.action.SKIP";
  }

  @Override
  public IBinder onBind(Intent intent) {
    return new ServiceBinder(this);
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    // The state becomes Playing before startPlayback, and the notification text adds the localized
    // playing label to the now-playing text.
    setPlaybackState(PlaybackState.Playing);
    setNotificationText(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
    startPlayback();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      String action = intent.getAction();
      if (getPlayAction().equals(action)) {
        play(intent);
      } else if (getPauseAction().equals(action)) {
        pause(true);
      } else if (getNextAction().equals(action)) {
        skip();
      } else if (getStopAction().equals(action)) {
        stop();
      } else if (getPreviousAction().equals(action)) {
        rewind();
      } else if ("com.mivorio.dev260045.app448077.soundboard.action.URL".equals(action)) {
        playUrl(intent);
      } else if ("com.mivorio.dev260045.app448077.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
        pauseIfPlaying();
      } else if ("com.mivorio.dev260045.app448077.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
        playIfPaused(intent);
      }
    }

    return START_NOT_STICKY;
  }

  @Override
  protected final void onTrackListChanged(String playlistId) {
  }

  @Override
  protected final void onTrackChanged(String trackUri, long trackCount) {
  }

  @Override
  protected final void updateCurrentTrack() {
  }

  @Override
  protected final void onPlaybackPaused() {
  }

  @Override
  final void requestAudioFocus() {
    // Focus is requested only when not already held, and the state changes only when the request
    // is granted, so a refused request leaves the old state and a later call tries again.
    if (audioFocusState != AudioFocusState.Focused) {
      if (audioFocusHelper != null) {
        if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC)) {
          audioFocusState = AudioFocusState.Focused;
        }
      }
    }
  }

  @Override
  protected final void onPlaybackCompleted() {
  }

  @Override
  protected final void onPlaybackStopped() {
  }
}
