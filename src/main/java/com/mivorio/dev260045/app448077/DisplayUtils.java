package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    /**
     * Small means a height of at most 500 raw pixels: 480 is small, 800 is not. A null context
     * always gives false.
     */
    public static boolean isSmallScreen(Context context) {
		boolean result;
		
    	DisplayMetrics metrics = new DisplayMetrics();
    	
    	// Start by using the current activity if tied to the context
    	if (context != null) {
    		if (context instanceof Activity) {
    			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		} else {
    			// If not tied to an activity, look in resources
    			Resources resources = context.getResources();
    			if (resources != null) {
    				metrics = resources.getDisplayMetrics();
    			} else {
    				// These empty metrics have height 0, so a context without resources counts as
    				// small.
    				metrics = new DisplayMetrics();
    			}
    		}
    	}
    	
    	// Small when the display is at most 500 pixels high; no context means not small
    	if (context != null && metrics != null) {
    		result = metrics.heightPixels <= 500;
    	} else {
    		result = false;
    	}
    	
		return result;
    }
}
