// Stand-in for the User Messaging Platform's ConsentInformation.
package a3;

import android.app.Activity;

/**
 * Answers as for a player outside the regions that need consent: not required, ads allowed.
 */
public final class c_2 {
    /** Whether the privacy options form must be offered. */
    public enum c_3 { REQUIRED, NOT_REQUIRED, UNKNOWN }

    /** Listener of a successful update. */
    public interface a_3 {
        void a();
    }

    /** Listener of a failed update or of a dismissed form; the error is null on success. */
    public interface b_3 {
        void a(e_2 error);
    }

    /** The consent status: 1, not required. */
    public int a() {
        return 1;
    }

    /** The privacy options requirement. */
    public c_3 b() {
        return c_3.NOT_REQUIRED;
    }

    /** Whether ads may be requested. */
    public boolean c() {
        return true;
    }

    /** Requests an update of the consent information; it always succeeds. */
    public void d(Activity activity, d_2 params, a_3 success, b_3 failure) {
        success.a();
    }
}
