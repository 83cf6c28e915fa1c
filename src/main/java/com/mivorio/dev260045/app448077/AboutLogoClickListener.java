package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.view.View;

/**
 * Set on the about dialog's logo and banner. It would switch the ads' visibility; every ad network
 * is off, so a click changes nothing.
 */
final class AboutLogoClickListener implements View.OnClickListener {
  AboutLogoClickListener(Context context) {
  }

  @Override
  public void onClick(View view) {
  }
}
