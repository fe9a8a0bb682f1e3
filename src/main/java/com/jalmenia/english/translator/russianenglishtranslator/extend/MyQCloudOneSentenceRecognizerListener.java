package com.jalmenia.english.translator.russianenglishtranslator.extend;

/**
 * Callbacks of MyQCloudOneSentenceRecognizer, all on the main thread.
 */
public interface MyQCloudOneSentenceRecognizerListener {
    void didStartRecord();

    void didStopRecord();

    /** result is the response JSON of SentenceRecognition; on failure result is null and e is set. */
    void recognizeResult(MyQCloudOneSentenceRecognizer recognizer, String result, Exception e);
}
