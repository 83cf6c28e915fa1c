/*
 * Clears showingTrackInfo on any button press. The which argument is not used.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class Radio89507ClickListener implements DialogInterface.OnClickListener {

	private final Radio89507 radio;
	
	Radio89507ClickListener(Radio89507 aRadio) {
		radio = aRadio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
