/*
 * Closes dialog 3 and shows a long toast saying that track info could not be fetched, using
 * Radio89520 as the toast's Context.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable3 implements Runnable {
   final Radio89520 radio;

   UnableToGetTrackInfoRunnable3(Radio89520 radio) {
      this.radio = radio;
   }

   public final void run() {
      this.radio.removeDialog(3);
      // Dialog 3 is closed first.
      Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
