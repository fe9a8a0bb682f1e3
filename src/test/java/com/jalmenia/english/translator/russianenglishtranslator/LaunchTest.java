/*
 * Checks the two start-up paths. On a first launch the main screen appears at once, showing the
 * language pair and the voice tab, and clicking the title icon opens a drawer with the privacy
 * link and version label. On a later launch, with the first-enter flag cleared in SharedPrefs, the
 * splash screen waits two seconds, then starts MainActivity and finishes itself. The first test
 * also prints every visible text, including open dialog fragments, to standard output.
 */
package com.jalmenia.english.translator.russianenglishtranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.SplashActivity;

import java.util.concurrent.TimeUnit;

import m.xz.universal.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchGoesToMainAtOnceAndShowsItsScreen() {
        MainActivity main = launch();
        String screen = visibleTexts(main.getWindow().getDecorView());
        main.findViewById(R.id.iv_main_title_icon).performClick();
        frames(main, 1000);
        // The drawer's texts are read from the root view of the offline check box, which sits in
        // the drawer that the icon click opened.
        String drawer = visibleTexts(main.findViewById(R.id.cbx_offline).getRootView());
        StringBuilder dialogs = new StringBuilder();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only dialog fragments with a created dialog are printed, because getDialog() is null
            // when no dialog exists and reading its window would throw.
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                dialogs.append("Dialog ").append(f.getClass().getSimpleName()).append(":\n")
                        .append(visibleTexts(((DialogFragment) f).getDialog().getWindow().getDecorView()));
            }
        }
        System.out.println("Screen: " + main.getClass().getSimpleName() + "\n" + screen + "With the drawer open:\n" + drawer + dialogs);
        assertTrue(screen.contains("English") && screen.contains("Russian") && screen.contains("Voice"));
        assertTrue(drawer.contains("Privacy policy") && drawer.contains("v 1.0"));
    }

    @Test
    public void laterLaunchWaitsTwoSecondsOnTheSplash() {
        SharedPrefs.setFirstEnterApp(RuntimeEnvironment.getApplication(), false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling 1900 ms and then 100 ms pins the delay: nothing has started just before two
        // seconds, and MainActivity has started by 2000 ms.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
