// Stand-in for the Play services OnFailureListener.
package z2;

public interface f_2 {
    void d(Exception e);
}
