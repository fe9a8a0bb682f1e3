/*
 * Drives the app's voice input through Robolectric: each test launches MainActivity, taps a
 * microphone button and speaks a raw recording into a fake microphone that ShadowAudioRecord reads
 * from. speak finds the "speech" dialog that the tap opened, queues the recording in Mic, holds
 * the talk button until Mic has handed out every byte, then releases it. The tests then wait for
 * the input field, the translation field or the voice tab's list rows to show the expected text.
 * Mic is the state shared with the recording side, so its fields are volatile. Some tests point
 * the recognition or translation URL at a stopped local server to force a failure, and restore the
 * shared server's URL in finally.
 */
package com.jalmenia.english.translator.russianenglishtranslator;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.translate.fragment.VoiceTranslateFragment;

import com.jalmenia.english.translator.russianenglishtranslator.activity.LargeTransResultActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;
import com.jalmenia.english.translator.russianenglishtranslator.fragment.TranslateFragment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import m.xz.universal.util.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

public class VoiceTest extends AppTest {
    /**
     * Folder of the recordings named in the tests; speak appends the file name directly, so the
     * trailing slash is required.
     */
    private static final String DATA = "/usr/share/pocketsphinx/test/data/";

    /**
     * One microphone for the whole test; every AudioRecord created during it reads from this
     * object.
     */
    private final Mic mic = new Mic();

    @Before
    public void plugInMic() {
        // Runs before each test, so every recorder the app opens reads from mic.
        ShadowAudioRecord.setSourceProvider(record -> mic);
        // Granted by default; the denied-permission test revokes it and then grants it again
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void holdAndReleaseOnTheTextTabTranslatesTheSentence() throws Exception {
        MainActivity main = launchVip();
        main.findViewById(R.id.iv_audio_input).performClick();
        speak(fragment(main.getSupportFragmentManager(), TranslateFragment.class), "goforward.raw");
        // The input field is checked only after the translation appears, so both assertions see
        // the finished state.
        waitFor(() -> !text(main, R.id.tv_trans_result).isEmpty());
        assertEquals("go forward ten meters", text(main, R.id.et_trans_input));
        assertEquals("идти вперёд десять метров", text(main, R.id.tv_trans_result));
    }

    @Test
    public void withoutVipVoiceInputShowsTheVipDialogAndDoesNotRecord() {
        MainActivity main = launch();
        // Both tabs must show the VIP dialog and neither may open the "speech" dialog.
        for (Fragment tab : tapBothMicButtons(main)) {
            assertTrue(tab.getChildFragmentManager().findFragmentByTag("ExchangeIntegralDialog").isAdded());
            assertNull(tab.getChildFragmentManager().findFragmentByTag("speech"));
        }
        // Stays false only if no recorder ever read from the microphone.
        assertFalse(mic.used);
    }

    @Test
    public void deniedMicrophoneOrFailedRecognitionLeavesTheInput() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = launchVip();
        for (Fragment tab : tapBothMicButtons(main)) {
            assertNull(tab.getChildFragmentManager().findFragmentByTag("speech"));
        }
        // A single toast is checked, the latest one after both taps.
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.findViewById(R.id.main_rb_first).performClick();
        // Types and translates "hello" first, so the test can show that a failed recognition
        // leaves this text and its translation in place.
        type(main, "hello");
        waitFor(() -> !text(main, R.id.tv_trans_result).isEmpty());
        // Port 0 takes a free port; the server is stopped right after its URL is read, so
        // recognition calls reach a port nothing listens on and fail.
        StandInServer asr = StandInServer.start(0, null);
        System.setProperty("translator.asr.url", asr.url("/"));
        asr.stop();
        try {
            TranslateFragment text = fragment(main.getSupportFragmentManager(), TranslateFragment.class);
            main.findViewById(R.id.iv_audio_input).performClick();
            speak(text, "goforward.raw");
            // The dialog closing is the sign that the failed attempt has finished.
            waitFor(() -> text.getChildFragmentManager().findFragmentByTag("speech") == null);
            assertEquals("hello", text(main, R.id.et_trans_input));
            assertEquals("привет", text(main, R.id.tv_trans_result));
        } finally {
            // Restores the shared server's URL even when an assertion fails, so later tests still
            // recognize speech.
            System.setProperty("translator.asr.url", server.url("/"));
        }
    }

