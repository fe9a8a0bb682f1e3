/*
 * Stand-in for ML Kit translation: translates word by word from the en<->ru word table
 * (standin.WordTable over stubs/words.tsv), keeping unknown words. "Downloading" a model only
 * records both languages as downloaded for this process.
 */
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.DownloadConditions;

import standin.WordTable;

public class Translator {

    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<Void> downloadModelIfNeeded(DownloadConditions conditions) {
        TranslateRemoteModel.markDownloaded(options.getSourceLanguage());
        TranslateRemoteModel.markDownloaded(options.getTargetLanguage());
        return Tasks.forResult(null);
    }

    public Task<String> translate(String text) {
        return Tasks.forResult(WordTable.translate(text, options.getSourceLanguage(), options.getTargetLanguage()));
    }

    public void close() {
        // Nothing is held open.
    }
}
