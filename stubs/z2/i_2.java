// Stand-in for the Play services Task: a result or an exception, with listeners.
package z2;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that completes once, through setResult or setException. Listeners added after that run
 * at once; listeners added before run when it completes, in the order they were added.
 */
public class i_2<T> {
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

    private i_2<T> whenComplete(Runnable listener) {
        if (complete) {
            listener.run();
        } else {
            waiting.add(listener);
        }
        return this;
    }

    /** Adds a listener for the result of a successful task. */
    public i_2<T> g(g_2<T> listener) {
        return whenComplete(() -> {
            if (exception == null) listener.a(result);
        });
    }

    /** Adds a listener for the exception of a failed task. */
    public i_2<T> e(f_2 listener) {
        return whenComplete(() -> {
            if (exception != null) listener.d(exception);
        });
    }

    /** Adds a listener for the task, successful or not. */
    public i_2<T> c(e_2<T> listener) {
        return whenComplete(() -> listener.a(this));
    }

    /** Continues with the task the continuation returns once this one completes. */
    public <R> i_2<R> j(b_2<T, i_2<R>> continuation) {
        i_2<R> next = new i_2<>();
        whenComplete(() -> continuation.a(this).c(done -> {
            if (done.exception != null) {
                next.setException(done.exception);
            } else {
                next.setResult(done.result);
            }
        }));
        return next;
    }

    /** The result; a failed task throws its exception wrapped in a RuntimeException. */
    public T l() {
        if (!complete) throw new IllegalStateException("Task is not yet complete");
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** Whether the task completed with a result. */
    public boolean p() {
        return complete && exception == null;
    }

    /** The result, or the task's exception itself when it is of the given type. */
    public <X extends Throwable> T m(Class<X> type) throws X {
        if (type.isInstance(exception)) throw type.cast(exception);
        return l();
    }
}
