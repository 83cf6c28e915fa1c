/*
 * Stops the pending task on Radio89491, forgets its pending track and removes dialog 3.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/// Listener for when user cancels the loading dialog
final class CancelTaskListener7 implements DialogInterface.OnCancelListener 
{
	final Radio89491 radio;
	CancelTaskListener7(Radio89491 radio)
	{
		this.radio = radio;
	}
	public final void onCancel(DialogInterface dialog) 
	{
		// With no pending task, cancelling does nothing here, and dialog 3 is left alone.
		if (radio.pendingTask != null) 
		{
			// cancel(true) allows the task's running thread to be interrupted.
			radio.pendingTask.cancel(true);
			radio.pendingTrack = null;
			
			radio.pendingTask = null;
			radio.removeDialog(3);
		}
	}
}
