/*
 * Activity that shows web content in a WebView and styles its action bar from a resolved theme.
 * onCreate sets up the WebView, then loads a bundled asset page named by an intent extra, restores
 * saved state, or falls back to a URL from a string resource. Lifecycle events are passed to
 * ActivityHooks. Pause and resume also pause and resume the WebView through reflection and stop
 * and start cookie sync.
 */
package com.mivorio.dev260045.app448077;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("UnusedParameters")
public class Website272444 extends SherlockActivity
{
  /**
   * Assigned in onCreate; the key, save-state and refresh handlers rely on it having been set.
   */
  WebView webView;
  /**
   * -1 means not yet resolved; onCreate then takes the theme from ActionBarHelper, and onStart
   * reapplies it.
   */
  int themeId = -1;
  @SuppressWarnings("FieldCanBeLocal")
  private int defaultStyle = -1;
  boolean keepOpen = false;
  private MenuItem refreshMenuItem;
  /**
   * When true, the progress spinner replaces the refresh icon as soon as the menu is built.
   */
  boolean showProgressOnMenu = false;
  boolean geolocationEnabled = false;

  /**
   * One flag drives four settings in onCreate: zoom controls, zoom support, overview mode and wide
   * viewport.
   */
  private boolean zoomEnabled = true;

  @SuppressWarnings("unused")

  private static ThemeHelper styleHelper = new ThemeHelper();

//  -------------------------------------------------------------------------------------------------

  private void invokeWebViewMethod(String name) {
    if (webView != null) {
      try {
        // Looked up by name at run time; if WebView has no public no-argument method with that
        // name, the exception is swallowed and nothing happens, and exceptions thrown inside the
        // call are swallowed as well.
        Method method = WebView.class.getMethod(name);
        method.invoke(webView);
      } catch (NoSuchMethodException ignored) {
      } catch (IllegalAccessException ignored) {
      } catch (InvocationTargetException ignored) {
      }
    }
  }

//  -------------------------------------------------------------------------------------------------

  @SuppressWarnings("unused")
  protected final void showProgress() {
    // The refresh item exists only after onCreateOptionsMenu has run, so before that this method
    // does nothing.
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }
  }

//  -------------------------------------------------------------------------------------------------

  @SuppressWarnings("unused")
  protected final void hideProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  public void onBackPressed() {
    // The hooks run before super, which by default finishes the activity.
    ActivityHooks.onBackPressed(this);

    super.onBackPressed();
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.website272444);

    // Resolves the theme only if none was set before onCreate.
    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.configure(actionBar, false, styleHelper.resolve(this, "classic"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }

    // Must run before onPause and onResume call CookieSyncManager.getInstance.
    CookieSyncManager.createInstance(this);

    webView = (WebView) findViewById(R.id.webView1);
    webView.setWebChromeClient(new WebChromeClientImpl(this, (byte) 0));

    if (geolocationEnabled) {
      webView.getSettings().setGeolocationEnabled(true);
    }

    webView.setWebViewClient(new WebViewClientImpl(this, (byte) 0));
    webView.getSettings().setJavaScriptEnabled(true);

    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);

    // Store DOM storage in a database
    webView.getSettings().setDatabaseEnabled(true);
    // DOM storage is kept in a database under the app's own data directory.
    String dbPath = "/data/data/" + getPackageName() + "/databases/";
    webView.getSettings().setDatabasePath(dbPath);
    webView.getSettings().setDomStorageEnabled(true);

    // Plugin state is set only on API levels newer than ECLAIR_MR1.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);

    webView.setDownloadListener(new DownloadListenerImpl(this));

    String navigationPage = "";

    Intent intent = getIntent();
    if (intent != null) {
      navigationPage = intent.getStringExtra("com.mivorio.dev260045.app448077.NAVIGATION_PAGE");
    }

    // getStringExtra returns null when the extra is missing, so null and empty both skip to the
    // next choice.
    if (navigationPage != null && !navigationPage.equals("")) {
      webView.loadUrl("file:///android_asset/Website272444" + navigationPage);
    }
    else if (savedInstanceState != null) {
      webView.restoreState(savedInstanceState);
    }
    else {
      webView.loadUrl(this.getString(R.string.Website272444_webview_content));
    }

    LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    // AdPlacement.NONE is passed, so the content layout is set up without an ad slot.
    ActivityHooks.onCreate(this, contentLayout, AdPlacement.NONE);

    ViewHelper.setup(this);
  }

//  -------------------------------------------------------------------------------------------------

  @SuppressWarnings("ConstantConditions")
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      // Dialog id 0 is the About dialog; other ids go to the default handling.
      case 0:
        dialog = AboutDialogFactory.createAboutDialog(this);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Both menus are inflated into one menu; the refresh item found below comes from these
    // inflated entries.
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.webview_options_menu, menu);

    menuInflater.inflate(R.menu.default_options_menu, menu);

    refreshMenuItem = menu.findItem(R.id.refresh);

    if (showProgressOnMenu) {
      showProgress();
    }

    return super.onCreateOptionsMenu(menu);
  }

//  -------------------------------------------------------------------------------------------------

  protected void onDestroy() {
    ActivityHooks.onDestroy(this);

    super.onDestroy();
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean result;
    // Back moves through the WebView history while there is any; otherwise the default key
    // handling applies.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
      webView.goBack();
      result = true;
    } else {
      result = super.onKeyDown(keyCode, event);
    }

    return result;
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case R.id.refresh:
        if (webView != null) {
          webView.reload();
        }
        result = true;
        break;
      default:
        // ActionBarHelper gets the item first, and super is asked only if the helper does not
        // handle it.
        result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        break;
    }

    return result;
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  protected void onPause() {
    ActivityHooks.onPause(this);

    super.onPause();

    // The WebView is paused after super.onPause, and cookie sync stops until onResume starts it
    // again.
    invokeWebViewMethod("onPause");
    CookieSyncManager.getInstance().stopSync();
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  protected void onResume() {
    super.onResume();

    invokeWebViewMethod("onResume");
    CookieSyncManager.getInstance().startSync();

    ActivityHooks.onResume(this);
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The WebView history saved here is what onCreate restores when no navigation page is given.
    webView.saveState(outState);
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  protected void onStart() {
    super.onStart();

    ActivityHooks.onStart(this);

    ActionBar actionBar = getSupportActionBar();
    // Runs on every start, so the action bar matches themeId each time the activity becomes
    // visible.
    ActionBarHelper.updateActionBar(actionBar, themeId);
  }

//  -------------------------------------------------------------------------------------------------

  @Override
  protected void onStop() {
    super.onStop();

    ActivityHooks.onStop(this);
  }
}
