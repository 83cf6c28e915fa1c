package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Cancelling interrupts the pending task and clears it and the pending track. Nothing happens if
 * there is no task.
 */
final class AltCancelTaskListener implements DialogInterface.OnCancelListener {
	
	final Radio89536 radio;
	
	AltCancelTaskListener(Radio89536 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.pendingTrack = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
