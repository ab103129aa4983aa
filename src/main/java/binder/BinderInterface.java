package binder;

import android.os.IInterface;

/**
 * Interface of a remote object reached through a binder.
 */
public interface BinderInterface extends IInterface {
}
