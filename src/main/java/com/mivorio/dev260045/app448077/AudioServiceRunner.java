package com.mivorio.dev260045.app448077;

/**
 * Runnable that has the service read the stream's metadata when posted.
 */
final class AudioServiceRunner implements Runnable {

	final AudioService service;

	AudioServiceRunner(AudioService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.runMetadataUpdate();
	}
}
