// Stand-in for the AdMob mediation adapter; the code only names its class for request extras.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
