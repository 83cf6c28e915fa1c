/*
 * Requests and gives up audio focus for the music stream through AudioManager, and turns
 * AudioManager's focus change callbacks into AudioFocusCallback calls. requestFocus and
 * abandonFocus return true only when AudioManager reports AUDIOFOCUS_REQUEST_GRANTED.
 */
package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener
{
    AudioManager audioManager;

    AudioFocusCallback callback;

    public AudioFocusManager(Context context, AudioFocusCallback callback)
    {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    public final boolean abandonFocus()
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int focus)
    {
        // focus is the duration hint, such as AUDIOFOCUS_GAIN, and is passed through unchanged.
        // Registering this object means later changes arrive at onAudioFocusChange.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focus);
    }

    @Override
    public final void onAudioFocusChange(int focusChange)
    {
        // With no callback set, every focus change is ignored.
        if (callback != null)
        {
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                {
                    callback.onFocusLost(true);
                }
                break;
                // Transient and permanent loss both count as loss without ducking.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                {
                    callback.onFocusLost(false);
                }
                break;
                // Only AUDIOFOCUS_GAIN reports a gain. Values such as AUDIOFOCUS_GAIN_TRANSIENT
                // match no case and produce no callback.
                case AudioManager.AUDIOFOCUS_GAIN:
                {
                    callback.onFocusGained();
                }
                break;
            }
        }
    }
}
