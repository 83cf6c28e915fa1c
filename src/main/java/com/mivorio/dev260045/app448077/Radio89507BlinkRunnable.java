/*
 * Each run shows or hides timeCurrent according to blinkVisible and then inverts that flag, so
 * successive runs alternate. With timeCurrent null, nothing changes.
 */
package com.mivorio.dev260045.app448077;

import android.view.View;

final class Radio89507BlinkRunnable implements Runnable {

	final private Radio89507 radio;
	
	Radio89507BlinkRunnable(Radio89507 aRadio) {
		radio = aRadio;
	}
	
	@Override
	public final void run() { 
    	if (radio.timeCurrent != null)
    	{
    		if (radio.blinkVisible)
    			radio.timeCurrent.setVisibility(View.VISIBLE);
    		else
    			radio.timeCurrent.setVisibility(View.INVISIBLE);
    		
    		radio.blinkVisible = !radio.blinkVisible;
    	}
    }
}
