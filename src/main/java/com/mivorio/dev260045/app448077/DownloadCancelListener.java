/*
 * When the dialog is cancelled while a task is active, cancels that task, clears the pending item
 * and active task, and removes dialog 3; otherwise does nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

 class DownloadCancelListener implements DialogInterface.OnCancelListener {

  DownloadCancelListener(Radio89441 radio) {
    this.radio = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialog) {
    if (radio.activeTask != null) {
      radio.activeTask.cancel(true);
      radio.clearPendingItem();
      radio.clearActiveTask();
      radio.removeDialog(3);
    }
  }

  private final Radio89441 radio;
}
