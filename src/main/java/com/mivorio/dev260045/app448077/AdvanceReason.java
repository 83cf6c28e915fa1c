package com.mivorio.dev260045.app448077;

/**
 * Why a playlist moves to its next track: MANUAL when the user asks for it, AUTOMATIC when the
 * current track has ended. Only an AUTOMATIC move honours RepeatMode.ONE_TRACK and stops after the
 * last track when repeat is OFF.
 */
enum AdvanceReason {
    MANUAL,
    AUTOMATIC
}
