/*
 * When a dialog is cancelled, this clears Radio89465's showingTrackInfo flag and changes nothing
 * else.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelDismissListener
  implements DialogInterface.OnCancelListener
{
  final Radio89465 radio;

  CancelDismissListener(Radio89465 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    this.radio.showingTrackInfo = false;
  }
}
