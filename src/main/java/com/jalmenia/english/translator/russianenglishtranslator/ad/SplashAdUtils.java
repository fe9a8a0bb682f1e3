/*
 * Keeps one app-open ad in a shared instance, with a flag for a load in flight. Each loadAd call
 * either starts a load when nothing is cached or shows the cached ad. The mode argument can block
 * one path: mode 1 only loads, mode 2 only shows, and any other value does whichever fits the
 * current state. A successful load stores the load time in shared preferences and posts a
 * MessageEvent on the default EventBus. The cached ad is cleared once it is shown, dismissed or
 * fails to show, so the next call loads again.
 */
package com.jalmenia.english.translator.russianenglishtranslator.ad;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.bean.MessageEvent;

import m.xz.universal.util.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

public class SplashAdUtils {

    private static final String TAG = "SplashAdUtils";
    private static SplashAdUtils splashAdUtils;

    /**
     * Creates the instance on the first call, and every later call returns that same object, so
     * the cached ad outlives any single activity.
     */
    public static SplashAdUtils getInstance(){
        if (splashAdUtils == null){
            splashAdUtils = new SplashAdUtils();
        }

        return splashAdUtils;
    }

    /**
     * Set when a load starts and cleared in either load callback; while it is set, every loadAd
     * call returns at once.
     */
    private boolean isLoading = false;

    private AppOpenAd mAppOpenAd;

    public void loadAd(Activity activity, int mode) {

        //避免重复加载
        if (isLoading){
            Log.e(TAG,"loading");
            return;
        }

        if (mAppOpenAd == null) {
            // When nothing is cached, mode 2 returns without starting a load.
            if (mode == 2) {
                return;
            }
            Log.e(TAG,"empty");
            isLoading = true;
            AppOpenAd.load(activity,
                    activity.getString(R.string.splash_ad), new AdRequest.Builder().build(), new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);

                            Log.e(TAG,"onAdFailedToLoad");

                            // Clearing the flag on failure lets the next call retry the load.
                            mAppOpenAd = null;
                            isLoading = false;
                        }

                        @Override
                        public void onAdLoaded(AppOpenAd appOpenAd) {
                            super.onAdLoaded(appOpenAd);
                            Log.e(TAG,"onAdLoaded");

                            mAppOpenAd = appOpenAd;
                            isLoading = false;

                            SharedPrefs.setLastSplashTime(activity,System.currentTimeMillis());

                            EventBus.getDefault()
                                    .post(new MessageEvent(100));
                        }

                    });

        } else {
            // When an ad is cached, mode 1 leaves it unshown for a later call.
            if (mode == 1) {
                return;
            }
            Log.e(TAG,"show");

            mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    mAppOpenAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    mAppOpenAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    // The ad is dropped as soon as it appears, so a call made while it is on
                    // screen starts a new load rather than showing it again.
                    mAppOpenAd = null;
                }

            });
            mAppOpenAd.show(activity);
        }

    }
}
