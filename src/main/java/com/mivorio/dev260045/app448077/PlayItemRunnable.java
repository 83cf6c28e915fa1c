/*
 * On Radio89497 it removes dialog 3, applies the item's metadata, resets the track-info scroll to
 * the top and opens dialog 2. It then sets the title from the item's URI.
 */
package com.mivorio.dev260045.app448077;

final class PlayItemRunnable implements Runnable {
		final Radio89497 radio;
		final AudioItem item;
		final StreamMetadata metadata;

		PlayItemRunnable(final Radio89497 radio, final AudioItem item, final StreamMetadata metadata) {
			this.radio = radio;
			this.item = item;
			this.metadata = metadata;
		}

		@Override
		@SuppressWarnings("deprecation")
		public final void run() {
			radio.removeDialog(3);

			Radio89497.applyTrackInfo(radio, item, metadata);
			radio.trackInfoScrollY = 0;
			// The flag is set before showDialog(2) runs, so it is already true while the dialog
			// opens.
			radio.showingTrackInfo = true;
			radio.showDialog(2);

			radio.setTrackTitle(item.getUri());
		}
	}
