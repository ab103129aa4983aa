// Stand-in for Play Games' SnapshotContents: the bytes of a save.
package com.google.android.gms.games.snapshot;

public final class SnapshotContents {
    private byte[] data;

    public SnapshotContents(byte[] data) {
        this.data = data;
    }

    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }

    public byte[] readFully() {
        return data.clone();
    }
}
