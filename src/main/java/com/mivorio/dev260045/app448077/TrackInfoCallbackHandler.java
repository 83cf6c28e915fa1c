/*
 * Fills Radio89465's track info when metadata arrives for the captured item. The title and
 * description come from the item, artist, album and year come from info, and shoutcast is always
 * blank. It then shows dialog 2 in place of dialog 3.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoCallbackHandler
  implements MetadataListener
{
  final Radio89465 radio;
  final AudioItem item;

  TrackInfoCallbackHandler(Radio89465 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }

  @Override
  public final void onMetadataLoaded(TrackInfo info)
  {
    this.radio.removeDialog(3);
    this.radio.trackInfoLoader = null;
    this.radio.trackInfoTitle = this.item.getTitle();
    // A null info still opens the dialog, with artist, album and year blank.
    if (info != null)
    {
      this.radio.trackInfoArtist = info.getArtist();
      this.radio.trackInfoAlbum = info.getAlbum();
      this.radio.trackInfoYear = info.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.trackInfoScrollY = 0;
    this.radio.showingTrackInfo = true;
    // The pending item is cleared only just before the dialog is shown.
    this.radio.gettingTrackInfoItem = null;
    this.radio.showDialog(2);
  }
}
