/*
 * Fills the Radio89456 track-info fields once metadata for one item has loaded, then shows dialog
 * 2. First it removes dialog 3 and clears loadTask. Title and description come from the item;
 * artist, album and year come from the metadata.
 */
package com.mivorio.dev260045.app448077;

final class ItemInfoCallback implements MetadataListener {

   final Radio89456 radio;
   final AudioItem item;

   ItemInfoCallback( Radio89456 radio,
                     AudioItem item )
   {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded( TrackInfo info )
   {
      radio.removeDialog( 3 );
      radio.loadTask = null;
      radio.trackInfoTitle = item.getTitle();
      // Null metadata still leads to the dialog, with empty artist, album and year.
      if ( info != null )
      {
         radio.trackInfoArtist = info.getArtist();
         radio.trackInfoAlbum = info.getAlbum();
         radio.trackInfoYear = info.getYear();
      }
      else
      {
         radio.trackInfoArtist = "";
         radio.trackInfoAlbum = "";
         radio.trackInfoYear = "";
      }
      radio.trackInfoShoutcast = "";
      radio.trackInfoDescription = item.getDescription();
      // The scroll offset is reset to 0 so that the new info is shown from the top.
      radio.trackInfoScrollY = 0;
      radio.showingTrackInfo = true;
      // The pending item is dropped after the refresh and before the dialog is shown.
      radio.pendingTrackItem = null;
      radio.showDialog( 2 );
   }
}
