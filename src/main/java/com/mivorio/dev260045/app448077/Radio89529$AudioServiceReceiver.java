/*
 * Turns player broadcasts from the audio service into updates of the list activity's controls,
 * reading and writing its package-visible fields directly. Nothing happens unless isPlaylistActive
 * is true, so broadcasts about a different playlist leave the screen alone. A state change updates
 * the play/pause buttons, seek bar, time text and progressTicker, then restarts the activity's
 * cacheSyncTask and redraws the list. Position, now-playing text and error broadcasts update only
 * the time or the title. The activity creates and registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev260045.app448077;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio89529$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields this receiver updates; fixed at construction.
     */
    final Radio89529 activity;
    
    public Radio89529$AudioServiceReceiver(Radio89529 activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // False when the service is not bound yet, there is no playlist, or the service plays
        // another playlist; every action is ignored then.
        boolean activePlaylist = activity.isPlaylistActive();
        if (activePlaylist)
        {
            if ("com.mivorio.dev260045.app448077.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.STATE");
                int playerTypeNum = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for an unknown name; neither is caught here.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state)
                {
                    // Every state except Paused stops progressTicker and forces the time view
                    // visible again.
                    case Preparing:
                        // A new track is starting, so the title comes from the service and the
                        // seek bar and time restart at zero, while the pause button shows because
                        // the service is busy.
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.timeCurrentView != null)
                        {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        // onStop sets seekBar to null, so it is looked up again here before being
                        // reset.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null && activity.timeCurrentView != null)
                        {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title unless it already shows the no-track string: a title
                        // "Song A" becomes "", while the no-track text is left as it is.
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    case Playing:
                        // updateProgress reads the position from the service and, while playing,
                        // schedules progressUpdater one second later.
                        activity.updateProgress();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressTicker != null && activity.timeCurrentView != null)
                        {
                            activity.progressTicker.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused starts progressTicker, and the Preparing, Stopped and Playing
                        // states stop it.
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressTicker != null)
                            activity.progressTicker.start();
                        break;
                    default:
                        break;
                }
                // The cache states follow the player's new state.
                if (activity.cacheSyncTask != null)
                    activity.cacheSyncTask.cancel(true);
                activity.cacheSyncTask = new CacheSyncTask(activity);
                activity.cacheSyncTask.execute();
                // Redraws the rows so per-track indicators reflect the new state; skipped when no
                // adapter has been set yet.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            }
            else if ("com.mivorio.dev260045.app448077.broadcast.POSITION_CHANGED".equals(action))
            {
                // A missing SEEK_POSITION extra is read as 0; the time text is updated in both
                // branches, even when there is no seek bar.
                if (activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev260045.app448077.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string. Otherwise, if the service is
                // Stopped and the title is not the no-track string, the text is blanked the same
                // way the Stopped state does: with statusText "Song A" and incoming "Song B" the
                // title becomes "".
                if (text == null || text.length() == 0)
                    text = activity.getString(R.string.no_track);
                else if (activity.audioService != null)
                {
                    PlaybackState state = activity.audioService.getState();
                    if (state == PlaybackState.Stopped
                            && activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track)))
                        text = "";
                }
                activity.setTrackTitle(text);
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.TRACK_CHANGED".equals(action))
            {
                // nothing to do on a track change
            }
            else if ("com.mivorio.dev260045.app448077.broadcast.ERROR".equals(action))
            {
                // A null message leaves the current title in place.
                String error = intent.getStringExtra("com.mivorio.dev260045.app448077.extra.ERROR_MESSAGE");
                if (error != null)
                    activity.setTrackTitle(error);
            }
        }
    }
}
