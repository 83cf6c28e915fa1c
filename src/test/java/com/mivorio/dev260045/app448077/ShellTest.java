/*
 * Robolectric tests of the app's screens: Home's section list opening a section, the website
 * section's choice of page, the store link and its fallbacks, and the About dialog from the menu.
 * openFromHome is the shared path for list clicks: it builds Home, clicks the row for a class name
 * and returns the intent Home started.
 */
package com.mivorio.dev260045.app448077;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

  /**
   * section_classes and section_titles are parallel arrays, so the class name's index is also the
   * row to click and the index of the title it must show. An unknown name gives -1, and the array
   * read throws.
   */
  private Intent openFromHome(String className) {
    Home home = Robolectric.buildActivity(Home.class).setup().get();
    ListView list = home.getListView();
    String[] classes = home.getResources().getStringArray(R.array.section_classes);
    int position = java.util.Arrays.asList(classes).indexOf(className);
    assertEquals(home.getResources().getStringArray(R.array.section_titles)[position],
        list.getAdapter().getItem(position));
    shadowOf(list).performItemClick(position);
    return shadowOf(home).getNextStartedActivity();
  }

  @Test
  public void homeOpensWebsiteSection() {
    Intent started = openFromHome("Website272444");
    assertEquals(Website272444.class.getName(), started.getComponent().getClassName());
    assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
  }

  @Test
  public void websiteLoadsItsPageOrTheNavigationPage() {
    Website272444 site = Robolectric.buildActivity(Website272444.class).setup().get();
    WebView webView = (WebView) site.findViewById(R.id.webView1);
    // With no extra, the WebView loads the URL held in the section's own string resource.
    assertEquals(site.getString(R.string.Website272444_webview_content), shadowOf(webView).getLastLoadedUrl());
    assertEquals("Website", site.getSupportActionBar().getTitle().toString());

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), Website272444.class)
        .putExtra("com.mivorio.dev260045.app448077.NAVIGATION_PAGE", "/index.html");
    site = Robolectric.buildActivity(Website272444.class, intent).setup().get();
    webView = (WebView) site.findViewById(R.id.webView1);
    // The NAVIGATION_PAGE path is appended to the section's folder in the app's assets.
    assertEquals("file:///android_asset/Website272444/index.html", shadowOf(webView).getLastLoadedUrl());
  }

  @Test
  public void storeLinkOpensTheStoreThenTheWebPage() {
    Intent started = openFromHome("Market80191");
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals(Uri.parse("market://details?id=com.mivorio.dev260045.app448077"), started.getData());

    // No store app: the web page opens; nothing at all: a toast.
    Application app = RuntimeEnvironment.getApplication();
    // With checkActivities on, starting an intent that nothing resolves throws
    // ActivityNotFoundException instead of being recorded, which is what drives the link code to
    // its fallbacks.
    shadowOf(app).checkActivities(true);
    Intent web = new Intent(Intent.ACTION_VIEW,
        Uri.parse("http://play.google.com/store/apps/developer?id=Mivorio"));
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    // Only the web page has a resolving activity; the store URI has none.
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
    new Market80192().runIntent(app);
    assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    new Market80191().runIntent(app);
    // Market80191 finds nothing that resolves its intents, so only the toast with the
    // unable_to_open_market_link text is left.
    assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aboutOpensFromTheMenu() {
    Website272444 site = Robolectric.buildActivity(Website272444.class).setup().get();
    assertTrue(shadowOf(site).clickMenuItem(R.id.about));
    Dialog about = ShadowDialog.getLatestDialog();
    assertNotNull(about);
    assertTrue(about.isShowing());
    assertEquals("About Mivorio Radio", shadowOf(about).getTitle().toString());
  }
}
