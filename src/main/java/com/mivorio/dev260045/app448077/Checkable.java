/*
 * Declares a single boolean query, isReady, for implementers to answer.
 */
package com.mivorio.dev260045.app448077;

public interface Checkable {
    boolean isReady();
}
