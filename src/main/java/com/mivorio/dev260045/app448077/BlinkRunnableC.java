package com.mivorio.dev260045.app448077;

import android.view.View;

/**
 * Each run flips the time view's visibility, so reposting it makes the view blink.
 */
final class BlinkRunnableC implements Runnable
{
	final Radio89504 radio;

	BlinkRunnableC(Radio89504 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.currentTimeView != null)
		{
			if (radio.blinkVisible)
			{
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// blinkVisible is the blink phase here: true means the next run shows the view.
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
