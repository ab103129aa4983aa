// Stand-in for the Mobile Ads SDK's AdListener of a banner.
package z0;

public abstract class d_2 {
    /** The ad was clicked. */
    public void V() {
    }

    /** The ad closed. */
    public void k() {
    }

    /** The ad failed to load. */
    public void n(l_2 loadAdError) {
    }

    /** An impression was recorded. */
    public void o() {
    }

    /** The ad loaded. */
    public void r() {
    }

    /** The ad opened. */
    public void s() {
    }
}
