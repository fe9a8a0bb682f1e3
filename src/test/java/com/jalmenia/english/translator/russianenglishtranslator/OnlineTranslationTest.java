/*
 * Covers translation with the offline box unchecked, where requests go over HTTP to the server
 * held in the inherited server field. Each screen test starts through online(), waits with waitFor
 * for the asynchronous reply to reach the result view, and then checks the result, saved history,
 * failed row or enlarged view. Two tests point the translator.trans.url system property at another
 * endpoint, a capture server or an HTML page, and call startServer() in a finally block. Another
 * test stops the server to force a failure, then starts a new one before retrying.
 */
package com.jalmenia.english.translator.russianenglishtranslator;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.jalmenia.english.translator.russianenglishtranslator.activity.LargeTransResultActivity;
import com.jalmenia.english.translator.russianenglishtranslator.activity.MainActivity;
import com.jalmenia.english.translator.russianenglishtranslator.trans.HttpGet;
import com.jalmenia.english.translator.russianenglishtranslator.trans.TransApi;
import com.jalmenia.english.translator.russianenglishtranslator.trans.TranslateUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import m.xz.universal.util.SharedPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

public class OnlineTranslationTest extends AppTest {

    /** Launches and unchecks the drawer's offline box, as a user would. */
    private MainActivity online() {
        MainActivity main = launch();
        goOnline(main);
        // Asserting the stored preference confirms that the click really switched the mode, so a
        // passing test cannot have run offline.
        assertFalse(SharedPrefs.isOfflineTranslate(main));
        return main;
    }

    private static String result(Activity main) {
        return text(main, R.id.tv_trans_result);
    }

    private static String history(Activity main) {
        // The 50 ms idle lets the history list catch up before its texts are read; the failure
        // test expects an empty string when nothing was saved.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        return visibleTexts(main.findViewById(R.id.recyclerview_history));
    }

    private static boolean failedRowShown(Activity main) {
        return main.findViewById(R.id.ll_trans_failed).getVisibility() == View.VISIBLE;
    }

    @Test
    public void typedEnglishComesBackInRussianAndIsSaved() throws Exception {
        MainActivity main = online();
        type(main, "Good morning, my friend");
        waitFor(() -> !result(main).isEmpty());
        // A word with no entry, such as "my", passes through unchanged, and the comma keeps its
        // place.
        assertEquals("хороший утро, my друг", result(main));
        // Each history row adds one line per text view, origin first and then result.
        assertEquals("AppCompatTextView: Good morning, my friend\nAppCompatTextView: хороший утро, my друг\n", history(main));
    }

    @Test
    public void afterASwapRussianComesBackInEnglish() throws Exception {
        MainActivity main = online();
        type(main, "привет мир");
        waitFor(() -> result(main).equals("привет мир"));
        main.findViewById(R.id.iv_main_trans_change).performClick();
        // The 700 ms idle gives the swap time to update both language labels before they are read.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals("Russian", text(main, R.id.tv_title_sel_origin_lan));
        assertEquals("English", text(main, R.id.tv_title_sel_result_lan));
        waitFor(() -> result(main).equals("hello world"));
    }

