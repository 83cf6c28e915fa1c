/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * screen as the context.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {

   final Radio89456 radio;

   TrackInfoErrorRunnable3( Radio89456 radio )
   {
      this.radio = radio;
   }

   @Override
   public final void run()
   {
      radio.removeDialog( 3 );
      // loadTask and pendingTrackItem are not changed here.
      Toast.makeText( radio,
                      R.string.unable_to_get_track_info,
                      Toast.LENGTH_LONG ).show();
   }
}
