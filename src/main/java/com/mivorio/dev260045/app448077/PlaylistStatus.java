package com.mivorio.dev260045.app448077;

/**
 * State of a playlist manager's last job. The managers store name() in their preferences and in
 * the STATUS extra, and read it back with valueOf.
 */
enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
