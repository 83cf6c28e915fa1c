/*
 * Shows dialog 2 on Radio89494 for an item without loaded metadata. It removes dialog 3, clears
 * the load task and pending item, takes title and description from the item, and empties artist,
 * album, year and shoutcast.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoUpdater implements Runnable {
		final Radio89494 radio;
		final AudioItem item;

		TrackInfoUpdater(final Radio89494 radio, final AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		@SuppressWarnings("deprecation")
		public final void run() {
			radio.removeDialog(3);
			Radio89494.clearLoadTask(radio);
			Radio89494.clearPendingItem(radio);
			radio.trackInfoTitle = item.getTitle();

			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
			radio.trackInfoShoutcast = "";

			radio.trackInfoDescription = item.getDescription();

			Radio89494.resetTrackInfoScrollY(radio);
			// showingTrackInfo is set before showDialog(2) runs.
			radio.showingTrackInfo = true;
			radio.showDialog(2);
		}
	}
