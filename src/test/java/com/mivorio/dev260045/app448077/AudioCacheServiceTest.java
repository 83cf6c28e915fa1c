/*
 * Exercises the audio cache service under Robolectric by calling its onStartCommand with action
 * intents and checking the broadcasts it sends back. A receiver registered in setUp appends every
 * cache broadcast to a shared list, and last() picks the newest one of a given kind. The cache
 * hands work such as downloading, saving and loading to other services through startService. For
 * that reason send() follows each command with runStartedServices(), which runs those services'
 * intents on the test thread, so the results are in place before the assertions run. A local
 * station server supplies the files that downloads fetch and is stopped after each test.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

  /**
   * The action, broadcast and extra prefixes; each name used below is appended to one of them.
   */
  private static final String ACTION = "com.mivorio.dev260045.app448077.AudioCache.action.";
  private static final String BROADCAST = "com.mivorio.dev260045.app448077.AudioCache.broadcast.";
  private static final String EXTRA = "com.mivorio.dev260045.app448077.extra.";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Every broadcast received, in arrival order; tests clear it when only later results should
   * count.
   */
  private final List<Intent> received = new ArrayList<>();
  private StationServer station;

  @Before
  public void setUp() throws IOException {
    station = new StationServer(0, "Test", 128, 10);
    IntentFilter filter = new IntentFilter();
    // Only these six broadcast kinds are recorded; last() can find nothing else.
    for (String name : new String[] {"ALREADY_IN_CACHE", "DOWNLOADED", "ERROR", "DELETED", "LOADED", "SAVED"}) {
      filter.addAction(BROADCAST + name);
    }
    // An intent filter matches only intents whose categories it lists, so this lets through
    // broadcasts that carry the default category.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent);
      }
    }, filter);
  }

  @After
  public void tearDown() {
    station.stop();
  }

  private AudioCacheService newService() {
    // create() runs onCreate only; commands are delivered by calling onStartCommand directly in
    // send().
    return Robolectric.buildService(AudioCacheService.class).create().get();
  }

  private void send(AudioCacheService service, String action, String extra, String value) {
    Intent intent = new Intent(ACTION + action);
    intent.putExtra(EXTRA + extra, value);
    // Flags 0 and start id 1 are passed every time; the start id does not change between commands.
    service.onStartCommand(intent, 0, 1);
    runStartedServices();
  }

  /** Does what the system does with the services the cache starts: runs each one's intent. */
  private void runStartedServices() {
    // Idling first delivers pending broadcasts and posted work, and queues any services started by
    // that work.
    shadowOf(Looper.getMainLooper()).idle();
    Intent next;
    // getNextStartedService removes the intent it returns, so the loop ends once every start,
    // including starts made by the services run here, has been handled.
    while ((next = shadowOf(app).getNextStartedService()) != null) {
      String name = next.getComponent().getClassName();
      if (name.equals(FileDownloader.class.getName())) {
        // onHandleIntent is called directly on this thread, so the service's work is finished
        // before the loop goes on.
        Robolectric.buildService(FileDownloader.class, next).create().get().onHandleIntent(next);
      } else if (name.equals(AudioCacheSaver.class.getName())) {
        Robolectric.buildService(AudioCacheSaver.class, next).create().get().onHandleIntent(next);
      } else if (name.equals(AudioCacheLoader.class.getName())) {
        Robolectric.buildService(AudioCacheLoader.class, next).create().get().onHandleIntent(next);
      }
      // Idling after each service delivers the broadcasts it sent before the next queued start is
      // taken.
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private Intent last(String name) {
    // Scanning from the end makes the most recent matching broadcast win; null means none of that
    // kind arrived.
    for (int i = received.size() - 1; i >= 0; i--) {
      if (received.get(i).getAction().equals(BROADCAST + name)) return received.get(i);
    }
    return null;
  }

  @Test
  public void downloadFetchesTheFileIntoTheCache() throws IOException {
    AudioCacheService service = newService();
    // The seconds=2 query sets how long the served WAV is, which fixes the expected byte count
    // below.
    String uri = station.url("/files/song.wav?seconds=2");

    send(service, "DOWNLOAD", "FROM_URI", uri);

    Intent downloaded = last("DOWNLOADED");
    assertNotNull(downloaded);
    assertEquals(uri, downloaded.getStringExtra(EXTRA + "FROM_URI"));
    File file = new File(downloaded.getStringExtra(EXTRA + "TO_PATH"));
    assertEquals(file.getPath(), service.getLocalPath(uri));
    byte[] bytes = Files.readAllBytes(file.toPath());
    // 44 + 2 * 8000 * 2 = 32044 bytes, the 44-byte header plus a body that scales with the two
    // seconds asked for.
    assertEquals(44 + 2 * 8000 * 2, bytes.length);
    assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
    assertEquals(CacheState.DOWNLOADED, service.getState(uri));
    assertTrue(service.getCacheItem(uri).isCached());
    // No file with the .part suffix may remain beside the finished download.
    assertFalse(new File(file.getPath() + ".part").exists());
  }

  @Test
  public void aSecondRequestFindsItAlreadyInTheCache() {
    AudioCacheService service = newService();
    String uri = station.url("/files/again.wav");
    send(service, "DOWNLOAD", "FROM_URI", uri);
    // Clearing here leaves only the second request's broadcasts to check.
    received.clear();

    send(service, "DOWNLOAD", "FROM_URI", uri);

    Intent already = last("ALREADY_IN_CACHE");
    assertNotNull(already);
    assertEquals(service.getLocalPath(uri), already.getStringExtra(EXTRA + "TO_PATH"));
    assertNull(last("DOWNLOADED"));
    // An already-cached answer leaves the entry READY, not DOWNLOADED as after a fresh download.
    assertEquals(CacheState.READY, service.getState(uri));
  }

  @Test
  public void anHtmlAnswerIsRefused() {
    AudioCacheService service = newService();
    String uri = station.url("/files/portal.html");

    send(service, "DOWNLOAD", "FROM_URI", uri);

    Intent error = last("ERROR");
    assertNotNull(error);
    assertEquals(uri, error.getStringExtra(EXTRA + "FILE"));
    assertEquals("Unacceptable content-type.", error.getStringExtra(EXTRA + "ERROR_MESSAGE"));
    assertNull(last("DOWNLOADED"));
    assertEquals(CacheState.ERROR, service.getState(uri));
    assertFalse(service.isCached(uri));
    // getFilePath gives the path the download would use; nothing may have been written there after
    // the refusal.
    assertFalse(new File(service.getFilePath(uri)).exists());
  }

  @Test
  public void deleteRemovesTheCachedFile() throws InterruptedException {
    AudioCacheService service = newService();
    String uri = station.url("/files/gone.wav");
    send(service, "DOWNLOAD", "FROM_URI", uri);
    File file = new File(service.getLocalPath(uri));
    assertTrue(file.exists());

    send(service, "DELETE", "FROM_URI", uri);
    // The file is deleted by an AsyncTask, whose result comes back on the main looper.
    for (int i = 0; i < 500 && last("DELETED") == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }

    Intent deleted = last("DELETED");
    assertNotNull(deleted);
    assertEquals(uri, deleted.getStringExtra(EXTRA + "FROM_URI"));
    assertFalse(file.exists());
    assertFalse(service.isCached(uri));
    // After deletion the local path is the empty string rather than null, and the state returns to
    // READY.
    assertEquals("", service.getLocalPath(uri));
    assertEquals(CacheState.READY, service.getState(uri));
  }

  @Test
  public void theMapIsSavedAndLoadedBack() {
    AudioCacheService service = newService();
    String downloaded = station.url("/files/kept.wav");
    send(service, "DOWNLOAD", "FROM_URI", downloaded);
    // A queued entry with priority 3 and no file, so the saved map holds both a downloaded entry
    // and a queued one.
    service.putItem("http://localhost/queued.mp3", 3, CacheState.QUEUED);

    send(service, "SAVE_CACHE", "FILENAME", "Test_cache.dat");
    assertNotNull(last("SAVED"));
    // A second, fresh service instance, so every entry it reports must come from the loaded file.
    AudioCacheService other = newService();
    send(other, "LOAD_CACHE", "FILENAME", "Test_cache.dat");

    assertEquals("Test_cache.dat", last("LOADED").getStringExtra(EXTRA + "FILENAME"));
    assertEquals(CacheState.DOWNLOADED, other.getState(downloaded));
    assertTrue(other.isCached(downloaded));
    assertEquals(service.getLocalPath(downloaded), other.getLocalPath(downloaded));
    assertEquals(CacheState.QUEUED, other.getState("http://localhost/queued.mp3"));
    assertEquals(3, other.getCacheItem("http://localhost/queued.mp3").priority);
    // A URI never added must not be pending after loading.
    assertFalse(other.isPending("http://localhost/other.mp3"));
  }

  @Test
  public void setItemSavesTheLoadedFileBeforeLoadingTheNext() {
    AudioCacheService first = newService();
    first.putItem("http://localhost/a.mp3", 1, CacheState.QUEUED);
    send(first, "SAVE_CACHE", "FILENAME", "A_cache.dat");
    AudioCacheService service = newService();
    // setItem loads A_cache.dat through a started service, so runStartedServices must run before
    // the entry can be seen.
    service.setItem("A_cache.dat");
    runStartedServices();
    service.putItem("http://localhost/b.mp3", 2, CacheState.QUEUED);

    // Switching to B_cache.dat first saves the current map, now holding a.mp3 and b.mp3, into
    // A_cache.dat, then loads B_cache.dat.
    service.setItem("B_cache.dat");
    runStartedServices();

    // B_cache.dat was never saved, so it loads empty; A_cache.dat now holds the new entry too.
    assertFalse(service.isPending("http://localhost/a.mp3"));
    service.setItem("A_cache.dat");
    runStartedServices();
    // Reloading A_cache.dat brings back both the original a.mp3 entry and b.mp3 with priority 2,
    // showing the save happened before the switch.
    assertTrue(service.isPending("http://localhost/a.mp3"));
    assertEquals(2, service.getCacheItem("http://localhost/b.mp3").priority);
  }
}
