/*
 * If a track-info task is running when the dialog is cancelled, it cancels that task with
 * interruption, forgets the pending item and removes dialog 3. Otherwise it does nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class SearchCancelListener implements DialogInterface.OnCancelListener {
   final Radio89520 radio;

   SearchCancelListener(Radio89520 radio) {
      this.radio = radio;
   }

   public final void onCancel(DialogInterface dialogInterface) {
      if (this.radio.trackInfoTask != null) {
         this.radio.trackInfoTask.cancel(true);
         this.radio.pendingTrackItem = null;
         this.radio.trackInfoTask = null;
         this.radio.removeDialog(3);
      }
   }
}
