// Stand-in for the User Messaging Platform's entry point: consent information and the forms.
package a3;

import android.app.Activity;
import android.content.Context;

/**
 * No consent form is required here, so both forms close at once without an error.
 */
public final class f_2 {
    /** The consent information for the app. */
    public static c_2 a(Context context) {
        return new c_2();
    }

    /** Loads and shows the consent form if one is required, then reports its dismissal. */
    public static void b(Activity activity, c_2.b_3 listener) {
        listener.a(null);
    }

    /** Shows the privacy options form and reports its dismissal. */
    public static void c(Activity activity, c_2.b_3 listener) {
        listener.a(null);
    }
}
