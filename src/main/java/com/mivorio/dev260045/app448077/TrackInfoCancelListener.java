/*
 * Acts only while a track info task is pending, cancelling it when the dialog is cancelled.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	final Radio89432 radio;

	TrackInfoCancelListener(Radio89432 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {

		// Cancels the task, clears both trackInfoItem and trackInfoTask, and removes dialog 3.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);

			radio.trackInfoItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}

}
