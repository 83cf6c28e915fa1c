/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message; no activity
 * fields change.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable2 implements Runnable
{
	final Radio89501 radio;

	ShowTrackInfoErrorRunnable2(Radio89501 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
