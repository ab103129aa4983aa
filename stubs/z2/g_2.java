// Stand-in for the Play services OnSuccessListener.
package z2;

public interface g_2<T> {
    void a(T result);
}
