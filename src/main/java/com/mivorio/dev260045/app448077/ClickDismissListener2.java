/*
 * Clears the showingTrackInfo flag of Radio89483 when any dialog button is clicked, whatever its
 * which value.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class ClickDismissListener2 implements DialogInterface.OnClickListener {
	final Radio89483 radio;
	
	ClickDismissListener2(Radio89483 activity) {
		radio = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
