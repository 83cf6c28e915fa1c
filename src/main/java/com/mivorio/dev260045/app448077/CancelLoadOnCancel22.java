/*
 * Cancel listener for Radio89479 that, when it holds a load task, cancels that task, clears the
 * task and the track-info item, then removes dialog 3.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelLoadOnCancel22 implements DialogInterface.OnCancelListener
{
	// Property declaration.
	private final Radio89479 radio;
	
	
	// Class constructor.
	CancelLoadOnCancel22(final Radio89479 radio)
	{
		this.radio = radio;
	}
	
	
	// Public methods.
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		// With no load task held, cancelling the dialog changes nothing.
		if(radio.loadTask != null)
		{
			radio.loadTask.cancel(true);
			radio.clearLoadTask();
			radio.clearGettingTrackInfoItem();
			radio.removeDialog(3);
		}
	}
}
