/*
 * Closes dialog 3 of Radio89532 and shows a long toast saying the track info could not be got.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable89532 implements Runnable
{
	final Radio89532 radio;
	
	ShowTrackInfoErrorRunnable89532(Radio89532 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
