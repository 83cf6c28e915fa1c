package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Rules of the radio sections beyond their jobs: the rows' cache states follow the player, and a
 * track info lookup the user cancels shows nothing.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioSectionRulesTest {

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> sections() {
    return Arrays.asList(new Object[][] {
        {"Radio89531"},
        {"Radio89533"},
        {"Radio89534"},
        {"Radio89535"},
        {"Radio89536"},
    });
  }

  private static final int TRACK_INFO = 6;

  private final String section;
  private SectionRig rig;
  private Activity activity;

  public RadioSectionRulesTest(String section) {
    this.section = section;
  }

  @Before
  public void setUp() throws Exception {
    rig = new SectionRig(section);
    activity = rig.open();
    rig.await("the list", () -> list().getAdapter() != null && list().getAdapter().getCount() > 1);
  }

  @After
  public void tearDown() {
    rig.close();
  }

  private ListView list() {
    return rig.list();
  }

  private int row(Predicate<AudioItem> test) {
    for (int i = 0; i < list().getAdapter().getCount(); i++) {
      if (test.test((AudioItem) list().getAdapter().getItem(i))) {
        return i;
      }
    }
    throw new AssertionError(section);
  }

  private String uri(int position) {
    return ((AudioItem) list().getAdapter().getItem(position)).getUri();
  }

  private void tap(int position) {
    shadowOf(list()).performItemClick(position);
    rig.run(300);
  }

  @Test
  public void theRowsCacheStatesFollowThePlayer() {
    AudioCacheService cache = rig.cache.get();
    int file = row(item -> item.isCacheable() && !item.getTrackType().isLiveStream());
    int live = row(item -> item.getTrackType().isLiveStream());

    tap(file);
    rig.await("the file streaming", () -> cache.getState(uri(file)) == CacheState.STREAMING);

    tap(live);
    rig.await("the file stopped", () -> cache.getState(uri(file)) == CacheState.STOPPED);
    rig.await("the station streaming", () -> cache.getState(uri(live)) == CacheState.STREAMING);

    activity.findViewById(R.id.pause).performClick();
    rig.run(300);
    rig.await("the station paused", () -> cache.getState(uri(live)) == CacheState.PAUSED);
  }

  @Test
  public void aCancelledLookupShowsNoTrackInfo() {
    int live = row(item -> item.getTrackType().isLiveStream());
    PausedExecutorService background = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(background);
    RoboMenuItem trackInfo = new RoboMenuItem(live);
    trackInfo.setGroupId(TRACK_INFO);
    activity.onContextItemSelected(trackInfo);
    rig.settle();
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress instanceof ProgressDialog);
    assertTrue(progress.isShowing());

    progress.cancel();
    rig.settle();
    background.runAll();
    rig.run(300);

    assertFalse(progress.isShowing());
    assertEquals(progress, ShadowDialog.getLatestDialog());
    background.shutdown();
  }
}
