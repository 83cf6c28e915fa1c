package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener 
{
	final Radio89491 Radio89491;
	DismissClickListener2(Radio89491 r)
	{
		Radio89491 = r;
	}
	/**
	 * Any button clears the flag; which is not checked.
	 */
	public final void onClick(DialogInterface dialog, int which) 
	{
		Radio89491.showingTrackInfo = false;
	}
}
