package com.mivorio.dev260045.app448077;

/**
 * Where an item's URI points: URI is a network address, ASSET a file under the playlist's asset
 * folder.
 */
enum AudioSourceType {
    URI,
    ASSET
}
