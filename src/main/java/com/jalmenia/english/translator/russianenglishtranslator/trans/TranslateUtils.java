/*
 * Translates text between two languages by one of two routes, chosen on each call from a stored
 * offline flag. The offline route builds an ML Kit Translator and asks RemoteModelManager which
 * translation models are already on the device. It then translates, first downloading models
 * behind a loading dialog when the English or Russian model is missing. The online route sends the
 * text through TransApi and parses the JSON reply with Gson. Results come back asynchronously
 * through the caller's TranslateResponse.
 */
package com.jalmenia.english.translator.russianenglishtranslator.trans;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.nl.translate.TranslateRemoteModel;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;
import com.jalmenia.english.translator.russianenglishtranslator.R;

import java.util.Set;

import m.xz.universal.dialog.NetLoadingDialog;
import m.xz.universal.util.SharedPrefs;

public class TranslateUtils {

    /**
     * Receives the finished translation or an error. Online errors carry the request's error text
     * or the unparsed reply. Offline errors carry no message text.
     */
    public interface TranslateResponse {
        void onError(String errorResponse);

        void onSuccess(String successResponse);
    }

    /**
     * Receives true when translation models must be downloaded before the offline translator can
     * run.
     */
    public interface NeedDownloadListener {
        void result(boolean isNeedDownloadMode);
    }

    /**
     * isNeedDownloadMode looks for these two codes among downloaded models, whatever source and
     * target languages are passed to translateText.
     */
    private static final String LANG_RUSSIAN = "ru";
    private static final String LANG_ENGLISH = "en";


    /**
     * Every path ends in a callback rather than a return value, so the caller must not expect the
     * result when this method returns. sourceLanguage and targetLanguage go straight into
     * TranslatorOptions on the offline route and into TransApi on the online one.
     */
    public void translateText(AppCompatActivity activity, String sourceLanguage, String targetLanguage, String sourceText, TranslateResponse transResult) {
        if (SharedPrefs.isOfflineTranslate(activity)) {
            TranslatorOptions.Builder builder = new TranslatorOptions.Builder();
            builder.setSourceLanguage(sourceLanguage);
            builder.setTargetLanguage(targetLanguage);
            TranslatorOptions options = builder.build();

            // A new Translator is made on each call, and every completion listener in
            // translateContent closes it.
            final Translator mTranslator = Translation.getClient(options);

            // The model check is asynchronous, so translation starts only when the listener fires.
            isNeedDownloadMode(needDownload -> {
                translateContent(activity, mTranslator, sourceText, transResult, needDownload);
            });
        } else {
            TransApi transApi = new TransApi("YOUR_APP_ID", "YOUR_SECURITY_KEY");
            transApi.getTransResult(sourceText, sourceLanguage, targetLanguage, activity, new HttpGet.TransResult() {
                @Override
                public void onError(String errorInfo) {
                    transResult.onError(errorInfo);
                }

                @Override
                public void onSuccess(String transResultStr) {
                    try {
                        Gson gson = new Gson();
                        // Each trans_result entry contributes its dst text. For example, entries
                        // with dst "Привет" and "мир" give "Привет\nмир". A null result or a
                        // missing list gives an empty string through onSuccess, not an error.
                        TransResult result = gson.fromJson(transResultStr, TransResult.class);
                        String finalStr = "";
                        if (result != null && result.getTrans_result() != null) {
                            StringBuilder builder = new StringBuilder();
                            for (TransResult.TransResultBean bean : result.getTrans_result()) {
                                // One entry per line of the query: keep the lines apart.
                                if (builder.length() > 0) {
                                    builder.append('\n');
                                }
                                builder.append(bean.getDst());
                            }
                            finalStr = builder.toString();
                        }
                        transResult.onSuccess(finalStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while parsing, such as a malformed reply, hands the raw
                        // reply text to onError so the caller still sees what came back.
                        transResult.onError(transResultStr);
                    }
                }
            });

        }
    }

    /**
     * Downloads models first when needDownload is true, otherwise translates at once. Each branch
     * ends in exactly one onSuccess or onError call followed by closing the translator.
     */
    private void translateContent(AppCompatActivity activity, Translator mTranslator, String content,
                                  TranslateResponse transResult, boolean needDownload) {

        if (needDownload) {
            NetLoadingDialog netLoadingDialog = new NetLoadingDialog();
            // Back cannot dismiss the dialog, so it stays up until the download listener succeeds
            // or fails.
            netLoadingDialog.setDismissOnBack(false);
            netLoadingDialog.setMessage(activity.getResources().getString(R.string.download_resource_hint));
            netLoadingDialog.show(activity.getSupportFragmentManager());

            // The default conditions set no Wi-Fi or charging requirement, so the download can
            // start on any connection.
            DownloadConditions conditions = new DownloadConditions.Builder().build();
            mTranslator.downloadModelIfNeeded(conditions)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void v) {
                            if (netLoadingDialog != null) {
                                netLoadingDialog.dismissAllowingStateLoss();
                            }
                            // Translation runs only after a successful download. A failed download
                            // skips it and goes straight to onError.
                            mTranslator.translate(content)
                                    .addOnSuccessListener(new OnSuccessListener<String>() {
                                        @Override
                                        public void onSuccess(String translatedText) {
                                            transResult.onSuccess(translatedText);
                                            mTranslator.close();
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception e) {
                                            transResult.onError("");
                                            mTranslator.close();
                                        }
                                    });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            if (netLoadingDialog != null) {
                                netLoadingDialog.dismissAllowingStateLoss();
                            }
                            transResult.onError("");
                            mTranslator.close();
                        }
                    });
        } else {
            // Models are already present, so no dialog is shown and translation starts
            // immediately.
            mTranslator.translate(content)
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String translatedText) {
                            transResult.onSuccess(translatedText);
                            mTranslator.close();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            transResult.onError("");
                            mTranslator.close();
                        }
                    });
        }
    }

    /**
     * Reports true unless both the English and the Russian model are downloaded. For example, a
     * set holding only "en" leaves russianExist false and reports true, while {"en", "ru"} reports
     * false. A null or empty set reports true, and so does a failed lookup, which sends the
     * offline route into a download attempt. Language matching ignores case.
     */
    private void isNeedDownloadMode(NeedDownloadListener listener) {
        RemoteModelManager.getInstance().getDownloadedModels(TranslateRemoteModel.class)
                .addOnSuccessListener(new OnSuccessListener<Set<TranslateRemoteModel>>() {
                    @Override
                    public void onSuccess(Set<TranslateRemoteModel> translateRemoteModels) {
                        if (translateRemoteModels == null || translateRemoteModels.size() == 0) {
                            listener.result(true);
                            return;
                        }
                        boolean englishExist = false;
                        boolean russianExist = false;
                        for (TranslateRemoteModel model : translateRemoteModels) {
                            if (LANG_ENGLISH.equalsIgnoreCase(model.getLanguage())) {
                                englishExist = true;
                            }
                            if (LANG_RUSSIAN.equalsIgnoreCase(model.getLanguage())) {
                                russianExist = true;
                            }
                        }
                        if (englishExist && russianExist) {
                            listener.result(false);
                        } else {
                            listener.result(true);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        listener.result(true);
                    }
                });
    }

}
