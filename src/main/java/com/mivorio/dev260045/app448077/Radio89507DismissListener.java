/*
 * Cancelling the dialog clears showingTrackInfo, just as a button press does through the click
 * listener.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class Radio89507DismissListener implements DialogInterface.OnCancelListener {

	private final Radio89507 radio;
	
	Radio89507DismissListener(Radio89507 aRadio) {
		radio = aRadio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
