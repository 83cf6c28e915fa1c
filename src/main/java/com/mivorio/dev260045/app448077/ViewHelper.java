package com.mivorio.dev260045.app448077;

import android.app.Activity;

/**
 * The step every section runs once its views are set up. The app sends no analytics (the about
 * dialog hides its notice), so there is nothing to start here.
 */
public final class ViewHelper {

  private ViewHelper() {
  }

  public static void setup(Activity activity) {
  }
}
