/*
 * Tests the main screen's tabs, history list, result tools and dialog handling by reading views
 * directly. historyView measures and lays out the RecyclerView at full height so every row becomes
 * a child. row and history read rows by position, and storedOrigins queries the translate table to
 * compare the list with the database. History lists newest first and keeps one row per origin
 * text. Tapping a row restores its text and direction, and a long press deletes the row from both
 * the list and the table.
 */
package com.jalmenia.english.translator.russianenglishtranslator;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.translate.fragment.VoiceTranslateFragment;

import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;
import com.jalmenia.english.translator.russianenglishtranslator.dialog.RateDialog;
import com.jalmenia.english.translator.russianenglishtranslator.dialog.VipDialog;
import com.jalmenia.english.translator.russianenglishtranslator.fragment.TranslateFragment;

import java.util.ArrayList;
import java.util.List;

import m.xz.universal.db.AppDatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class UniversalLibraryTest extends AppTest {

    @Test
    public void tabsSwitchBetweenTextAndVoice() {
        MainActivity main = launch();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment text = fragment(fm, TranslateFragment.class);
        main.findViewById(R.id.main_rb_second).performClick();
        idle();
        Fragment voice = fragment(fm, VoiceTranslateFragment.class);
        // A hidden fragment both reports isHidden and has its view set to GONE.
        assertTrue(text.isHidden() && text.getView().getVisibility() == View.GONE);
        assertTrue(voice.isVisible() && voice.getView().getVisibility() == View.VISIBLE);
        main.findViewById(R.id.main_rb_first).performClick();
        idle();
        assertTrue(text.isVisible() && voice.isHidden());
    }

    @Test
    public void twoTranslationsListNewestFirst() {
        MainActivity main = launch();
        type(main, "hello world");
        type(main, "good morning");
        // Newest first: the text typed second heads the list.
        assertEquals("[good morning = хороший утро, hello world = привет мир]", history(main).toString());
    }

    @Test
    public void historyTapRestoresAndFlipsDirection() {
        MainActivity main = launch();
        type(main, "hello");
        main.findViewById(R.id.iv_main_trans_change).performClick();
        idle();
        type(main, "мир");
        // Row 1 is the older English-to-Russian entry, so tapping it must restore both texts and
        // set the direction back to English to Russian.
        assertEquals("[мир = world, hello = привет]", history(main).toString());
        row(main, 1).performClick();
        idle();
        assertEquals("hello = привет", text(main, R.id.et_trans_input) + " = " + text(main, R.id.tv_trans_result));
        assertEquals("English Russian", text(main, R.id.tv_title_sel_origin_lan) + " " + text(main, R.id.tv_title_sel_result_lan));
    }

    @Test
    public void historyKeepsOneRowPerTextAndFlipsOnlyForTheOtherDirection() {
        MainActivity main = launch();
        type(main, "hello");
        type(main, "hello");
        // Typing the same text twice keeps a single row.
        assertEquals("[hello = привет]", history(main).toString());
        // Clearing first means the row tap alone must bring the text back.
        main.findViewById(R.id.iv_clear_content).performClick();
        row(main, 0).performClick();
        idle();
        assertEquals("hello = привет", text(main, R.id.et_trans_input) + " = " + text(main, R.id.tv_trans_result));
        assertEquals("English Russian", text(main, R.id.tv_title_sel_origin_lan) + " " + text(main, R.id.tv_title_sel_result_lan));
        main.findViewById(R.id.iv_main_trans_change).performClick();
        idle();
        // After the swap the list still holds only the original row.
        assertEquals("[hello = привет]", history(main).toString());
        // A long click deletes the row, and storedOrigins confirms it is gone from the table too.
        row(main, 0).performLongClick();
        idle();
        assertEquals("[]", history(main).toString());
        assertEquals("[]", storedOrigins());
    }

    @Test
    public void longPressDeletesFromListAndDatabase() {
        MainActivity main = launch();
        type(main, "hello world");
        type(main, "good morning");
        View row = row(main, 0);
        // A real press and hold: the looper is advanced past the tap and long-press timeouts
        // between down and up, so the view's own long-press detection fires.
        touch(row, ACTION_DOWN);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout(), MILLISECONDS);
        touch(row, ACTION_UP);
        idle();
        assertEquals("[hello world = привет мир]", history(main).toString());
        assertEquals("[hello world]", storedOrigins());
        // Lifting the finger after a long press is no tap: the input keeps its text.
        assertEquals("good morning", text(main, R.id.et_trans_input));
    }

    @Test
    public void copyPutsResultOnClipboardWithToast() {
        MainActivity main = launch();
        type(main, "good night");
        main.findViewById(R.id.iv_copy_result_content).performClick();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("хороший ночь", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.tran_hint6), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsResultInShareIntent() {
        MainActivity main = launch();
        type(main, "red car");
        // Drains any activities started earlier, so the next one read is the share chooser.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.iv_share_result_content).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("красный машина", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clearReturnsToEmptyInput() {
        MainActivity main = launch();
        type(main, "hello");
        main.findViewById(R.id.iv_clear_content).performClick();
        assertEquals("", text(main, R.id.et_trans_input));
        assertEquals("", text(main, R.id.tv_trans_result));
        // After clearing, the empty input area shows and the tool bar and result area are hidden,
        // while the history row stays.
        assertTrue(main.findViewById(R.id.ll_content_input).isShown());
        assertFalse(main.findViewById(R.id.rl_content_tool).isShown() || main.findViewById(R.id.ll_result_parent).isShown());
        assertEquals("[hello = привет]", history(main).toString());
    }

    @Test
    public void dialogsShowWhenAskedAndOnlyOnceAtATime() {
        MainActivity main = launch();
        List<String> started = new ArrayList<>();
        // Listens recursively so dialogs shown through the TranslateFragment's child manager are
        // recorded.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog().isShowing()) {
                    started.add(f.getClass().getSimpleName());
                }
            }
        }, true);
        type(main, "hello");
        type(main, "world");
        main.findViewById(R.id.iv_audio_input).performClick();
        idle();
        // Two translations and the audio icon bring up the three dialogs in this order, each once.
        assertEquals("[NetLoadingDialog, RateDialog, VipDialog]", started.toString());
        FragmentManager child = fragment(main.getSupportFragmentManager(), TranslateFragment.class).getChildFragmentManager();
        // Showing the already-shown dialogs again must not start them a second time, and the child
        // manager still holds just two fragments.
        fragment(child, RateDialog.class).show(child);
        fragment(child, VipDialog.class).show(child);
        idle();
        assertEquals("[NetLoadingDialog, RateDialog, VipDialog]", started.toString());
        assertEquals(2, child.getFragments().size());
    }

    /** Lays the whole history list out, as if scrolled through, so every row exists. */
    private static RecyclerView historyView(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.recyclerview_history);
        // Width stays exact while height is UNSPECIFIED, so the list measures to the full height
        // of all rows rather than the visible area.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getTop() + rv.getMeasuredHeight());
        return rv;
    }

    private static View row(MainActivity main, int i) {
        // Index i is the i-th laid-out child, which after the full layout is the i-th history
        // entry, newest first.
        return historyView(main).getChildAt(i).findViewById(R.id.rl_history_parent);
    }

    private static List<String> history(MainActivity main) {
        RecyclerView rv = historyView(main);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_history_origin)).getText() + " = "
                    + ((TextView) row.findViewById(R.id.tv_history_result)).getText());
        }
        return rows;
    }

    private static String storedOrigins() {
        List<String> out = new ArrayList<>();
        // try-with-resources closes the cursor, and ordering by id keeps the result order stable.
        try (Cursor c = AppDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication()).rawQuery("select strOrigin from translate order by id", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        // Formatted like List.toString so it compares directly with strings such as "[hello
        // world]".
        return out.toString();
    }
}
