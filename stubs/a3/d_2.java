// Stand-in for the User Messaging Platform's ConsentRequestParameters; the stand-in reads none.
package a3;

public final class d_2 {
    /** Builder of the request parameters. */
    public static final class a_2 {
        /** Sets whether the player is under the age of consent. */
        public a_2 b(boolean underAge) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
