/*
 * Any button on the dialog lowers showingTrackInfo, the same effect DialogCancelListener has on
 * cancel.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class DialogClickListener2 implements android.content.DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

    final Radio89447 radio;

    DialogClickListener2(Radio89447 radio) {
        super();
        this.radio = radio;
    }
}
