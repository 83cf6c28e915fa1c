package com.mivorio.dev260045.app448077;

final class FileDeleteCallback implements DeleteCallback
{
	/**
	 * The file name.
	 */
	final String name;

	/**
	 * The local path.
	 */
	final String path;

	/**
	 * The service.
	 */
	final AudioCacheService service;

	FileDeleteCallback(AudioCacheService service, String path, String name)
	{
		this.service = service;
		this.path = path;
		this.name = name;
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
			service.cache.setFlag(path, false);
			service.cache.setState(path, CacheState.READY);
			service.broadcastDeleted(path, name);
		}
		else
		{
			service.broadcastErrorMessage(path, service.getString(R.string.unable_to_delete_file, name));
		}
	}
}
