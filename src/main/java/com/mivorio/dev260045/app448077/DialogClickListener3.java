/*
 * Clears the screen's showingTrackInfo flag when any button of the dialog is clicked, whatever its
 * id.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {

   final Radio89456 radio;

   DialogClickListener3( Radio89456 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void onClick( DialogInterface dialog, int id )
   {
      radio.showingTrackInfo = false;
   }
}
