package com.mivorio.dev260045.app448077;

/**
 * Kind of a playlist entry, as named in a section's track types array (case is ignored): FILE is a
 * recording, LIVE_STREAM a radio stream that never ends, FEED an RSS feed that the playlist manager
 * expands into its episodes.
 */
enum TrackType {
    FILE,
    LIVE_STREAM,
    FEED;

    boolean isLiveStream() {
        return this == LIVE_STREAM;
    }

    boolean isExpandable() {
        return this == FEED;
    }

    /**
     * A null, empty or unknown name is a FILE.
     */
    static TrackType fromName(String name) {
        if (name != null) {
            for (TrackType type : values()) {
                if (type.name().equalsIgnoreCase(name.trim())) {
                    return type;
                }
            }
        }
        return FILE;
    }
}
