/*
 * Clears the showingTrackInfo flag of Radio89534 whenever a button of its dialog is clicked.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class ClickDismissListener89534 implements DialogInterface.OnClickListener
{
	final Radio89534 radio;
	
	ClickDismissListener89534(Radio89534 radio)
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
