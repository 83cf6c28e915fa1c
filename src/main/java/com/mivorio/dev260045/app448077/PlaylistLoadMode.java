package com.mivorio.dev260045.app448077;

/**
 * How a playlist gets its tracks: AUTOMATIC lists are filled from the section's resources, by the
 * activity or by its playlist manager.
 */
enum PlaylistLoadMode {
    AUTOMATIC
}
