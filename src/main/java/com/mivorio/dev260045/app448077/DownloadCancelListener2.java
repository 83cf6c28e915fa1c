/*
 * When the dialog is cancelled while a task is running, cancels it, nulls the pending item and
 * current task directly, and removes dialog 3; otherwise does nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

 class DownloadCancelListener2 implements DialogInterface.OnCancelListener {

  DownloadCancelListener2(Radio89444 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.currentTask != null) {
      radio.currentTask.cancel(true);
      radio.pendingItem = null;
      radio.currentTask = null;
      radio.removeDialog(3);
    }
  }

  private final Radio89444 radio;
}
