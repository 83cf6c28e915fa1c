package com.mivorio.dev260045.app448077;

import android.content.Context;

/**
 * Tells whether the app's configured style (R.string.app_style) is the one named.
 */
final class ThemeHelper {

  boolean resolve(Context context, String styleName) {
    return styleName.equals(context.getString(R.string.app_style));
  }
}