    @Test
    public void twoUtterancesOnTheVoiceTabGiveTwoTranslatedRows() throws Exception {
        VoiceTranslateFragment voice = voiceTab(launchVip());
        speakOnVoiceTab(voice, "goforward.raw", "идти вперёд десять метров");
        speakOnVoiceTab(voice, "something.raw", "идти somewhere и do something");
        assertEquals("go forward ten meters\nидти вперёд десять метров\n"
                + "go somewhere and do something\nидти somewhere и do something\n", rows(voice));
    }

    @Test
    public void theRussianButtonRecognizesWithTheRussianEngine() throws Exception {
        // The stand-in has no Russian model and answers that engine with an error, so no row.
        VoiceTranslateFragment voice = voiceTab(launchVip());
        // The recording is English, but it goes to the Russian engine here.
        voice.requireView().findViewById(R.id.btn_speak_russian).performClick();
        speak(voice, "goforward.raw");
        waitFor(() -> voice.getChildFragmentManager().findFragmentByTag("speech") == null);
        // An empty string means the list shows no text at all.
        assertEquals("", rows(voice));
    }

    @Test
    public void aFailedRowTranslatesOnRetryOnceTheServiceIsBack() throws Exception {
        MainActivity main = launchVip();
        goOnline(main);
        VoiceTranslateFragment voice = voiceTab(main);
        StandInServer translation = StandInServer.start(0, null);
        // Kept so the restarted server can listen on the same port and the URL set below stays
        // valid.
        int port = translation.port();
        System.setProperty("translator.trans.url", translation.url("/api/trans/vip/translate"));
        try {
            // Stopped before speaking, so the first translation request fails and the row shows
            // the retry text.
            translation.stop();
            speakOnVoiceTab(voice, "goforward.raw", "Translation failed, tap to retry");
            assertEquals("go forward ten meters\nTranslation failed, tap to retry\n", rows(voice));
            translation = StandInServer.start(port, null);
            // Row 0 is the failed row; tapping its error area asks for the translation again, now
            // reaching the restarted server.
            row(voice, 0).findViewById(R.id.rl_asr_trans_error).performClick();
            waitFor(() -> rows(voice).contains("идти вперёд десять метров"));
            assertEquals("go forward ten meters\nидти вперёд десять метров\n", rows(voice));
        } finally {
            // Also stops the restarted server, not only the first one.
            translation.stop();
            System.setProperty("translator.trans.url", server.url("/api/trans/vip/translate"));
        }
    }

