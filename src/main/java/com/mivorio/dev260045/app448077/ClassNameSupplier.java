/*
 * Subtype of ClassNameProvider that declares no further methods.
 */
package com.mivorio.dev260045.app448077;

public interface ClassNameSupplier extends ClassNameProvider {
}
