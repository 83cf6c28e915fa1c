/*
 * Clears showingTrackInfo on Radio89520 when the dialog it listens to is cancelled.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnCancelListener {
   final Radio89520 radio;

   DialogDismissListener(Radio89520 radio) {
      this.radio = radio;
   }

   public final void onCancel(DialogInterface dialogInterface) {
      this.radio.showingTrackInfo = false;
   }
}
