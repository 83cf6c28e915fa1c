package com.mivorio.dev260045.app448077;

/**
 * Entries are keyed by url. Each url has its own priority, state, value and flag, while getTitle
 * takes a key.
 */
public interface CacheStore
{
	String getCachePath();

	CacheItem getCacheItem(String url);

	void addListener(CacheListener listener);

	void setPriority(String url, int priority);

	void putItem(String url, int priority, CacheState state);

	void setState(String url, CacheState state);

	void setValue(String url, String value);

	void setFlag(String url, boolean flag);

	boolean isPending(String url);

	boolean isCached(String url);

	CacheState getState(String url);

	String getUrl(String url);

	String getLocalPath(String url);

	String getTitle(String key);
}
