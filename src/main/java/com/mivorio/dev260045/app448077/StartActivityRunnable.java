/*
 * Captures a context and an intent at construction and calls startActivity with them only when
 * run, so the launch can be deferred.
 */
package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {

	private final Context context;
	private final Intent intent;
	
	public StartActivityRunnable(Context aContext, Intent anIntent) {
		context = aContext;
		intent = anIntent;
	}
	
	@Override
	public final void run() {
		context.startActivity(intent);
	}
}
