/*
 * Drives offline translation from the main screen and checks both the translated text and when the
 * loading dialog appears. watchLoadingDialog registers a fragment lifecycle listener that records
 * each NetLoadingDialog as it starts, together with the result text at that moment. That lets a
 * test tell whether a download step ran before the result arrived. The first translation in either
 * direction shows the download hint once, with an empty result. A later one shows no dialog, and a
 * swap re-translates what is on screen.
 */
package com.jalmenia.english.translator.russianenglishtranslator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import m.xz.universal.dialog.NetLoadingDialog;

import org.junit.Test;

/** Offline translation (the drawer's offline box, checked by default) through the ML Kit stand-in. */
public class OfflineTranslationTest extends AppTest {

    @Test
    public void firstTranslationDownloadsThenShowsEnglishToRussian() {
        MainActivity main = launch();
        assertTrue(((CheckBox) main.findViewById(R.id.cbx_offline)).isChecked());
        List<String> dialogs = watchLoadingDialog(main);
        type(main, "hello world");
        // The empty "result:" part proves the dialog came up before any result was shown, and the
        // single entry proves it appeared exactly once.
        assertEquals("[" + main.getString(R.string.download_resource_hint) + " (result: )]", dialogs.toString());
        assertEquals("привет мир", text(main, R.id.tv_trans_result));
        assertNoLoadingDialog(main);
    }

    @Test
    public void firstTranslationAfterSwapIsRussianToEnglish() {
        MainActivity main = launch();
        main.findViewById(R.id.iv_main_trans_change).performClick();
        idle();
        assertEquals("Russian", text(main, R.id.tv_title_sel_origin_lan));
        List<String> dialogs = watchLoadingDialog(main);
        type(main, "привет мир");
        assertEquals("[" + main.getString(R.string.download_resource_hint) + " (result: )]", dialogs.toString());
        assertEquals("hello world", text(main, R.id.tv_trans_result));
        assertNoLoadingDialog(main);
    }

    @Test
    public void laterTranslationGoesStraightToTheResult() {
        MainActivity main = launch();
        type(main, "hello world");
        // Watching starts only after the first translation has done the download, so this checks
        // that the second one needs no dialog at all.
        List<String> dialogs = watchLoadingDialog(main);
        type(main, "good morning");
        assertEquals("[]", dialogs.toString());
        assertEquals("хороший утро", text(main, R.id.tv_trans_result));
    }

    @Test
    public void swapReTranslatesTheShownTextTheNewWay() {
        MainActivity main = launch();
        type(main, "кошка и собака");
        // Russian typed into the English-to-Russian direction comes back unchanged, and only after
        // the swap does the same input yield English.
        assertEquals("кошка и собака", text(main, R.id.tv_trans_result));
        main.findViewById(R.id.iv_main_trans_change).performClick();
        idle();
        assertEquals("cat and dog", text(main, R.id.tv_trans_result));
    }

    /** Records each NetLoadingDialog as it comes on screen: its message and the result shown then. */
    private static List<String> watchLoadingDialog(MainActivity main) {
        List<String> seen = new ArrayList<>();
        // The true flag makes the listener fire for fragments in child fragment managers as well,
        // so a dialog shown from inside a fragment is still recorded.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                // Checking isShowing skips dialog fragments that start without their dialog
                // actually on screen.
                if (f instanceof NetLoadingDialog && ((NetLoadingDialog) f).getDialog().isShowing()) {
                    seen.add(((TextView) f.requireView().findViewById(R.id.tv_message)).getText()
                            + " (result: " + text(main, R.id.tv_trans_result) + ")");
                }
            }
        }, true);
        return seen;
    }

    private static void assertNoLoadingDialog(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Fails if any NetLoadingDialog is still attached once the result is in, meaning the
            // dialog must have been dismissed and removed.
            assertTrue(!(f instanceof NetLoadingDialog));
        }
    }
}
