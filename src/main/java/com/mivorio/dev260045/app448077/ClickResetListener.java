/*
 * Any click on the dialog clears showingTrackInfo on Radio89470; which button was pressed is
 * ignored.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class ClickResetListener implements DialogInterface.OnClickListener {
    final Radio89470 radio;

    ClickResetListener(Radio89470 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
