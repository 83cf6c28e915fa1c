package com.mivorio.dev260045.app448077;

/**
 * Instances come only from the package-private byte constructor, which ignores its argument.
 */
public final class ConstructorMarker
{
    private ConstructorMarker() { }

    ConstructorMarker(byte b)
    {
        this();
    }
}
