/*
 * Cancel listener that sets showingDialog on Radio89479 back to false, so a cancelled dialog is no
 * longer marked as shown.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class ClearFlagOnCancel2 implements DialogInterface.OnCancelListener
{
	// Property declaration.
	private final Radio89479 radio;
	
	
	// Class constructor.
	ClearFlagOnCancel2(final Radio89479 radio)
	{
		this.radio = radio;
	}
	
	
	// Public methods.
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		radio.showingDialog = false;
	}
}
