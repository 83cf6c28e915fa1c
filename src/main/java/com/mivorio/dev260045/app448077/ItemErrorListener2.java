/*
 * Handles playback callbacks for one AudioItem on Radio89497. Metadata goes to showTrackInfo
 * together with the stored item, and error codes -3 or -1 store the URL in radio.lastBadHtml.
 */
package com.mivorio.dev260045.app448077;

final class ItemErrorListener2 implements PlaybackListener {
		final Radio89497 radio;
		final AudioItem item;

		ItemErrorListener2(final Radio89497 radio, final AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public final void onMetadataReceived(final StreamMetadata metadata) {
			radio.showTrackInfo(item, metadata);
		}

		@Override
		public final void onError(final String url, final int error) {
			final String message = "onError: "
					+ error + " for: " + url;
			switch (error) {
				case -3:
				case -1:
					radio.lastBadHtml = url;
					break;
				// Every other error code changes nothing.
				default:
					break;
			}
		}
	}
