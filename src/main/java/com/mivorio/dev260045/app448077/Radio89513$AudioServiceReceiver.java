package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Forwards playback service broadcasts to the activity. All actions are ignored unless the service
 * is playing the activity's playlist.
 */
public class Radio89513$AudioServiceReceiver extends BroadcastReceiver
{

    final Radio89513 activity;

    public Radio89513$AudioServiceReceiver(Radio89513 radio89513)
    {
        super();
        activity = radio89513;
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
                // The STATE extra must be a PlaybackState name; valueOf throws on an unknown or
                // null value.
                switch(PlaybackState.valueOf(state))
                {
                case Preparing:
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayButtons(true);
                    if(activity.progressIndicator != null && activity.timeCurrentView != null)
                    {
                        activity.progressIndicator.stop();
                        activity.timeCurrentView.setVisibility(android.view.View.VISIBLE);
                    }
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    break;

                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayButtons(true);
                    if(activity.progressIndicator != null && activity.timeCurrentView != null)
                    {
                        activity.progressIndicator.stop();
                        activity.timeCurrentView.setVisibility(android.view.View.VISIBLE);
                    }
                    break;

                // Only Paused starts the indicator; the other states stop it and show the time
                // view again.
                case Paused:
                    activity.updatePlayButtons(false);
                    if(activity.progressIndicator != null)
                        activity.progressIndicator.start();
                    break;

                case Stopped:
                    if(activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(com.mivorio.dev260045.app448077.R.id.seekbar);
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setTimeText("0:00");
                    activity.updatePlayButtons(false);
                    if(activity.progressIndicator != null && activity.timeCurrentView != null)
                    {
                        activity.progressIndicator.stop();
                        activity.timeCurrentView.setVisibility(android.view.View.VISIBLE);
                    }
                    // Clears the title when stopped, unless it already shows the no_track
                    // placeholder.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(com.mivorio.dev260045.app448077.R.string.no_track)))
                        activity.setTrackTitle("");
                    break;
                }
                // The cache states follow the player's new state.
                if (activity.infoTask != null) {
                    activity.infoTask.cancel(true);
                }
                activity.infoTask = new Radio89513CacheSyncTask(activity);
                activity.infoTask.execute();
                // Redrawn after every state change so row icons follow the player.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action))
            {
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
                String status = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                // Empty text shows the placeholder. While stopped, real text is blanked unless the
                // title is already the placeholder.
                if(status == null || status.length() == 0)
                    status = activity.getString(com.mivorio.dev260045.app448077.R.string.no_track);
                else
                if(activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(com.mivorio.dev260045.app448077.R.string.no_track)))
                    status = "";
                activity.setTrackTitle(status);
            } else
            if("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                // A null message leaves the current title.
                if(errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
