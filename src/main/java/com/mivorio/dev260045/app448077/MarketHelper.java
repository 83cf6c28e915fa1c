package com.mivorio.dev260045.app448077;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Store links: this build is for the Play store, so the Amazon and alternate forms are off.
 */
final class MarketHelper {

  private MarketHelper() {
  }

  static boolean isAmazon() {
    return false;
  }

  static boolean isAlternate() {
    return false;
  }

  /** The package name in a sublink such as "details?id=name&amp;...", or "" when it has none. */
  static String getAmazonId(String sublink) {
    int start = sublink.indexOf("id=");
    if (start < 0) {
      return "";
    }
    int end = sublink.indexOf('&', start);
    return sublink.substring(start + 3, end < 0 ? sublink.length() : end);
  }

  /** No alternate store is set up, so there is no link for one. */
  static String getAlternateId(Context context, String sublink) {
    return null;
  }

  /** Opens the store URI, else the web page, else shows a toast. */
  static void openUrl(Context context, String uri, String webUrl) {
    try {
      view(context, uri);
    } catch (ActivityNotFoundException noStore) {
      try {
        view(context, webUrl);
      } catch (ActivityNotFoundException noBrowser) {
        Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
      }
    }
  }

  private static void view(Context context, String uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
