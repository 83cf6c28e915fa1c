/*
 * When the dialog is cancelled, it clears Radio89494's showingTrackInfo, the flag that the
 * track-info loaders set before they show dialog 2.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
		final Radio89494 radio;

		DialogCancelListener2(final Radio89494 radio) {
			this.radio = radio;
		}

		@Override
		public final void onCancel(final DialogInterface dialog) {
			radio.showingTrackInfo = false;
		}
	}
