/*
 * Scrolls the given ScrollView to x 0 and the screen's trackInfoScrollY. The offset is read when
 * the run happens, not at construction.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {

   final Radio89456 radio;
   final ScrollView scrollView;

   ScrollToRunnable( Radio89456 radio,
                     ScrollView scrollView )
   {
      this.radio = radio;
      this.scrollView = scrollView;
   }

   @Override
   public final void run()
   {
      // A reset of trackInfoScrollY to 0 before the run makes this scroll go to the top.
      scrollView.scrollTo( 0, radio.trackInfoScrollY );
   }
}
