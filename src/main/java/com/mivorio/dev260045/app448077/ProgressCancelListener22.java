/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled, so the track-info state
 * reads as closed.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

 class ProgressCancelListener22 implements DialogInterface.OnCancelListener {

  ProgressCancelListener22(Radio89444 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    radio.showingTrackInfo = false;
  }

  private final Radio89444 radio;
}
