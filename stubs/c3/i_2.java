// Stand-in for the snapshot coordinator: opens, commits and closes saves, tracking which are open.
package c3;

import com.google.android.gms.common.api.m_2;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A save is open from its open call until its commit. Opening a name that is open fails; o waits
 * until it is closed.
 */
public final class i_2 {
    private static final i_2 INSTANCE = new i_2();

    private final Set<String> open = new HashSet<>();
    private final Map<String, List<z2.i_2<m_2>>> waiting = new HashMap<>();

    /** The single coordinator. */
    public static i_2 e() {
        return INSTANCE;
    }

    /** A task that completes once no save of that name is open. */
    public z2.i_2<m_2> o(String name) {
        z2.i_2<m_2> task = new z2.i_2<>();
        if (open.contains(name)) {
            waiting.computeIfAbsent(name, k -> new ArrayList<>()).add(task);
        } else {
            task.setResult(null);
        }
        return task;
    }

    /** Opens the save the metadata describes. */
    public z2.i_2<SnapshotsClient.DataOrConflict<Snapshot>> h(SnapshotsClient client, SnapshotMetadata metadata) {
        String name = metadata.getUniqueName();
        return open.add(name) ? closeOnFailure(name, client.open(metadata)) : alreadyOpen(name);
    }

    /** Opens the save of that name, made when missing if create is set. */
    public z2.i_2<SnapshotsClient.DataOrConflict<Snapshot>> i(SnapshotsClient client, String name, boolean create) {
        return open.add(name) ? closeOnFailure(name, client.open(name, create)) : alreadyOpen(name);
    }

    /** Commits the changes to the save and closes it. */
    public z2.i_2<SnapshotMetadata> c(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        return client.commitAndClose(snapshot, change).c(task -> close(name));
    }

    private z2.i_2<SnapshotsClient.DataOrConflict<Snapshot>> closeOnFailure(String name, z2.i_2<SnapshotsClient.DataOrConflict<Snapshot>> task) {
        return task.e(e -> close(name));
    }

    private z2.i_2<SnapshotsClient.DataOrConflict<Snapshot>> alreadyOpen(String name) {
        z2.i_2<SnapshotsClient.DataOrConflict<Snapshot>> task = new z2.i_2<>();
        task.setException(new IllegalStateException(name + " is already open"));
        return task;
    }

    private void close(String name) {
        open.remove(name);
        List<z2.i_2<m_2>> tasks = waiting.remove(name);
        if (tasks != null) {
            for (z2.i_2<m_2> task : tasks) {
                task.setResult(null);
            }
        }
    }
}
