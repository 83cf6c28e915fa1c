/*
 * Mutable builder for CacheItem. The copy constructor seeds every field from an existing item, so
 * single fields can be changed before rebuilding.
 */
package com.mivorio.dev260045.app448077;

public final class CacheItemBuilder {
	int priority;
	CacheState state;
	boolean cached;
	String name = "";
	public CacheItemBuilder() {}
	public CacheItemBuilder(CacheItem item)
	{
		this.priority = item.priority;
		this.state = item.state;
		this.cached = item.cached;
		this.name = item.name;
	}
	public final CacheItem build() {
		return new CacheItem(this);
	}
}
