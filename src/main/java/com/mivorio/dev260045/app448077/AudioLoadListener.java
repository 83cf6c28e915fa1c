package com.mivorio.dev260045.app448077;

final class AudioLoadListener implements PlaybackListener {
   final AudioItem item;
   final Radio89520 radio;

   AudioLoadListener(Radio89520 radio, AudioItem item) {
      this.radio = radio;
      this.item = item;
   }

   public final void onMetadataReceived(StreamMetadata metadata) {
      this.radio.postTrackInfo(this.item, metadata);
   }

   /**
    * For types -3 and -1 the failing URL is kept in lastBad7Html; every other type is ignored.
    */
   public final void onError(String url, int type) {
      String message = "onError: " + type + " for: " + url;
      switch(type) {
      case -3:
      case -1:
         this.radio.lastBad7Html = url;
      default:
      }
   }
}
