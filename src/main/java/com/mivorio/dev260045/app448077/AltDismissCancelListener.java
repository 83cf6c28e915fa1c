/*
 * Cancelling the dialog it is set on clears the radio's showingTrackInfo flag; a dismiss without a
 * cancel leaves the flag set.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class AltDismissCancelListener implements DialogInterface.OnCancelListener {
	
	final Radio89536 radio;
	
	AltDismissCancelListener(Radio89536 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
