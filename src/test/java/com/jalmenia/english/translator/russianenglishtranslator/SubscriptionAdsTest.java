/*
 * Exercises the VIP offer dialog, the PayActivity screen, the store link and the ad timing rules,
 * seeding and reading state through SharedPrefs on the application context. The daily offer is
 * found by its fragment tag after launch. lastOpenedOn writes a past day under install_date so the
 * next launch counts as a new day's first open, while relaunch tears down the inherited controller
 * and launches again on the same day. The interstitial tests read the stored last-shown time,
 * which stays 0 when no ad ran and changes only once three minutes have passed.
 */
package com.jalmenia.english.translator.russianenglishtranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.PayActivity;
import com.jalmenia.english.translator.russianenglishtranslator.ad.SplashAdUtils;

import java.lang.reflect.Field;

import m.xz.universal.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionAdsTest extends AppTest {
    /**
     * This is the same application context the activities run in, so preferences set here are the
     * ones they read.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Fragment vipDialog(MainActivity main) {
        // Returns null when the offer is not showing, since the dialog is looked up by the tag it
        // is added under.
        return main.getSupportFragmentManager().findFragmentByTag("ExchangeIntegralDialog");
    }

    private static View dialogView(MainActivity main, int id) {
        return vipDialog(main).requireView().findViewById(id);
    }

    private MainActivity relaunch() {
        // Pausing, stopping and destroying the current activity first makes the next launch a
        // fresh open on the same day.
        controller.pause().stop().destroy();
        return launch();
    }

    /** The day the app was last opened, as SharedPrefs.checkFirstOpenToday stores it. */
    private void lastOpenedOn(String day) {
        // Seeding an old day makes the next launch the first open of a new day, which is when the
        // never-show box is offered.
        SharedPrefs.putValue(ctx, "install_date", day);
    }

    private void tabSwitch(MainActivity main) {
        // Goes to the second tab and back, because the interstitial check happens on the return to
        // the first tab.
        main.findViewById(R.id.main_rb_second).performClick();
        idle();
        main.findViewById(R.id.main_rb_first).performClick();
        idle();
    }

    @Test
    public void vipDialogShowsItsDefaultPrice() {
        MainActivity main = launch();
        // Both placeholders of sub_desc are filled with the default US$9.
        assertEquals(main.getString(R.string.sub_desc, "US$9", "US$9"),
                ((TextView) dialogView(main, R.id.tv_price_desc)).getText().toString());
    }

    @Test
    public void neverShowBoxIsStoredOnEachToggle() {
        lastOpenedOn("2000/01/01");
        MainActivity main = launch();
        View box = dialogView(main, R.id.cbx_never_show);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Each click stores the box's new state at once, not when the dialog closes.
        box.performClick();
        assertTrue(SharedPrefs.isNeverShowDialog(ctx));
        box.performClick();
        assertFalse(SharedPrefs.isNeverShowDialog(ctx));
    }

    @Test
    public void subscribeEndsInTheErrorToast() {
        MainActivity main = launch();
        // The confirm button ends in the request-error toast, and the VIP flag stays false.
        dialogView(main, R.id.btn_vip_confirm).performClick();
        idle();
        assertEquals(main.getString(R.string.sub_reqeust_error), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefs.isVip(ctx));
    }

    /** No screen of the app opens PayActivity, so it is started directly after a launch. */
    @Test
    public void payActivityShowsItsPriceAndCloseAndBackLeadToMain() {
        launch();
        Activity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertEquals("US$9 per quarter", text(pay, R.id.tv_price_desc));
        pay.findViewById(R.id.iv_vip_close).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());

        pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        // Back, sent as a raw key event, takes the same path as the close icon: start MainActivity
        // and finish.
        pay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pay.isFinishing());
    }

    @Test
    public void dailyOfferShowsOnTheFirstOpenOfADayOnly() {
        MainActivity main = launch();
        assertNotNull(vipDialog(main));
        // On a launch with no earlier day seeded, the offer shows but its never-show box is
        // hidden.
        assertEquals(View.GONE, dialogView(main, R.id.cbx_never_show).getVisibility());
        // A second open on the same day shows no offer.
        assertNull(vipDialog(relaunch()));
    }

    @Test
    public void dailyOfferIsNeverShownToVip() {
        SharedPrefs.setVipLevel(ctx, true);
        assertNull(vipDialog(launch()));
    }

    @Test
    public void dailyOfferIsNeverShownAfterNeverShow() {
        lastOpenedOn("2000/01/01");
        SharedPrefs.setNeverShowDialog(ctx, true);
        assertNull(vipDialog(launch()));
    }

    @Test
    public void vipLogoShowsVipDialogOrTheVipToast() {
        MainActivity main = launch();
        dialogView(main, R.id.iv_vip_close).performClick();
        idle();
        assertNull(vipDialog(main));
        main.findViewById(R.id.iv_vip_logo).performClick();
        idle();
        assertNotNull(vipDialog(main));

        // Once the user is VIP, the logo shows a toast instead of the dialog.
        SharedPrefs.setVipLevel(ctx, true);
        main.findViewById(R.id.iv_vip_logo).performClick();
        assertEquals(main.getString(R.string.vip_user_hint), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void manageSubscriptionOpensTheStorePage() {
        MainActivity main = launch();
        main.findViewById(R.id.tv_left_sub).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link carries the app's own package name.
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + main.getPackageName(),
                store.getDataString());
    }

    @Test
    public void splashLoadsTheAppOpenAdAndMainShowsIt() throws Exception {
        // Clearing the first-enter flag sends the launch through the splash path.
        SharedPrefs.setFirstEnterApp(ctx, false);
        launch();
        // onAdLoaded stores the load time; the shown callback lets go of the held ad.
        assertTrue(SharedPrefs.getLastSplashTime(ctx) > 0);
        // Reflection reaches the private mAppOpenAd field of the SplashAdUtils singleton; null
        // means no ad is held any longer.
        Field held = SplashAdUtils.class.getDeclaredField("mAppOpenAd");
        held.setAccessible(true);
        assertNull(held.get(SplashAdUtils.getInstance()));
    }

    @Test
    public void tabSwitchShowsAnInterstitialAtMostEveryThreeMinutes() {
        MainActivity main = launch();
        main.findViewById(R.id.main_rb_second).performClick();
        idle();
        assertEquals(0, SharedPrefs.getLastChaTime(ctx));
        main.findViewById(R.id.main_rb_first).performClick();
        idle();
        assertTrue(SharedPrefs.getLastChaTime(ctx) > 0);

        // At 179 s ago the three-minute window is still open, so the switch must leave the stored
        // time untouched; at 180 s it has passed, and a later time is stored.
        long almostThreeMinutesAgo = System.currentTimeMillis() - 179_000;
        SharedPrefs.setLastChaTime(ctx, almostThreeMinutesAgo);
        tabSwitch(main);
        assertEquals(almostThreeMinutesAgo, SharedPrefs.getLastChaTime(ctx));

        long threeMinutesAgo = System.currentTimeMillis() - 180_000;
        SharedPrefs.setLastChaTime(ctx, threeMinutesAgo);
        tabSwitch(main);
        assertTrue(SharedPrefs.getLastChaTime(ctx) > threeMinutesAgo);
    }

    @Test
    public void tabSwitchNeverShowsAnInterstitialToVip() {
        SharedPrefs.setVipLevel(ctx, true);
        MainActivity main = launch();
        tabSwitch(main);
        tabSwitch(main);
        // Two full switches as VIP leave the time at 0, so no interstitial ran.
        assertEquals(0, SharedPrefs.getLastChaTime(ctx));
    }
}
