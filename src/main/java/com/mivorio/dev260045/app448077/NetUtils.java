/*
 * Static network helpers that resolve a link against a base URL, check for a non-roaming Wi-Fi or
 * Ethernet connection, and probe a URL with a HEAD request. Each reports failure as a plain value,
 * an empty string or false, and prints the stack trace of the exceptions it catches instead of
 * rethrowing them.
 */
package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public final class NetUtils {

    public static String resolveUrl(String relativeUrl, String baseUrl) {

		if (relativeUrl == null) return "";

		if ((relativeUrl.length() >= "http:".length() && "http:".equalsIgnoreCase(relativeUrl.substring(0, "http:".length())))
				|| (relativeUrl.length() >= "https:".length() && "https:".equalsIgnoreCase(relativeUrl.substring(0, "https:".length())))
				|| (relativeUrl.length() >= "rtsp:".length() && "rtsp:".equalsIgnoreCase(relativeUrl.substring(0, "rtsp:".length())))) {
			return relativeUrl;
		}
		String result = "";

		try {
			java.net.URI resolved = new java.net.URI(baseUrl).resolve(new java.net.URI(relativeUrl));
			if (resolved != null) {
				result = resolved.toString();
				if (!android.webkit.URLUtil.isValidUrl(result)) result = "";
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return result;
	}

	// True only when connected over a non-roaming Wi-Fi or Ethernet network.
	public static boolean isOnWifi(Context context) {
        NetworkInfo netInfo = getActiveNetworkInfo(context);
        boolean onWiFi = (netInfo != null && !netInfo.isRoaming()) && (netInfo.getType() == android.net.ConnectivityManager.TYPE_ETHERNET || netInfo.getType() == android.net.ConnectivityManager.TYPE_WIFI);
        if (!onWiFi) return false;
        NetworkInfo activeInfo = getActiveNetworkInfo(context);
        return activeInfo != null ? activeInfo.isConnected() : false;
    }

    /**
     * True only for a 200 reply to HEAD, so other success codes give false; this does blocking
     * network I/O, so it must be called off the main thread.
     */
    public static boolean isUrlReachable(final String urlString) {
        if (urlString == null || urlString.length() <= 0) return false;
        HttpURLConnection urlConnection = null;
        boolean result = false;
        try {
            java.net.URI uri = new java.net.URI(urlString);
            URL url = uri.toURL();
            urlConnection = (HttpURLConnection) url.openConnection();
            try {
                urlConnection.setRequestMethod("HEAD");
                result = urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK ? true : false;
            } finally {
            	// Disconnect runs even when reading the response code throws.
            	urlConnection.disconnect();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Gives null when no network is active, which isOnWifi treats as not connected.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

}
