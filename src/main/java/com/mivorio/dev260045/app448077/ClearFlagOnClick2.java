/*
 * Dialog click listener that ignores which button was pressed and always sets showingDialog on
 * Radio89479 to false.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class ClearFlagOnClick2 implements DialogInterface.OnClickListener
{
	// Property declaration.
	private final Radio89479 radio;
	
	
	// Class constructor.
	ClearFlagOnClick2(final Radio89479 radio)
	{
		this.radio = radio;
	}
	
	
	// Public methods.
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		radio.showingDialog = false;
	}
}
