/*
 * Receives whether an asynchronous delete succeeded.
 */
package com.mivorio.dev260045.app448077;

public interface DeleteCallback {
	void onResult(boolean success);
}
