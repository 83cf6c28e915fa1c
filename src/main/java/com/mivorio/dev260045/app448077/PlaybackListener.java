package com.mivorio.dev260045.app448077;

/**
 * Told the result of a station status lookup: its values, or the stream URL that failed and a code
 * (-1 and -3 mark a status page that could not be had).
 */
interface PlaybackListener {
  void onError(String url, int code);

  void onMetadataReceived(StreamMetadata metadata);
}
