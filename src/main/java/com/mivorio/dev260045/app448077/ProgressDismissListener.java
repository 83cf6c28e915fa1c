/*
 * Clears the radio's showingTrackInfo flag when a dialog button is clicked; which button it was is
 * not checked.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

 class ProgressDismissListener implements DialogInterface.OnClickListener {

  ProgressDismissListener(Radio89441 radio) {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    radio.showingTrackInfo = false;
  }

  private final Radio89441 radio;
}
