/*
 * Stand-in for the speech.tts.engine TTS library: events of one spoken text, on the main thread.
 */
package speech.tts.engine;

public interface TtsListener {

    void onStart();

    void onCompleted();

    void onError();
}
