/*
 * Unit tests for Playlist under Robolectric, using playlists built by a helper with one track per
 * index. They check how next and previous move the current index in each repeat mode, and that
 * shuffle plays every track once before it comes back to the start. They also check that
 * isSamePlaylist compares by the shared id, and that the static isExpandable check reads string
 * arrays through a context whose resources return canned arrays.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

  /**
   * The id fills the first three constructor arguments, each track's URL differs only by its
   * index, and the playlist starts at index 0.
   */
  private static Playlist playlist(String id, int size, PlaylistMode mode, RepeatMode repeat) {
    List<AudioItem> tracks = new ArrayList<>();
    for (int i = 0; i < size; i++) {
      AudioItemBuilder builder = new AudioItemBuilder();
      builder.url = "http://example.org/" + i + ".mp3";
      tracks.add(builder.build());
    }
    return new Playlist(id, id, id, PlaylistLoadMode.AUTOMATIC, mode, repeat, null, tracks, 0);
  }

  @Test
  public void nextAndPreviousFollowTheRepeatMode() {
    Playlist list = playlist("a", 3, PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
    // With repeat OFF, the test expects a manual next from the last index 2 to wrap to 0, previous
    // to go back to 2, and an automatic next from 2 to give -1.
    list.setCurrentIndex(2);
    list.next(AdvanceReason.MANUAL);
    assertEquals(0, list.getCurrentIndex());
    list.previous();
    assertEquals(2, list.getCurrentIndex());
    list.next(AdvanceReason.AUTOMATIC);
    assertEquals(-1, list.getCurrentIndex());

    // With ALL_TRACKS, an automatic advance from 2 wraps to 0 instead of giving -1.
    list.setRepeatMode(RepeatMode.ALL_TRACKS);
    list.setCurrentIndex(2);
    list.next(AdvanceReason.AUTOMATIC);
    assertEquals(0, list.getCurrentIndex());

    // With ONE_TRACK, an automatic advance stays on index 0, while a manual next still moves on to
    // 1.
    list.setRepeatMode(RepeatMode.ONE_TRACK);
    list.next(AdvanceReason.AUTOMATIC);
    assertEquals(0, list.getCurrentIndex());
    list.next(AdvanceReason.MANUAL);
    assertEquals(1, list.getCurrentIndex());
  }

  @Test
  public void shufflePlaysEveryTrackOnceAndPreviousGoesBack() {
    Playlist list = playlist("a", 8, PlaylistMode.SEQUENTIAL, RepeatMode.ALL_TRACKS);
    // Shuffle is switched on after index 5 is current, so 5 is the first track of the shuffled
    // round.
    list.setCurrentIndex(5);
    list.setPlaylistMode(PlaylistMode.SHUFFLE);
    Set<Integer> played = new HashSet<>();
    played.add(list.getCurrentIndex());
    // Each of the seven automatic advances must reach an index not yet played, because HashSet.add
    // returns false on a repeat; after them all 8 indexes have been seen.
    for (int i = 1; i < 8; i++) {
      list.next(AdvanceReason.AUTOMATIC);
      assertTrue(played.add(list.getCurrentIndex()));
    }
    // With ALL_TRACKS, the eighth advance is expected to start over at 5; two previous steps and
    // two manual next steps must then retrace the history back to 5.
    list.next(AdvanceReason.AUTOMATIC);
    assertEquals(5, list.getCurrentIndex());
    list.previous();
    list.previous();
    list.next(AdvanceReason.MANUAL);
    list.next(AdvanceReason.MANUAL);
    assertEquals(5, list.getCurrentIndex());
  }

  @Test
  public void samePlaylistIsTheSameSectionsList() {
    Playlist list = playlist("Radio89426/list", 2, PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
    // The test expects the same id to match despite a different size and mode, and a different id
    // or null not to match.
    assertTrue(list.isSamePlaylist(playlist("Radio89426/list", 5, PlaylistMode.SHUFFLE, RepeatMode.OFF)));
    assertFalse(list.isSamePlaylist(playlist("Radio89429/list", 2, PlaylistMode.SEQUENTIAL, RepeatMode.OFF)));
    assertFalse(list.isSamePlaylist(null));
  }

  @Test
  public void expandableWhenATrackIsAFeed() {
    // getStringArray(id) answers with arrays[id], so the ids passed to isExpandable index this
    // table directly, and id 0 yields null.
    final String[][] arrays = {
      null,
      {"intro.mp3", "http://example.org/feed.xml"},
      {"file", "FEED"},
      {"file", "live_stream"},
    };
    // Each getResources call builds a Resources subclass that shares the application's assets,
    // display metrics and configuration and overrides only getStringArray.
    Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
      @Override
      public Resources getResources() {
        Resources base = super.getResources();
        return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
          @Override
          public String[] getStringArray(int id) {
            return arrays[id];
          }
        };
      }
    };
    // The two calls differ only in the first id (arrays 2 and 3), so only that row decides the
    // result.
    assertTrue(Playlist.isExpandable(context, 2, 1));
    assertFalse(Playlist.isExpandable(context, 3, 1));
  }
}
