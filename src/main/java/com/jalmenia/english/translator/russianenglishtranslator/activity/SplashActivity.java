/*
 * Decides at launch whether to hold a splash screen with an ad or go straight to MainActivity.
 * Non-VIP users who have entered the app before get a two-second delay, delivered as a handler
 * message, plus an ad request unless one was made within the splash interval; everyone else moves
 * on at once. The pending message is cleared on destroy, and back presses are swallowed while the
 * splash is up.
 */
package com.jalmenia.english.translator.russianenglishtranslator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.jalmenia.english.translator.russianenglishtranslator.R;
import com.jalmenia.english.translator.russianenglishtranslator.ad.SplashAdUtils;
import com.jalmenia.english.translator.russianenglishtranslator.app.AppConstant;

import m.xz.universal.util.SharedPrefs;

public class SplashActivity extends AppCompatActivity {
    /**
     * Only message code 1 is acted on; it is the delayed message posted in onCreate.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                skipToMainActivity();
            }
        }
    }
    private MyHandler splashHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).fullScreen(true).init();
        setContentView(R.layout.activity_splash);
        ImmersionBar.with(this).transparentStatusBar().init();
        // The first-enter flag is cleared by MainActivity and PayActivity, so the very first
        // launch skips both the delay and the ad.
        if (!SharedPrefs.isVip(SplashActivity.this) && !SharedPrefs.isFirstEnterApp(SplashActivity.this)) {
            splashHandler = new MyHandler();
            splashHandler.sendEmptyMessageDelayed(1,2000);
            // The splash ad is loaded at most once every 5 minutes
            long lastSplashTime = SharedPrefs.getLastSplashTime(SplashActivity.this);
            long duration = System.currentTimeMillis()-lastSplashTime;
            // Even when the ad is skipped here, the two-second delayed jump already scheduled
            // above still happens.
            if (duration<AppConstant.REQUEST_SPLASH_INTERVAL) {
                return;
            }
            SplashAdUtils.getInstance().loadAd(this,1);
            return;
        }
        skipToMainActivity();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (splashHandler != null) {
            // Removing pending messages stops a delayed jump from starting MainActivity after this
            // activity is gone.
            splashHandler.removeCallbacksAndMessages(null);
        }
        splashHandler = null;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    private void skipToMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // Zero animations make the switch to the main screen instant, and finish drops the splash
        // from the back stack.
        overridePendingTransition(0, 0);
        finish();
    }
}
