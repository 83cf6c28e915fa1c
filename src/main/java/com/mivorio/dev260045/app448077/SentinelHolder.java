/*
 * Holds one shared Sentinel, created when this class is initialised.
 */
package com.mivorio.dev260045.app448077;

final class SentinelHolder {
	public static final Sentinel INSTANCE = new Sentinel((byte) 0);
}
