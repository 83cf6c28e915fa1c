/*
 * When the dialog is cancelled, cancels the running track info task with interruption, clears the
 * task and the pending item, and removes dialog 3. It does nothing when no task is set.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
	final Radio89483 radio;
	
	CancelLoadListener(Radio89483 activity) {
		radio = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if(radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.pendingTrackItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
