package com.mivorio.dev260045.app448077;

import android.view.View;

// Toggles the time view's visibility on each run so it blinks.
final class BlinkRunnable3
    implements Runnable
{

    public final void run()
    {
        if(radio.timeCurrentView != null)
        {
            if(radio.blinkVisible)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            // Flips blinkVisible after each run, so the view alternates between visible and
            // invisible. Nothing happens while the view is null.
            boolean next;
            if(!radio.blinkVisible)
                next = true;
            else
                next = false;
            radio.blinkVisible = next;
        }
    }

    final Radio89429 radio;

    BlinkRunnable3(Radio89429 host)
    {
        radio = host;
    }
}
