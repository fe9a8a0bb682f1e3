/*
 * Stand-in for the speech.tts.engine TTS library: hands on to android.speech.tts.TextToSpeech
 * (the system engine) and reports its progress to a TtsListener on the main thread.
 */
package speech.tts.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.Locale;

public class TtsManager {

    private static TtsManager instance;

    private final TextToSpeech textToSpeech;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int utteranceCount;

    private TtsManager(Context context) {
        textToSpeech = new TextToSpeech(context.getApplicationContext(), status -> {
        });
    }

    /** The package name is not used: the system's default engine speaks. */
    public static void init(Context context, String packageName) {
        instance = new TtsManager(context);
    }

    public static TtsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TtsManager.init has not been called");
        }
        return instance;
    }

    public void setLanguage(Locale locale) {
        textToSpeech.setLanguage(locale);
    }

    public void speak(String text, TtsListener listener) {
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                mainHandler.post(listener::onStart);
            }

            @Override
            public void onDone(String utteranceId) {
                mainHandler.post(listener::onCompleted);
            }

            @Override
            public void onError(String utteranceId) {
                mainHandler.post(listener::onError);
            }
        });
        utteranceCount++;
        // Until the engine's asynchronous start-up finishes, speak returns ERROR, so the listener
        // gets onError without onStart. The empty init callback ignores the start-up status.
        if (textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts_" + utteranceCount) != TextToSpeech.SUCCESS) {
            mainHandler.post(listener::onError);
        }
    }
}
