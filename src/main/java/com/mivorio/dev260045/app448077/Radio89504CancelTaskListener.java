/*
 * When the track-info dialog is cancelled, the pending info task is cancelled with interruption.
 * The task and pending track item are cleared, and dialog 3 is removed.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class Radio89504CancelTaskListener implements DialogInterface.OnCancelListener {

	private final Radio89504 radio;
	
	Radio89504CancelTaskListener(Radio89504 aRadio) {
		radio = aRadio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null)
		{
			radio.infoTask.cancel(true);	
			radio.infoTask = null;
			radio.pendingTrackItem = null;
	      	radio.removeDialog(3);
		}
	}
}
