/*
 * Stand-in for Google Mobile Ads (play-services-ads): what the blank app-open and interstitial ads
 * share. show reports shown, then dismissed, on the main thread; nothing is drawn.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class BlankFullScreenAd {

    private FullScreenContentCallback callback;

    /** Hands the loaded ad to the caller's callback on the main thread, as the SDK does. */
    protected static void post(Runnable loaded) {
        new Handler(Looper.getMainLooper()).post(loaded);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
