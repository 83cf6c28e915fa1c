/*
 * Clears showingTrackInfo on Radio89491 when any button is clicked; which is ignored.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener 
{
	final Radio89491 radio;
	DismissClickListener2(Radio89491 r)
	{
		radio = r;
	}
	public final void onClick(DialogInterface dialog, int which) 
	{
		radio.showingTrackInfo = false;
	}
}
