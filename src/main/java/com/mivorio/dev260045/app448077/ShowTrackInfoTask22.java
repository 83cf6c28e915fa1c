/*
 * Removes dialog 3, clears the info task and pending item, then fills the track info fields from
 * the item alone and shows dialog 2.
 */
package com.mivorio.dev260045.app448077;

final class ShowTrackInfoTask22 implements Runnable {
    final Radio89524 radio;
    final AudioItem item;

    ShowTrackInfoTask22(Radio89524 activity, AudioItem item) {
        this.radio = activity;
        this.item = item;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio89524.clearInfoTask(radio);
        Radio89524.clearTrackInfoItem(radio);
        // Only title and description come from the item; the other fields are set to empty so
        // values from an earlier track are replaced.
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The flag and scroll reset happen before showDialog(2).
        Radio89524.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
