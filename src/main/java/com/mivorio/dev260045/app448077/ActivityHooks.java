package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The lifecycle calls every section makes, and the step ActivityLauncher runs before it starts one.
 */
public final class ActivityHooks {

  private ActivityHooks() {
  }

  public static void prepare() {
  }

  public static void execute(Activity activity, Runnable startActivity) {
    startActivity.run();
  }

  public static void onCreate(Activity activity, LinearLayout contentLayout) {
    onCreate(activity, contentLayout, AdPlacement.DOWN);
  }

  public static void onCreate(Activity activity, LinearLayout contentLayout, AdPlacement placement) {
  }

  public static void onStart(Activity activity) {
  }

  public static void onResume(Activity activity) {
  }

  public static void onPause(Activity activity) {
  }

  public static void onStop(Activity activity) {
  }

  public static void onDestroy(Activity activity) {
  }

  public static void onRestart() {
  }

  public static void onBackPressed(Activity activity) {
  }
}
