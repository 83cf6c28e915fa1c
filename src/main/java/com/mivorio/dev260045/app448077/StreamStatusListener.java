package com.mivorio.dev260045.app448077;

/**
 * Told the now-playing title read from a station's status page.
 */
interface StreamStatusListener {
  void onStatusLoaded(String title, String backupTitle);
}
