// Stand-in for the ad service's rewarded video. Loading answers on the main looper, as a network
// would: an empty ad id fails with INVALID_REQUEST, any other loads. Showing plays the ad at once:
// opened, rewarded, closed; a shown ad is no longer loaded.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;

public class RewardAd {
    private final String adId;
    private boolean loaded = false;

    public RewardAd(Context context, String adId) {
        this.adId = adId;
    }

    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.adId.isEmpty()) {
                listener.onRewardAdFailedToLoad(AdParam.ErrorCode.INVALID_REQUEST);
            } else {
                this.loaded = true;
                listener.onRewardedLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    /**
     * The activity is ignored here, no ad screen opens, and all callbacks run before show returns.
     * The real ad opens full-screen and calls back as the user watches.
     */
    public void show(Activity activity, RewardAdStatusListener listener) {
        this.loaded = false;
        listener.onRewardAdOpened();
        listener.onRewarded(new Reward());
        listener.onRewardAdClosed();
    }
}
