package com.mivorio.dev260045.app448077;

import android.view.View;

final class ProgressListener
    implements Runnable
{

    /**
     * Shows the time when blinkVisible is set and hides it otherwise, then flips the flag, so
     * successive runs make it blink. Without a time view nothing changes.
     */
    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.blinkVisible)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio89426 radio;

    ProgressListener(Radio89426 host)
    {
        radio = host;
    }
}
