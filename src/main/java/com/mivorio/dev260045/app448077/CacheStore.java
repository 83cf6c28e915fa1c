package com.mivorio.dev260045.app448077;

/**
 * Entries are keyed by url. Each url has its own priority, state, file name and flag, while
 * getFileName takes a key.
 */
public interface CacheStore
{
	String getCachePath();

	CacheItem getCacheItem(String url);

	void addListener(CacheListener listener);

	void setPriority(String url, int priority);

	void putItem(String url, int priority, CacheState state);

	void setState(String url, CacheState state);

	void setFileName(String url, String fileName);

	void setFlag(String url, boolean flag);

	boolean isPending(String url);

	boolean isCached(String url);

	CacheState getState(String url);

	String getFilePath(String url);

	String getLocalPath(String url);

	String getFileName(String key);
}
