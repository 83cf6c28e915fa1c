/*
 * For each section whose cache sync reacts to cache broadcasts, plays the first cacheable row that
 * is not a live stream and confirms the player streams it. It then sends the cache-only group for
 * that row and waits for the cache to report that URI as STREAMING while also counting it as
 * cached.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The sections whose cache-sync task runs when the cache broadcasts (a file loaded, downloaded or
 * deleted) and when their playlist is loaded or expanded: a download marks the row the player
 * streams.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioCacheBroadcastSyncTest {

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> sections() {
    return Arrays.asList(new Object[][] {
        {"Radio89465"}, {"Radio89470"}, {"Radio89473"}, {"Radio89483"}, {"Radio89491"}, {"Radio89494"},
    });
  }

  /**
   * The context-menu group the section treats as a download into the cache.
   */
  private static final int CACHE_ONLY = 12;

  private final String section;
  private SectionRig rig;

  public RadioCacheBroadcastSyncTest(String section) {
    this.section = section;
  }

  @Before
  public void setUp() throws Exception {
    rig = new SectionRig(section);
  }

  @After
  public void tearDown() {
    rig.close();
  }

  @Test
  public void aDownloadMarksTheRowThePlayerStreams() throws Exception {
    rig.open();
    ListView list = rig.list();
    rig.await("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    int file = 0;
    // Skips live streams and rows the cache cannot hold, and stops at the first network file.
    while (((AudioItem) list.getAdapter().getItem(file)).getTrackType().isLiveStream()
        || !((AudioItem) list.getAdapter().getItem(file)).isCacheable()) {
      file++;
    }
    String uri = ((AudioItem) list.getAdapter().getItem(file)).getUri();
    shadowOf(list).performItemClick(file);
    rig.settle();
    rig.run(300);
    // The row must be streaming before the download, because the state expected afterwards depends
    // on the player still playing it.
    assertTrue(rig.audio.get().isStreaming());

    RoboMenuItem download = new RoboMenuItem(file);
    download.setGroupId(CACHE_ONLY);
    rig.activity.onContextItemSelected(download);

    // The awaited state is STREAMING, not DOWNLOADED: after the cache broadcast, the row being
    // played should carry the player's state.
    rig.await(uri + " STREAMING", () -> rig.cache.get().getState(uri) == CacheState.STREAMING);
    assertTrue(rig.cache.get().isCached(uri));
  }
}
