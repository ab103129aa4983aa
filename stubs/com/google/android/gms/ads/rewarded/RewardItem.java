// Stand-in for the Mobile Ads SDK's RewardItem; the callers read nothing from it.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
}
