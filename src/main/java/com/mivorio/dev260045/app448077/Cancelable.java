/*
 * Anything that can be cancelled, optionally interrupting work that is already running.
 */
package com.mivorio.dev260045.app448077;

public interface Cancelable {
	public boolean cancel(boolean mayInterruptIfRunning);
}
