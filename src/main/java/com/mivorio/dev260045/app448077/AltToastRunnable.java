/*
 * Ends a failed track info lookup by removing dialog 3 and showing a long toast with the
 * unable_to_get_track_info message.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class AltToastRunnable implements Runnable {
	
	final Radio89536 radio;
	
	AltToastRunnable(Radio89536 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
}
