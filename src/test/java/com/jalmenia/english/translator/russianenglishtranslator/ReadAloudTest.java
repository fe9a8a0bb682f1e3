/*
 * Checks text-to-speech for the source and result texts through Robolectric's TextToSpeech shadow.
 * start() grants the given permissions, launches, fires the engine's init callback with SUCCESS by
 * hand, and waits for "hello world" to be translated. Each test then clicks a play view and reads
 * the last spoken text and language from the most recent TextToSpeech instance. One test drops
 * CHANGE_WIFI_STATE to reach the denied path, and another steps the looper to catch the playing
 * icon before it reverts.
 */
package com.jalmenia.english.translator.russianenglishtranslator;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;

import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;

import java.util.Locale;
import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

public class ReadAloudTest extends AppTest {
    /**
     * With all four granted the play path is allowed; the denial test passes every one of them
     * except CHANGE_WIFI_STATE.
     */
    private static final String[] SPEECH = {ACCESS_NETWORK_STATE, MODIFY_AUDIO_SETTINGS, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE};

    /** Grants the permissions, launches, lets the engine finish its start-up and translates "hello world". */
    private MainActivity start(String... granted) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        MainActivity main = launch();
        // Calling onInit with SUCCESS directly finishes the engine's start-up, and it must happen
        // before any play click.
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        type(main, "hello world");
        waitFor(() -> !text(main, R.id.tv_trans_result).isEmpty());
        return main;
    }

    private static ShadowTextToSpeech tts() {
        // Reads the most recently created TextToSpeech, so each test sees the engine made by its
        // own launch.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private static int resId(Drawable drawable) {
        // Identifies a drawable by the resource it was created from, so images can be compared by
        // id.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Clicks the play view, runs the main looper task by task until the playing image shows, then to completion. */
    private static void playAndCheckImages(MainActivity main, int play, Supplier<Integer> shown, int playing, int idleImage) {
        main.findViewById(play).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 50 single tasks run, and the loop stops as soon as the playing image shows,
        // before completion swaps it back; the assert below fails if it never appeared.
        for (int i = 0; i < 50 && shown.get() != playing; i++) {
            looper.runOneTask();
        }
        assertEquals(playing, (int) shown.get());
        idle();
        assertEquals(idleImage, (int) shown.get());
    }

    @Test
    public void sourcePlaySpeaksTheInputInEnglish() throws Exception {
        MainActivity main = start(SPEECH);
        main.findViewById(R.id.ll_play_audio).performClick();
        idle();
        assertEquals("hello world", tts().getLastSpokenText());
        // English source speech uses the UK locale.
        assertEquals(Locale.UK, tts().getCurrentLanguage());
    }

    @Test
    public void sourcePlaySpeaksRussianAfterASwap() throws Exception {
        MainActivity main = start(SPEECH);
        main.findViewById(R.id.iv_main_trans_change).performClick();
        frames(main, 700);
        assertEquals("Russian", text(main, R.id.tv_speech_orig_lan));
        waitFor(() -> text(main, R.id.tv_trans_result).equals("hello world"));
        main.findViewById(R.id.ll_play_audio).performClick();
        idle();
        assertEquals("hello world", tts().getLastSpokenText());
        // After the swap the source side is Russian, so speech switches to ru-RU.
        assertEquals(Locale.forLanguageTag("ru-RU"), tts().getCurrentLanguage());
    }

    @Test
    public void resultPlaySpeaksTheResult() throws Exception {
        MainActivity main = start(SPEECH);
        main.findViewById(R.id.ll_play_audio_result_parent).performClick();
        idle();
        assertEquals(text(main, R.id.tv_trans_result), tts().getLastSpokenText());
        assertEquals("привет мир", tts().getLastSpokenText());
    }

    @Test
    public void playIconsShowThePlayingImageUntilCompletion() throws Exception {
        MainActivity main = start(SPEECH);
        ImageView source = main.findViewById(R.id.iv_play_audio_state);
        playAndCheckImages(main, R.id.ll_play_audio, () -> resId(source.getDrawable()),
                R.mipmap.iv_collect_playing, R.mipmap.voice_play);
        // The result icon keeps its state image in the background rather than the src drawable, so
        // a different supplier reads it.
        ImageView result = main.findViewById(R.id.iv_play_audio_result_state);
        playAndCheckImages(main, R.id.ll_play_audio_result_parent, () -> resId(result.getBackground()),
                R.mipmap.tran_esult_playing, R.mipmap.trans_result_voice);
    }

    @Test
    public void deniedPermissionShowsTheHintAndSpeaksNothing() throws Exception {
        MainActivity main = start(ACCESS_NETWORK_STATE, MODIFY_AUDIO_SETTINGS, ACCESS_WIFI_STATE);
        main.findViewById(R.id.ll_play_audio).performClick();
        idle();
        // Without CHANGE_WIFI_STATE the source play shows the hint toast, and the result play
        // speaks nothing either.
        assertEquals(main.getString(R.string.first1_hint1), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.ll_play_audio_result_parent).performClick();
        idle();
        assertNull(tts().getLastSpokenText());
    }
}
