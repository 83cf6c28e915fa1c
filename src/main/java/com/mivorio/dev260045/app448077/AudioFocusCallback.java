package com.mivorio.dev260045.app448077;

/**
 * Receives audio focus changes; canDuck is true when playback may continue at reduced volume.
 */
public interface AudioFocusCallback
{
    void onFocusLost(boolean canDuck);

    void onFocusGained();
}
