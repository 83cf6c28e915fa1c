/*
 * Shows a long toast with the unable_to_get_track_info string, using Radio89465 as the context.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class ShowTrackErrorRunnable
  implements Runnable
{
  final Radio89465 radio;

  ShowTrackErrorRunnable(Radio89465 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    // Dialog 3 is closed first.
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
