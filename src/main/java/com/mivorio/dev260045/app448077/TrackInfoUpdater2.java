/*
 * Shows dialog 2 on Radio89497 for an item without loaded metadata. It removes dialog 3, clears
 * pendingTrackItem and currentTask, takes title and description from the item, empties the other
 * fields and resets the scroll to 0.
 */
package com.mivorio.dev260045.app448077;

final class TrackInfoUpdater2 implements Runnable {
		final Radio89497 radio;
		final AudioItem item;

		TrackInfoUpdater2(final Radio89497 radio, final AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		@SuppressWarnings("deprecation")
		public final void run() {
			radio.removeDialog(3);
			radio.pendingTrackItem = null;
			// With currentTask null, a later cancel through CacheTaskCancelListener2 does nothing.
			radio.currentTask = null;
			radio.trackInfoTitle = item.getTitle();

			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
			radio.trackInfoShoutcast = "";

			radio.trackInfoDescription = item.getDescription();

			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.showDialog(2);
		}
	}
