/*
 * Feeds a Playlist to a list view through BaseAdapter. getCount and getItem read the current
 * playlist, and getView builds or reuses a row and fills it from that track and from the
 * playlist's playback state. setPlaylist swaps in another list and makes the view rebind its rows,
 * so the adapter always shows whichever Playlist object it last received.
 */
package com.mivorio.dev260045.app448077;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a playlist in a section's list, one row per track: its title, its description and, on the
 * current track, whether it plays or is paused. The row layout holds the views audio_row_title,
 * audio_row_subtitle and audio_row_icon; any of them may be left out.
 */
final class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final int rowLayoutId;

    private Playlist playlist;

    PlaylistAdapter(Activity activity, Playlist playlist, int rowLayoutId) {
        this.inflater = activity.getLayoutInflater();
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    /**
     * PlayerConnection calls this when it adopts the service's copy of the same list, so the rows
     * then follow the service's index and state.
     */
    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row's position, not a key of the track.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ItemViewHolder holder;
        // Only a new row is inflated and searched; a recycled row carries its ItemViewHolder in
        // its tag, so binding skips the findViewById calls.
        if (row == null) {
            row = inflater.inflate(rowLayoutId, parent, false);
            holder = new ItemViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.audio_row_title);
            holder.subtitleView = (TextView) row.findViewById(R.id.audio_row_subtitle);
            holder.iconView = (ImageView) row.findViewById(R.id.audio_row_icon);
            row.setTag(holder);
        } else {
            holder = (ItemViewHolder) row.getTag();
        }
        AudioItem item = getItem(position);
        if (item != null) {
            if (holder.titleView != null) {
                holder.titleView.setText(item.getTitle());
            }
            if (holder.subtitleView != null) {
                holder.subtitleView.setText(item.getDescription());
            }
        }
        if (holder.iconView != null) {
            // Only the current track's row shows the list's state, and every other row counts as
            // Stopped; with current index 2 and Paused, row 2 shows the pause icon and row 0 hides
            // its icon, even if a recycled view showed one before.
            PlaybackState state = playlist.isCurrentIndex(position) ? playlist.getPlaybackState()
                    : PlaybackState.Stopped;
            if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
                holder.iconView.setImageResource(android.R.drawable.ic_media_play);
                holder.iconView.setVisibility(View.VISIBLE);
            } else if (state == PlaybackState.Paused) {
                holder.iconView.setImageResource(android.R.drawable.ic_media_pause);
                holder.iconView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift
                // between rows.
                holder.iconView.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }
}
