/*
 * When the dialog is cancelled, Radio89497's currentTask is cancelled and cleared,
 * pendingTrackItem is dropped, and dialog 3 is removed.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CacheTaskCancelListener2 implements DialogInterface.OnCancelListener {
		final Radio89497 radio;

		CacheTaskCancelListener2(final Radio89497 radio) {
			this.radio = radio;
		}

		@Override
		@SuppressWarnings("deprecation")
		public final void onCancel(final DialogInterface dialog) {
			if (radio.currentTask != null) {
				// cancel(true) allows the worker thread to be interrupted if it is already
				// running.
				radio.currentTask.cancel(true);

				radio.currentTask = null;
				radio.pendingTrackItem = null;
				radio.removeDialog(3);
			}
		}
	}
