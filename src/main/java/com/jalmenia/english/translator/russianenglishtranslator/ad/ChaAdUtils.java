package com.jalmenia.english.translator.russianenglishtranslator.ad;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jalmenia.english.translator.russianenglishtranslator.R;

import m.xz.universal.util.SharedPrefs;

/**
 * Keeps at most one interstitial, held between calls: one call to loadAd requests it and a later
 * call shows it.
 */
public class ChaAdUtils {

    private InterstitialAd mInterstitialAd;
    public static final String TAG="ChaAdUtils";

    private boolean mLoadingAd=false;

    private static ChaAdUtils chaAdUtils;

    /**
     * Created on the first call and shared after that, so the loading flag and the held ad apply
     * across all callers.
     */
    public static ChaAdUtils getInstance(){

        if(chaAdUtils==null){
            chaAdUtils=new ChaAdUtils();
        }
        return chaAdUtils;
    }

    /**
     * Requests an ad when none is held and shows it when one is held. This call never does both,
     * so the first call after a dismissal only starts a new load.
     */
    public void loadAd(Activity context){
        // Stops a second request while one is still in flight. Both load callbacks reset the flag.
        if(mLoadingAd){
            Log.e(TAG,"loading");
            return;
        }
        // A held ad stays set until it is dismissed or fails to show, so every call until then
        // goes down this show path.
        if(mInterstitialAd!=null){
            Log.e(TAG,"show");
            mInterstitialAd.show(context);
            return;
        }
        Log.e(TAG,"request");
        // Set before the request starts, so a repeat call made before a callback arrives returns
        // at the check above.
        mLoadingAd=true;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, context.getString(R.string.chaping_ad), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Log.e(TAG,"onAdLoaded");
                        mLoadingAd=false;
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;

                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                            }

                            // Records the show time. Only a shown ad updates this value; loading
                            // alone does not.
                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                SharedPrefs.setLastChaTime(context,System.currentTimeMillis());
                            }

                            @Override
                            public void onAdClicked() {
                                // Called when recording an ad click occurs on the  ad.
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when recording an ad impression occurs on the ad.
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(TAG,"onAdFailedToLoad");
                        // Handle the error
                        mLoadingAd=false;
                        // Clearing the reference means the next call makes a fresh request instead
                        // of trying to show.
                        mInterstitialAd = null;
                    }
                });
    }
}
