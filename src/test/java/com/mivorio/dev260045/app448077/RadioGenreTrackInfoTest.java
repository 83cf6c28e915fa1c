/*
 * Checks that, in the two sections listed, the track-info dialog shows a file's genre and has no
 * year field. The test opens a section, picks the first cacheable row that is not a live stream,
 * and registers both a genre and a year for that URI in Robolectric's metadata retriever. Because
 * the year is registered too, its absence from the dialog comes from the layout and not from
 * missing data. It then sends the track-info group straight to onContextItemSelected and waits for
 * the dialog that holds the genre view.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaMetadataRetriever;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * The sections whose track info shows a file's genre where the others show its year.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioGenreTrackInfoTest {

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> sections() {
    return Arrays.asList(new Object[][] {
        {"Radio89476"}, {"Radio89479"},
    });
  }

  /** The context menu's track-info group. */
  private static final int TRACK_INFO = 6;

  private final String section;
  private SectionRig rig;

  public RadioGenreTrackInfoTest(String section) {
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
  public void trackInfoShowsTheGenreOfAFileAndNoYear() throws Exception {
    Activity activity = rig.open();
    ListView list = rig.list();
    rig.await("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
    // The loop keeps -1 until it finds the first row that is neither a live stream nor
    // uncacheable, and stops there.
    int file = -1;
    for (int i = 0; i < list.getAdapter().getCount() && file == -1; i++) {
      AudioItem item = (AudioItem) list.getAdapter().getItem(i);
      if (!item.getTrackType().isLiveStream() && item.isCacheable()) {
        file = i;
      }
    }
    // Robolectric keys the metadata by the DataSource made from the URI, so the retriever finds
    // these values only if the app reads the same URI.
    DataSource source = DataSource.toDataSource(((AudioItem) list.getAdapter().getItem(file)).getUri());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Jazz");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");

    RoboMenuItem info = new RoboMenuItem(file);
    info.setGroupId(TRACK_INFO);
    // The group on the menu item selects the action directly, without showing a context menu.
    activity.onContextItemSelected(info);
    rig.settle();

    // The dialog counts only once it is showing and holds genre_text.
    rig.await("the track info", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(R.id.genre_text) != null);
    Dialog dialog = ShadowDialog.getLatestDialog();
    TextView genre = (TextView) dialog.findViewById(R.id.genre_text);
    assertEquals(View.VISIBLE, genre.getVisibility());
    assertEquals("Jazz", genre.getText().toString());
    // The genre heading must be visible with the value, not just the text.
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.genre_heading).getVisibility());
    // findViewById returns null here: the dialog has no year view at all, rather than a hidden
    // one.
    assertNull(dialog.findViewById(R.id.year_text));
  }
}
