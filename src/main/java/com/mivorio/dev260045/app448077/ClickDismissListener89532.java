/*
 * Clears the showingTrackInfo flag of Radio89532 whenever a button of its dialog is clicked.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class ClickDismissListener89532 implements DialogInterface.OnClickListener
{
	final Radio89532 radio;
	
	ClickDismissListener89532(Radio89532 radio)
	{
		this.radio=radio;
	}
	
	/**
	 * Every button has the same effect, since which is not read.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
