/*
 * Runs a parameterized check over the sections whose list holds a track that ships among the app's
 * assets. setUp opens the section through SectionRig, waits for the list and records the first
 * asset row, which both tests need. One test taps that row and expects the states Preparing then
 * Playing, with the player holding the row's item and not streaming. The other sends the
 * track-info group for that row and expects the dialog to show the item's title and description
 * and to hide the station-status text.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The sections with a track among the app's assets (in their playlist's folder): it plays from the
 * device, and its track info is read from the asset.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioAssetTrackTest {

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> sections() {
    return Arrays.asList(new Object[][] {
        {"Radio89520"}, {"Radio89522"}, {"Radio89524"}, {"Radio89526"}, {"Radio89529"},
    });
  }

  /**
   * The group id that the section's onContextItemSelected takes as the track-info action.
   */
  private static final int TRACK_INFO = 6;

  private final String section;
  private SectionRig rig;
  private ListView list;
  /**
   * The position of the first asset row, or -1 until setUp finds one.
   */
  private int asset;

  public RadioAssetTrackTest(String section) {
    this.section = section;
  }

  @Before
  public void setUp() throws Exception {
    rig = new SectionRig(section);
    rig.open();
    list = rig.list();
    // The list is accepted once the adapter exists and has more than one row.
    rig.await("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    asset = -1;
    // The loop condition also checks asset == -1, so the scan stops at the first asset row.
    for (int i = 0; i < list.getAdapter().getCount() && asset == -1; i++) {
      if (item(i).isAsset()) {
        asset = i;
      }
    }
    // Failing here stops the tests from running with position -1.
    assertTrue(section + " has no asset track", asset != -1);
  }

  @After
  public void tearDown() {
    rig.close();
  }

  private AudioItem item(int position) {
    return (AudioItem) list.getAdapter().getItem(position);
  }

  @Test
  public void anAssetTrackPlaysFromTheDevice() throws Exception {
    // Clearing the recorded states leaves only the ones caused by this tap for the comparison.
    rig.states.clear();

    shadowOf(list).performItemClick(asset);
    rig.settle();
    rig.run(300);

    assertEquals(Arrays.asList("Preparing", "Playing"), rig.states);
    AudioService player = rig.audio.get();
    assertTrue(player.getCurrentItem().isSameAs(item(asset)));
    assertFalse(player.isStreaming());
  }

  @Test
  public void theTrackInfoOfAnAssetTrackIsReadFromTheAsset() throws Exception {
    // The lookup opens the asset under the playlist's folder.
    String path = rig.audio.get().getPlaylist().getFolder() + "/" + item(asset).getUri();
    // Opening the file descriptor at the built path proves the asset exists and is not empty
    // before the dialog is checked.
    assertTrue(rig.activity.getAssets().openFd(path).getLength() > 0);

    // The menu item's id is the row position and its group picks the action, so the section is
    // driven without showing the menu.
    RoboMenuItem menuItem = new RoboMenuItem(asset);
    menuItem.setGroupId(TRACK_INFO);
    rig.activity.onContextItemSelected(menuItem);

    // The latest dialog must be showing and must hold the title view, so a dialog without that
    // view does not count.
    rig.await("the track info", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
    Dialog info = ShadowDialog.getLatestDialog();
    assertEquals(item(asset).getTitle(), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    assertEquals(item(asset).getDescription(),
        ((TextView) info.findViewById(R.id.description_text)).getText().toString());
    // An asset track has no station status, so that view must be GONE.
    assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
  }
}
