/*
 * Captures a service and a local path so that audioService.playTrack(localPath) can be posted and
 * run later.
 */
package com.mivorio.dev260045.app448077;

final class PlayTrackRunnable2 implements Runnable {
	/**
	 * The audio service.
	 */
	final AudioService audioService;

	/**
	 * The local path.
	 */
	final String localPath;

	PlayTrackRunnable2(AudioService audioService, String localPath)
	{
		this.audioService = audioService;
		this.localPath = localPath;
	}

	@Override
	public final void run()
	{
		audioService.playTrack(localPath);
	}
}
