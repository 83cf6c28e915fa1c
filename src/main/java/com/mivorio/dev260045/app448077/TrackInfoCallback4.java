/*
 * Handles loaded metadata for one item of a Radio89438 screen: it removes dialog 3, clears the
 * pending task and item, fills the screen's track-info fields and shows dialog 2 scrolled to the
 * top. Title and description always come from the item, and the shoutcast field is always blanked.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoCallback4 implements MetadataListener {
    final Radio89438 radio;
    final AudioItem item;
    
    TrackInfoCallback4(Radio89438 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    public final void onMetadataLoaded(TrackInfo trackInfo) {
    	this.radio.removeDialog(3);
    	this.radio.pendingTask = null;
    	
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year blank.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        
        this.radio.trackInfoScrollY = 0;
        
        this.radio.showingTrackInfo = true;
        this.radio.pendingItem = null;
        this.radio.showDialog(2);
    }
}
