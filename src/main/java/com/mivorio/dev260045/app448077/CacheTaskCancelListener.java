/*
 * When the dialog is cancelled, Radio89494's running load task is cancelled, its pending item and
 * task are cleared, and dialog 3 is removed.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CacheTaskCancelListener implements DialogInterface.OnCancelListener {
		final Radio89494 radio;

		CacheTaskCancelListener(final Radio89494 radio) {
			this.radio = radio;
		}

		@Override
		@SuppressWarnings("deprecation")
		public final void onCancel(final DialogInterface dialog) {
			// With no load task nothing is cancelled and dialog 3 is not removed.
			if (radio.loadTask != null) {
				radio.loadTask.cancel(true);

				Radio89494.clearPendingItem(radio);
				Radio89494.clearLoadTask(radio);
				radio.removeDialog(3);
			}
		}
	}
