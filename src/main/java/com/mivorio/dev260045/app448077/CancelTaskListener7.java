package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

/// Listener for when user cancels the loading dialog
final class CancelTaskListener7 implements DialogInterface.OnCancelListener 
{
	final Radio89491 Radio89491;
	CancelTaskListener7(Radio89491 Radio89491)
	{
		this.Radio89491 = Radio89491;
	}
	public final void onCancel(DialogInterface dialog) 
	{
		// With no pending task, cancelling leaves the track info and dialog 3 as they are.
		if (Radio89491.pendingTask != null) 
		{
			// true lets the task's running thread be interrupted.
			Radio89491.pendingTask.cancel(true);
			Radio89491.pendingTrack = null;
			
			Radio89491.pendingTask = null;
			Radio89491.removeDialog(3);
		}
	}
}
