/*
 * Listener type with no methods, held by AudioPlayer as its event listener.
 */
package com.mivorio.dev260045.app448077;

public interface PlayerEventListener {

}
