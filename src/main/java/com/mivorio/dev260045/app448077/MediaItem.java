/*
 * Marker type for media entries that adds nothing to ClassNameProvider.
 */
package com.mivorio.dev260045.app448077;

public interface MediaItem extends ClassNameProvider {

}
