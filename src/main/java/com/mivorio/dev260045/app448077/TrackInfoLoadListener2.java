/*
 * Receives loaded metadata for one AudioItem on Radio89494, removes dialog 3, fills the track-info
 * fields and opens dialog 2. Title and description always come from the item. Artist, album and
 * year come from info, or are empty strings when info is null, and the shoutcast field is always
 * emptied.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoLoadListener2 implements MetadataListener {
		final Radio89494 radio;
		final AudioItem item;

		TrackInfoLoadListener2(final Radio89494 radio, final AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		@SuppressWarnings("deprecation")
		public final void onMetadataLoaded(final TrackInfo info) {
			radio.removeDialog(3);
			Radio89494.clearLoadTask(radio);
			radio.trackInfoTitle = item.getTitle();

			if (info != null) {
				radio.trackInfoArtist = info.getArtist();
				radio.trackInfoAlbum = info.getAlbum();
				radio.trackInfoYear = info.getYear();
			} else {
				radio.trackInfoArtist = "";
				radio.trackInfoAlbum = "";
				radio.trackInfoYear = "";
			}
			radio.trackInfoShoutcast = "";

			radio.trackInfoDescription = item.getDescription();

			Radio89494.resetTrackInfoScrollY(radio);
			// showingTrackInfo is set before showDialog(2) runs.
			radio.showingTrackInfo = true;
			// Here the pending item is cleared after the fields are filled, not before.
			Radio89494.clearPendingItem(radio);
			radio.showDialog(2);
		}
	}
