// Stand-in for Play Games' SnapshotsClient: saved games kept in files on the device.
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import com.google.android.gms.tasks.Task;

/**
 * Each save is a file in getFilesDir()/snapshots named by its unique name: description, played
 * time, progress value, then the contents.
 */
public final class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String EXTRA_SNAPSHOT_NEW = "com.google.android.gms.games.SNAPSHOT_NEW";

    private final File dir;

    SnapshotsClient(Context context) {
        dir = new File(context.getFilesDir(), "snapshots");
    }

    /**
     * The picker's intent. It lists the saves (at most maxSnapshots) as an ArrayList of
     * SnapshotMetadata in the extra "snapshots"; the host answers with one of them in
     * EXTRA_SNAPSHOT_METADATA, or with EXTRA_SNAPSHOT_NEW for a new save.
     */
    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAdd, boolean allowDelete, int maxSnapshots) {
        Task<Intent> task = new Task<>();
        ArrayList<SnapshotMetadata> saves = new ArrayList<>();
        String[] names = dir.list();
        try {
            if (names != null) {
                Arrays.sort(names);
                for (int i = 0; i < names.length && i < maxSnapshots; i++) {
                    saves.add(read(names[i]).getMetadata());
                }
            }
        } catch (IOException e) {
            task.setException(e);
            return task;
        }
        task.setResult(new Intent("com.google.android.gms.games.SHOW_SELECT_SNAPSHOT")
                .putParcelableArrayListExtra("snapshots", saves));
        return task;
    }

    /** Opens the save the metadata describes. */
    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false);
    }

    /** Opens the save of that name; a missing one is made empty when createIfNotFound is set. */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        Task<DataOrConflict<Snapshot>> task = new Task<>();
        Snapshot snapshot;
        try {
            if (createIfNotFound && !new File(dir, fileName).exists()) {
                snapshot = new Snapshot(new SnapshotMetadata(fileName, "", 0, 0), new SnapshotContents(new byte[0]));
            } else {
                snapshot = read(fileName);
            }
        } catch (IOException e) {
            task.setException(e);
            return task;
        }
        task.setResult(new DataOrConflict<>(snapshot));
        return task;
    }

    /** Writes the contents and the changed metadata to the save's file. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        Task<SnapshotMetadata> task = new Task<>();
        String name = snapshot.getMetadata().getUniqueName();
        byte[] data = snapshot.getSnapshotContents().readFully();
        dir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name)))) {
            out.writeUTF(change.getDescription());
            out.writeLong(change.getPlayedTimeMillis());
            out.writeLong(change.getProgressValue());
            out.writeInt(data.length);
            out.write(data);
        } catch (IOException e) {
            task.setException(e);
            return task;
        }
        task.setResult(new SnapshotMetadata(name, change.getDescription(), change.getPlayedTimeMillis(), change.getProgressValue()));
        return task;
    }

    private Snapshot read(String name) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(dir, name)))) {
            SnapshotMetadata metadata = new SnapshotMetadata(name, in.readUTF(), in.readLong(), in.readLong());
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return new Snapshot(metadata, new SnapshotContents(data));
        }
    }

    /** The opened save; saves kept on one device never conflict. */
    public static final class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    /** Two versions of one save; the stand-in never makes one. */
    public static final class SnapshotConflict {
        private SnapshotConflict() {
        }

        public Snapshot getSnapshot() {
            return null;
        }

        public Snapshot getConflictingSnapshot() {
            return null;
        }
    }
}
