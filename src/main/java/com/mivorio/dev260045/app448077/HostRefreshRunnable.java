/*
 * Each run tells the host's controller to update and then to refresh, in that order.
 */
package com.mivorio.dev260045.app448077;

final class HostRefreshRunnable implements Runnable {

   final PlayerHost host;

   HostRefreshRunnable( PlayerHost host )
   {
      this.host = host;
   }

   @Override
   public final void run()
   {
      host.controller.update();
      host.controller.refresh();
   }
}
