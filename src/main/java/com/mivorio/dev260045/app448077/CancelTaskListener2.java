/*
 * When its dialog is cancelled while a lookup task is pending, cancels the task with interruption,
 * clears pendingItem and pendingTask and removes dialog 3; otherwise it does nothing.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
	
	final Radio89535 radio;
	
	CancelTaskListener2(Radio89535 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(radio.pendingTask != null) {
			radio.pendingTask.cancel(true);
			radio.pendingItem = null;
			radio.pendingTask = null;
			radio.removeDialog(3);
		}
	}
}
