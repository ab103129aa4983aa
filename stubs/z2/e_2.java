// Stand-in for the Play services OnCompleteListener.
package z2;

public interface e_2<T> {
    void a(i_2<T> task);
}
