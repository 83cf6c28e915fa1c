/*
 * Clears showingTrackInfo on Radio89520 whenever any button of the dialog is clicked, whatever the
 * button id.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogButtonListener implements DialogInterface.OnClickListener {
   final Radio89520 radio;

   DialogButtonListener(Radio89520 radio) {
      this.radio = radio;
   }

   public final void onClick(DialogInterface dialogInterface, int id) {
      this.radio.showingTrackInfo = false;
   }
}
