// Stand-in for the Mobile Ads SDK's AdError.
package z0;

public class b_2 {
    private final String message;

    public b_2(String message) {
        this.message = message;
    }

    /** The error message. */
    public String c() {
        return message;
    }
}
