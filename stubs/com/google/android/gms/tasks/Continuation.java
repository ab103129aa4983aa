// Stand-in for the Play services Continuation: turns a completed task into the next value.
package com.google.android.gms.tasks;

public interface Continuation<T, R> {
    R then(Task<T> task);
}
