/*
 * On cancel, stops the pending track info request. It calls cancel(true) on trackInfoLoader,
 * clears the loader and gettingTrackInfoItem, and removes dialog 3. It does nothing when no loader
 * is set.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelTaskListener5
  implements DialogInterface.OnCancelListener
{
  final Radio89465 radio;

  CancelTaskListener5(Radio89465 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog)
  {
    if (this.radio.trackInfoLoader != null)
    {
      this.radio.trackInfoLoader.cancel(true);
      this.radio.trackInfoLoader = null;
      this.radio.gettingTrackInfoItem = null;
      this.radio.removeDialog(3);
    }
  }
}
