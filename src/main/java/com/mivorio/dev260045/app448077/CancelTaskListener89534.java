package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelTaskListener89534 implements DialogInterface.OnCancelListener
{
	final Radio89534 radio;
	
	CancelTaskListener89534(Radio89534 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{	
		/*
		 * Cancel active info download if one exists
		 */
		if (radio.infoTask != null)
		{
			// cancel(true) may interrupt the running task. The reset happens only when a task
			// exists.
			radio.infoTask.cancel(true);
			
			/*
			 * Clear the pending item and task
			 */
			radio.pendingTrackItem = null;
			radio.infoTask = null;
			radio.removeDialog(3);
		}
	}
}
