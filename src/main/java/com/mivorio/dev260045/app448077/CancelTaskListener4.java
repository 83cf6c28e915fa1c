/*
 * Cancels a running load task when the dialog is cancelled, then clears pendingTrackItem and
 * loadTask and removes dialog 3.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {

   final Radio89456 radio;

   CancelTaskListener4( Radio89456 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void onCancel( DialogInterface dialog )
   {
      // If no task is running, cancelling does nothing, and dialog 3 is left as it is.
      if ( radio.loadTask != null )
      {
         // cancel(true) allows the running task's thread to be interrupted.
         radio.loadTask.cancel( true );
         radio.pendingTrackItem = null;
         radio.loadTask = null;
         radio.removeDialog( 3 );
      }
   }
}
