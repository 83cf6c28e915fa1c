/*
 * Clears the showingTrackInfo flag of Radio89483 when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelDismissListener2 implements DialogInterface.OnCancelListener {
	final Radio89483 radio;
	
	CancelDismissListener2(Radio89483 activity) {
		radio = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
