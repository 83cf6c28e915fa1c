/*
 * Checks, for each of five radio sections, that cancelling the "getting track info" progress
 * dialog means no info dialog follows. The runner builds one test instance per name from
 * sections() and hands that name to the constructor. setUp gives that instance a SectionRig, and
 * tearDown closes it. The test pauses AsyncTask's background executor before asking for track
 * info. The lookup can then only run after the cancel, so the order of cancel and result is fixed.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collection;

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
 * A rule of the radio sections beyond their jobs: a track info lookup the user cancels (the
 * "getting track info" dialog's cancel listener) shows nothing.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioSectionRulesTest {

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> sections() {
    return Arrays.asList(new Object[][] {
        {"Radio89531"}, {"Radio89533"}, {"Radio89534"}, {"Radio89535"}, {"Radio89536"},
    });
  }

  /**
   * Group id that onContextItemSelected is given to start the track info lookup.
   */
  private static final int TRACK_INFO = 6;

  private final String section;
  private SectionRig rig;

  public RadioSectionRulesTest(String section) {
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
  public void aCancelledLookupShowsNoTrackInfo() throws Exception {
    rig.open();
    ListView list = rig.list();
    rig.await("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    int live = 0;
    // Walks the rows until the first live stream; its position becomes the menu item's id below.
    while (!((AudioItem) list.getAdapter().getItem(live)).getTrackType().isLiveStream()) {
      live++;
    }
    // The lookup waits until the user has cancelled.
    PausedExecutorService background = new PausedExecutorService();
    // From here on, AsyncTask background work waits in this executor until runAll.
    ShadowPausedAsyncTask.overrideExecutor(background);
    RoboMenuItem trackInfo = new RoboMenuItem(live);
    trackInfo.setGroupId(TRACK_INFO);
    rig.activity.onContextItemSelected(trackInfo);
    rig.settle();
    Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress instanceof ProgressDialog);
    assertTrue(progress.isShowing());

    progress.cancel();
    rig.settle();
    // The lookup finishes only now, after the cancel, and the clock then runs 300 ms for anything
    // it posts.
    background.runAll();
    rig.run(300);

    assertFalse(progress.isShowing());
    // The latest dialog still being the cancelled progress dialog shows that the finished lookup
    // opened no dialog.
    assertEquals(progress, ShadowDialog.getLatestDialog());
    background.shutdown();
  }
}
