/*
 * Removes dialog 3 on Radio89494 and shows a long toast saying track info is unavailable. It is
 * the failure path beside the runnables that open dialog 2.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class TrackInfoErrorToast4 implements Runnable {
		final Radio89494 radio;

		TrackInfoErrorToast4(final Radio89494 radio) {
			this.radio = radio;
		}

		@Override
		@SuppressWarnings("deprecation")
		public final void run() {
			radio.removeDialog(3);
			Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
	}
