package com.jalmenia.english.translator.russianenglishtranslator.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class MarketUtils {

    /**
     * Opens the store's subscription page for this app; without a store app nothing happens.
     */
    public static void skipSub(Activity activity) {
        try {
            Uri uri = Uri.parse("https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
