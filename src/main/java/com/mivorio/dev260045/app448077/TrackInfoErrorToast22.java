/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the radio
 * as context.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

 class TrackInfoErrorToast22 implements Runnable {

  TrackInfoErrorToast22(Radio89444 radio) {
    this.radio = radio;
  }

  @Override
  public final void run() {
    radio.removeDialog(3);
    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  private final Radio89444 radio;
}
