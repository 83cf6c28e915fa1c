package com.mivorio.dev260045.app448077;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download the web page starts to the app that views its URL.
 */
final class DownloadListenerImpl implements DownloadListener {
  private final Website272444 website;

  DownloadListenerImpl(Website272444 owner) {
    website = owner;
  }

  @Override
  public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
      long contentLength) {
    try {
      website.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    } catch (ActivityNotFoundException ignored) {
    }
  }
}
