/*
 * Resets the host Radio89536's showingTrackInfo field when any button of the dialog it is set on
 * is pressed.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/**
 * Any button clears showingTrackInfo, because which is ignored.
 */
final class AltDialogClickListener implements DialogInterface.OnClickListener {
	
	final Radio89536 radio;
	
	AltDialogClickListener(Radio89536 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
