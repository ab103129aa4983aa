// Stand-in for the Mobile Ads SDK's FullScreenContentCallback (obfuscated form).
package z0;

public abstract class k_2 {
    /** The ad was clicked. */
    public void a() {
    }

    /** The ad was dismissed. */
    public void b() {
    }

    /** The ad failed to show. */
    public void c(b_2 adError) {
    }

    /** An impression was recorded. */
    public void d() {
    }

    /** The ad was shown. */
    public void e() {
    }
}
