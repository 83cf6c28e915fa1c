/*
 * Any button press on the dialog clears Radio89494's showingTrackInfo, the flag that the
 * track-info loaders set before they show dialog 2.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener {
		final Radio89494 radio;

		DialogClickListener4(final Radio89494 radio) {
			this.radio = radio;
		}

		@Override
		public final void onClick(final DialogInterface dialog, final int which) {
			radio.showingTrackInfo = false;
		}
	}
