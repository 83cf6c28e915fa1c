package com.mivorio.dev260045.app448077;

/**
 * Runnable that hands control back to the service's pending task when posted.
 */
final class AudioServiceRunner implements Runnable {

	final AudioService service;

	AudioServiceRunner(AudioService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.runPendingTask();
	}
}
