// Stand-in for the Mobile Ads SDK's RequestConfiguration; the stand-in ads read nothing from it.
package z0;

import java.util.List;

public final class s_2 {
    /** Builder of the configuration. */
    public static final class a_2 {
        /** Sets the test device ids. */
        public a_2 b(List<String> testDeviceIds) {
            return this;
        }

        public s_2 a() {
            return new s_2();
        }
    }
}
