/*
 * Exercises the audio playback service under Robolectric. ShadowMediaPlayer plays the role of the
 * media player, using durations registered per data source; a local station server supplies
 * streams and status pages; and the main looper's clock is moved by hand through settle(). setUp
 * records the service's broadcasts and makes bindService on the cache component return the same
 * cache instance the tests seed. The usual sequence is bind() to create the service with a START
 * intent, then playTrack() to set the playlist and send PLAY, then send() for later commands, each
 * with a larger start id. Assertions read the collected broadcasts through states() and
 * lastNowPlayingText(), and read service getters.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import stubs.station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

  private static final String APP = "com.mivorio.dev260045.app448077.";
  /**
   * Duration each file track reports to the shadow player; waiting TRACK_MS + 200 lets a track
   * that has just started run to its end.
   */
  private static final int TRACK_MS = 1000;

  private final Application app = RuntimeEnvironment.getApplication();
  private final List<Intent> received = new ArrayList<>();
  private StationServer station;
  private AudioCacheService cache;
  /**
   * Incremented before each command, so every startCommand gets a new start id.
   */
  private int startId;

  @Before
  public void setUp() throws IOException {
    station = new StationServer(0, "Morning Show", 128, 50);
    IntentFilter filter = new IntentFilter();
    // Only these five broadcast kinds are collected.
    for (String name : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR"}) {
      filter.addAction(APP + "broadcast." + name);
    }
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent);
      }
    }, filter);
    // The audio service binds the cache service as it starts.
    cache = Robolectric.buildService(AudioCacheService.class).create().get();
    // bindService on the cache component then hands the audio service a ServiceBinder around this
    // same cache, so entries the tests put in it are what the audio service sees.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class),
        new ServiceBinder(cache));
  }

  @After
  public void tearDown() {
    station.stop();
  }

  private AudioItem item(String title, String path, TrackType type, int durationMs) {
    AudioItemBuilder builder = new AudioItemBuilder();
    builder.url = station.url(path);
    builder.title = title;
    builder.trackType = type;
    // Registers the URL's duration with the shadow player; a URL with no registered media info
    // cannot be played, which aTrackThatCannotBePlayedSendsAnError relies on.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(builder.url), new MediaInfo(durationMs, 100));
    return builder.build();
  }

  private Playlist playlist(RepeatMode repeat) {
    // Three file tracks, sequential, starting at index 0; the repeat mode is the only part that
    // varies between tests.
    return new Playlist("Radio1/list", "Radio", "Radio1/list", PlaylistLoadMode.AUTOMATIC, PlaylistMode.SEQUENTIAL,
        repeat, "Radio1", Arrays.asList(item("One", "/files/one.wav", TrackType.FILE, TRACK_MS),
            item("Two", "/files/two.wav", TrackType.FILE, TRACK_MS),
            item("Three", "/files/three.wav", TrackType.FILE, TRACK_MS)), 0);
  }

  /** Binds the way a section does (the START action) and returns the service the binder gives. */
  private ServiceController<AudioService> bind(Class<? extends AudioService> type) {
    // The PLAYER_TYPE value comes back in the service's broadcasts, as the first test checks on
    // the earliest one received.
    Intent start = new Intent(APP + "audio.action.START").putExtra(APP + "extra.PLAYER_TYPE", 3);
    @SuppressWarnings("unchecked")
    ServiceController<AudioService> controller =
        (ServiceController<AudioService>) Robolectric.buildService(type, start).create();
    // onBind must return a ServiceBinder whose service is this same instance; the identity check
    // on the next line enforces that.
    AudioService bound = (AudioService) ((ServiceBinder) controller.get().onBind(start)).getService();
    assertTrue(bound == controller.get());
    return controller;
  }

  /** What the system does with a section's startService: hands the intent to the service. */
  private void send(ServiceController<AudioService> controller, String action, int trackIndex) {
    AudioService service = controller.get();
    Intent intent = new Intent(action, null, app, service.getClass());
    // A negative index means the intent carries no TRACK_INDEX extra at all.
    if (trackIndex >= 0) {
      intent.putExtra(APP + "extra.TRACK_INDEX", trackIndex);
    }
    controller.withIntent(intent).startCommand(0, ++startId);
    // settle(0) runs what is already due without moving the clock.
    settle(0);
  }

  private void settle(long ms) {
    // idleFor moves the clock forward and runs delayed tasks that fall due; the following idle()
    // runs whatever those tasks posted.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A section's play: the playlist, then PLAY with the track's index. */
  private void playTrack(ServiceController<AudioService> controller, Playlist list, int index) {
    controller.get().setPlaylist(list);
    // updatePlaylist comes after setPlaylist and before PLAY, matching the way a section starts
    // playback.
    controller.get().updatePlaylist();
    send(controller, controller.get().getPlayAction(), index);
    // The extra 200 ms lets preparation finish and playback begin before the caller asserts.
    settle(200);
  }

  private List<String> states() {
    List<String> states = new ArrayList<>();
    for (Intent intent : received) {
      // Matching on the suffix picks out STATE_CHANGED broadcasts only.
      if (intent.getAction().endsWith("STATE_CHANGED")) {
        states.add(intent.getStringExtra(APP + "extra.STATE"));
      }
    }
    return states;
  }

  /**
   * Returns the newest now-playing text, or null if none was broadcast.
   */
  private String lastNowPlayingText() {
    String text = null;
    for (Intent intent : received) {
      if (intent.getAction().endsWith("NOW_PLAYING_TEXT_CHANGED")) {
        text = intent.getStringExtra(APP + "extra.NOW_PLAYING_TEXT");
      }
    }
    return text;
  }

  @Test
  public void playingItemTwoBroadcastsPreparingThenPlayingAndItsTitle() {
    ServiceController<AudioService> controller = bind(AudioService.class);
    AudioService service = controller.get();
    Playlist list = playlist(RepeatMode.OFF);
    // Longer than the wait below, so the track is still playing at the second position tick.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(list.getItem(2).getUri()), new MediaInfo(3 * TRACK_MS, 100));

    playTrack(controller, list, 2);

    // Exactly two state broadcasts: preparing, then playing.
    assertEquals(Arrays.asList("Preparing", "Playing"), states());
    assertEquals("Three", lastNowPlayingText());
    assertEquals("Three", service.getNowPlayingText());
    assertEquals(2, list.getCurrentIndex());
    assertEquals(PlaybackState.Playing, list.getPlaybackState());
    // The player type given at bind time comes back on the first broadcast.
    assertEquals(3, received.get(0).getIntExtra(APP + "extra.PLAYER_TYPE", 0));
    assertTrue(service.isStreaming());
    // The foreground notification is titled with the playing track.
    Notification notification = shadowOf(service).getLastForegroundNotification();
    assertNotNull(notification);
    assertEquals("Three", shadowOf(notification).getContentTitle().toString());

    // After 1.5 s of clock time the newest POSITION_CHANGED must carry a position above zero, so
    // position ticks keep running while the track plays.
    settle(1500);
    int position = -1;
    for (Intent intent : received) {
      if (intent.getAction().endsWith("POSITION_CHANGED")) {
        position = intent.getIntExtra(APP + "extra.SEEK_POSITION", -1);
      }
    }
    assertTrue(position > 0);
  }

  @Test
  public void pauseThenPlayResumesUnlessAskedToStartOver() {
    ServiceController<AudioService> controller = bind(AudioService.class);
    AudioService service = controller.get();
    Playlist list = playlist(RepeatMode.OFF);
    playTrack(controller, list, 1);
    // Another 300 ms of playback so the paused position is above zero.
    settle(300);

    send(controller, service.getPauseAction(), -1);
    assertEquals(PlaybackState.Paused, service.getState());
    // Pausing takes the service out of the foreground.
    assertTrue(shadowOf(service).isForegroundStopped());
    int pausedAt = service.getPosition();
    assertTrue(pausedAt > 0);

    received.clear();
    playTrack(controller, list, 1);
    // Only Playing, with no Preparing, shows the paused track resumed rather than prepared again.
    assertEquals(Arrays.asList("Playing"), states());
    assertTrue(service.getPosition() >= pausedAt);

    // A track chosen in the list starts over even when it is the one playing.
    service.setPlaylist(list);
    service.updatePlaylist();
    // With auto-resume off, PLAY for the current index prepares the track again, hence Preparing
    // then Playing.
    service.setAutoResume(false);
    received.clear();
    send(controller, service.getPlayAction(), 1);
    settle(200);
    assertEquals(Arrays.asList("Preparing", "Playing"), states());
  }

  @Test
  public void nextAndPreviousWalkTheListAndEndingTracksFollowTheRepeatMode() {
    ServiceController<AudioService> controller = bind(AudioService.class);
    AudioService service = controller.get();
    Playlist list = playlist(RepeatMode.OFF);
    playTrack(controller, list, 2);

    // Next from the last track wraps to One, even with repeat OFF; Previous from One wraps back to
    // Three.
    send(controller, service.getNextAction(), -1);
    settle(200);
    assertEquals("One", service.getNowPlayingText());
    send(controller, service.getPreviousAction(), -1);
    settle(200);
    assertEquals("Three", service.getNowPlayingText());

    // The last track ends: with ALL_TRACKS the list starts over, with ONE_TRACK the track plays
    // again, with OFF playback ends.
    service.setRepeatMode(RepeatMode.ALL_TRACKS);
    // Three has about 200 ms behind it, so TRACK_MS + 200 lets it end; under ALL_TRACKS playback
    // moves on to One.
    settle(TRACK_MS + 200);
    assertEquals("One", service.getNowPlayingText());
    assertEquals(PlaybackState.Playing, service.getState());

    service.setRepeatMode(RepeatMode.ONE_TRACK);
    received.clear();
    // Under ONE_TRACK, One ends and is prepared again, giving Preparing then Playing.
    settle(TRACK_MS + 200);
    assertEquals("One", service.getNowPlayingText());
    assertEquals(Arrays.asList("Preparing", "Playing"), states());

    // Back to Three, the last track, so that under OFF its end stops playback and leaves no
    // current track.
    send(controller, service.getPreviousAction(), -1);
    settle(200);
    service.setRepeatMode(RepeatMode.OFF);
    settle(TRACK_MS + 200);
    assertEquals(PlaybackState.Stopped, service.getState());
    assertFalse(service.hasCurrentTrack());
  }

  @Test
  public void aCachedTrackPlaysFromItsFile() throws IOException {
    ServiceController<AudioService> controller = bind(AudioService.class);
    Playlist list = playlist(RepeatMode.OFF);
    String uri = list.getItemUri(1);
    // Seeds the cache as if uri had been downloaded: a DOWNLOADED entry, its file name recorded
    // and the flag set.
    cache.putItem(uri, 0, CacheState.DOWNLOADED);
    cache.setFileName(uri, cache.getFileName(uri));
    cache.setFlag(uri, true);
    File file = new File(cache.getLocalPath(uri));
    file.getParentFile().mkdirs();
    // A one-byte file is enough, since the shadow player only needs media info registered for this
    // path.
    Files.write(file.toPath(), new byte[] {0});
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new MediaInfo(TRACK_MS, 100));

    playTrack(controller, list, 1);

    assertEquals(PlaybackState.Playing, controller.get().getState());
    assertFalse(controller.get().isStreaming());
    // The player was given the cached file's path, not the URL, and isStreaming is false.
    assertEquals(file.getPath(), controller.get().player.dataSource);
  }

  @Test
  public void stopEndsTheForegroundService() {
    ServiceController<AudioService> controller = bind(AudioService.class);
    AudioService service = controller.get();
    playTrack(controller, playlist(RepeatMode.OFF), 0);
    assertFalse(shadowOf(service).isForegroundStopped());

    send(controller, service.getStopAction(), -1);

    assertTrue(shadowOf(service).isForegroundStopped());
    // Stop both leaves the foreground and stops the service itself.
    assertTrue(shadowOf(service).isStoppedBySelf());
    assertEquals("Stopped", states().get(states().size() - 1));
    // The broadcast now-playing text is empty, while the getter falls back to the no_track string
    // and the position to -1.
    assertEquals("", lastNowPlayingText());
    assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    assertEquals(-1, service.getPosition());
  }

  @Test
  public void aPlayerErrorWhilePlayingEndsTheForegroundService() {
    ServiceController<AudioService> controller = bind(AudioService.class);
    AudioService service = controller.get();
    playTrack(controller, playlist(RepeatMode.OFF), 0);
    assertFalse(shadowOf(service).isForegroundStopped());

    // onError is called directly, with no player, to act as a failure during playback.
    service.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

    assertEquals(PlaybackState.Stopped, service.getState());
    assertTrue(shadowOf(service).isForegroundStopped());
  }

  @Test
  public void losingAudioFocusPausesUntilItComesBack() {
    ServiceController<AudioService> controller = bind(AudioService.class);
    AudioService service = controller.get();
    playTrack(controller, playlist(RepeatMode.OFF), 0);

    // Ducking keeps playing.
    service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    // A loss that allows ducking does not pause playback.
    assertEquals(PlaybackState.Playing, service.getState());

    service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    // settle(0) delivers the Paused state broadcast checked below.
    settle(0);
    assertEquals(PlaybackState.Paused, service.getState());
    assertEquals("Paused", states().get(states().size() - 1));

    service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertEquals(PlaybackState.Playing, service.getState());

    // Paused by the user, it stays paused when the focus comes back.
    send(controller, service.getPauseAction(), -1);
    // A user pause is not undone by a later focus gain.
    service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
    assertEquals(PlaybackState.Paused, service.getState());
  }

  private void waitForNowPlaying(AudioService service, String expected) throws InterruptedException {
    // Up to 500 rounds of 20 ms, about ten seconds. Sleeping gives work outside the main looper
    // time to finish, and settle delivers what it posts back.
    for (int i = 0; i < 500 && !expected.equals(service.getNowPlayingText()); i++) {
      Thread.sleep(20);
      settle(0);
    }
    settle(0);
    assertEquals(expected, service.getNowPlayingText());
  }

  @Test
  public void theStatusPagesTitleBecomesTheNowPlayingText() throws InterruptedException {
    ServiceController<AudioService> controller = bind(AudioService.class);
    AudioService service = controller.get();
    Playlist list = new Playlist("Radio2/list", "Live", "Radio2/list", PlaylistLoadMode.AUTOMATIC,
        PlaylistMode.SEQUENTIAL, RepeatMode.OFF, "Radio2",
        Arrays.asList(item("Station FM", "/stream/fm", TrackType.LIVE_STREAM, 3600 * 1000)), 0);
    playTrack(controller, list, 0);

    // The server was built with the title "Morning Show", which the status page reports.
    waitForNowPlaying(service, "Morning Show");
    assertEquals("Morning Show", lastNowPlayingText());
    NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The existing foreground notification, found by its id, is updated with the new title.
    Notification shown = shadowOf(manager).getNotification(service.getForegroundNotificationId());
    assertEquals("Morning Show", shadowOf(shown).getContentTitle().toString());

    // The next poll picks up the new title, its entities decoded.
    station.setSongTitle("Rock & Roll");
    // Moving the clock by the mobile poll interval lets the next poll fall due.
    settle(AudioService.statusPollIntervalMobile);
    waitForNowPlaying(service, "Rock & Roll");

    // A page without a title brings back the station's own name.
    station.setSongTitle("");
    settle(AudioService.statusPollIntervalMobile);
    waitForNowPlaying(service, "Station FM");
  }

  @Test
  public void aStationWithoutAStatusPageKeepsItsNameAndIsNotAskedAgain() throws InterruptedException, IOException {
    ServiceController<AudioService> controller = bind(AudioService.class);
    AudioService service = controller.get();
    // A stream whose server has gone.
    StationServer gone = new StationServer(0, "", 128, 50);
    // The URL is taken before the server stops, so it points at a port that no longer answers.
    String dead = gone.url("/stream/fm");
    gone.stop();
    AudioItemBuilder builder = new AudioItemBuilder();
    builder.url = dead;
    builder.title = "Station FM";
    builder.trackType = TrackType.LIVE_STREAM;
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dead), new MediaInfo(3600 * 1000, 100));
    Playlist list = new Playlist("Radio3/list", "Live", "Radio3/list", PlaylistLoadMode.AUTOMATIC,
        PlaylistMode.SEQUENTIAL, RepeatMode.OFF, "Radio3", Arrays.asList(builder.build()), 0);
    playTrack(controller, list, 0);

    // Waits until the service records this URL in lastBad7Html after the status page fails.
    for (int i = 0; i < 500 && !dead.equals(service.lastBad7Html); i++) {
      Thread.sleep(20);
      settle(0);
    }
    assertEquals(dead, service.lastBad7Html);
    // Once recorded, the URL is no longer polled for metadata, and the item's own title stays as
    // the now-playing text.
    assertFalse(service.supportsMetadataPolling(dead));
    assertEquals("Station FM", service.getNowPlayingText());
  }

  @Test
  public void aTrackThatCannotBePlayedSendsAnError() {
    ServiceController<AudioService> controller = bind(AudioService.class);
    // No media info is registered for this URL, so the player cannot prepare it.
    AudioItemBuilder builder = new AudioItemBuilder();
    builder.url = station.url("/files/unknown.wav");
    builder.title = "Unknown";
    Playlist list = new Playlist("Radio4/list", "Radio", "Radio4/list", PlaylistLoadMode.AUTOMATIC,
        PlaylistMode.SEQUENTIAL, RepeatMode.OFF, "Radio4", Arrays.asList(builder.build()), 0);

    playTrack(controller, list, 0);

    Intent error = null;
    for (Intent intent : received) {
      if (intent.getAction().endsWith("ERROR")) {
        error = intent;
      }
    }
    assertNotNull(error);
    // The error text is the audio_error_playing string formatted with the track's title.
    assertEquals(app.getString(R.string.audio_error_playing, "Unknown"), error.getStringExtra(APP + "extra.ERROR_MESSAGE"));
    assertEquals(PlaybackState.Stopped, controller.get().getState());
  }

  @Test
  public void aSoundboardUrlActionPlaysItAndPlayRestartsTheClip() {
    ServiceController<AudioService> controller = bind(SoundboardService.class);
    AudioService service = controller.get();
    String url = station.url("/files/horn.wav");
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(5000, 100));

    // The soundboard takes the clip's URL as the intent's data rather than as a playlist item.
    Intent intent = new Intent(APP + "soundboard.action.URL", Uri.parse(url), app, SoundboardService.class);
    controller.withIntent(intent).startCommand(0, ++startId);
    settle(200);

    assertEquals(Arrays.asList("Preparing", "Playing"), states());
    // The now-playing text is the last segment of the URL's path.
    assertEquals("horn.wav", service.getNowPlayingText());
    assertNotNull(shadowOf(service).getLastForegroundNotification());
    // The soundboard's foreground notification uses id 2.
    assertEquals(2, shadowOf(service).getLastForegroundNotificationId());

    settle(2000);
    // After 2 s of clock time the clip has played at least 2000 ms; PLAY then restarts it near
    // zero instead of resuming.
    assertTrue(service.getPosition() >= 2000);
    send(controller, service.getPlayAction(), -1);
    assertTrue(service.getPosition() < 500);

    // The conditional actions change state only from the state their names require: pause while
    // playing, play while paused.
    send(controller, APP + "soundboard.action.PAUSE_IF_PLAYING", -1);
    assertEquals(PlaybackState.Paused, service.getState());
    send(controller, APP + "soundboard.action.PLAY_IF_PAUSED", -1);
    assertEquals(PlaybackState.Playing, service.getState());
    send(controller, service.getStopAction(), -1);
    assertEquals(PlaybackState.Stopped, service.getState());
  }

  @Test
  public void isOnWifiIsTrueOnlyOnWifi() {
    ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // isOnWifi follows the type of the active network: true for Wi-Fi, false for mobile, though
    // both are connected.
    shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    assertTrue(NetUtils.isOnWifi(app));
    shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    assertFalse(NetUtils.isOnWifi(app));
  }

  @Test
  public void thePlayerRefusesCallsItsStateDoesNotAllow() throws IOException {
    AudioPlayer player = new AudioPlayer();
    try {
      // start() before any data source is refused with IllegalStateException, and lastAction still
      // records the attempted START.
      player.start();
      fail();
    } catch (IllegalStateException expected) {
      assertEquals(PlayerCommand.START, player.lastAction);
    }
    String url = station.url("/files/one.wav");
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(TRACK_MS, 100));
    player.setDataSource(url);
    assertTrue(player.isRemoteSource());
    // Seeking is not allowed before the player is prepared.
    assertFalse(player.isActionAllowed(PlayerCommand.SEEK_TO));
    player.prepareAsync();
    try {
      // Setting a data source while preparing is refused, and the state stays PREPARING.
      player.setDataSource(url);
      fail();
    } catch (IllegalStateException expected) {
      assertEquals(PlayerState.PREPARING, player.state);
    }
    // Moving the clock 200 ms lets the asynchronous preparation finish.
    settle(200);
    assertEquals(PlayerState.PREPARED, player.state);
    player.start();
    assertTrue(player.isPlaying());
    player.stop();
    // After stop(), START is no longer allowed.
    assertFalse(player.isActionAllowed(PlayerCommand.START));
    player.release();
  }
}
