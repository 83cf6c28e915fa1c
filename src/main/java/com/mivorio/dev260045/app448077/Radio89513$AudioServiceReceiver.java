/*
 * Reacts to playback broadcasts from the audio service by updating the Radio89513 activity's
 * title, time text, seek bar, play and pause buttons and blinker. Every action is ignored unless
 * the activity's isPlayingPlaylist holds, so broadcasts about another playlist change nothing. A
 * state change also restarts the activity's cache sync task and redraws the list. Position,
 * now-playing text and error broadcasts update only the text and the seek bar.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89513$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * Activity whose package-visible fields and methods this receiver reads and changes.
     */
    final Radio89513 activity;

    public Radio89513$AudioServiceReceiver(Radio89513 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if(activity.isPlayingPlaylist())
        {
            if("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                // The STATE extra must be a PlaybackState constant name; a missing or unknown name
                // makes valueOf throw.
                switch(PlaybackState.valueOf(state))
                {
                // Preparing resets the seek bar and time to zero and shows the service's
                // now-playing text.
                case Preparing:
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayButtons(true);
                    if(activity.timeBlinker != null && activity.timeCurrentView != null)
                    {
                        activity.timeBlinker.stop();
                        activity.timeCurrentView.setVisibility(android.view.View.VISIBLE);
                    }
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    break;

                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayButtons(true);
                    if(activity.timeBlinker != null && activity.timeCurrentView != null)
                    {
                        activity.timeBlinker.stop();
                        activity.timeCurrentView.setVisibility(android.view.View.VISIBLE);
                    }
                    break;

                // Paused shows the play button and starts the blinker; Preparing, Playing and
                // Stopped stop it instead.
                case Paused:
                    activity.updatePlayButtons(false);
                    if(activity.timeBlinker != null)
                        activity.timeBlinker.start();
                    break;

                case Stopped:
                    // The seek bar is looked up again because the activity's onStop clears the
                    // cached reference.
                    if(activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(com.mivorio.dev260045.app448077.R.id.seekbar);
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    activity.updatePlayButtons(false);
                    if(activity.timeBlinker != null && activity.timeCurrentView != null)
                    {
                        activity.timeBlinker.stop();
                        activity.timeCurrentView.setVisibility(android.view.View.VISIBLE);
                    }
                    // The title is cleared unless it already shows the no_track text, so that
                    // message survives a stop.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(com.mivorio.dev260045.app448077.R.string.no_track)))
                        activity.setTrackTitle("");
                    break;
                }
                // The cache states follow the player's new state.
                if (activity.cacheSyncTask != null) {
                    // The previous sync task is cancelled before a new one starts for this state.
                    activity.cacheSyncTask.cancel(true);
                }
                activity.cacheSyncTask = new Radio89513CacheSyncTask(activity);
                activity.cacheSyncTask.execute();
                // The list adapter is redrawn so its rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action))
            {
                // Both branches update the time text; the seek bar is moved too only when it is
                // cached.
                if(activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                } else
                {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            } else
            if("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                // An empty text shows no_track. While the service is stopped and the title shows
                // something other than no_track, incoming text blanks the title instead; with
                // no_track showing, the new text is used.
                if(nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(com.mivorio.dev260045.app448077.R.string.no_track);
                else
                if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(com.mivorio.dev260045.app448077.R.string.no_track)))
                    nowPlayingText = "";
                activity.setTrackTitle(nowPlayingText);
            } else
            if("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if(errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
