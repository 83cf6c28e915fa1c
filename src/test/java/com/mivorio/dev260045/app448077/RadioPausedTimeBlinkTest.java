/*
 * For each section, plays the first row that is not a live stream, then samples the current-time
 * view every 100 ms over 1.5 s of rig time. While paused, the samples must show the time hidden
 * and then visible again. After play, all 15 samples must be visible and the player must be in the
 * Playing state.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * While the player is paused on a section's track, the section's time blinks; once it plays again
 * the time stays shown.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioPausedTimeBlinkTest {

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> sections() {
    return Arrays.asList(new Object[][] {
        {"Radio89465"}, {"Radio89470"}, {"Radio89473"}, {"Radio89483"}, {"Radio89491"}, {"Radio89494"},
    });
  }

  private final String section;
  private SectionRig rig;

  public RadioPausedTimeBlinkTest(String section) {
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

  /** The time's visibility at each tenth of a second for the given time. */
  private String visibility(View time, long ms) {
    StringBuilder seen = new StringBuilder();
    for (long t = 0; t < ms; t += 100) {
      rig.run(100);
      seen.append(time.getVisibility() == View.VISIBLE ? 'v' : '-');
    }
    return seen.toString();
  }

  @Test
  public void theTimeBlinksWhilePaused() throws Exception {
    rig.open();
    ListView list = rig.list();
    rig.await("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    // Scans forward to the first row that is not a live stream, since a stream has no position to
    // show.
    int file = 0;
    while (((AudioItem) list.getAdapter().getItem(file)).getTrackType().isLiveStream()) {
      file++;
    }
    shadowOf(list).performItemClick(file);
    rig.settle();
    rig.run(300);
    View time = rig.activity.findViewById(R.id.time_current);

    rig.activity.findViewById(R.id.pause).performClick();
    rig.settle();
    String paused = visibility(time, 1500);
    // The string must contain a '-' with a 'v' after its first one, i.e. the time hid and then
    // reappeared within the 1.5 s.
    assertTrue(paused, paused.contains("-") && paused.lastIndexOf('v') > paused.indexOf('-'));

    rig.activity.findViewById(R.id.play).performClick();
    rig.settle();
    assertEquals(PlaybackState.Playing, rig.audio.get().getState());
    String playing = visibility(time, 1500);
    // Fifteen 'v's: the time is visible at every sample once playing.
    assertEquals("vvvvvvvvvvvvvvv", playing);
  }
}
