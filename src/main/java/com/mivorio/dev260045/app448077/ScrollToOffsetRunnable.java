/*
 * Scrolls the given ScrollView to the host Radio89426's stored trackInfoScrollY, always at
 * horizontal offset 0.
 */
package com.mivorio.dev260045.app448077;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable
    implements Runnable
{

    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio89426 radio;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(Radio89426 host, ScrollView scrollView)
    {
        radio = host;
        this.scrollView = scrollView;
    }
}
