/*
 * Stand-in for ML Kit (common): lists the translation models that count as downloaded, that is
 * the languages a Translator's downloadModelIfNeeded has run for in this process.
 */
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.util.Set;

public class RemoteModelManager {

    private static final RemoteModelManager INSTANCE = new RemoteModelManager();

    private RemoteModelManager() {
    }

    public static RemoteModelManager getInstance() {
        return INSTANCE;
    }

    public Task<Set<TranslateRemoteModel>> getDownloadedModels(Class<TranslateRemoteModel> modelType) {
        return Tasks.forResult(TranslateRemoteModel.downloadedModels());
    }
}
