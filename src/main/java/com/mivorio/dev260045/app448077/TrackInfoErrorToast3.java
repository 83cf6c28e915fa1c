/*
 * Runs after a failed track-info fetch. It removes dialog 3, then shows a long toast from the
 * unable_to_get_track_info string.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class TrackInfoErrorToast3 implements Runnable
{
	// Property declaration.
	private final Radio89476 radio;
	
	
	// Class constructor.
	TrackInfoErrorToast3(final Radio89476 radio)
	{
		this.radio = radio;
	}
	
	
	// Public methods.
	@Override
	public final void run()
	{
		radio.removeDialog(3);
		
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