    @Test
    public void pasteTranslatesTheClipboardAndAnEmptyClipboardChangesNothing() throws Exception {
        MainActivity main = online();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "thank you"));
        main.findViewById(R.id.iv_clip_input).performClick();
        // One click on the paste icon both fills the input with the clipboard text and translates
        // it.
        waitFor(() -> result(main).equals("спасибо ты"));
        assertEquals("thank you", text(main, R.id.et_trans_input));

        // With the clipboard cleared, a second paste must leave both the input and the last result
        // as they were.
        clipboard.clearPrimaryClip();
        main.findViewById(R.id.iv_clip_input).performClick();
        idle();
        assertEquals("thank you", text(main, R.id.et_trans_input));
        assertEquals("спасибо ты", result(main));
    }

    @Test
    public void withTheServiceDownTheFailedRowShowsAndATapRetries() throws Exception {
        MainActivity main = online();
        // The stopped server is kept so the finally block can tell whether the test got as far as
        // replacing it; if not, a new one is started.
        StandInServer stopped = server;
        stopped.stop();
        try {
            type(main, "red car");
            waitFor(() -> failedRowShown(main));
            assertEquals("", result(main));
            // A failed request saves nothing to history.
            assertEquals("", history(main));

            // A new server is started and assigned to the field before the retry, since the
            // stopped one is not reused.
            server = StandInServer.start(0, versionPage);
            startServer();
            // Tapping the failed row resends the same text; on success the row hides and the
            // result is saved.
            main.findViewById(R.id.ll_trans_failed).performClick();
            waitFor(() -> result(main).equals("красный машина"));
            assertFalse(failedRowShown(main));
            assertTrue(history(main).contains("красный машина"));
        } finally {
            if (server == stopped) {
                server = StandInServer.start(0, versionPage);
                startServer();
            }
        }
    }

    @Test
    public void enlargeShowsTheResultLarge() throws Exception {
        MainActivity main = online();
        type(main, "big city");
        waitFor(() -> result(main).equals("большой город"));
        main.findViewById(R.id.iv_fill_result_content).performClick();
        // The enlarge icon only sends the intent, so the test builds LargeTransResultActivity from
        // that same intent to check what it shows.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LargeTransResultActivity.class.getName(), intent.getComponent().getClassName());
        Activity large = Robolectric.buildActivity(LargeTransResultActivity.class, intent).setup().get();
        assertEquals("большой город", text(large, R.id.tv_large_trans_result));
        // Tapping the large text closes the screen.
        large.findViewById(R.id.tv_large_trans_result).performClick();
        assertTrue(large.isFinishing());
    }

    @Test
    public void requestIsSignedWithMd5OfAppidQuerySaltKey() throws Exception {
        // The translation API's documented example: appid 2015063000000001, q apple, salt 1435660288, key 12345678
        assertEquals("f89f9594663708c1605f3d736d01d2d4", TransApi.md5("2015063000000001apple143566028812345678"));

        // A plain JDK HttpServer on an ephemeral port records each raw query string and answers
        // 200 with no body, so only the request is examined.
        List<String> queries = new ArrayList<>();
        HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        capture.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        capture.start();
        // The translator.trans.url property is how this test sends TransApi's request to the
        // capture server for the duration of the try block.
        System.setProperty("translator.trans.url", "http://127.0.0.1:" + capture.getAddress().getPort() + "/");
        try {
            MainActivity main = launch();
            List<String> answers = new ArrayList<>();
            new TransApi("2015063000000001", "12345678").getTransResult("привет мир", "ru", "en", main, new HttpGet.TransResult() {
                @Override
                public void onError(String error) {
                    answers.add(error);
                }

                @Override
                public void onSuccess(String reply) {
                    answers.add(reply);
                }
            });
            // Even an empty 200 reply must end in exactly one callback, error or success, which is
            // what the wait counts.
            waitFor(() -> answers.size() == 1);
        } finally {
            capture.stop(0);
            startServer();
        }
        // A dummy scheme and host are prepended so Uri can decode the query, including the
        // percent-encoded Cyrillic text.
        Uri request = Uri.parse("http://host/?" + queries.get(0));
        assertEquals("привет мир", request.getQueryParameter("q"));
        assertEquals("ru", request.getQueryParameter("from"));
        assertEquals("en", request.getQueryParameter("to"));
        assertEquals("2015063000000001", request.getQueryParameter("appid"));
        String salt = request.getQueryParameter("salt");
        // The salt is read back from the request rather than fixed, and the sign must be md5 over
        // appid + q + salt + key in that order, with q as plain unencoded text.
        assertEquals(TransApi.md5("2015063000000001привет мир" + salt + "12345678"), request.getQueryParameter("sign"));
    }

    @Test
    public void replyLinesAreJoinedAndAMalformedReplyFails() throws Exception {
        MainActivity main = online();
        // A two-line input comes back as two translated lines, joined with a newline in the same
        // order.
        type(main, "good morning\nthank you");
        waitFor(() -> !result(main).isEmpty());
        assertEquals("хороший утро\nспасибо ты", result(main));

        List<String> got = new ArrayList<>();
        TranslateUtils.TranslateResponse response = new TranslateUtils.TranslateResponse() {
            @Override
            public void onError(String error) {
                got.add("error");
            }

            @Override
            public void onSuccess(String text) {
                got.add(text);
            }
        };
        // An HTML page in place of the API's JSON.
        Files.write(versionPage, "<html><body>Not here</body></html>".getBytes(UTF_8));
        // The URL points at the server's /version path after the HTML is written to versionPage,
        // so the reply is that page rather than JSON.
        System.setProperty("translator.trans.url", server.url("/version"));
        try {
            new TranslateUtils().translateText(main, "en", "ru", "hello", response);
            waitFor(() -> got.size() == 1);
        } finally {
            startServer();
        }
        // Exactly one onError call and no onSuccess call.
        assertEquals(Arrays.asList("error"), got);
    }
}
