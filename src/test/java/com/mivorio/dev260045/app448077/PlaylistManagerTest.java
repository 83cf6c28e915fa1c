/*
 * Drives the Radio89426 playlist manager by calling onHandleIntent with EXPAND, SAVE, LOAD and
 * CANCEL intents, then checks the shared current playlist, the status from readStatus and the
 * broadcasts the shadow application records. The Manager subclass answers getStringArray from the
 * static arrays table, indexed by the resource ids the EXPAND intent carries. An HttpServer on a
 * free loopback port serves the RSS feed named in the files array. Its handler first waits on the
 * release latch, which is already open except in the cancel test, where it holds the request so
 * the expand is still running when CANCEL arrives.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives Radio89426's playlist manager with the intents its activity sends. The section's string
 * arrays come with the section, so the manager here reads them from the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

  private static final String ACTION = "com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.action.";
  private static final String BROADCAST = "com.mivorio.dev260045.app448077.Radio89426.PlaylistManager.broadcast.";
  /**
   * Unlike the action and broadcast prefixes, the extra prefix has no Radio89426 segment.
   */
  private static final String EXTRA = "com.mivorio.dev260045.app448077.PlaylistManager.extra.";
  private static final String FILE = "Radio89426_playlist.json";
  private static final String ID = "Radio89426/radio_playlist_448077_260045_89426";

  /**
   * Three items: the first and third have audio enclosures and the middle one has only a link.
   * Expanding yields only the two enclosure items, in feed order, with Episode 2 first; its
   * pubDate supplies the year 2015.
   */
  private static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel>"
      + "<title>Morning Show</title><link>http://example.org/</link>"
      + "<item><title>Episode 2</title><description>Second</description>"
      + "<pubDate>Tue, 03 Mar 2015 06:00:00 GMT</pubDate>"
      + "<enclosure url=\"http://example.org/2.mp3\" type=\"audio/mpeg\"/></item>"
      + "<item><title>Notes only</title><link>http://example.org/notes</link></item>"
      + "<item><title>Episode 1</title><description>First</description>"
      + "<enclosure url=\"http://example.org/1.mp3\" type=\"audio/mpeg\"/></item>"
      + "</channel></rss>";

  /** The section's arrays, by the resource id the intent names. */
  static String[][] arrays = new String[5][];

  /** The manager with the section's arrays. */
  public static class Manager extends Radio89426_PlaylistManager {
    @Override
    public Resources getResources() {
      Resources base = super.getResources();
      // Only getStringArray is replaced; every other lookup still goes through the base assets,
      // metrics and configuration.
      return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
        @Override
        public String[] getStringArray(int id) {
          return arrays[id];
        }
      };
    }
  }

  private Application app;
  private Manager manager;
  private HttpServer server;
  /**
   * A count of zero means await returns at once, so the feed answers immediately unless a test
   * sets a closed latch.
   */
  private CountDownLatch release = new CountDownLatch(0);

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    manager = Robolectric.buildService(Manager.class).create().get();
    // Port 0 lets the system pick a free port, which is read back below to build the URLs.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/feed.xml", exchange -> {
      try {
        // The 10-second cap keeps the handler from blocking forever if the latch is never counted
        // down.
        release.await(10, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        // Restores the interrupt flag that catching the exception cleared.
        Thread.currentThread().interrupt();
      }
      byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    String base = "http://127.0.0.1:" + server.getAddress().getPort();
    // The four arrays run in parallel: entry i of each describes track i. The middle entry is the
    // feed URL, which expands into the feed's episodes.
    arrays[1] = new String[] {"intro.mp3", base + "/feed.xml", "http://example.org/live"};
    arrays[2] = new String[] {"Intro", "Morning Show", "Live"};
    arrays[3] = new String[] {"Welcome", "Every morning", "Around the clock"};
    arrays[4] = new String[] {"file", "feed", "live_stream"};
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private Playlist skeleton() {
    // Only the name, the shuffle mode and the owner are set; expanding must keep the id and the
    // mode.
    return new PlaylistBuilder(app).setName(ID).setPlaylistMode(PlaylistMode.SHUFFLE)
        .setOwner("com.mivorio.dev260045.app448077.Radio89426").build();
  }

  private Intent expandIntent() {
    // Resource ids 1 to 4 select the arrays filled in setUp; SAVE_AFTER_EXPANDING makes the expand
    // also write the file, so PLAYLIST_SAVED is the last broadcast.
    return new Intent(ACTION + "EXPAND").putExtra(EXTRA + "FILES_RES_ID", 1)
        .putExtra(EXTRA + "TITLES_RES_ID", 2).putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3)
        .putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4).putExtra(EXTRA + "FILENAME", FILE)
        .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
  }

  private Intent loadIntent() {
    return new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", FILE);
  }

  private PlaylistStatus status() {
    return Radio89426_PlaylistManager.readStatus(app);
  }

  private Intent lastBroadcast() {
    // The recorded broadcasts are in send order, so the final element is the most recent.
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    return sent.get(sent.size() - 1);
  }

  @Test
  public void expandGivesTheTracksOfTheArraysAndSavesThem() {
    Radio89426_PlaylistManager.setCurrentPlaylist(skeleton());
    manager.onHandleIntent(expandIntent());

    Playlist expanded = Radio89426_PlaylistManager.getCurrentPlaylist();
    assertEquals(ID, expanded.getId());
    assertEquals(PlaylistMode.SHUFFLE, expanded.getPlaylistMode());
    // Four tracks: the intro, two episodes from the feed, and the live stream.
    assertEquals(4, expanded.size());
    AudioItem intro = expanded.getItem(0);
    assertEquals("intro.mp3", intro.getUri());
    // The bare name intro.mp3 is treated as an asset.
    assertTrue(intro.isAsset());
    assertEquals("Welcome", intro.getDescription());
    AudioItem episode = expanded.getItem(1);
    assertEquals("http://example.org/2.mp3", episode.getUri());
    assertEquals("Episode 2", episode.getTitle());
    assertEquals("Second", episode.getDescription());
    // Episodes take the feed channel's title as their artist.
    assertEquals("Morning Show", episode.getArtist());
    assertEquals("2015", episode.getYear());
    assertTrue(episode.isCacheable());
    assertEquals("http://example.org/1.mp3", expanded.getItem(2).getUri());
    assertTrue(expanded.getItem(3).getTrackType().isLiveStream());

    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // The first broadcast is PLAYLIST_EXPANDED with the skeleton's id, and the last is
    // PLAYLIST_SAVED.
    assertEquals(BROADCAST + "PLAYLIST_EXPANDED", sent.get(0).getAction());
    assertEquals(ID, sent.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
    assertEquals(BROADCAST + "PLAYLIST_SAVED", lastBroadcast().getAction());
    assertEquals(PlaylistStatus.SAVED, status());
    assertTrue(app.getFileStreamPath(FILE).exists());
  }

  @Test
  public void savedPlaylistLoadsBackWithEveryField() throws Exception {
    List<AudioItem> tracks = new ArrayList<>();
    AudioItemBuilder builder = new AudioItemBuilder();
    builder.url = "http://example.org/1.mp3";
    builder.title = "Episode 1";
    builder.artist = "Morning Show";
    builder.album = "Season 3";
    builder.year = "2015";
    // The first item fills every text field; the second is an asset with a live-stream type, so
    // both kinds of item round-trip.
    builder.imageUrl = "http://example.org/1.png";
    builder.description = "First";
    builder.index = 0;
    tracks.add(builder.build());
    builder = new AudioItemBuilder();
    builder.url = "jingle.mp3";
    builder.sourceType = AudioSourceType.ASSET;
    builder.trackType = TrackType.LIVE_STREAM;
    builder.index = 1;
    tracks.add(builder.build());
    Playlist saved = new Playlist(ID, "Morning", "Radio89426", PlaylistLoadMode.AUTOMATIC,
        PlaylistMode.SHUFFLE, RepeatMode.ALL_TRACKS, "owner", tracks, 1);
    Radio89426_PlaylistManager.setCurrentPlaylist(saved);
    manager.onHandleIntent(new Intent(ACTION + "SAVE").putExtra(EXTRA + "FILENAME", FILE));
    assertEquals(PlaylistStatus.SAVED, status());
    // Clearing the current playlist means the one checked after LOAD must come from the file.
    Radio89426_PlaylistManager.setCurrentPlaylist(null);

    manager.onHandleIntent(loadIntent());

    // A file loaded within its age limit reports FRESH.
    assertEquals(PlaylistStatus.FRESH, status());
    assertEquals(BROADCAST + "PLAYLIST_LOADED", lastBroadcast().getAction());
    Playlist loaded = Radio89426_PlaylistManager.getCurrentPlaylist();
    assertEquals(ID, loaded.getId());
    assertEquals("Morning", loaded.getTitle());
    assertEquals("Radio89426", loaded.getFolder());
    assertEquals("owner", loaded.getOwner());
    assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
    assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
    assertEquals(1, loaded.getCurrentIndex());
    assertEquals(2, loaded.size());
    for (int i = 0; i < 2; i++) {
      AudioItem a = saved.getItem(i);
      AudioItem b = loaded.getItem(i);
      assertEquals(a.getUri(), b.getUri());
      assertEquals(a.getTitle(), b.getTitle());
      assertEquals(a.getArtist(), b.getArtist());
      assertEquals(a.getAlbum(), b.getAlbum());
      assertEquals(a.getYear(), b.getYear());
      assertEquals(a.imageUrl, b.imageUrl);
      assertEquals(a.getDescription(), b.getDescription());
      assertEquals(a.index, b.index);
      assertEquals(a.isAsset(), b.isAsset());
      assertEquals(a.getTrackType(), b.getTrackType());
    }
  }

  @Test
  public void fileOlderThanADayIsStaleUnlessAgeIsUnlimited() throws Exception {
    Radio89426_PlaylistManager.setCurrentPlaylist(skeleton());
    manager.onHandleIntent(new Intent(ACTION + "SAVE").putExtra(EXTRA + "FILENAME", FILE));
    File file = app.getFileStreamPath(FILE);
    JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    // Moves the saved timestamp back 25 hours, one hour past the one-day limit.
    json.put("timestamp", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(json.toString().getBytes("UTF-8"));
    }
    Radio89426_PlaylistManager.setCurrentPlaylist(null);

    manager.onHandleIntent(loadIntent());
    assertEquals(PlaylistStatus.STALE, status());
    assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
    assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    assertNull(Radio89426_PlaylistManager.getCurrentPlaylist());

    // A maximum age of 0 lifts the limit, so the same stale file loads as FRESH.
    manager.onHandleIntent(loadIntent().putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
    assertEquals(PlaylistStatus.FRESH, status());
    assertEquals(ID, Radio89426_PlaylistManager.getCurrentPlaylist().getId());
  }

  @Test
  public void missingFileIsNotFound() {
    // No file was saved in this test, so loading reports NOT_FOUND in both the status and the
    // broadcast.
    manager.onHandleIntent(loadIntent());

    assertEquals(PlaylistStatus.NOT_FOUND, status());
    assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
    assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
  }

  @Test
  public void unreadableFeedIsAnExpandError() {
    // No handler serves /missing.xml, so the HttpServer answers 404 and the feed cannot be read.
    arrays[1][1] = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.xml";
    Playlist skeleton = skeleton();
    Radio89426_PlaylistManager.setCurrentPlaylist(skeleton);

    manager.onHandleIntent(expandIntent());

    assertEquals(PlaylistStatus.ERROR_EXPANDING, status());
    assertEquals(BROADCAST + "ERROR", lastBroadcast().getAction());
    // On failure the current playlist stays the same skeleton instance, and nothing is saved.
    assertSame(skeleton, Radio89426_PlaylistManager.getCurrentPlaylist());
    assertFalse(app.getFileStreamPath(FILE).exists());
  }

  @Test
  public void cancelStopsARunningExpandAndLaterLoads() throws Exception {
    // A closed latch holds the feed request, so the expand blocks inside the download.
    release = new CountDownLatch(1);
    Playlist skeleton = skeleton();
    Radio89426_PlaylistManager.setCurrentPlaylist(skeleton);
    // The expand runs on its own thread because it blocks until it is cancelled or the latch
    // opens.
    Thread worker = new Thread(() -> manager.onHandleIntent(expandIntent()));
    worker.start();
    while (status() != PlaylistStatus.EXPANDING) {
      Thread.sleep(10);
    }
    // The extra 200 ms after EXPANDING gives the feed request time to reach the blocked handler.
    Thread.sleep(200);

    // CANCEL goes through onStartCommand, so it is handled while onHandleIntent is still busy on
    // the worker thread.
    manager.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 2);
    worker.join(5000);
    // The latch opens only after the join, so a dead worker here shows the cancel ended the expand
    // without the feed answering.
    release.countDown();

    assertFalse(worker.isAlive());
    assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    assertSame(skeleton, Radio89426_PlaylistManager.getCurrentPlaylist());
    // Cancellation persists: a later LOAD reports CANCELLED_LOADING, and a later EXPAND stays
    // CANCELLED_EXPANDING and sends exactly one broadcast.
    manager.onHandleIntent(loadIntent());
    assertEquals(PlaylistStatus.CANCELLED_LOADING, status());
    int sent = shadowOf(app).getBroadcastIntents().size();
    manager.onHandleIntent(expandIntent());
    assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
    assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
  }
}
