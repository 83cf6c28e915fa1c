package com.mivorio.dev260045.app448077;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps web pages in the WebView, hands other schemes (mailto:, market:, tel:) to the system, and
 * shows the refresh item's progress while a page loads.
 */
final class WebViewClientImpl extends WebViewClient {
  private final Website272444 website;

  WebViewClientImpl(Website272444 owner, byte marker) {
    website = owner;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("file:")) {
      return false;
    }
    try {
      website.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (ActivityNotFoundException ignored) {
    }
    return true;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    website.showProgressOnMenu = true;
    website.showProgress();
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    website.showProgressOnMenu = false;
    website.hideProgress();
  }
}
