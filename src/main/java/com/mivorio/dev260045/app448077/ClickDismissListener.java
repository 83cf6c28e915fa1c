/*
 * Pressing any button on the dialog it is attached to clears the screen's showingTrackInfo flag,
 * whatever the button index.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener
{
	final Radio89531 radio;
	
	ClickDismissListener(Radio89531 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
