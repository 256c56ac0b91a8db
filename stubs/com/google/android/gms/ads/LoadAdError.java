// Stand-in for Google Mobile Ads' load error (see MobileAds in this folder); every load ends in
// "No fill." on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class LoadAdError extends AdError {
    LoadAdError() {
        super("No fill.");
    }

    public interface Callback {
        void onAdFailedToLoad(LoadAdError error);
    }

    public static void noFill(Callback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdFailedToLoad(new LoadAdError()));
    }
}
