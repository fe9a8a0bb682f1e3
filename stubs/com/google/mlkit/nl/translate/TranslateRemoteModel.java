/*
 * Stand-in for ML Kit translation: a language model. The process-wide set of downloaded
 * languages lives here; Translator.downloadModelIfNeeded adds to it.
 */
package com.google.mlkit.nl.translate;

import java.util.HashSet;
import java.util.Set;

public class TranslateRemoteModel {

    private static final Set<String> DOWNLOADED = new HashSet<>();

    private final String language;

    private TranslateRemoteModel(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    static synchronized void markDownloaded(String language) {
        DOWNLOADED.add(language);
    }

    /** Stand-in only: the models downloaded so far, read by RemoteModelManager. */
    public static synchronized Set<TranslateRemoteModel> downloadedModels() {
        Set<TranslateRemoteModel> models = new HashSet<>();
        for (String language : DOWNLOADED) {
            models.add(new TranslateRemoteModel(language));
        }
        return models;
    }
}
