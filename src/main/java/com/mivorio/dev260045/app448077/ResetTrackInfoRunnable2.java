/*
 * Fills Radio89465's track info from the item alone, with its title and description. It blanks
 * artist, album, year and shoutcast, then shows dialog 2 scrolled to the top, after dropping the
 * loader and closing dialog 3.
 */
package com.mivorio.dev260045.app448077;

final class ResetTrackInfoRunnable2
  implements Runnable
{
  final Radio89465 radio;
  final AudioItem item;

  ResetTrackInfoRunnable2(Radio89465 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.trackInfoLoader = null;
    // The pending request is cleared before these fields are set.
    this.radio.gettingTrackInfoItem = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // The missing fields are set to empty strings rather than null.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
  }
}