    @Test
    public void toolbarCopiesSharesAndEnlargesTheJoinedTranslations() throws Exception {
        MainActivity main = launchVip();
        VoiceTranslateFragment voice = voiceTab(main);
        speakOnVoiceTab(voice, "goforward.raw", "идти вперёд десять метров");
        speakOnVoiceTab(voice, "something.raw", "идти somewhere и do something");
        // The two translations are joined with no separator between them.
        String joined = "идти вперёд десять метровидти somewhere и do something";
        // Positions 0 and 1 are the two spoken rows, so position 2 is the toolbar row.
        View toolbar = row(voice, 2);

        toolbar.findViewById(R.id.iv_copy_trans_content).performClick();
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(joined, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        toolbar.findViewById(R.id.iv_share_trans_content).performClick();
        // The started activity is a chooser; the ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(joined, share.getStringExtra(Intent.EXTRA_TEXT));

        toolbar.findViewById(R.id.iv_fill_trans_content).performClick();
        Intent large = shadowOf(main).getNextStartedActivity();
        // The intent the toolbar started is used to build the large-text screen directly, since
        // Robolectric only records it and does not launch it.
        LargeTransResultActivity screen = Robolectric.buildActivity(LargeTransResultActivity.class, large).setup().get();
        assertEquals(joined, text(screen, R.id.tv_large_trans_result));
    }

    private MainActivity launchVip() {
        // Sets the VIP flag first and then launches.
        SharedPrefs.setVipLevel(RuntimeEnvironment.getApplication(), true);
        return launch();
    }

    /** Taps the microphone of the text tab, then the English button of the voice tab. */
    private List<Fragment> tapBothMicButtons(MainActivity main) {
        main.findViewById(R.id.iv_audio_input).performClick();
        VoiceTranslateFragment voice = voiceTab(main);
        voice.requireView().findViewById(R.id.btn_speak_english).performClick();
        // Lets the work queued by both taps finish before the tabs' child fragments are inspected.
        idle();
        // The text tab comes first, then the voice tab.
        return Arrays.asList(fragment(main.getSupportFragmentManager(), TranslateFragment.class), voice);
    }

    private VoiceTranslateFragment voiceTab(MainActivity main) {
        main.findViewById(R.id.main_rb_second).performClick();
        // Lets the tab switch finish before the fragment is looked up.
        idle();
        return fragment(main.getSupportFragmentManager(), VoiceTranslateFragment.class);
    }

    /** Taps the English button, speaks the recording and waits for its row to show the expected text. */
    private void speakOnVoiceTab(VoiceTranslateFragment voice, String recording, String shown) throws Exception {
        voice.requireView().findViewById(R.id.btn_speak_english).performClick();
        speak(voice, recording);
        // Waits on the list text, so the shown value may be a translation or the failure text.
        waitFor(() -> rows(voice).contains(shown));
    }

    /** Holds the SpeechDialog's talk button while the microphone plays the recording, then releases it. */
    private void speak(Fragment tab, String recording) throws Exception {
        // The dialog that the earlier click opened may not be attached yet, so pending work is run
        // first; without it the lookup could return null.
        idle();
        Fragment dialog = tab.getChildFragmentManager().findFragmentByTag("speech");
        View talk = dialog.requireView().findViewById(R.id.rl_start_speed);
        // Queued before pressing, so the first read after recording starts already gets speech.
        mic.play(Files.readAllBytes(Paths.get(DATA + recording)));
        touch(talk, ACTION_DOWN);
        // Releasing before every byte is read would cut the utterance short.
        waitFor(mic::done);
        touch(talk, ACTION_UP);
    }

    /** The texts the voice tab's list shows, one per line. */
    private static String rows(VoiceTranslateFragment voice) {
        // Removes every "AppCompatTextView: " label so the result can be compared with plain lines
        // of text.
        return visibleTexts(voice.requireView().findViewById(R.id.recyclerview_asr)).replace("AppCompatTextView: ", "");
    }

    private static View row(VoiceTranslateFragment voice, int position) {
        RecyclerView list = voice.requireView().findViewById(R.id.recyclerview_asr);
        // The row must be laid out: findViewHolderForAdapterPosition gives null otherwise, and
        // this line then throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The microphone: plays one recording (16 kHz, 16 bit) as fast as it is read, then silence in real time. */
    private static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * Starts empty, so done() is true before the first play.
         */
        private volatile byte[] speech = new byte[0];
        private volatile int position;
        /**
         * Set by any read, including reads of silence.
         */
        volatile boolean used;

        void play(byte[] recording) {
            // The recording is set before the position is reset; both fields are volatile because
            // the recorder reads them on another thread.
            speech = recording;
            position = 0;
        }

        boolean done() {
            return position >= speech.length;
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
            used = true;
            // The last chunk can be shorter than size; for example 1000 bytes left with size 4096
            // gives n = 1000, and that count is returned.
            int n = Math.min(size, speech.length - position);
            if (n > 0) {
                System.arraycopy(speech, position, buffer, offset, n);
                position += n;
                return n;
            }
            // Once the speech is used up, each read fills the whole requested range with zero
            // bytes, which is silence.
            Arrays.fill(buffer, offset, offset + size, (byte) 0);
            // At 16 kHz and 2 bytes per sample, one byte lasts 1/32000 s = 31,250 ns, so 3200
            // bytes of silence pause the reader for 100 ms, as real time would.
            LockSupport.parkNanos(size * 31_250L);
            return size;
        }
    }
}
