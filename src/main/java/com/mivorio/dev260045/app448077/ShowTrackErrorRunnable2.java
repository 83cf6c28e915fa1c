/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched, using the
 * activity as context.
 */
package com.mivorio.dev260045.app448077;

import android.widget.Toast;

final class ShowTrackErrorRunnable2 implements Runnable
{
	final Radio89491 radio;
	
	ShowTrackErrorRunnable2(Radio89491 radio)
	{
		this.radio = radio;
	}
	
	public final void run() 
	{
    	radio.removeDialog(3);
       	Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
