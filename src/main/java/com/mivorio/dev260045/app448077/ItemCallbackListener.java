/*
 * Passes playback callbacks for one AudioItem on to a Radio89456 screen. Metadata goes to
 * onTrackInfoLoaded together with the item given at construction. Error codes -1 and -3 store the
 * failing URL.
 */
package com.mivorio.dev260045.app448077;

final class ItemCallbackListener implements PlaybackListener {

   final Radio89456 radio;
   final AudioItem item;

   ItemCallbackListener( Radio89456 radio,
                         AudioItem item )
   {
      this.radio = radio;
      this.item = item;
   }

   @Override
   public final void onMetadataReceived( StreamMetadata info )
   {
      // The item passed is the one captured at construction, not one taken from the metadata.
      radio.onTrackInfoLoaded( item, info );
   }

   @Override
   public final void onError( String url, int errorCode )
   {
      String message = "onError: " + errorCode + " for: " + url;
      switch ( errorCode )
      {
         // Only codes -3 and -1 store the URL in lastBadHtml; all other codes are
         // ignored.
         case -3:
         case -1:
            radio.lastBadHtml = url;
            break;
      }
   }
}
