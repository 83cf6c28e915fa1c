package com.mivorio.dev260045.app448077;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * The sections whose cache-sync task runs on each of the player's state changes: the cache's state
 * of a row's track follows the player (streaming, paused, stopped once another track plays).
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioCacheSyncTest {

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> sections() {
    return Arrays.asList(new Object[][] {
        {"Radio89426"}, {"Radio89429"}, {"Radio89432"}, {"Radio89435"}, {"Radio89438"}, {"Radio89444"},
    });
  }

  private final String section;
  private SectionRig rig;

  public RadioCacheSyncTest(String section) {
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

  private int row(ListView list, boolean live) {
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      AudioItem item = (AudioItem) list.getAdapter().getItem(i);
      if (item.getTrackType().isLiveStream() == live && (live || item.isCacheable())) {
        return i;
      }
    }
    throw new AssertionError(section + " has no such row");
  }

  private void tap(ListView list, int position) {
    shadowOf(list).performItemClick(position);
    rig.settle();
    rig.run(300);
  }

  private void await(String uri, CacheState state) {
    rig.await(uri + " " + state, () -> rig.cache.get().getState(uri) == state);
  }

  @Test
  public void theCacheStateOfATrackFollowsThePlayer() throws Exception {
    rig.open();
    ListView list = rig.list();
    rig.await("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    int file = row(list, false);
    String uri = ((AudioItem) list.getAdapter().getItem(file)).getUri();

    tap(list, file);
    await(uri, CacheState.STREAMING);

    rig.activity.findViewById(R.id.pause).performClick();
    rig.settle();
    await(uri, CacheState.PAUSED);

    rig.activity.findViewById(R.id.play).performClick();
    rig.settle();
    await(uri, CacheState.STREAMING);

    tap(list, row(list, true));
    await(uri, CacheState.STOPPED);
  }
}
