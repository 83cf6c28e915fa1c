/*
 * Subtype of Cancelable that declares no methods of its own.
 */
package com.mivorio.dev260045.app448077;

public interface CancelableTask extends Cancelable {
}
