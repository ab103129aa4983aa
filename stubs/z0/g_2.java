// Stand-in for the Mobile Ads SDK's AdRequest (obfuscated form); the stand-in ads read nothing from it.
package z0;

import android.os.Bundle;

public final class g_2 {
    /** Builder of the request. */
    public static final class a_2 {
        /** Adds network extras for an adapter. */
        public a_2 b(Class<?> adapter, Bundle extras) {
            return this;
        }

        public g_2 g() {
            return new g_2();
        }
    }
}
