// Stand-in for Google Mobile Ads' reward (see MobileAds in this folder).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
