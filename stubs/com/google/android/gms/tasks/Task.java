// Stand-in for the Play services Task: a result or an exception, with listeners.
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that completes once, through setResult or setException. Listeners added after that run
 * at once; listeners added before run when it completes, in the order they were added.
 */
public class Task<T> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    /** Completes the task with a result. */
    public void setResult(T result) {
        this.result = result;
        finish();
    }

    /** Completes the task with a failure. */
    public void setException(Exception exception) {
        this.exception = exception;
        finish();
    }

    private void finish() {
        complete = true;
        for (Runnable listener : waiting) {
            listener.run();
        }
        waiting.clear();
    }

    private Task<T> whenComplete(Runnable listener) {
        if (complete) {
            listener.run();
        } else {
            waiting.add(listener);
        }
        return this;
    }

    /** Adds a listener for the result of a successful task. */
    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        return whenComplete(() -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    /** Adds a listener for the exception of a failed task. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    /** Adds a listener for the task, successful or not. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    /** Continues with the task the continuation returns once this one completes. */
    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        Task<R> next = new Task<>();
        whenComplete(() -> continuation.then(this).addOnCompleteListener(done -> {
            if (done.exception != null) {
                next.setException(done.exception);
            } else {
                next.setResult(done.result);
            }
        }));
        return next;
    }

    /** The result; a failed task throws its exception wrapped in a RuntimeException. */
    public T getResult() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** Whether the task completed with a result. */
    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /** The result, or the task's exception itself when it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        return getResult();
    }
}
