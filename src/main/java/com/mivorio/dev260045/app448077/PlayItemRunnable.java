package com.mivorio.dev260045.app448077;

/**
 * Shows dialog 2 with the stream metadata for item, then sets the track title from the item's URL.
 */
final class PlayItemRunnable implements Runnable {
		final Radio89497 radio;
		final AudioItem item;
		final StreamMetadata result;

		PlayItemRunnable(final Radio89497 radio, final AudioItem item, final StreamMetadata result) {
			this.radio = radio;
			this.item = item;
			this.result = result;
		}

		@Override
		@SuppressWarnings("deprecation")
		public final void run() {
			radio.removeDialog(3);

			Radio89497.applyTrackInfo(radio, item, result);
			radio.trackInfoScrollY = 0;
			radio.showingTrackInfo = true;
			radio.showDialog(2);

			radio.setTrackTitle(item.getUri());
		}
	}
