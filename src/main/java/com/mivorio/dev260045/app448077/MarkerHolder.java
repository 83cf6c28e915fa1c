package com.mivorio.dev260045.app448077;

/**
 * Holds a single shared ConstructorMarker, created when this class is initialized.
 */
final class MarkerHolder
{
	public static final ConstructorMarker instance = new ConstructorMarker((byte)0);
}
