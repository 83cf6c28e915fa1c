/*
 * On any button click, clears Radio89465's showingTrackInfo flag. The which argument is ignored,
 * so every button has the same effect.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DismissClickListener
  implements DialogInterface.OnClickListener
{
  final Radio89465 radio;

  DismissClickListener(Radio89465 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.radio.showingTrackInfo = false;
  }
}
