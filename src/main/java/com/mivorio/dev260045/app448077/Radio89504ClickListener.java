/*
 * Whichever button is pressed (which is ignored), clears showingTrackInfo so the screen stops
 * treating the info as shown.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class Radio89504ClickListener implements DialogInterface.OnClickListener {

	private final Radio89504 radio;
	
	Radio89504ClickListener(Radio89504 aRadio) {
		radio = aRadio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
