/*
 * Clears the activity's showingTrackInfo flag on a click of any dialog button, whatever id is
 * passed.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogClickReset implements DialogInterface.OnClickListener {

	final Radio89432 radio;

	DialogClickReset(Radio89432 radio) {
		this.radio = radio;
	}

	public final void onClick(final DialogInterface dialog, final int id) {
		radio.showingTrackInfo = false;
	}

}
