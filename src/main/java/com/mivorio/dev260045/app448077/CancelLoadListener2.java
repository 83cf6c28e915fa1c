package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener
{
	final Radio89501 radio;

	CancelLoadListener2(Radio89501 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// With no loader, nothing is undone and dialog 3 is left as it is.
		if (radio.trackInfoLoader != null)
		{
			radio.trackInfoLoader.cancel(true);
			radio.trackInfoLoader = null;
			// The loader and the pending item are dropped after loading has been stopped.
			radio.trackInfoItem = null;
			radio.removeDialog(3);
		}
	}
}
