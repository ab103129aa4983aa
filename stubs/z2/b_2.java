// Stand-in for the Play services Continuation: turns a completed task into the next value.
package z2;

public interface b_2<T, R> {
    R a(i_2<T> task);
}
