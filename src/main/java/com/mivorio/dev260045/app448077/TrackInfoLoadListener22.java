/*
 * Receives loaded metadata for one AudioItem on Radio89497, removes dialog 3, fills the track-info
 * fields and opens dialog 2. Artist, album and year come from info, or are empty when info is
 * null. Title and description always come from the item.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoLoadListener22 implements MetadataListener {
		final Radio89497 radio;
		final AudioItem item;

		TrackInfoLoadListener22(final Radio89497 radio, final AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		@SuppressWarnings("deprecation")
		public final void onMetadataLoaded(final TrackInfo info) {
			radio.removeDialog(3);
			radio.pendingTrackItem = null;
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

			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			// With currentTask null, a later cancel through CacheTaskCancelListener2 does nothing,
			// because that listener acts only on a non-null task.
			radio.currentTask = null;
			radio.showDialog(2);
		}
	}
