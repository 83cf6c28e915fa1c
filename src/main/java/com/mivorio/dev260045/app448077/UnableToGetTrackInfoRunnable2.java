/*
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable2 implements Runnable {
	final Radio89483 radio;
	
	UnableToGetTrackInfoRunnable2(Radio89483 activity) {
		radio = activity;
	}
	
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
