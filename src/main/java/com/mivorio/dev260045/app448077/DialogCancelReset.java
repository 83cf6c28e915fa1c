/*
 * Clears the activity's showingTrackInfo flag whenever the dialog this listener is attached to
 * gets cancelled.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogCancelReset implements DialogInterface.OnCancelListener {

	final Radio89432 radio;

	DialogCancelReset(Radio89432 radio) {
		this.radio = radio;
	}

	public final void onCancel(final DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

}
