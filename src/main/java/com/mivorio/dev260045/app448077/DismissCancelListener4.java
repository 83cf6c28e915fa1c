package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

// Clears the track info flag when the user cancels the dialog
final class DismissCancelListener4 implements DialogInterface.OnCancelListener 
{
	final Radio89491 radio;
	DismissCancelListener4(Radio89491 radio)
	{
		this.radio = radio;
	}
	/**
	 * A cancel does not reach the click listener, so the flag is cleared here as well.
	 */
	public final void onCancel(DialogInterface dialog) 
	{
		radio.showingTrackInfo = false;
	}
}
