package com.mivorio.dev260045.app448077;

/**
 * A station's status as its status page (7.html) gives it: listeners, whether the stream is up,
 * bitrate and the song playing. empty() stands for no status.
 */
public final class StreamMetadata {
  private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

  private final int currentListeners;
  private final int status;
  private final int peakListeners;
  private final int maxListeners;
  private final int uniqueListeners;
  private final int bitrate;
  private final String songTitle;

  /** The values in the order of the status page's fields. */
  public StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
      int uniqueListeners, int bitrate, String songTitle) {
    this.currentListeners = currentListeners;
    this.status = status;
    this.peakListeners = peakListeners;
    this.maxListeners = maxListeners;
    this.uniqueListeners = uniqueListeners;
    this.bitrate = bitrate;
    this.songTitle = songTitle == null ? "" : songTitle;
  }

  public static StreamMetadata empty() {
    return EMPTY;
  }

  public int getCurrentListeners() {
    return currentListeners;
  }

  /** Not 0 while the stream is up. */
  public int getStatus() {
    return status;
  }

  public int getPeakListeners() {
    return peakListeners;
  }

  public int getMaxListeners() {
    return maxListeners;
  }

  public int getUniqueListeners() {
    return uniqueListeners;
  }

  public int getBitrate() {
    return bitrate;
  }

  public String getSongTitle() {
    return songTitle;
  }
}
