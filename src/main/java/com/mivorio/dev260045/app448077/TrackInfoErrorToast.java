/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {

	final Radio89432 radio;

	TrackInfoErrorToast(Radio89432 radio) {
		this.radio = radio;
	}

	public final void run() {

		
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
