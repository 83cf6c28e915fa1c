/*
 * Runs each job of every section listed, under Robolectric, with the real AudioService and
 * AudioCacheService reached through SectionRig. Each test calls open(), which waits until the list
 * has exactly the row count computed from the section's track_types array, then drives one job:
 * listing and titles, play by tap, transport buttons and seek bar, shuffle and repeat toasts,
 * track info for files and stations, share, ringtone requests, cache download and delete, refresh
 * of a feed, and about. Rows are found by predicate. Context actions go either through the real
 * long-press menu (choose) or straight to onContextItemSelected with a group id (select). Dialogs
 * are awaited until they show the expected view.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Every job of every radio section, run through the section as a person and the app would: opened
 * from the home screen, its rows tapped, its buttons, context menu and options menu used, with the
 * real AudioService and AudioCacheService behind it and the stations' stand-in on this machine
 * (SectionRig). A section needs at least one live stream, one file and one feed among its tracks.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class RadioSectionJobsTest {

  /** The sections in the build, one line each. */
  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static Collection<Object[]> sections() {
    return Arrays.asList(new Object[][] {
        {"Radio89438"},
        {"Radio89532"},
        {"Radio89441"},
        {"Radio89485"},
        {"Radio89435"},
        {"Radio89444"},
        {"Radio89429"},
        {"Radio89432"},
        {"Radio89426"},
        {"Radio89497"},
        {"Radio89501"},
        {"Radio89504"},
        {"Radio89507"},
        {"Radio89513"},
        {"Radio89518"},
        {"Radio89447"},
        {"Radio89450"},
        {"Radio89453"},
        {"Radio89456"},
        {"Radio89459"},
        {"Radio89462"},
        {"Radio89531"},
        {"Radio89533"},
        {"Radio89534"},
        {"Radio89535"},
        {"Radio89536"},
        {"Radio89520"},
        {"Radio89522"},
        {"Radio89524"},
        {"Radio89526"},
        {"Radio89528"},
        {"Radio89529"},
        {"Radio89465"},
        {"Radio89470"},
        {"Radio89473"},
        {"Radio89483"},
        {"Radio89491"},
        {"Radio89494"},
        {"Radio89476"},
        {"Radio89479"},
        {"Radio89488"},
    });
  }

  /** The context menu's groups, as every section's onContextItemSelected takes them. */
  private static final int RINGTONE = 1;
  private static final int NOTIFICATION_SOUND = 2;
  private static final int ALARM_SOUND = 3;
  private static final int CACHE_ONLY = 12;
  private static final int DELETE_FROM_CACHE = 19;

  private final String section;
  private SectionRig rig;
  /**
   * Set by open(); every helper that reads views or menus needs open() to have run first.
   */
  private Activity activity;

  public RadioSectionJobsTest(String section) {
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

  // What a person sees and does.

  private ListView list() {
    return rig.list();
  }

  /** The rows the section's arrays make: one per entry, two per feed (the stand-in's episodes). */
  private int expectedRows() {
    int rows = 0;
    for (String type : rig.array("track_types")) {
      rows += TrackType.fromName(type).isExpandable() ? 2 : 1;
    }
    return rows;
  }

  private void open() throws Exception {
    activity = rig.open();
    int rows = expectedRows();
    // Waiting for the exact count, not merely a non-empty list, ensures that feeds have been
    // expanded before a test starts.
    rig.await("the list", () -> list().getAdapter() != null && list().getAdapter().getCount() == rows);
  }

  private String rowTitle(int position) {
    ListView list = list();
    // getView with no convert view builds a fresh row, so a title can be read even for rows
    // scrolled off screen.
    View row = list.getAdapter().getView(position, null, list);
    return ((TextView) row.findViewById(R.id.audio_row_title)).getText().toString();
  }

  private AudioItem rowItem(int position) {
    return (AudioItem) list().getAdapter().getItem(position);
  }

  /** The first row whose track matches. */
  private int row(String what, Predicate<AudioItem> test) {
    // Scans from the top and returns the first match; with no match it fails with an error naming
    // the section and what was sought.
    for (int i = 0; i < list().getAdapter().getCount(); i++) {
      if (test.test(rowItem(i))) {
        return i;
      }
    }
    throw new AssertionError(section + " has no " + what);
  }

  private int liveRow() {
    return row("live stream", item -> item.getTrackType().isLiveStream());
  }

  private int fileRow() {
    // Any non-live row counts here, including ones the cache cannot hold; networkFileRow adds the
    // isCacheable test.
    return row("file", item -> !item.getTrackType().isLiveStream());
  }

  private int networkFileRow() {
    return row("network file", item -> !item.getTrackType().isLiveStream() && item.isCacheable());
  }

  private View rowView(int position) {
    ListView list = list();
    // setSelection scrolls the row into view, and the 100 ms run lets layout happen, because
    // ListView children exist only for visible rows and are indexed from the first visible
    // position.
    list.setSelection(position);
    rig.run(100);
    return list.getChildAt(position - list.getFirstVisiblePosition());
  }

  private void tap(int position) {
    shadowOf(list()).performItemClick(position);
    rig.settle();
    rig.run(300);
  }

  private void press(int id) {
    View button = activity.findViewById(id);
    // The button must be visible and its click handled before the rig settles, so a hidden or
    // unwired button fails here.
    assertEquals(View.VISIBLE, button.getVisibility());
    assertTrue(button.performClick());
    rig.settle();
    rig.run(300);
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Long-presses the row: the context menu the framework shows for it. */
  private AlertDialog contextMenu(int position) {
    // showContextMenuForChild returns true only when a menu was shown; the menu then appears as
    // the latest dialog.
    assertTrue(list().showContextMenuForChild(rowView(position)));
    rig.settle();
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private List<String> entries(AlertDialog menu) {
    List<String> titles = new ArrayList<>();
    ListView items = menu.getListView();
    for (int i = 0; i < items.getAdapter().getCount(); i++) {
      titles.add(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString());
    }
    return titles;
  }

  /** Picks the entry from the row's context menu; false when the menu has none such. */
  private boolean choose(int position, int titleId) {
    AlertDialog menu = contextMenu(position);
    // Entries are matched by their localized title, so indexOf gives -1 when the section's menu
    // lacks the entry.
    int entry = entries(menu).indexOf(activity.getString(titleId));
    if (entry == -1) {
      // The unused menu is closed so it does not stay open for later steps.
      menu.dismiss();
      return false;
    }
    // Clicks the entry by position with no view and id 0, as the menu's item click listener
    // receives it.
    menu.getListView().performItemClick(null, entry, 0);
    rig.settle();
    return true;
  }

  /**
   * The selection of a context-menu group for the row, as the framework hands it to the section,
   * for the groups a section handles but its menu does not offer.
   */
  private void select(int position, int group) {
    RoboMenuItem item = new RoboMenuItem(position);
    item.setGroupId(group);
    activity.onContextItemSelected(item);
    rig.settle();
  }

  private AudioService player() {
    return rig.audio.get();
  }

  private AudioCacheService cache() {
    return rig.cache.get();
  }

  /**
   * Under Robolectric an activity's dialog is prepared only when it is first shown, so each test
   * shows the track info once.
   */
  private Dialog awaitDialog(String what, int viewId) {
    // The dialog must both be showing and hold the given view, so an earlier dialog without that
    // view is not taken.
    rig.await(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
        && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
    return ShadowDialog.getLatestDialog();
  }

  // The jobs.

  @Test
  public void opensAndListsItsTracks() throws Exception {
    open();
    String[] files = rig.array("track_files");
    String[] titles = rig.array("track_titles");
    String[] types = rig.array("track_types");
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < list().getAdapter().getCount(); i++) {
      shown.add(rowTitle(i));
    }
    for (int i = 0; i < files.length; i++) {
      if (TrackType.fromName(types[i]).isExpandable()) {
        // A feed shows its two episode rows instead of its own title; the feed's name is the text
        // after the last '/', e.g. "lists/news.xml" gives "news.xml".
        String feed = files[i].substring(files[i].lastIndexOf('/') + 1);
        assertTrue(shown.toString(), shown.contains(SectionRig.episodeTitle(feed, 1)));
        assertTrue(shown.toString(), shown.contains(SectionRig.episodeTitle(feed, 2)));
      } else {
        assertTrue(shown.toString(), shown.contains(titles[i]));
      }
    }
    // The section's position in section_classes selects its entry in section_titles, which must be
    // the action bar's title.
    int index = Arrays.asList(activity.getResources().getStringArray(R.array.section_classes)).indexOf(section);
    assertEquals(activity.getResources().getStringArray(R.array.section_titles)[index],
        ((com.actionbarsherlock.app.SherlockListActivity) activity).getSupportActionBar().getTitle().toString());
  }

  @Test
  public void tappingARowPlaysItThroughTheAudioService() throws Exception {
    open();
    int position = fileRow();
    // Clearing after open() means only the states caused by the tap are compared.
    rig.states.clear();

    tap(position);

    assertEquals(Arrays.asList("Preparing", "Playing"), rig.states);
    assertTrue(player().getCurrentItem().isSameAs(rowItem(position)));
    assertEquals(rowTitle(position), text(R.id.track_title));
  }

  @Test
  public void pausePlayStopNextPreviousAndTheSeekBarWork() throws Exception {
    open();
    int position = fileRow();
    tap(position);
    AudioItem playing = player().getCurrentItem();

    // 1.5 s of playback moves the current-time text off 0:00.
    rig.run(1500);
    assertNotEquals("0:00", text(R.id.time_current));

    press(R.id.pause);
    assertEquals(PlaybackState.Paused, player().getState());
    press(R.id.play);
    assertEquals(PlaybackState.Playing, player().getState());
    assertTrue(player().getCurrentItem().isSameAs(playing));

    // next must play a different item and prev must return to the first, both while still Playing.
    press(R.id.next);
    assertFalse(player().getCurrentItem().isSameAs(playing));
    assertEquals(PlaybackState.Playing, player().getState());
    press(R.id.prev);
    assertTrue(player().getCurrentItem().isSameAs(playing));
    assertEquals(PlaybackState.Playing, player().getState());

    press(R.id.stop);
    assertEquals(PlaybackState.Stopped, player().getState());
    // After stop, the track-title view no longer shows the row's title.
    assertFalse(rowTitle(position).equals(text(R.id.track_title)));

    // Some sections find their seek bar only once a track has stopped.
    tap(position);
    // The row is replayed and run for 1.5 s so the seek bar has a position above 0.
    rig.run(1500);
    assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() > 0);
  }

  @Test
  public void shuffleAndRepeatSwitchWithTheirToast() throws Exception {
    open();
    tap(fileRow());
    // The playlist is captured once before the presses, so the modes must change on this same
    // object.
    Playlist playlist = player().getPlaylist();

    // Shuffle goes on and off again; repeat goes through one track, all tracks and off.
    int[] shuffleToasts = {R.string.audio_shuffle_is_on, R.string.audio_shuffle_is_off};
    PlaylistMode[] shuffleModes = {PlaylistMode.SHUFFLE, PlaylistMode.SEQUENTIAL};
    for (int i = 0; i < 2; i++) {
      press(R.id.indicator_shuffle_box);
      // Each press must show its own toast as the latest one.
      assertEquals(activity.getString(shuffleToasts[i]), ShadowToast.getTextOfLatestToast());
      assertEquals(shuffleModes[i], playlist.getPlaylistMode());
    }
    int[] repeatToasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
    RepeatMode[] repeatModes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
    for (int i = 0; i < 3; i++) {
      press(R.id.indicator_repeat_box);
      assertEquals(activity.getString(repeatToasts[i]), ShadowToast.getTextOfLatestToast());
      assertEquals(repeatModes[i], playlist.getRepeatMode());
    }
  }

  @Test
  public void trackInfoShowsTheTagsOfAFile() throws Exception {
    open();
    int file = fileRow();
    // The metadata is registered under the row's URI before the dialog opens, so the lookup finds
    // it.
    DataSource source = DataSource.toDataSource(rowItem(file).getUri());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Roads");

    assertTrue(choose(file, R.string.audio_context_menu_track_info));
    Dialog info = awaitDialog("the track info", R.id.title_text);
    assertEquals(rowTitle(file), ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    // The artist is checked only for cacheable rows.
    if (rowItem(file).isCacheable()) {
      TextView artist = (TextView) info.findViewById(R.id.artist_text);
      assertEquals(View.VISIBLE, artist.getVisibility());
      assertEquals("The Band", artist.getText().toString());
    }
  }

  @Test
  public void trackInfoShowsTheStatusOfAStation() throws Exception {
    open();
    int live = liveRow();
    assertTrue(choose(live, R.string.audio_context_menu_track_info));
    Dialog info = awaitDialog("the station's status", R.id.shoutcast_text);
    assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().contains(rowTitle(live)));
    TextView status = (TextView) info.findViewById(R.id.shoutcast_text);
    assertEquals(View.VISIBLE, status.getVisibility());
    // The status must show the online text and the bitrate string formatted with 128.
    assertTrue(status.getText().toString(), status.getText().toString()
        .contains(activity.getString(R.string.metadata_status_online)));
    assertTrue(status.getText().toString(), status.getText().toString()
        .contains(activity.getString(R.string.metadata_bitrate, 128)));
  }

  @Test
  public void trackInfoShowsAStationThatIsOffline() throws Exception {
    open();
    // The station is set offline before the menu is used, so the status lookup sees it offline.
    rig.station.setOnline(false);

    assertTrue(choose(liveRow(), R.string.audio_context_menu_track_info));

    Dialog info = awaitDialog("the station's status", R.id.shoutcast_text);
    String status = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
    assertTrue(status, status.contains(activity.getString(R.string.metadata_status_offline)));
  }

  @Test
  public void shareSendsTheShareIntent() throws Exception {
    open();
    int position = fileRow();

    assertTrue(choose(position, R.string.audio_context_menu_share));

    // The share action's intent is the next activity start recorded for the activity.
    Intent sent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("text/plain", sent.getType());
    assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(rowTitle(position)));
  }

  /**
   * Where the section's menu offers the entry, a file goes to SetRingtoneService and a live stream
   * is refused with its toast; where it does not, the section's handler sets nothing either.
   */
  @Test
  public void ringtoneNotificationAndAlarmStartSetRingtoneService() throws Exception {
    open();
    int file = fileRow();
    int live = liveRow();
    int[] groups = {RINGTONE, NOTIFICATION_SOUND, ALARM_SOUND};
    int[] entries = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound,
        R.string.audio_context_menu_alarm_sound};
    int[] names = {R.string.ringtone, R.string.notification_sound, R.string.alarm_sound};
    int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
    for (int k = 0; k < 3; k++) {
      // Requests and toasts are reset for each of the three kinds, so each round's counts start at
      // zero.
      rig.ringtoneRequests.clear();
      ShadowToast.reset();
      // When the menu offers the entry, a file must produce exactly one request and a live stream
      // none, only a toast; otherwise the group is sent directly and must produce neither a
      // request nor a toast.
      boolean offered = choose(file, entries[k]);
      if (offered) {
        assertEquals(1, rig.ringtoneRequests.size());
        Intent request = rig.ringtoneRequests.get(0);
        // The extras are read under the key names built from SectionRig.APP and
        // SetRingtoneService.
        AudioItem item = request.getParcelableExtra(SectionRig.APP + "SetRingtoneService.AUDIO_ITEM");
        assertTrue(item.isSameAs(rowItem(file)));
        assertEquals(types[k], request.getIntExtra(SectionRig.APP + "SetRingtoneService.RINGTONE_TYPE", -1));
        assertEquals(player().getPlaylist().getFolder(),
            request.getStringExtra(SectionRig.APP + "SetRingtoneService.AUDIO_FOLDER"));

        rig.ringtoneRequests.clear();
        assertTrue(choose(live, entries[k]));
        assertTrue(rig.ringtoneRequests.isEmpty());
        // The refusal toast is formatted with the localized name of the sound kind, e.g. the
        // ringtone name for the first round.
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(names[k])),
            ShadowToast.getTextOfLatestToast());
      } else {
        select(file, groups[k]);
        assertTrue(rig.ringtoneRequests.isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());
      }
    }
  }

  @Test
  public void cacheDownloadAndDeleteChangeTheRowsState() throws Exception {
    open();
    int position = networkFileRow();
    String uri = rowItem(position).getUri();

    // The download is driven by group id and awaited until DOWNLOADED; the cache's local file must
    // then exist.
    select(position, CACHE_ONLY);
    rig.await("the download", () -> cache().getState(uri) == CacheState.DOWNLOADED);
    File file = new File(cache().getLocalPath(uri));
    assertTrue(file.exists());
    assertTrue(cache().isCached(uri));

    select(position, DELETE_FROM_CACHE);
    // Deleting must remove the file and return the URI to READY.
    rig.await("the delete", () -> !file.exists() && cache().getState(uri) == CacheState.READY);
    assertFalse(cache().isCached(uri));
  }

  @Test
  public void expandablePlaylistExpandsIsSavedAndRefreshReloadsIt() throws Exception {
    String feed = null;
    for (String file : rig.array("track_files")) {
      // Tracks under the station's lists path are feeds; if several match, the loop keeps the name
      // of the last one.
      if (file.startsWith(SectionRig.STATION + "/lists/")) {
        feed = file.substring(file.lastIndexOf('/') + 1);
      }
    }
    assertNotNull(section + " has no feed", feed);
    open();
    // Reflection calls the static readStatus(ContextWrapper) on the section's own PlaylistManager
    // class, named from APP and the section, and expects SAVED after open().
    assertEquals(PlaylistStatus.SAVED, Class.forName(SectionRig.APP + section + "_PlaylistManager")
        .getDeclaredMethod("readStatus", ContextWrapper.class).invoke(null, activity));
    int rows = list().getAdapter().getCount();

    // The station now serves three episodes for the feed, so refresh must add exactly one row,
    // titled as episode 3.
    rig.station.setList(feed, SectionRig.feed(feed, 3));
    assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));

    String added = SectionRig.episodeTitle(feed, 3);
    rig.await("the refreshed list", () -> list().getAdapter().getCount() == rows + 1);
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < list().getAdapter().getCount(); i++) {
      shown.add(rowTitle(i));
    }
    assertTrue(shown.toString(), shown.contains(added));
  }

  @Test
  public void aboutOpens() throws Exception {
    open();

    // clickMenuItem returns true only when the options menu handled the item.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.about));

    Dialog about = ShadowDialog.getLatestDialog();
    assertTrue(about.isShowing());
    assertEquals("About Mivorio Radio", shadowOf(about).getTitle().toString());
  }
}
