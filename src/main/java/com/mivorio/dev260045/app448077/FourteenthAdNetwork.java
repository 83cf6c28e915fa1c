package com.mivorio.dev260045.app448077;

import android.app.Activity;

/**
 * A network AdController forwards the lifecycle to. No ad SDK is present, so there is nothing to
 * forward to.
 */
final class FourteenthAdNetwork {
	void onCreate(Activity activity) {
	}

	void onResume(Activity activity) {
	}

	void onPause(Activity activity) {
	}
}
