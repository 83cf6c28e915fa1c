/*
 * Clears showingTrackInfo when its dialog is cancelled, the same effect a button click has through
 * DialogClickListener.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
	
	final Radio89535 radio;
	
	DismissCancelListener2(Radio89535 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
