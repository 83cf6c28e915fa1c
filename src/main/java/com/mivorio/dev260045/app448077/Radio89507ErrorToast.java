/*
 * Removes dialog 3 and shows a long toast saying track info is unavailable. Toast.makeText needs a
 * looper thread.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class Radio89507ErrorToast implements Runnable {

	final private Radio89507 radio;
	
	Radio89507ErrorToast(Radio89507 aRadio) {
		radio = aRadio;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
