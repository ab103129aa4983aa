// The snapshot coordinator: opens, commits and closes saves, tracking which are open.
package com.beltatix.lexomageia;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A save is open from its open call until its commit. Opening a name that is open fails; waitForClosed waits
 * until it is closed.
 */
public final class SnapshotCoordinator {
    private static final SnapshotCoordinator INSTANCE = new SnapshotCoordinator();

    private final Set<String> open = new HashSet<>();
    private final Map<String, List<Task<Result>>> waiting = new HashMap<>();

    /** The single coordinator. */
    public static SnapshotCoordinator getInstance() {
        return INSTANCE;
    }

    /** A task that completes once no save of that name is open. */
    public Task<Result> waitForClosed(String name) {
        Task<Result> task = new Task<>();
        if (open.contains(name)) {
            waiting.computeIfAbsent(name, k -> new ArrayList<>()).add(task);
        } else {
            task.setResult(null);
        }
        return task;
    }

    /** Opens the save the metadata describes. */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, SnapshotMetadata metadata) {
        String name = metadata.getUniqueName();
        return open.add(name) ? closeOnFailure(name, client.open(metadata)) : alreadyOpen(name);
    }

    /** Opens the save of that name, made when missing if create is set. */
    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String name, boolean create) {
        return open.add(name) ? closeOnFailure(name, client.open(name, create)) : alreadyOpen(name);
    }

    /** Commits the changes to the save and closes it. */
    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        return client.commitAndClose(snapshot, change).addOnCompleteListener(task -> close(name));
    }

    private Task<SnapshotsClient.DataOrConflict<Snapshot>> closeOnFailure(String name, Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
        return task.addOnFailureListener(e -> close(name));
    }

    private Task<SnapshotsClient.DataOrConflict<Snapshot>> alreadyOpen(String name) {
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = new Task<>();
        task.setException(new IllegalStateException(name + " is already open"));
        return task;
    }

    private void close(String name) {
        open.remove(name);
        List<Task<Result>> tasks = waiting.remove(name);
        if (tasks != null) {
            for (Task<Result> task : tasks) {
                task.setResult(null);
            }
        }
    }
}
