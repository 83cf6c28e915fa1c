/*
 * Answers two WebView browser-side requests for the owning Website272444: it grants geolocation to
 * a requesting origin only when the site's geolocationEnabled flag is set, and meets a database
 * quota overflow by raising the quota.
 */
package com.mivorio.dev260045.app448077;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class WebChromeClientImpl extends WebChromeClient {
	final Website272444 website;
	
	private WebChromeClientImpl(final Website272444 owner) {
		super();
		this.website = owner;
	}
	
	WebChromeClientImpl(final Website272444 owner, final byte marker) {
		this(owner);
	}
	
	@Override
	public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		if (website.geolocationEnabled) {
			// The arguments are origin, allow and retain, so access is granted without being
			// remembered; with the flag off the callback is never invoked.
			callback.invoke(origin, true, false);
		}
	}
	
	// Grants twice the estimated database size
	@Override
	public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
			long currentQuota, long estimatedSize,
			long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		// For example, an estimated size of 5,000,000 bytes sets a quota of 10,000,000.
		quotaUpdater.updateQuota(estimatedSize * 2);
	}
}
