/*
 * Robolectric tests of the share action on a Home activity. shareIntent registers share targets
 * with the shadow package manager for one text/plain ACTION_SEND intent. shareAction turns a
 * ShareActionProvider for that intent into an ActivityChooserView attached to the activity, and
 * label reads row titles from its popup. The tests click the default button and the list rows and
 * check which activity Home starts, then check that a choice written to a history file is read
 * back by a second ActivityHistoryModel.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

  /**
   * Makes one share target per comma-separated name, in the order given: "mail,chat" gives
   * mail.Share labelled mail, then chat.Share labelled chat. Names are not trimmed, so a space
   * would become part of the package name.
   */
  private static Intent shareIntent(String packageNames) {
    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, "Listening to Radio");
    PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
    for (String packageName : packageNames.split(",")) {
      ResolveInfo target = new ResolveInfo();
      target.activityInfo = new ActivityInfo();
      target.activityInfo.packageName = packageName;
      target.activityInfo.name = packageName + ".Share";
      target.nonLocalizedLabel = packageName;
      shadowOf(pm).addResolveInfoForIntent(intent, target);
    }
    return intent;
  }

  /**
   * The share action as a section's menu makes it (with the action bar's themed context), shown in
   * an activity's window.
   */
  private static ActivityChooserView shareAction(Home host, String historyFile, Intent intent) {
    ShareActionProvider provider = new ShareActionProvider(host.getSupportActionBar().getThemedContext());
    provider.setShareHistoryFileName(historyFile);
    provider.setShareIntent(intent);
    ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
    host.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    // Runs the main-thread work queued while the view was built and attached, so its buttons are
    // set before the test looks at them.
    shadowOf(Looper.getMainLooper()).idle();
    return view;
  }

  private static String label(ListView list, int position) {
    // Builds the row with no view to reuse and reads its abs__title text; positions count popup
    // rows, not targets.
    View row = list.getAdapter().getView(position, null, list);
    return ((TextView) row.findViewById(R.id.abs__title)).getText().toString();
  }

  @Test
  public void shareActionListsTheTargetsAndSharesWithTheChosenOne() {
    Home host = Robolectric.buildActivity(Home.class).setup().get();
    ActivityChooserView view = shareAction(host, "share_history_choose.xml", shareIntent("mail,chat"));

    // The first target is on the default button, the other in the share button's list.
    assertEquals(View.VISIBLE, view.defaultActivityButton.getVisibility());
    assertEquals("Share with mail", view.defaultActivityButton.getContentDescription().toString());
    view.expandActivitiesButton.performClick();
    assertTrue(view.isShowingPopup());
    ListView list = view.getListPopupWindow().getListView();
    // With two targets the default one is left out of the popup, so the list holds only chat.
    assertEquals(1, list.getAdapter().getCount());
    assertEquals("chat", label(list, 0));

    list.performItemClick(null, 0, 0);
    Intent sent = shadowOf(host).getNextStartedActivity();
    assertEquals("chat.Share", sent.getComponent().getClassName());
    assertEquals(Intent.ACTION_SEND, sent.getAction());
    assertEquals("Listening to Radio", sent.getStringExtra(Intent.EXTRA_TEXT));

    // Recorded: now the default, one tap shares with it again.
    assertEquals("Share with chat", view.defaultActivityButton.getContentDescription().toString());
    // getNextStartedActivity takes intents off a queue, so this reads the start caused by the
    // default button, not the earlier one.
    view.defaultActivityButton.performClick();
    assertEquals("chat.Share", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void longListEndsInSeeAllWhichListsEveryTarget() {
    Home host = Robolectric.buildActivity(Home.class).setup().get();
    ActivityChooserView view = shareAction(host, "share_history_see_all.xml", shareIntent("a,b,c,d,e,f"));

    view.expandActivitiesButton.performClick();
    ListView list = view.getListPopupWindow().getListView();
    // Six targets a to f: a goes on the default button, and the list shows b, c and d and then the
    // "See all…" row, four rows in all.
    assertEquals(4, list.getAdapter().getCount());
    assertEquals("b", label(list, 0));
    assertEquals("See all…", label(list, 3));

    // Clicking the "See all…" row keeps the popup open and widens the list to every target but the
    // default: b to f, five rows, f last.
    list.performItemClick(null, 3, 3);
    assertTrue(view.isShowingPopup());
    assertEquals(5, list.getAdapter().getCount());
    assertEquals("f", label(list, 4));
  }

  @Test
  public void historySurvivesInItsFileForANewModel() throws InterruptedException {
    Application app = RuntimeEnvironment.getApplication();
    Intent intent = shareIntent("mail,chat");
    ActivityHistoryModel first = ActivityHistoryModel.getInstance(app, "share_history_file.xml");
    first.setIntent(intent);
    // chooseActivity(1) picks the second target, chat, returns its launch intent and records the
    // choice in the history file.
    assertEquals("chat.Share", first.chooseActivity(1).getComponent().getClassName());

    // Another name for the same file gives a new model, which reads the file after the write.
    ActivityHistoryModel second = ActivityHistoryModel.getInstance(app, "share_history_file");
    assertNotSame(first, second);
    second.setIntent(intent);
    // The second model's default becomes chat only once it has read the file. The loop polls for
    // up to ten seconds, sleeping 10 ms and running the main looper each time so that work posted
    // back to the main thread can finish.
    long deadline = System.currentTimeMillis() + 10000;
    while (!"chat".equals(second.getDefaultActivity().activityInfo.packageName)
        && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertEquals("chat", second.getDefaultActivity().activityInfo.packageName);
  }
}
