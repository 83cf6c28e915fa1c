package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * The lifecycle calls every section makes, and the step ActivityLauncher runs before it starts one.
 * They are handed to the ad code: create, resume and pause to AdController's networks; start,
 * stop and destroy to AdNetworkChooser's overlays; onCreate also shows the chosen banner in the
 * section's content layout. Every network is off, so no ad shows.
 */
public final class ActivityHooks {

  private static final AdNetworkChooser adNetworkChooser = new AdNetworkChooser();

  private ActivityHooks() {
  }

  public static void prepare() {
    AdController.dispatchPrepare();
  }

  public static void execute(Activity activity, Runnable startActivity) {
    startActivity.run();
  }

  public static void onCreate(Activity activity, LinearLayout contentLayout) {
    onCreate(activity, contentLayout, AdPlacement.DOWN);
  }

  public static void onCreate(Activity activity, LinearLayout contentLayout, AdPlacement placement) {
    AdController.dispatchCreate(activity);
    BaseOverlay overlay = adNetworkChooser.selectOverlay();
    if (overlay != null) {
      overlay.show(activity, contentLayout, placement);
    }
  }

  public static void onStart(Activity activity) {
    AdNetworkChooser.onPreShow(activity);
  }

  public static void onResume(Activity activity) {
    AdController.dispatchResume(activity);
  }

  public static void onPause(Activity activity) {
    AdController.dispatchPause(activity);
  }

  public static void onStop(Activity activity) {
    AdNetworkChooser.onHide(activity);
  }

  public static void onDestroy(Activity activity) {
    AdNetworkChooser.onDestroy(activity);
    AdNetworkChooser.clear();
    AdController.clearListeners();
  }

  public static void onRestart() {
    AdController.dispatchReset();
    AdNetworkChooser.resetCutOffs();
  }

  public static void onBackPressed(Activity activity) {
  }
}
