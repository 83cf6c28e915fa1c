/*
 * Drives SetRingtoneService as the radio sections start it and checks the result three ways: the
 * broadcast it sends, the default sound RingtoneManager reports, and the media store row behind
 * it. setUp starts a local station for URL tracks, installs a stubbed media store provider and
 * records each RINGTONE_SET or ERROR action. setAsSound builds the intent, starts the service and
 * polls until one result arrives. The tests cover an asset, a downloaded URL, a URL already held
 * by AudioCacheService, and a missing asset.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.media.MediaStoreProvider;
import stubs.station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

  private static final String SERVICE = "com.mivorio.dev260045.app448077.SetRingtoneService.";
  private static final String EXTRA = "com.mivorio.dev260045.app448077.extra.";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The receiver fills this list and the polling loop in setAsSound reads it; each test expects
   * exactly one entry.
   */
  private final List<String> results = new CopyOnWriteArrayList<>();
  private StationServer station;

  @Before
  public void setUp() throws IOException {
    // Port 0 leaves the choice of a free port to the system, so URLs must come from station.url.
    station = new StationServer(0, "Test", 128, 10);
    MediaStoreProvider media = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
    // RingtoneManager adds the user to the row's uri ("0@media"); the system drops it again to
    // find the provider, Robolectric's resolver does not.
    ShadowContentResolver.registerProviderInternal("0@" + MediaStore.AUTHORITY, media);
    // Listens for both outcomes, so a failure ends the wait in setAsSound as quickly as a success.
    IntentFilter filter = new IntentFilter(SERVICE + "RINGTONE_SET");
    filter.addAction(SERVICE + "ERROR");
    // An intent's categories must all appear in the filter, so this lets broadcasts carrying the
    // default category match.
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        results.add(intent.getAction());
      }
    }, filter);
  }

  @After
  public void tearDown() {
    station.stop();
  }

  private static AudioItem item(AudioSourceType source, String uri, String title) {
    AudioItemBuilder builder = new AudioItemBuilder();
    builder.sourceType = source;
    builder.url = uri;
    builder.title = title;
    builder.artist = "Mivorio";
    return builder.build();
  }

  /** Starts the service as the radio sections do and returns the action it broadcasts. */
  private String setAsSound(AudioItem item, String folder, int type) throws InterruptedException {
    Intent intent = new Intent(app, SetRingtoneService.class);
    intent.putExtra(SERVICE + "AUDIO_ITEM", item);
    intent.putExtra(SERVICE + "AUDIO_FOLDER", folder);
    intent.putExtra(SERVICE + "RINGTONE_TYPE", type);
    // The service is created and started directly here, not taken from the shadow's queue of
    // started services.
    Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
    // The work runs on the service's own thread; the binding and the result come back on the
    // main looper.
    for (int i = 0; i < 1000 && results.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Fails both on a timeout with no result and when more than one broadcast has arrived.
    assertEquals(1, results.size());
    return results.get(0);
  }

  /**
   * Asserts that the uri names an existing row and returns the cursor positioned on it for text().
   */
  private Cursor row(Uri uri) {
    Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
    assertTrue(cursor.moveToFirst());
    return cursor;
  }

  private static String text(Cursor cursor, String column) {
    return cursor.getString(cursor.getColumnIndexOrThrow(column));
  }

  @Test
  public void anAssetTrackBecomesTheDefaultRingtone() throws Exception {
    // The asset is looked up inside the folder argument, as the comparison with tones/chime.wav
    // below checks.
    String action = setAsSound(item(AudioSourceType.ASSET, "chime.wav", "Chime"), "tones", RingtoneManager.TYPE_RINGTONE);

    assertEquals(SERVICE + "RINGTONE_SET", action);
    Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
    Cursor row = row(uri);
    assertEquals("Chime", text(row, MediaStore.MediaColumns.TITLE));
    assertEquals("Mivorio", text(row, MediaStore.Audio.AudioColumns.ARTIST));
    assertEquals("1", text(row, MediaStore.Audio.AudioColumns.IS_RINGTONE));
    assertEquals("0", text(row, MediaStore.MediaColumns.IS_PENDING));
    File file = new File(text(row, MediaStore.MediaColumns.DATA));
    // The copy lands in the public directory for its sound type and keeps the asset's file name.
    assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "chime.wav"), file);
    try (InputStream asset = app.getAssets().open("tones/chime.wav")) {
      assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(file.toPath()));
    }
    // Only the requested type becomes a default; the notification sound stays unset.
    assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
  }

  @Test
  public void aUrlTrackIsDownloadedAndBecomesTheNotificationSound() throws Exception {
    String url = station.url("/files/bell.wav?seconds=1");

    String action = setAsSound(item(AudioSourceType.URI, url, "Bell"), "tones", RingtoneManager.TYPE_NOTIFICATION);

    assertEquals(SERVICE + "RINGTONE_SET", action);
    Cursor row = row(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
    assertEquals("Bell", text(row, MediaStore.MediaColumns.TITLE));
    assertEquals("1", text(row, MediaStore.Audio.AudioColumns.IS_NOTIFICATION));
    File file = new File(text(row, MediaStore.MediaColumns.DATA));
    assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "bell.wav"), file);
    byte[] bytes = Files.readAllBytes(file.toPath());
    // A 44-byte WAV header plus 8000 × 2 = 16000 data bytes for the one second the URL asks for,
    // so the stored file is exactly 16044 bytes.
    assertEquals(44 + 8000 * 2, bytes.length);
    assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
  }

  @Test
  public void aCachedTrackIsTakenFromTheCache() throws Exception {
    String url = station.url("/files/alarm.wav?seconds=1");
    // Fills the cache first: the DOWNLOAD intent makes the cache service start a FileDownloader.
    // Its work runs here on the test thread, then the main looper is idled so whatever it posted
    // is handled.
    AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
    Intent download = new Intent("com.mivorio.dev260045.app448077.AudioCache.action.DOWNLOAD");
    download.putExtra(EXTRA + "FROM_URI", url);
    cache.onStartCommand(download, 0, 1);
    Intent fetch = shadowOf(app).getNextStartedService();
    Robolectric.buildService(FileDownloader.class, fetch).create().get().onHandleIntent(fetch);
    shadowOf(Looper.getMainLooper()).idle();
    File cached = new File(cache.getLocalPath(url));
    assertTrue(cached.exists());
    // From here on, binding to AudioCacheService reaches this populated instance.
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
    // With the station gone, only the cache has the track.
    station.stop();

    String action = setAsSound(item(AudioSourceType.URI, url, "Alarm"), "tones", RingtoneManager.TYPE_ALARM);

    assertEquals(SERVICE + "RINGTONE_SET", action);
    Cursor row = row(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    assertEquals("1", text(row, MediaStore.Audio.AudioColumns.IS_ALARM));
    File file = new File(text(row, MediaStore.MediaColumns.DATA));
    assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS), "alarm.wav"), file);
    // The installed file matches the cached bytes exactly.
    assertArrayEquals(Files.readAllBytes(cached.toPath()), Files.readAllBytes(file.toPath()));
  }

  @Test
  public void aMissingFileGivesTheErrorBroadcast() throws Exception {
    // A missing asset ends in ERROR, with no default sound set and no row added to the external
    // audio table.
    String action = setAsSound(item(AudioSourceType.ASSET, "missing.wav", "Missing"), "tones", RingtoneManager.TYPE_RINGTONE);

    assertEquals(SERVICE + "ERROR", action);
    assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    assertEquals(0, app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
  }
}
