/*
 * Tests the navigation drawer, the update dialog driven by the version page, and the rating dialog
 * shown after a translation. The drawer tests open the drawer with the title icon, then check the
 * version label and the intents its items start; WebViewActivity is checked through Robolectric's
 * ShadowWebView. The update tests write the served version page before launch, then wait for an
 * UpdateDialog to appear; their entries treat version 1 as the installed one. The rating tests
 * first translate online, then act on the dialog fragment found by its tag.
 */
package com.jalmenia.english.translator.russianenglishtranslator;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.WebViewActivity;
import com.jalmenia.english.translator.russianenglishtranslator.dialog.UpdateDialog;
import com.jalmenia.english.translator.russianenglishtranslator.fragment.TranslateFragment;

import java.nio.file.Files;

import m.xz.universal.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class DrawerUpdateRateTest extends AppTest {

    /**
     * Store page for this app; both a four-star rating and the update dialog's store button must
     * open it.
     */
    private static final String STORE = "market://details?id=com.jalmenia.english.translator.russianenglishtranslator";

    /** Writes the version page: one article of class _2rhmJa per entry, its JSON in a p. */
    private static void versionPage(String... entries) throws Exception {
        // Overwrites the file that AppTest's server returns for /version; AppTest empties it
        // before each test, so a test that skips this call sees no entries.
        StringBuilder html = new StringBuilder("<html><body>");
        for (String entry : entries) {
            html.append("<article class=\"_2rhmJa\"><p>").append(entry).append("</p></article>");
        }
        Files.write(versionPage, html.append("</body></html>").toString().getBytes(UTF_8));
    }

    /**
     * For example, entry(2, 2, "Update") gives {"version":2,"level":2,"desc":"Update"}; desc is
     * not escaped, so it must contain no quotes or backslashes.
     */
    private static String entry(int version, int level, String desc) {
        return "{\"version\":" + version + ",\"level\":" + level + ",\"desc\":\"" + desc + "\"}";
    }

    private static UpdateDialog updateDialog() throws InterruptedException {
        // The dialog appears only after the page has been fetched and parsed, so this polls the
        // main looper.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        return (UpdateDialog) ShadowDialog.getLatestDialog();
    }

    private static long updateDialogs() {
        // Counts every UpdateDialog shown during the test, dismissed ones included, so a second
        // check shows up as 2.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).count();
    }

    private static String text(Dialog dialog, int id) {
        // Dialog counterpart of AppTest.text, which takes an Activity.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertStoreIntent(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE, intent.getDataString());
        // The package pins the view intent to the store app instead of any handler of the market
        // scheme.
        assertEquals("com.android.vending", intent.getPackage());
    }

    private static MainActivity openDrawer(MainActivity main) {
        main.findViewById(R.id.iv_main_title_icon).performClick();
        // Half a second of drawn frames lets the drawer's slide-in finish, so isDrawerOpen reports
        // true.
        frames(main, 500);
        assertTrue(((DrawerLayout) main.findViewById(R.id.main_drawlayout)).isDrawerOpen(GravityCompat.START));
        return main;
    }

    /** Launches with the offline box unchecked and translates typed text online. */
    private MainActivity translated(String text) throws Exception {
        MainActivity main = launch();
        // Unchecks offline mode, so the text is translated online.
        goOnline(main);
        type(main, text);
        waitFor(() -> !text(main, R.id.tv_trans_result).isEmpty());
        // Clears the intents started so far, so later getNextStartedActivity calls see only what
        // the rating starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private static DialogFragment rateDialog(MainActivity main) {
        // The rating dialog lives in TranslateFragment's child manager under this tag; null means
        // it is not, or no longer, shown.
        return (DialogFragment) fragment(main.getSupportFragmentManager(), TranslateFragment.class)
                .getChildFragmentManager().findFragmentByTag("ExchangeIntegralDialog");
    }

    private static void rate(DialogFragment dialog, int stars) {
        ((RatingBar) dialog.requireView().findViewById(R.id.rate_star)).setRating(stars);
        dialog.requireView().findViewById(R.id.tv_rate_confirm).performClick();
        idle();
    }

    private static void pressBack(Activity activity) {
        // Sends both key down and key up, as a real press does, so back handling that waits for
        // the release also runs.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void drawerShowsTheVersionAndItsLinksOpenTheirPages() throws Exception {
        MainActivity main = openDrawer(launch());
        // The version name comes from the package manager, so the label is checked against the
        // real value.
        String versionName = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertEquals("v " + versionName, text(main, R.id.tv_about_version));

        main.findViewById(R.id.tv_left_policy).performClick();
        // Each of these drawer items starts WebViewActivity with the page address in the web_url
        // extra.
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertEquals("https://docs.example/policy/ru/README.md", policy.getStringExtra("web_url"));

        main.findViewById(R.id.tv_left_teamsofservice).performClick();
        Intent terms = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("https://docs.example/terms", terms.getStringExtra("web_url"));
    }

    @Test
    public void webViewLoadsTheAddressShowsTheTitleAndBackWalksThePages() throws Exception {
        MainActivity main = openDrawer(launch());
        main.findViewById(R.id.tv_left_policy).performClick();
        // Builds WebViewActivity from the intent the drawer started; the WebView is the first
        // child of the container.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.fl_web_container)).getChildAt(0);
        ShadowWebView shadow = shadowOf(page);
        assertEquals("https://docs.example/policy/ru/README.md", shadow.getLastLoadedUrl());

        // Simulates a page title arriving from the WebView; the activity copies it into its title
        // bar.
        shadow.getWebChromeClient().onReceivedTitle(page, "Privacy Policy");
        assertEquals("Privacy Policy", text(web, R.id.tv_web_title));

        // While the page can go back, Back calls goBack and the activity stays open.
        shadow.setCanGoBack(true);
        pressBack(web);
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // With no history, Back finishes the activity and does not call goBack again, so the count
        // stays 1.
        shadow.setCanGoBack(false);
        pressBack(web);
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(web.isFinishing());
    }

    @Test
    public void feedbackSendsAnEmailToTheAppsAddress() throws Exception {
        MainActivity main = openDrawer(launch());
        // Feedback starts a SENDTO intent with a mailto address taken from the app.
        main.findViewById(R.id.tv_left_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
    }

    @Test
    public void newerVersionAtLevelTwoShowsAClosableUpdateDialog() throws Exception {
        // Version 2 is newer than the installed 1, and level 2 allows the dialog to be closed.
        versionPage(entry(2, 2, "Faster translation"));
        launch();
        UpdateDialog dialog = updateDialog();
        assertEquals("v2", text(dialog, R.id.tv_version));
        assertEquals("Faster translation", text(dialog, R.id.tv_content));
        View close = dialog.findViewById(R.id.iv_close);
        // Level 2 keeps the close icon visible.
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void levelThreeCannotBeClosedAndItsStoreButtonOpensTheStore() throws Exception {
        // Level 3 hides the close icon and makes the dialog not cancelable.
        versionPage(entry(5, 3, "Required update"));
        MainActivity main = launch();
        UpdateDialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.iv_close).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.bt_browser).performClick();
        assertStoreIntent(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void levelOneNotNewerAndUnreadableVersionsShowNothing() throws Exception {
        // Entries are handled in page order: only the last one, newer at level 2, may show.
        versionPage("", "not json", entry(9, 1, "Optional"), entry(1, 3, "Same version"), entry(0, 2, "Older"), entry(3, 2, "Newer"));
        launch();
        // Only the version 3 entry passes: version 9 is level 1, version 1 is not newer, version 0
        // is older, and the first two entries do not parse.
        assertEquals("v3", text(updateDialog(), R.id.tv_version));
        // Exactly one dialog shows, so the skipped entries raised none.
        assertEquals(1, updateDialogs());
    }

    @Test
    public void afterADialogThePageIsNotReadAgainForTenMinutes() throws Exception {
        versionPage(entry(2, 2, "Update"));
        launch();
        updateDialog().dismiss();
        controller.pause().stop().destroy();
        // This relaunch falls within ten minutes of the first check.
        launch();
        // There is no condition to wait for: sleeping and idling give a page read the chance to
        // post a dialog, and the count must stay 1.
        Thread.sleep(500);
        idle();
        assertEquals(1, updateDialogs());

        controller.pause().stop().destroy();
        // Moves the last check 11 minutes back (660000 ms), past the ten-minute window, so the
        // next launch reads the page again and shows a second dialog.
        SharedPrefs.setLastUpdateTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 11 * 60 * 1000L);
        launch();
        waitFor(() -> updateDialogs() == 2);
    }

    @Test
    public void rateDialogComesOnceAfterTheFirstTranslationAndFourStarsOpenTheStore() throws Exception {
        MainActivity main = translated("hello world");
        // The first translation brings up the rating dialog.
        DialogFragment dialog = rateDialog(main);
        assertNotNull(dialog);
        rate(dialog, 4);
        // Four stars open the store intent and close the dialog.
        assertStoreIntent(shadowOf(main).getNextStartedActivity());
        assertNull(rateDialog(main));

        type(main, "good night");
        // The result field still holds the first translation, so the test waits for this exact
        // text rather than any non-empty one.
        waitFor(() -> text(main, R.id.tv_trans_result).equals("хороший ночь"));
        // The dialog comes only once, not after later translations.
        assertNull(rateDialog(main));
    }

    @Test
    public void fewerThanFourStarsShowTheFeedbackToast() throws Exception {
        MainActivity main = translated("hello world");
        rate(rateDialog(main), 3);
        // Three stars show the feedback toast, start nothing and close the dialog.
        assertEquals(main.getString(R.string.rate_feedback), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(rateDialog(main));
    }
}
