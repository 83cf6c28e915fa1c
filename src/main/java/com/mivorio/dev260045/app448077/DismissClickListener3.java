/*
 * Clears showingTrackInfo on Radio89501 when a dialog button is clicked, whichever button index
 * arrives.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener
{
	final Radio89501 radio;

	DismissClickListener3(Radio89501 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		radio.showingTrackInfo = false;
	}
}
