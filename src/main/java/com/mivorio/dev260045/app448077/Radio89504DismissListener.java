/*
 * Clears showingTrackInfo when the dialog is cancelled, the same effect the click listener has for
 * a button press.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class Radio89504DismissListener implements DialogInterface.OnCancelListener {

	private final Radio89504 radio;
	
	Radio89504DismissListener(Radio89504 aRadio) {
		radio = aRadio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
