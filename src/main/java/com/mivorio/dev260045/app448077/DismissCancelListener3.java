/*
 * Clears the screen's showingTrackInfo flag when the dialog is cancelled instead of closed with a
 * button.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {

   final Radio89456 radio;

   DismissCancelListener3( Radio89456 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void onCancel( DialogInterface dialog )
   {
      radio.showingTrackInfo = false;
   }
}
