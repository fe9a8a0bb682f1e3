package com.jalmenia.english.translator.russianenglishtranslator.app;

import android.app.Application;
import android.content.Context;

import speech.tts.engine.TtsManager;

/**
 * Keeps the application context for code that has no other, and starts the TTS engine so the
 * first tap on a play button can speak.
 */
public class MyApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        TtsManager.init(context, getPackageName());
    }

    public static Context getContext() {
        return context;
    }
}
