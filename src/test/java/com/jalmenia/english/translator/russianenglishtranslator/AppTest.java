package com.jalmenia.english.translator.russianenglishtranslator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalmenia.english.translator.russianenglishtranslator.activity.InputActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.SplashActivity;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/** Runs the app from its launcher under Robolectric, with the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StandInServer server;
    protected static Path versionPage;
    protected ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            versionPage = Files.createTempFile("version", ".html");
            server = StandInServer.start(0, versionPage);
        }
        System.setProperty("translator.trans.url", server.url("/api/trans/vip/translate"));
        System.setProperty("translator.asr.url", server.url("/"));
        System.setProperty("translator.version.url", server.url("/version"));
    }

    /** The app's singletons outlive a test in Robolectric's class loader: start each test anew. */
    @Before
    public void resetSingletons() throws Exception {
        Files.write(versionPage, new byte[0]);
        String[][] statics = {
                {"m.xz.universal.db.AppDatabaseHelper", "database"},
                {"com.jalmenia.english.translator.russianenglishtranslator.ad.ChaAdUtils", "chaAdUtils"},
                {"com.jalmenia.english.translator.russianenglishtranslator.ad.SplashAdUtils", "splashAdUtils"},
                {"m.xz.universal.util.ToastUtil", "toast"},
                {"com.baidu.ocr.sdk.OCR", "instance"}};
        for (String[] s : statics) {
            Field f = Class.forName(s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field models = Class.forName("com.google.mlkit.nl.translate.TranslateRemoteModel").getDeclaredField("DOWNLOADED");
        models.setAccessible(true);
        ((Collection<?>) models.get(null)).clear();
        // FileProvider keeps the first test's cache folder: each test has its own.
        Field paths = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    @After
    public void closeMain() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts SplashActivity and follows it to MainActivity, waiting out the splash when it waits. */
    protected MainActivity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return controller.get();
    }

    /** Types text in InputActivity, as a tap on the input box opens it, and hands the result back. */
    protected void type(MainActivity main, String text) {
        main.findViewById(R.id.et_trans_input).performClick();
        controller.pause();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        InputActivity input = Robolectric.buildActivity(InputActivity.class, request).setup().get();
        ((TextView) input.findViewById(R.id.et_input_content)).setText(text);
        input.findViewById(R.id.tv_input_confirm).performClick();
        shadowOf(main).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // Resuming ends the scene transition to InputActivity, which holds MainActivity's layout.
        controller.resume();
        idle();
    }

    /** Opens the drawer with the title icon and unchecks the offline box, as a user would. */
    protected static void goOnline(MainActivity main) {
        main.findViewById(R.id.iv_main_title_icon).performClick();
        frames(main, 500);
        main.findViewById(R.id.cbx_offline).performClick();
        idle();
    }

    protected static <T> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A finger going down on, or up from, the middle of the view. */
    protected static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads posts back to it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** Advances the clock frame by frame, drawing the window, so view animations and the drawer run. */
    protected static void frames(Activity activity, int millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int t = 0; t < millis; t += 16) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts a user sees on the screen, one per line. */
    protected static String visibleTexts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence shown = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(view.getClass().getSimpleName()).append(": ").append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
