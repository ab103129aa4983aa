// Stand-in for Play Games' SnapshotMetadataChange: the metadata a commit writes (no cover image kept).
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class SnapshotMetadataChange {
    private final String description;
    private final long playedTimeMillis;
    private final long progressValue;

    private SnapshotMetadataChange(String description, long playedTimeMillis, long progressValue) {
        this.description = description;
        this.playedTimeMillis = playedTimeMillis;
        this.progressValue = progressValue;
    }

    public String getDescription() {
        return description;
    }

    public long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public long getProgressValue() {
        return progressValue;
    }

    public static final class Builder {
        private String description;
        /**
         * Unset values build as 0; Play Games gives null, meaning unchanged.
         */
        private long playedTimeMillis;
        private long progressValue;

        /**
         * Ignores the bitmap; Play Games keeps it as the cover image.
         */
        public Builder setCoverImage(Bitmap coverImage) {
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, playedTimeMillis, progressValue);
        }
    }
}
