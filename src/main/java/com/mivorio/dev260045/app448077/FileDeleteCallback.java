package com.mivorio.dev260045.app448077;

final class FileDeleteCallback implements DeleteCallback
{
	/**
	 * The url, the cache's key.
	 */
	final String url;

	/**
	 * The local path.
	 */
	final String localPath;

	/**
	 * The service.
	 */
	final AudioCacheService service;

	FileDeleteCallback(AudioCacheService service, String url, String localPath)
	{
		this.service = service;
		this.url = url;
		this.localPath = localPath;
	}

	/**
	 * Invoked upon the completion of delete task. 
	 * 
	 * @param isSuccess flag to indicate success.
	 */
	@Override
	public final void onResult(boolean isSuccess)
	{
		// On success the flag is cleared and the state set to READY before broadcasting, so
		// receivers see the updated cache. On failure the cache is left as it was, and the error
		// names the file.
		if (isSuccess)
		{
			service.cache.setFlag(url, false);
			service.cache.setState(url, CacheState.READY);
			service.broadcastDeleted(url, localPath);
		}
		else
		{
			service.broadcastErrorMessage(url, service.getString(R.string.unable_to_delete_file, localPath));
		}
	}
}
