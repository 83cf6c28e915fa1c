/*
 * Marks the track-info dialog as no longer shown when it is cancelled, by clearing
 * showingTrackInfo on Radio89501.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DismissCancelListener5 implements DialogInterface.OnCancelListener
{
	final Radio89501 radio;

	DismissCancelListener5(Radio89501 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
