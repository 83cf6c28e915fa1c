/*
 * Base class for banners that inflate a layout chosen by a subclass into a parent view group and,
 * on small screens, slide it out of view after a delay. show() returns false without touching the
 * parent when the context or parent is null, when shouldShow() is false, or when the inflater or
 * the inflated view is null. Otherwise it adds the view and returns true. Subclasses supply the
 * layout id, the setup after inflation and the show decision, and the lifecycle hooks do nothing
 * by default.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AnimatedBanner {
	boolean shown = false;
	private boolean dismissed = false;
	ActivityViewHandler holder;
	
	public boolean show(Activity context, ViewGroup parent, AdPlacement placement)
	{
		if (context == null || parent == null)
			return false;

		LayoutInflater inflater = context.getLayoutInflater();
		int layout = getLayoutId();
		View view = null;
		
		if (shouldShow() && inflater != null)
		{
			// With a null root, the layout's root layout attributes are not applied, so
			// parent.addView gives the view the parent's default layout params.
			view = inflater.inflate(layout, null);
			
			if (view != null)
				onViewInflated(context, view);
		}
		
		if (view != null)
		{
			parent.addView(view);
		}
		else
		{
			return false;
		}
		
		// Placement only picks the slide direction. On screens that are not small, neither branch
		// animates and the banner stays in place.
		switch(placement)
		{
		case DOWN: 
		{
			if (DisplayUtils.isSmallScreen(context))
			{
				Handler handler = new Handler();
				// Moves the view on Y from 0 to 1 of its own height, which carries it straight
				// down out of its slot. UP uses -1 for the same distance upward.
				TranslateAnimation slideDown = new TranslateAnimation(
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, 0,
				        Animation.RELATIVE_TO_SELF, 1);
				slideDown.setDuration(500);
				slideDown.setInterpolator(new AccelerateInterpolator(1.0f));
				slideDown.setAnimationListener(new BannerAnimationListener(view));
				// The slide starts 20000 ms after show() and lasts 500 ms. The Handler binds to
				// the calling thread's looper, so show() must run on a looper thread such as the
				// UI thread.
				handler.postDelayed(new AnimationStarter(view, slideDown), 20000);
			}
		}; break;
		case UP:
		{
			if (DisplayUtils.isSmallScreen(context))
			{
		    	Handler handler = new Handler();
		    	TranslateAnimation slideUp = new TranslateAnimation(
		                Animation.RELATIVE_TO_SELF, 0,
		                Animation.RELATIVE_TO_SELF, 0,
		                Animation.RELATIVE_TO_SELF, 0,
		                Animation.RELATIVE_TO_SELF, -1);
		    	slideUp.setDuration(500);
		    	slideUp.setInterpolator(new AccelerateInterpolator(1.0f));
		    	slideUp.setAnimationListener(new BannerAnimationListener(view));
		    	handler.postDelayed(new AnimationStarter(view, slideUp), 20000);
			}
		}; break;
		}
		
		return true;
	}
	
	protected abstract int getLayoutId();
	protected abstract boolean onViewInflated(Activity context, View view);
	protected void onHide(Activity context) {};
	protected void onDestroy(Activity context) {};
	protected void onPreShow(Activity context) {};
	protected void onCreate(Activity context) {};
	protected void onResume(Activity context) {};
	protected void onPause(Activity context) {};
	protected abstract boolean shouldShow();
}
