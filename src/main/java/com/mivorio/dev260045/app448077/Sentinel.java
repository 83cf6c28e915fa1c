/*
 * Stateless type; the byte constructor's argument is ignored and only delegates.
 */
package com.mivorio.dev260045.app448077;

public final class Sentinel {
	private Sentinel() {
		super();
	}
	
	Sentinel(final byte marker) {
		this();
	}
}
