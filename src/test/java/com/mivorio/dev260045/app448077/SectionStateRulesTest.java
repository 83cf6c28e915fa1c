package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Rules the radio sections keep beside their jobs: a station whose status page could not be read,
 * kept across recreation, is not asked again; and the cache states follow the player.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionStateRulesTest {

  private SectionRig rig;

  @After
  public void tearDown() {
    if (rig != null) {
      rig.close();
    }
  }

  private int row(boolean live) {
    for (int i = 0; i < rig.list().getAdapter().getCount(); i++) {
      AudioItem item = (AudioItem) rig.list().getAdapter().getItem(i);
      if (item.getTrackType().isLiveStream() == live && (live || item.isCacheable())) {
        return i;
      }
    }
    throw new AssertionError("no such row");
  }

  @Test
  public void aStationWhoseStatusPageFailedIsNotAskedAgainAfterRecreation() throws Exception {
    rig = new SectionRig("Radio89462");
    String uri = rig.array("track_files")[0];
    Bundle saved = new Bundle();
    saved.putString("LastBad7Html", uri);
    rig.activity = Robolectric.buildActivity(Radio89462.class, new Intent(rig.app, Radio89462.class))
        .setup(saved).get();
    rig.settle();
    int live = row(true);
    assertEquals(uri, ((AudioItem) rig.list().getAdapter().getItem(live)).getUri());

    RoboMenuItem info = new RoboMenuItem(live);
    info.setGroupId(6);
    rig.activity.onContextItemSelected(info);
    rig.await("the track info", () -> ShadowDialog.getLatestDialog() != null
        && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);

    // The station is up, but its status is not asked for: the info shows the item alone.
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertEquals(((AudioItem) rig.list().getAdapter().getItem(live)).getTitle(),
        ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
    assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
  }

  @Test
  public void cacheStatesFollowThePlayer() throws Exception {
    rig = new SectionRig("Radio89450");
    rig.open();
    int live = row(true);
    String liveUri = ((AudioItem) rig.list().getAdapter().getItem(live)).getUri();
    String fileUri = ((AudioItem) rig.list().getAdapter().getItem(row(false))).getUri();
    AudioCacheService cache = rig.cache.get();
    // A file left marked as playing, while the player is on the live stream.
    cache.putItem(fileUri, 0, CacheState.PLAYING);
    shadowTap(live);


    assertTrue(rig.activity.findViewById(R.id.pause).performClick());
    rig.settle();

    rig.await("the cache states", () -> cache.getState(fileUri) == CacheState.STOPPED
        && cache.getState(liveUri) == CacheState.PAUSED);
  }

  private void shadowTap(int position) {
    org.robolectric.Shadows.shadowOf(rig.list()).performItemClick(position);
    rig.settle();
    rig.run(300);
  }
}
