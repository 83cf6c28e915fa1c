/*
 * Tests of the track-info lookups, each started as an AsyncTask and judged by what its listener
 * receives. MetadataTask2 gets a stream URL on a StationServer started before each test and
 * stopped after it. MetadataTask3 and MetadataLoadTask get a path or an asset descriptor whose
 * tags are preset in Robolectric's MediaMetadataRetriever. Calls and Tags collect the callbacks,
 * and finish waits for a task and delivers its result.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.station.StationServer;

/**
 * The lookups behind the track-info dialog: a station's status page for a live stream, the tags
 * of a file or an asset for a track.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {

  private StationServer station;

  /** What a section's stream callback is told, in order. */
  private static final class Calls implements PlaybackListener {
    final List<String> errors = new ArrayList<>();
    final List<StreamMetadata> results = new ArrayList<>();

    @Override
    public void onError(String url, int code) {
      errors.add(url + " " + code);
    }

    @Override
    public void onMetadataReceived(StreamMetadata metadata) {
      results.add(metadata);
    }
  }

  /** What a section's tag callback is given. */
  private static final class Tags implements MetadataListener {
    final List<TrackInfo> results = new ArrayList<>();

    @Override
    public void onMetadataLoaded(TrackInfo metadata) {
      results.add(metadata);
    }
  }

  @Before
  public void startStation() throws Exception {
    // Port 0 takes a free port. The title holds each character the status page escapes (&, <, >,
    // double and single quote), and 128 and 500 come back as the bitrate and the maximum
    // listeners.
    station = new StationServer(0, "Rock & Roll <Live> \"A\" 'B', Part 2", 128, 500);
  }

  @After
  public void stopStation() {
    station.stop();
  }

  /**
   * get waits up to 20 seconds for the background work and throws on timeout. The listener is
   * called on the main thread, so idling the main looper runs that call before the assertions.
   */
  private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
    task.get(20, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void statusPageGivesItsValuesWithEntitiesDecoded() throws Exception {
    // Opens a 5-second stream and reads its headers, so the server counts one listener while the
    // lookup runs. The stream is closed only after the lookup.
    HttpURLConnection listener = (HttpURLConnection) new URL(station.url("/stream/one?seconds=5")).openConnection();
    InputStream audio = listener.getInputStream();
    Calls calls = new Calls();

    MetadataTask2 task = new MetadataTask2(calls);
    // The task is given the stream URL, yet the values it delivers are those of the status page on
    // the same server.
    task.execute(station.url("/stream/one"));
    finish(task);
    audio.close();

    assertTrue(calls.errors.isEmpty());
    assertEquals(1, calls.results.size());
    StreamMetadata status = calls.results.get(0);
    // One open stream from the loopback address gives current, peak and unique listeners of 1 and
    // a status of 1 for online. The escaped title decodes back to the text the server was given.
    assertEquals(1, status.getCurrentListeners());
    assertEquals(1, status.getStatus());
    assertEquals(1, status.getPeakListeners());
    assertEquals(500, status.getMaxListeners());
    assertEquals(1, status.getUniqueListeners());
    assertEquals(128, status.getBitrate());
    assertEquals("Rock & Roll <Live> \"A\" 'B', Part 2", status.getSongTitle());
  }

  @Test
  public void deadServerGivesTheFailureWithTheStreamUrlThenEmptyStatus() throws Exception {
    String streamUrl = station.url("/stream/one");
    station.stop();
    Calls calls = new Calls();

    MetadataTask2 task = new MetadataTask2(calls);
    task.execute(streamUrl);
    finish(task);

    // The code is one the sections keep the URL for, so they skip it next time.
    assertEquals(List.of(streamUrl + " -1"), calls.errors);
    assertEquals(1, calls.results.size());
    // The empty status is one shared object, delivered as a result after the error.
    assertSame(StreamMetadata.empty(), calls.results.get(0));
  }

  @Test
  public void cancelStopsDelivery() throws Exception {
    Calls calls = new Calls();

    MetadataTask2 task = new MetadataTask2(calls);
    task.execute(station.url("/stream/one"));
    task.cancel(false);
    // Tasks run one after another: once this one has run, the lookup has ended.
    CountDownLatch after = new CountDownLatch(1);
    AsyncTask.SERIAL_EXECUTOR.execute(after::countDown);
    assertTrue(after.await(20, TimeUnit.SECONDS));
    // Running the main looper delivers anything the task posted, so the empty lists show that
    // cancel(false) stopped both callbacks.
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(calls.errors.isEmpty());
    assertTrue(calls.results.isEmpty());
  }

  @Test
  public void brokenEntitiesStayAsTheyAre() throws Exception {
    Reader in = new EntityDecodingReader(new StringReader("a&b &amp&lt; &#x41;&#66;&bogus; &"));
    StringBuilder text = new StringBuilder();
    for (int c = in.read(); c != -1; c = in.read()) {
      text.append((char) c);
    }
    // Only complete entities are decoded. "&amp" with no semicolon stays while the "&lt;" after it
    // becomes "<", and "&#x41;" and "&#66;" give A and B. "a&b", "&bogus;" and the last lone "&"
    // pass through unchanged.
    assertEquals("a&b &amp< AB&bogus; &", text.toString());
  }

  // Robolectric's MediaMetadataRetriever reads no file itself: it answers with the tags it was
  // given for a data source, so the tests give it the tags of the file they write.
  private static File trackFile() throws Exception {
    // A 12-byte RIFF/WAVE header with a size of 0 is enough: the file must exist to be opened as a
    // path or descriptor, but its tags come from the shadow.
    File file = File.createTempFile("track", ".wav");
    file.deleteOnExit();
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[] {'R', 'I', 'F', 'F', 0, 0, 0, 0, 'W', 'A', 'V', 'E'});
    }
    return file;
  }

  @Test
  public void fileTaskReadsTheTags() throws Exception {
    String path = trackFile().getPath();
    // The key must equal the data source the task sets from the path, or the shadow has no tags
    // for it.
    DataSource source = DataSource.toDataSource(path);
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Night Drive");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Various");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Roads");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Rock");
    Tags tags = new Tags();

    MetadataTask3 task = new MetadataTask3(tags);
    task.execute(path);
    finish(task);

    TrackInfo info = tags.results.get(0);
    assertEquals("Night Drive", info.getTitle());
    assertEquals("The Band", info.getArtist());
    assertEquals("Roads", info.getAlbum());
    assertEquals("1999", info.getYear());
    assertEquals("Rock", info.getGenre());
  }

  @Test
  public void assetTaskFallsBackToTheAlbumArtist() throws Exception {
    File file = trackFile();
    AssetFileDescriptor asset = new AssetFileDescriptor(
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    // Keyed on the asset's descriptor with offset 0 and the file's full length, which must match
    // what the task passes for the asset.
    DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 0, file.length());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Jingle");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Station Crew");
    Tags tags = new Tags();

    // As a section starts it: execute(getAssets().openFd(path)).
    MetadataLoadTask task = new MetadataLoadTask(tags);
    task.execute(asset);
    finish(task);

    TrackInfo info = tags.results.get(0);
    assertEquals("Jingle", info.getTitle());
    // With no artist tag, the artist falls back to the album artist, and with no album tag the
    // album is null.
    assertEquals("Station Crew", info.getArtist());
    assertNull(info.getAlbum());
  }

  @Test
  public void unreadableFileGivesEmptyTags() throws Exception {
    String path = trackFile().getPath();
    // setDataSource for this path now throws, and the task answers with the shared
    // TrackInfo.empty() instance.
    ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path),
        new IllegalArgumentException("not a media file"));
    Tags tags = new Tags();

    MetadataTask3 task = new MetadataTask3(tags);
    task.execute(path);
    finish(task);

    assertSame(TrackInfo.empty(), tags.results.get(0));
  }
}
