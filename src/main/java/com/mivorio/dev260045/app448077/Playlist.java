package com.mivorio.dev260045.app448077;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A section's list of tracks with its current index and its modes. The tracks never change; the
 * index, the modes and the playback state do. The id names the section's list and is also the
 * asset folder its asset items live in.
 */
public final class Playlist implements Parcelable {

    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    final String id;

    final String title;

    final String folder;

    final PlaylistLoadMode loadMode;

    final String owner;

    final List<AudioItem> tracks;

    private int currentIndex;

    private PlaylistMode playlistMode;

    private RepeatMode repeatMode;

    private PlaybackState playbackState = PlaybackState.Stopped;

    /**
     * The shuffled order of the track indexes while the mode is SHUFFLE, else null.
     */
    private int[] shuffleOrder;

    Playlist(String id, String title, String folder, PlaylistLoadMode loadMode,
            PlaylistMode playlistMode, RepeatMode repeatMode, String owner, List<AudioItem> tracks,
            int currentIndex) {
        this.id = id;
        this.title = title;
        this.folder = folder;
        this.loadMode = loadMode;
        this.owner = owner;
        this.tracks = Collections.unmodifiableList(new ArrayList<AudioItem>(tracks));
        this.currentIndex = isValidIndex(currentIndex) ? currentIndex : -1;
        this.repeatMode = repeatMode;
        setPlaylistMode(playlistMode);
    }

    Playlist(Parcel in, byte marker) {
        id = in.readString();
        title = in.readString();
        folder = in.readString();
        loadMode = PlaylistLoadMode.valueOf(in.readString());
        owner = in.readString();
        List<AudioItem> list = new ArrayList<AudioItem>();
        in.readTypedList(list, AudioItem.CREATOR);
        tracks = Collections.unmodifiableList(list);
        currentIndex = in.readInt();
        repeatMode = RepeatMode.valueOf(in.readString());
        playbackState = PlaybackState.valueOf(in.readString());
        setPlaylistMode(PlaylistMode.valueOf(in.readString()));
    }

    /**
     * Whether the section's lists name an entry that its playlist manager must expand, which
     * then builds the list in the background instead of the activity.
     */
    static boolean isExpandable(Context context, int trackTypesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(trackTypesResId);
        String[] files = resources.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromName(types[i]).isExpandable()) {
                return true;
            }
        }
        return false;
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    String getFolder() {
        return folder;
    }

    String getOwner() {
        return owner;
    }

    List<AudioItem> getTracks() {
        return tracks;
    }

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * Null outside the list.
     */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /**
     * The item's URI, the audio cache's key for it; null outside the list.
     */
    String getItemUri(int index) {
        return isValidIndex(index) ? tracks.get(index).getUri() : null;
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * -1 when no track is current.
     */
    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves to the next track in the playlist's order. A track that ended (AUTOMATIC) is played
     * again with ONE_TRACK, and after the last track it leaves no current track when repeat is
     * OFF. Otherwise the order starts over after its last track.
     */
    void next(AdvanceReason reason) {
        int size = tracks.size();
        if (size == 0) {
            currentIndex = -1;
            return;
        }
        boolean automatic = reason == AdvanceReason.AUTOMATIC;
        if (automatic && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return;
        }
        int position = positionOf(currentIndex) + 1;
        if (position >= size) {
            if (automatic && repeatMode == RepeatMode.OFF) {
                currentIndex = -1;
                return;
            }
            position = 0;
        }
        currentIndex = trackAt(position);
    }

    /**
     * Moves to the previous track in the playlist's order; before the first comes the last. With
     * no current track it goes to the first.
     */
    void previous() {
        int size = tracks.size();
        if (size == 0) {
            currentIndex = -1;
            return;
        }
        int position = positionOf(currentIndex);
        if (position == -1) {
            position = 0;
        } else {
            position = (position == 0 ? size : position) - 1;
        }
        currentIndex = trackAt(position);
    }

    private int positionOf(int index) {
        if (!isValidIndex(index)) {
            return -1;
        }
        if (shuffleOrder == null) {
            return index;
        }
        for (int i = 0; i < shuffleOrder.length; i++) {
            if (shuffleOrder[i] == index) {
                return i;
            }
        }
        return -1;
    }

    private int trackAt(int position) {
        return shuffleOrder == null ? position : shuffleOrder[position];
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    /**
     * Turning SHUFFLE on draws a new order that starts at the current track.
     */
    void setPlaylistMode(PlaylistMode mode) {
        playlistMode = mode;
        if (mode != PlaylistMode.SHUFFLE) {
            shuffleOrder = null;
            return;
        }
        int size = tracks.size();
        int[] order = new int[size];
        for (int i = 0; i < size; i++) {
            order[i] = i;
        }
        Random random = new Random();
        for (int i = size - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = order[i];
            order[i] = order[j];
            order[j] = swap;
        }
        for (int i = 0; i < size; i++) {
            if (order[i] == currentIndex) {
                order[i] = order[0];
                order[0] = currentIndex;
            }
        }
        shuffleOrder = order;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState state) {
        playbackState = state;
    }

    /**
     * The same section's list, though its tracks or state may differ.
     */
    boolean isSamePlaylist(Playlist other) {
        return other != null && id != null && id.equals(other.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(folder);
        dest.writeString(loadMode.name());
        dest.writeString(owner);
        dest.writeTypedList(tracks);
        dest.writeInt(currentIndex);
        dest.writeString(repeatMode.name());
        dest.writeString(playbackState.name());
        dest.writeString(playlistMode.name());
    }
}
