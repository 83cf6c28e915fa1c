/*
 * Callback for a change in the cache state of the entry keyed by url.
 */
package com.mivorio.dev260045.app448077;

public interface CacheListener
{
	void onStateChanged(String url, CacheState state);
}
