/*
 * When any button of the dialog it is attached to is clicked, clears radio.showingTrackInfo,
 * whatever the value of which.
 */
package com.mivorio.dev260045.app448077;

import android.content.DialogInterface;

final class Radio89513DismissClickListener implements DialogInterface.OnClickListener {
    private final Radio89513 radio;

    Radio89513DismissClickListener(Radio89513 radio) {
        this.radio = radio;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
