/*
 * Cancelling the dialog it is attached to, by back key or outside touch, clears the screen's
 * showingTrackInfo flag.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener
{
	final Radio89531 radio;
	
	DismissCancelListener(Radio89531 radio)
	{
		this.radio=radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
