/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled, so the track-info state
 * reads as closed.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

 class ProgressCancelListener2 implements DialogInterface.OnCancelListener {

  ProgressCancelListener2(Radio89441 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }

  private final Radio89441 radio;
}
