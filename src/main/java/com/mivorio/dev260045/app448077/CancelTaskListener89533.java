package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelTaskListener89533 implements DialogInterface.OnCancelListener
{
	final Radio89533 radio;
	
	CancelTaskListener89533(Radio89533 radio)
	{
		this.radio=radio;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{	
		/*
		 * Cancel active info download if one exists
		 */
		if (radio.trackInfoTask != null)
		{
			// cancel(true) may interrupt the running task. The reset happens only when a task
			// exists.
			radio.trackInfoTask.cancel(true);
			
			/*
			 * Clear the pending item and task
			 */
			radio.pendingTrackItem = null;
			radio.trackInfoTask = null;
			radio.removeDialog(3);
		}
	}
}
