package com.mivorio.dev260045.app448077;

/**
 * Order in which next and previous walk a playlist.
 */
enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
